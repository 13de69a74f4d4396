/*
 * Checks three password fields locally, then posts them with the stored ID and TOKEN on a
 * background task. The fields, their layouts and the progress bar are bound once in onCreate and
 * reused by onClick, which is the only path to the request. Validation runs before the
 * connectivity check, so field errors show even offline, and no task starts unless both pass. Each
 * field is checked only against the length rule in isValid.
 */
package com.teltenor.com.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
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
 * Changes the password of a manual log-in (Profile opens it). The current password, the new one
 * and its confirmation go to the server; success shows the server's message and closes, a refusal
 * shows the server's message.
 */
public class ChangePassword extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bound in onCreate and read by onClick on the UI thread.
     */
    private EditText edt_old, edt_new, edt_confirm;
    private TextInputLayout lay_old, lay_new, lay_confirm;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setTitle(R.string.change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        edt_old = (EditText) findViewById(R.id.ed_old_password);
        edt_new = (EditText) findViewById(R.id.ed_new_password);
        edt_confirm = (EditText) findViewById(R.id.ed_confirm_password);
        lay_old = (TextInputLayout) findViewById(R.id.layout_old_password);
        lay_new = (TextInputLayout) findViewById(R.id.layout_new_password);
        lay_confirm = (TextInputLayout) findViewById(R.id.layout_confirm_password);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Hidden until a request starts; onPreExecute shows it and onPostExecute hides it again.
        progressBar.setVisibility(View.GONE);
        // Only the submit button is wired to this listener, so onClick does not check which view
        // fired.
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back and closes the screen without sending anything.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Read into finals on the UI thread so the background task never touches the EditTexts;
        // values are not trimmed, so spaces count toward the six-character minimum.
        final String str_old = edt_old.getText().toString();
        final String str_new = edt_new.getText().toString();
        final String str_confirm = edt_confirm.getText().toString();
        // Non-short-circuit "&" so that every field shows its error at once.
        if (!(isValid(lay_old, str_old) & isValid(lay_new, str_new) & isValid(lay_confirm, str_confirm))) {
            return;
        }
        // Only reached once all three fields pass; without a connection an alert shows and no
        // request is made.
        if (!ConnectionHelper.isConnectingToInternet(this)) {
            UIUtils.showNetworkAlert(this, R.string.check_network);
            return;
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
                    object.put("id", SharedPref.getKey(ChangePassword.this, "ID"));
                    object.put("token", SharedPref.getKey(ChangePassword.this, "TOKEN"));
                    object.put("old_password", str_old);
                    object.put("password", str_new);
                    object.put("confirm_password", str_confirm);
                    // The new password and its confirmation are both sent, under "password" and
                    // "confirm_password".
                    return new PostHelper(ChangePassword.this).Post("https://api.example/userApi/changePassword", object.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // null for any JSON or I/O failure, which onPostExecute reports as a time-out.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                progressBar.setVisibility(View.GONE);
                if (object == null) {
                    UIUtils.showToast(ChangePassword.this, R.string.con_timeout);
                } else if (object.optString("success").equalsIgnoreCase("true")) {
                    UIUtils.showToastMsg(ChangePassword.this, object.optString("message"));
                    // finish runs only on success, so a refused change keeps the typed values for
                    // another try.
                    finish();
                } else {
                    UIUtils.showError(ChangePassword.this, object);
                }
            }
        }.execute();
    }

    /** Register's password rule: required, and at least 6 characters. */
    private boolean isValid(TextInputLayout layout, String password) {
        // length() <= 0 is the empty case; e.g. "abc" (3 characters) gets invalid_password, while
        // "abcdef" (6) passes and clears the error.
        if (password.length() <= 0) {
            layout.setError(getString(R.string.required_field));
        } else if (password.length() < 6) {
            layout.setError(getString(R.string.invalid_password));
        } else {
            // Clearing the error matters when the same field failed on an earlier tap.
            layout.setError(null);
            return true;
        }
        return false;
    }
}
