/*
 * Shows a text page loaded from the server in a toolbar screen, with the title and a "type" value
 * taken from the launching intent. A background task picks the endpoint by that type, and the
 * progress bar stays visible while the request runs. On success, the page's content is shown as
 * plain text. On failure, the server's error message is shown as a toast, and certain error codes
 * also send the user back to Login with a fresh task.
 */
package com.teltenor.com.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenor.com.R;
import com.teltenor.com.utils.GetHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyActivity extends AppCompatActivity {

    private TextView content_msg;

    /**
     * Set from the "type" extra; "1" selects the per-user privacy request and "2" the static terms
     * request.
     */
    private String type="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        Toolbar toolbar = findViewById(R.id.forgot_in_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        Intent i = getIntent();
        if(i != null)
        {
            toolbar.setTitle(i.getStringExtra("title"));
            type= i.getStringExtra("type");
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        // Hidden until onPreExecute shows it; the anonymous task captures this local.
        progressBar.setVisibility(View.GONE);

        content_msg = findViewById(R.id.content_details);


        new AsyncTask<JSONObject, JSONObject, JSONObject>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                try {
                    // Any type other than "1" or "2" falls through to return null, so
                    // onPostExecute shows the connection-timeout toast.
                    if(type.equalsIgnoreCase("1"))
                    {
                        // The stored ID and TOKEN are appended as query parameters, so this
                        // request depends on values saved at login.
                        String url="https://api.streaming.example/privacy?id="+SharedPref.getKey(PrivacyActivity.this,"ID")+"&token="+SharedPref.getKey(PrivacyActivity.this,"TOKEN");
                        return new GetHelper(PrivacyActivity.this).run(url);
                    }
                    else if (type.equalsIgnoreCase("2"))
                        return new GetHelper(PrivacyActivity.this).run("https://api.streaming.example/static/terms");
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                progressBar.setVisibility(View.GONE);

                if(jsonObject != null)
                {
                    // optString turns a JSON boolean true into "true", so both a boolean and a
                    // string flag pass this check.
                    if(jsonObject.optString("success").equalsIgnoreCase("true"))
                    {
                        JSONObject page = jsonObject.optJSONObject("page");
                        String content = page.optString("content");
                        content_msg.setText(stripHtml(content));
                    } else {
                        UIUtils.showToastMsg(PrivacyActivity.this,jsonObject.optString("error_messages"));
                        // For these error codes the toast is still shown, and the user is then
                        // sent to the login screen.
                        if(jsonObject.optInt("error_code") == 3000 || jsonObject.optInt("error_code") == 133 ||jsonObject.optInt("error_code") == 103
                                ||jsonObject.optInt("error_code") == 104  ||jsonObject.optInt("error_code") == 905  ||jsonObject.optInt("error_code") == 111)
                        {
                            Intent i=new Intent(PrivacyActivity.this, Login.class);
                            // Clearing the task stops the back button from returning to this
                            // screen after the redirect.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The saved login_type is reset before Login opens.
                            SharedPref.putKey(PrivacyActivity.this, "login_type","");
                            startActivity(i);
                            finish();
                        }
                    }

                } else {
                    UIUtils.showToast(PrivacyActivity.this, R.string.con_timeout);
                }
            }



        }.execute();
    }

    public String stripHtml(String html) {

        // Rendering through Html and then taking toString keeps only the text, so "<b>Hi</b>"
        // becomes "Hi".
        return Html.fromHtml(html).toString();

    }

}
