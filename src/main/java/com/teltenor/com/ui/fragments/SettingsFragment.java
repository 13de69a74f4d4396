/*
 * Shows a settings screen inside MainActivity and turns its taps into navigation or server calls.
 * onCreateView inflates the layout, sets the notification switch from the stored "push_status"
 * value and sends taps on seven text rows to onClick. Toggling the switch calls
 * notificationMethod, which posts the new status with the stored ID and TOKEN on a background
 * thread and, on success, stores the status the server returns. Deleting an account asks for
 * confirmation, then for a password when login_type is "manual", before deleteAccount posts the
 * request and logs out through MainActivity on success. Both server calls share the fragment's
 * progress bar and send the user to Login on the same set of error codes.
 */
package com.teltenor.com.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenor.com.R;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.MainActivity;
import com.teltenor.com.ui.activities.MyPlansActivity;
import com.teltenor.com.ui.activities.PaidVideoListActivity;
import com.teltenor.com.ui.activities.PlansActivity;
import com.teltenor.com.ui.activities.PrivacyActivity;
import com.teltenor.com.utils.CustomDialog;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself handles taps on the text rows, while the switch and the dialogs use their
 * own anonymous listeners.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only in onAttach, so it stays null when the host is not a MainActivity; deleteAccount
     * checks for that before calling logout.
     */
    private MainActivity activity;
    /**
     * Shared by both server calls: each makes it visible before its request and hides it when its
     * reply reaches the UI thread.
     */
    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The instanceof check keeps a different host from raising a ClassCastException; the field
        // is then left null.
        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_settings, container, false);

        progressBar = (ProgressBar) rootview.findViewById(R.id.progress_bar);
        // Hidden at first and shown only while a request is running.
        progressBar.setVisibility(View.GONE);

        // The same key is rewritten from the server's reply after a successful toggle, so this
        // reflects the last status the server confirmed.
        String push_status = SharedPref.getKey(getActivity(), "push_status");

        SwitchCompat notificationSwitch = (SwitchCompat) rootview.findViewById(R.id.notification_toggle);

        // Only "1" and "0" change the switch; any other stored value leaves the state the layout
        // gives it.
        if (push_status.equalsIgnoreCase("1")) {
            notificationSwitch.setChecked(true);
        } else if (push_status.equalsIgnoreCase("0")) {
            notificationSwitch.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so setting the saved state here
        // does not send a request.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sends "1" and unchecked sends "0", the same format that is read from
                // push_status above.
                if (buttonView.isChecked()) {
                    notificationMethod(progressBar, "1");
                } else {
                    notificationMethod(progressBar, "0");
                }
            }
        });

        TextView privacy = (TextView) rootview.findViewById(R.id.privacy);
        TextView viewplans = (TextView) rootview.findViewById(R.id.viewplans);
        TextView paidlist = (TextView) rootview.findViewById(R.id.paidlist);
        TextView terms = (TextView) rootview.findViewById(R.id.terms);
        TextView delete_account = (TextView) rootview.findViewById(R.id.delete_account);
        TextView my_plans = (TextView) rootview.findViewById(R.id.my_plans);
        TextView signout_all_devices = (TextView) rootview.findViewById(R.id.signout_all_devices);

        // All seven rows share onClick, which chooses the action by view id.
        privacy.setOnClickListener(this);
        viewplans.setOnClickListener(this);
        paidlist.setOnClickListener(this);
        terms.setOnClickListener(this);
        delete_account.setOnClickListener(this);
        my_plans.setOnClickListener(this);
        signout_all_devices.setOnClickListener(this);
        return rootview;
    }

    /**
     * Each toggle starts a new AsyncTask, so quick repeated toggles send several requests whose
     * replies are applied in the order they arrive.
     */
    private void notificationMethod(final ProgressBar progressBar, final String status) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                JSONObject postParams = new JSONObject();
                try {
                    postParams.put("id", SharedPref.getKey(getActivity(), "ID"));
                    postParams.put("token", SharedPref.getKey(getActivity(), "TOKEN"));
                    postParams.put("status", status);

                    Log.e("notification_post", "status=" + status);
                    // The JSON body is sent as a string, and the parsed reply is handed straight
                    // to onPostExecute.
                    return new PostHelper(getActivity()).Post("https://securepanel.example/userApi/settings", postParams.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);

                // A reply that arrives after the fragment is detached is dropped here, before
                // getActivity() could be used while null.
                if (isAdded() == false)
                    return;

                progressBar.setVisibility(View.GONE);

                try {
                    if (response != null) {
                        Log.e("status", "" + response);
                        // optString turns a JSON boolean true into "true", so both a boolean and a
                        // string success flag pass this check.
                        if (response.optString("success").equalsIgnoreCase("true")) {
                            //Print Success Message
                            UIUtils.showToastMsg(getActivity(), response.optString("message"));
                            // Stores the push_status the server returns rather than the requested
                            // one, so the next onCreateView shows the server's value.
                            SharedPref.putKey(getActivity(), "push_status", response.optString("push_status"));
                        } else {
                            //Display Error Message
                            UIUtils.showToastMsg(getActivity(), response.optString("error_messages"));

                            // optInt gives 0 when error_code is missing, so such a reply only
                            // shows the toast; each listed code clears login_type and restarts at
                            // Login.
                            if (response.optInt("error_code") == 3000 || response.optInt("error_code") == 133 || response.optInt("error_code") == 103
                                    || response.optInt("error_code") == 104 || response.optInt("error_code") == 905 || response.optInt("error_code") == 111) {
                                Intent loginIntent = new Intent(getActivity(), Login.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot
                                // return to this screen, and finish() also closes the host
                                // activity.
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Clearing login_type means later checks for "manual", such as the
                                // one in the delete flow, no longer match.
                                SharedPref.putKey(getActivity(), "login_type", "");
                                startActivity(loginIntent);
                                getActivity().finish();
                            }
                        }
                    } else {
                        // A null reply covers every exception caught in doInBackground, not only a
                        // timeout.
                        UIUtils.showToast(getActivity(), R.string.con_timeout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        AlertDialog.Builder alertDialog;
        // Ids not listed here fall through and do nothing.
        switch (view.getId()) {
            case R.id.viewplans:
                intent = new Intent(getActivity(), PlansActivity.class);
                intent.putExtra("title", getString(R.string.viewplans));
                // This row passes "type" as an int, while the privacy and terms rows pass strings,
                // so each receiving activity has to read it with the matching getter.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;

            case R.id.privacy:
                intent = new Intent(getActivity(), PrivacyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", getString(R.string.privacy_policy));
                // Privacy and terms open the same activity and differ only in their title and this
                // "type" string.
                intent.putExtra("type", "1");
                startActivity(intent);
                break;

            case R.id.terms:
                intent = new Intent(getActivity(), PrivacyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", getString(R.string.terms_conditions));
                intent.putExtra("type", "2");
                startActivity(intent);
                break;

            case R.id.delete_account:
                alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(getString(R.string.delete_acc));
                // Not cancelable, so only Yes or No can close the confirmation.
                alertDialog.setCancelable(false);

                alertDialog.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Manual logins must confirm with a password; any other login_type
                                // goes straight to deleteAccount with an empty password.
                                if (SharedPref.getKey(getActivity(), "login_type").equalsIgnoreCase("manual")) {
                                    showPasswordConfirmationDialog();
                                } else {
                                    deleteAccount("");
                                }
                            }
                        });
                alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                break;

            case R.id.my_plans:
                intent = new Intent(getActivity(), MyPlansActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", getString(R.string.myplans));
                intent.putExtra("type", 2);
                startActivity(intent);
                break;

            case R.id.signout_all_devices:
                alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(getString(R.string.signout_message));
                alertDialog.setCancelable(false);

                alertDialog.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Uses the attached MainActivity as context; the Login intent
                                // below clears the task so Back does not return to the signed-out
                                // screen.
                                UIUtils.callLogoutAPI(activity);

                                Intent loginIntent = new Intent(activity, Login.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                startActivity(loginIntent);
                            }
                        });
                alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                break;

            case R.id.paidlist:
                intent = new Intent(getActivity(), PaidVideoListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a CustomDialog that collects and checks a password, then hands it to deleteAccount.
     */
    private void showPasswordConfirmationDialog() {
        final CustomDialog passwordDialog = new CustomDialog(getActivity());
        passwordDialog.setContentView(R.layout.dialog_delete_account);
        passwordDialog.setCancelable(false);

        final EditText password_text = (EditText) passwordDialog.findViewById(R.id.delete_password);
        final ProgressBar progress_bar = (ProgressBar) passwordDialog.findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.GONE);

        Button submit = (Button) passwordDialog.findViewById(R.id.submit);
        Button ignore = (Button) passwordDialog.findViewById(R.id.ignore);
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before checking, so a password of only spaces counts as empty; for
                // example "  abc12 " becomes "abc12", length 5, and gets the invalid_password
                // toast.
                String password = password_text.getText().toString().trim();

                if (password.length() == 0) {
                    UIUtils.showToastMsg(getActivity(), getString(R.string.enter_password));
                    return;
                }

                if (password.length() < 6) {
                    UIUtils.showToastMsg(getActivity(),
                            getString(R.string.invalid_password));
                    return;
                }

                // Dismissed only after both checks pass, so invalid input keeps the dialog open
                // for another try.
                passwordDialog.dismiss();
                deleteAccount(password);
            }
        });

        passwordDialog.show();
    }

    /**
     * The password is empty for non-manual logins and the text from the confirmation dialog
     * otherwise.
     */
    private void deleteAccount(final String password) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", SharedPref.getKey(getActivity(), "ID"));
                    jsonObject.put("token", SharedPref.getKey(getActivity(), "TOKEN"));
                    jsonObject.put("password", password);
                    return new PostHelper(getActivity())
                            .Post("https://securepanel.example/userApi/deleteAccount", jsonObject.toString());
                } catch (JSONException | IOException | NullPointerException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                // As in notificationMethod, a reply that comes after the fragment is detached
                // touches nothing, as getActivity() is then null.
                if (isAdded() == false)
                    return;

                progressBar.setVisibility(View.GONE);

                if (response == null) {
                    UIUtils.showToast(getActivity(), R.string.con_timeout);
                    return;
                }

                if (response.optString("success").equalsIgnoreCase("true")) {
                    UIUtils.showToastMsg(getActivity(), response.optString("message"));
                    // When the host is not a MainActivity only the toast is shown and no logout
                    // happens.
                    if (activity != null)
                        activity.logout();
                } else {
                    //Display Error Message
                    UIUtils.showToastMsg(getActivity(), response.optString("error_messages"));

                    // The same error codes as in notificationMethod clear login_type, restart at
                    // Login in a fresh task and close the host activity.
                    if (response.optInt("error_code") == 3000 || response.optInt("error_code") == 133 || response.optInt("error_code") == 103
                            || response.optInt("error_code") == 104 || response.optInt("error_code") == 905 || response.optInt("error_code") == 111) {
                        Intent loginIntent = new Intent(getActivity(), Login.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SharedPref.putKey(getActivity(), "login_type", "");
                        startActivity(loginIntent);
                        getActivity().finish();
                    }
                }
            }
        }.execute();
    }

}
