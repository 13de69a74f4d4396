/*
 * Loads a list of plans once in onCreate and shows it through whatever adapter createAdapter
 * returns, a hook MyPlansActivity overrides. Every request goes through post, which adds the
 * stored ID and TOKEN and returns null on any JSON or I/O failure. Picking a plan reaches one of
 * two callbacks: showConfirmationDialog asks and then calls payNow, while showDialog starts
 * PaypalActivity for a result. onActivityResult turns that result into a toast and, when payment
 * completed, recreates the activity, which reloads the list.
 */
package com.teltenor.com.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.teltenor.com.R;
import com.teltenor.com.models.Subscription;
import com.teltenor.com.ui.adapters.MyPlansAdapter;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plans on offer ("type" 1), or the user's own plans ("type" 2, MyPlansActivity). A free plan
 * asks to confirm and then subscribes; a paid plan goes to PaypalActivity and its outcome is shown.
 */
public class PlansActivity extends AppCompatActivity implements MyPlansAdapter.OnSubscriptionInterface {

    /**
     * protected so a subclass's adapter can wrap the same list; getPlans adds to it and then
     * notifies the adapter.
     */
    protected List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Held as the base type because createAdapter may return either adapter class.
     */
    private RecyclerView.Adapter adapter;
    private ProgressBar progressBar;
    private View errorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.progress_bar);
        errorLayout = findViewById(R.id.error_layout);
        RecyclerView plans = findViewById(R.id.plans);
        plans.setLayoutManager(new LinearLayoutManager(this));
        // createAdapter runs before getPlans, so the adapter exists when results arrive; an
        // override may use subscriptions, which is set at field initialisation.
        adapter = createAdapter();
        plans.setAdapter(adapter);
        // "type" defaults to 1, and any value other than 2 loads the plans on offer; e.g. 3 also
        // loads them.
        getPlans(getIntent().getIntExtra("type", 1) == 2);
    }

    protected RecyclerView.Adapter createAdapter() {
        MyPlansAdapter plansAdapter = new MyPlansAdapter(this, subscriptions);
        plansAdapter.setOnSubscriptionListener(this);
        return plansAdapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPlans(final boolean mine) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                // mine picks the server path, and the body holds only the id and token that post
                // adds.
                return post(mine ? "subscribedPlans" : "subscription_plans", new JSONObject());
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                progressBar.setVisibility(View.GONE);
                if (json == null) {
                    UIUtils.showToast(PlansActivity.this, R.string.con_timeout);
                } else if (json.optString("success").equalsIgnoreCase("true")) {
                    JSONArray data = json.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // Appends without clearing; each load runs in a fresh instance, from
                        // onCreate or after recreate, so the list starts empty, and every plan
                        // gets the same mine flag.
                        subscriptions.add(new Subscription(data.optJSONObject(i), mine));
                    }
                    adapter.notifyDataSetChanged();
                    // The error layout doubles as the empty state when the reply succeeds with no
                    // plans.
                    errorLayout.setVisibility(subscriptions.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    UIUtils.showError(PlansActivity.this, json);
                }
            }
        }.execute();
    }

    @Override
    public void showConfirmationDialog(final Subscription subscription) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_subscribe, subscription.getTitle()))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Yes subscribes; No has a null listener and just closes the dialog.
                        payNow(subscription.getId());
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void showDialog(Subscription subscription, String couponcode) {
        Intent intent = new Intent(this, PaypalActivity.class);
        intent.putExtra(PaypalActivity.SUBSCRIPTION_ID, subscription.getId());
        intent.putExtra(PaypalActivity.COUPON_CODE_APPLIED, couponcode);
        // Request code 1 is not checked in onActivityResult, as this is the only activity started
        // for a result here.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A time-out closes PaypalActivity without a result: nothing was paid.
        int status = resultCode == 300 ? data.getIntExtra(PaypalActivity.PAYMENT_STATUS_CODE, PaypalActivity.PAYMENT_FAILED)
                : PaypalActivity.PAYMENT_FAILED;
        // Result code 300 with PAYMENT_COMPLETE is the only success; e.g. pressing back gives
        // RESULT_CANCELED (0), which counts as PAYMENT_FAILED and shows the failed toast, not the
        // cancelled one.
        if (status == PaypalActivity.PAYMENT_COMPLETE) {
            UIUtils.showToast(this, R.string.payment_complete);
            // recreate rebuilds the activity, so onCreate loads the list again with the new plan
            // state.
            recreate();
        } else {
            UIUtils.showToast(this, status == PaypalActivity.PAYMENT_CANCELLED_BY_USER ? R.string.payment_cancelled
                    : R.string.payment_failed);
        }
    }

    /** Subscribes to a free plan. */
    private void payNow(final String subscriptionId) {
        // Unlike getPlans, this request shows no progress bar.
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                try {
                    // put returns the same JSONObject, so the calls chain, and post then adds id
                    // and token to that object.
                    return post("pay_now", new JSONObject().put("subscription_id", subscriptionId).put("coupon_code", ""));
                } catch (JSONException e) {
                    // Only JSONException is caught here because post catches I/O failures itself
                    // and returns null.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                if (json == null) {
                    UIUtils.showToast(PlansActivity.this, R.string.con_timeout);
                } else if (json.optString("success").equalsIgnoreCase("true")) {
                    UIUtils.showToastMsg(PlansActivity.this, json.optString("message"));
                } else {
                    UIUtils.showError(PlansActivity.this, json);
                }
            }
        }.execute();
    }

    /** Posts the object with the stored id and token to the server path; null when that fails. */
    private JSONObject post(String path, JSONObject object) {
        try {
            // Writes into the caller's object, so each caller passes a new JSONObject that this
            // changes.
            object.put("id", SharedPref.getKey(this, "ID"));
            object.put("token", SharedPref.getKey(this, "TOKEN"));
            // path is appended to the fixed base URL, e.g. "pay_now" or "subscribedPlans".
            return new PostHelper(this).Post("https://api.example/userApi/" + path, object.toString());
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
