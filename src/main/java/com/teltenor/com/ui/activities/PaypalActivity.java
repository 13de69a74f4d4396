/*
 * Runs a PayPal checkout inside a WebView and returns the outcome to the calling activity with
 * result code 300. onCreate reads the subscription id and coupon code extras, starts
 * getPaypalPaymentUrl in the background and loads a fixed checkout page. If the server answers
 * with success, the WebView is pointed at the returned redirect link and a countdown timer is
 * built from timeout_seconds. The first time a page finishes loading, that timer starts and its
 * ticks show in a menu item; when it runs out the activity closes. The page reports its result
 * through a JavaScript alert, and Back asks for confirmation before cancelling.
 */
package com.teltenor.com.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltenor.com.R;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;
import com.teltenor.com.utils.URLUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypalActivity extends AppCompatActivity {

    WebView paypalWebView;
    ProgressBar progresBar, progresIndicator;
    CountDownTimer timer;
    /**
     * Set in onCreateOptionsMenu; onTick writes the remaining time into this item, so the menu
     * must exist before the timer ticks.
     */
    private MenuItem timerSecond;
    String subscriptionId = "";
    /**
     * Makes the timer start only once, on the first page that reaches full progress, even though
     * later pages also reach 100.
     */
    boolean paymentSessionStarted = false;
    public static final String SUBSCRIPTION_ID = "subscriptionId";
    public static final String COUPON_CODE_APPLIED = "couponCode";
    String couponCode = "";
    public static final String PAYMENT_STATUS = "paymentStatus";
    public static final String PAYMENT_STATUS_CODE = "paymentStatusCode";
    /**
     * The three status codes go into the PAYMENT_STATUS_CODE extra of the result intent; every
     * result this activity sets uses result code 300.
     */
    public static final int PAYMENT_FAILED = 0;
    public static final int PAYMENT_COMPLETE = 1;
    public static final int PAYMENT_CANCELLED_BY_USER = 2;

    /**
     * Static, so it is shared by every instance. The server's success_message replaces it, and the
     * page's alert text is compared against it case-insensitively.
     */
    public static String SUCCESS_MESSAGE = "success";
    /**
     * hideProgress finishes the activity only while this is true; onProgressChanged clears it just
     * before that call, and hideProgress sets it back to true afterwards.
     */
    private boolean shouldCloseActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal);
        paypalWebView = findViewById(R.id.paypalwebView);
        progresBar = findViewById(R.id.progresBar);
        progresIndicator = findViewById(R.id.progressIndicator);
        setWebViewDefaults();
        getSupportActionBar().setTitle("PayPal loading..");
        showProgress();
        Intent intent = getIntent();
        if (intent != null) {
            subscriptionId = intent.getStringExtra(SUBSCRIPTION_ID);
            // Either extra may be absent, in which case null is passed on and placed in the
            // request body.
            couponCode = intent.getStringExtra(COUPON_CODE_APPLIED);
            getPaypalPaymentUrl(subscriptionId, couponCode);
        } else {
            Toast.makeText(PaypalActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            finish();
        }
        // Loads a fixed checkout address through URLUtils.url right away, while the task runs; a
        // successful reply later replaces it with the server's redirect link.
        paypalWebView.loadUrl(URLUtils.url("https://securepanel.video.example/recurring/checkout?mode=recurring&subscription_id=1&user_id=1"));
    }

    /**
     * Posts the stored ID and TOKEN with the subscription and coupon to
     * URLUtils.paypalPaymentWebView off the main thread. A null reply, caused by any caught
     * exception, and a reply without success "true" both lead to backOffFromPaymentWithError.
     */
    private void getPaypalPaymentUrl(final String subscriptionId, final String couponCode) {
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", SharedPref.getKey(PaypalActivity.this, "ID"));
                    jsonObject.put("token", SharedPref.getKey(PaypalActivity.this, "TOKEN"));
                    jsonObject.put("subscription_id", subscriptionId);
                    jsonObject.put("coupon_code", couponCode);
                    return new PostHelper(PaypalActivity.this).Post(URLUtils.paypalPaymentWebView, jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    // Compares the string form of "success", so both a JSON boolean true and the
                    // text "true" pass.
                    if (jsonObject.optString("success").equals("true")) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        paypalWebView.loadUrl(jsonData.optString("paypal_redirect_link"));
                        PaypalActivity.SUCCESS_MESSAGE = jsonData.optString("success_message");
                        // A missing success_message reads as an empty string through optString, so
                        // the default "success" is restored.
                        if (PaypalActivity.SUCCESS_MESSAGE.trim().length() == 0) {
                            PaypalActivity.SUCCESS_MESSAGE = "success";
                        }
                        // The timer is only built here, not started. For example, timeout_seconds
                        // 300 gives 300000 ms with a tick every 1000 ms; a missing value reads as
                        // 0 and gives a zero-length timer.
                        timer = new CountDownTimer(jsonData.optInt("timeout_seconds") * 1000, 1000) {
                            @Override
                            public void onTick(long l) {
                                // For example, l = 125000 gives 125 seconds, shown as 02:05.
                                int seconds = (int) (l / 1000);
                                timerSecond.setTitle(String.format("%02d:%02d", seconds / 60, seconds % 60));
                            }

                            @Override
                            public void onFinish() {
                                UIUtils.showShortToast(PaypalActivity.this, "Time out");
                                finish();
                            }
                        };
                    } else {
                        backOffFromPaymentWithError();
                    }
                } else {
                    backOffFromPaymentWithError();
                }
            }
        };
        task.execute();
    }

    /**
     * Needs the timer built by onPostExecute; it is called from onProgressChanged once the page
     * has fully loaded.
     */
    private void startTimerToCloseApp() {
        getSupportActionBar().setTitle("Window will close in..");
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from showing a toast and calling finish after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_paypal, menu);
        timerSecond = menu.findItem(R.id.action_timer_second);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the activity without setting a result.
     */
    private void backOffFromPaymentWithError() {
        UIUtils.showShortToast(PaypalActivity.this, "Something went wrong..");
        finish();
    }

    private void setWebViewDefaults() {
        WebSettings webSettings = paypalWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        paypalWebView.setWebViewClient(new WebViewClient());

        // Progress at 100 marks a fully loaded page: it starts the timer once, then hides both
        // progress views.
        paypalWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progresIndicator.setProgress(newProgress);
                if (newProgress == 100) {
                    shouldCloseActivity = false;
                    if (!paymentSessionStarted) {
                        paymentSessionStarted = true;
                        startTimerToCloseApp();
                    }
                    hideProgress();
                }
            }

            // The payment page reports its result through a JavaScript alert
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Intent intent = new Intent();
                intent.putExtra(PAYMENT_STATUS, message);

                // Any alert text other than SUCCESS_MESSAGE counts as a failure. The raw message
                // is always returned under PAYMENT_STATUS.
                if (message.equalsIgnoreCase(SUCCESS_MESSAGE)) {
                    intent.putExtra(PAYMENT_STATUS_CODE, PAYMENT_COMPLETE);
                } else {
                    intent.putExtra(PAYMENT_STATUS_CODE, PAYMENT_FAILED);
                }

                setResult(300, intent);
                finish();
                // Returning true marks the alert as handled, so the WebView shows no dialog of its
                // own.
                return true;
            }
        });
    }

    private void hideProgress() {
        progresIndicator.setVisibility(View.GONE);
        progresBar.setVisibility(View.GONE);
        if (shouldCloseActivity) {
            finish();
        }
        shouldCloseActivity = true;
    }

    private void showProgress() {
        progresIndicator.setVisibility(View.VISIBLE);
        progresBar.setVisibility(View.VISIBLE);
        progresBar.setProgress(0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back closes the screen only through the Yes
        // button. Yes returns PAYMENT_CANCELLED_BY_USER without a PAYMENT_STATUS message, and No
        // just dismisses the dialog.
        new AlertDialog.Builder(PaypalActivity.this).setTitle("Confirmation")
                .setMessage("Leaving the screen would result in payment failure. Proceed?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra(PAYMENT_STATUS_CODE, PAYMENT_CANCELLED_BY_USER);
                        setResult(300, intent);
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .setIcon(R.mipmap.ic_launcher)
                .create()
                .show();
    }
}
