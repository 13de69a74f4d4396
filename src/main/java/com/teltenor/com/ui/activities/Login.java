/*
 * Decides at start-up whether to skip straight to MainActivity, looking only at whether login_type
 * is stored. Otherwise it binds the email and password fields and routes clicks by view id:
 * sign_up opens Register, and login validates, checks connectivity and posts the credentials with
 * the device's FCM_TOKEN. A successful reply is copied into SharedPref under the keys other
 * screens read, such as ID, TOKEN and NAME, before MainActivity starts and this screen finishes,
 * so back does not return here. A refusal shows the server's error text and leaves the fields as
 * typed.
 */
package com.teltenor.com.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.teltenor.com.R;
import com.teltenor.com.utils.ConnectionHelper;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A stored session (login_type set, as Register sets it and every session-expired
 * path clears it) opens MainActivity at once; otherwise the user logs in with email and password,
 * or opens Register.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    private EditText edt_email, edt_password;
    private TextInputLayout lay_email, lay_password;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isEmpty is called on the result directly, so getKey must return a string, not null, for
        // a missing key; this path returns before setContentView, so no field is bound.
        if (!SharedPref.getKey(this, "login_type").isEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
            // finish drops Login from the back stack, so back from MainActivity leaves the app
            // instead of returning here.
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        edt_email = (EditText) findViewById(R.id.ed_email);
        edt_password = (EditText) findViewById(R.id.ed_password);
        lay_email = (TextInputLayout) findViewById(R.id.layout_email);
        lay_password = (TextInputLayout) findViewById(R.id.layout_password);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.sign_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up:
                startActivity(new Intent(this, Register.class));
                break;
            case R.id.login:
                // The email is trimmed but the password is not, so spaces in a password are sent
                // as typed.
                final String str_email = edt_email.getText().toString().trim();
                final String str_pass = edt_password.getText().toString();
                // Both errors are set before the check so every empty field is flagged at once,
                // and a filled field clears an earlier error.
                lay_email.setError(str_email.isEmpty() ? getString(R.string.required_field) : null);
                lay_password.setError(str_pass.isEmpty() ? getString(R.string.required_field) : null);
                if (str_email.isEmpty() || str_pass.isEmpty()) {
                    break;
                }
                // Checked only after both fields are filled; offline, an alert shows and nothing
                // is sent.
                if (!ConnectionHelper.isConnectingToInternet(this)) {
                    UIUtils.showNetworkAlert(this, R.string.check_network);
                    break;
                }
                new AsyncTask<JSONObject, JSONObject, JSONObject>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected JSONObject doInBackground(JSONObject... params) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("email", str_email);
                            object.put("password", str_pass);
                            object.put("device_token", SharedPref.getKey(getApplicationContext(), "FCM_TOKEN"));
                            object.put("device_type", "android");
                            // login_by "manual" here matches the login_type "manual" stored on
                            // success.
                            object.put("login_by", "manual");
                            return new PostHelper(Login.this).Post("https://api.example/userApi/login", object.toString());
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        // null for any JSON or I/O failure, which onPostExecute reports as a
                        // time-out.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(JSONObject object) {
                        super.onPostExecute(object);
                        progressBar.setVisibility(View.GONE);
                        if (object == null) {
                            UIUtils.showToast(Login.this, R.string.con_timeout);
                        } else if (object.optString("success").equalsIgnoreCase("true")) {
                            // login_type is the key onCreate tests on the next launch, so writing
                            // it makes later starts skip this screen.
                            SharedPref.putKey(Login.this, "login_type", "manual");
                            SharedPref.putKey(Login.this, "ID", object.optString("id"));
                            // EMAIL stores the trimmed address the user typed, not a value from
                            // the response.
                            SharedPref.putKey(Login.this, "EMAIL", str_email);
                            SharedPref.putKey(Login.this, "PROFILE_IMAGE", object.optString("picture"));
                            SharedPref.putKey(Login.this, "NAME", object.optString("name"));
                            SharedPref.putKey(Login.this, "TOKEN", object.optString("token"));
                            SharedPref.putKey(Login.this, "SUB_PROFILE", object.optString("sub_profile_id"));
                            SharedPref.putKey(Login.this, "user_type", object.optString("user_type"));
                            SharedPref.putKey(Login.this, "push_status", object.optString("push_status"));
                            // CHANGE_PASS is reset to an empty string on each successful manual
                            // log-in.
                            SharedPref.putKey(Login.this, "CHANGE_PASS", "");
                            startActivity(new Intent(Login.this, MainActivity.class));
                            finish();
                        } else {
                            // The refusal text comes straight from "error_messages" rather than
                            // passing the whole response to UIUtils.showError.
                            UIUtils.showToastMsg(Login.this, object.optString("error_messages"));
                        }
                    }
                }.execute();
                break;
        }
    }
}
