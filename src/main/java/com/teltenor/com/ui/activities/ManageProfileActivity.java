/*
 * Shows the signed-in account's profiles in a two-column grid and lets the user switch that grid
 * into an edit mode. Each time the screen resumes, getUsers posts the stored id and token to the
 * server on a background task, fills the shared users list from the reply and refreshes the
 * adapter built over that same list. The edit menu item and the back key share the isEdit flag and
 * the saved menu item: the menu turns edit mode on and hides the item, and back turns it off and
 * shows the item again. When two or fewer profiles come back, the first is stored as the current
 * profile and a local broadcast asks other screens to update.
 */
package com.teltenor.com.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.teltenor.com.R;
import com.teltenor.com.models.User;
import com.teltenor.com.ui.adapters.UserGridAdapter;
import com.teltenor.com.utils.ConnectionHelper;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageProfileActivity extends AppCompatActivity {

    private RecyclerView profiles;
    /**
     * The adapter is built over this same list object, so adding to or clearing it changes what
     * the grid shows once notifyDataSetChanged runs; assigning a new list here would break that
     * link.
     */
    private List<User>  users;
    private UserGridAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Stays null until edit is first chosen; onBackPressed reads it only when isEdit is true, and
     * both are set together in onOptionsItemSelected.
     */
    private MenuItem item;
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_profile);

        users = new ArrayList<>();

        profiles = findViewById(R.id.profiles);
        progressBar = findViewById(R.id.progress_bar);

        profiles.setHasFixedSize(true);
        profiles.setItemAnimator(new DefaultItemAnimator());
        // Two cells per row, so five profiles fill three rows, the last holding one cell.
        profiles.setLayoutManager(new GridLayoutManager(this, 2));

        adapter = new UserGridAdapter(this, users);
        profiles.setAdapter(adapter);

        getSupportActionBar().setTitle(getString(R.string.manage_profile));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is cleared before each reload because onPostExecute only appends, so coming
        // back to this screen would otherwise show every profile twice. The adapter is told at
        // once, so no old row stays shown while the reload runs or when it cannot run.
        users.clear();
        adapter.notifyDataSetChanged();
        getUsers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.edit :
                // The item is hidden so edit cannot be chosen again while active, and it is
                // remembered so back can restore it.
                isEdit = true;
                adapter.setEditMode(true);
                this.item = item;
                item.setVisible(false);
                adapter.notifyDataSetChanged();
                UIUtils.showShortToast(this, getString(R.string.click_pro_to_edit));
                break;

            case android.R.id.home :
                // The up arrow goes through onBackPressed, so while editing it only leaves edit
                // mode and does not close the screen.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While editing, back leaves edit mode and keeps the screen open; a second press then
        // closes it.
        if (isEdit){
            isEdit = false;
            item.setVisible(true);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }else {
            super.onBackPressed();
        }
    }

    private void getUsers(){
        // Without a connection nothing is posted and the grid stays empty, because onResume has
        // already cleared it.
        if (ConnectionHelper.isConnectingToInternet(this)) {

            new AsyncTask<JSONObject, JSONObject, JSONObject>(){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected JSONObject doInBackground(JSONObject... jsonObjects) {
                    JSONObject body = new JSONObject();

                    try {
                        body.put("id", SharedPref.getKey(ManageProfileActivity.this, "ID"));
                        body.put("token", SharedPref.getKey(ManageProfileActivity.this, "TOKEN"));
                        body.put("device_type", "android");

                        return new PostHelper(ManageProfileActivity.this).Post("https://api.example/userApi/active-profiles", body.toString());

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(JSONObject response) {
                    super.onPostExecute(response);
                    progressBar.setVisibility(View.GONE);
                    Log.e("Profiles", String.valueOf(response));

                    if (response != null) {
                        // The success field is compared as text ignoring case, so "TRUE" also
                        // counts; a missing field gives an empty string and takes the error
                        // branch.
                        if (response.optString("success").equalsIgnoreCase("true")){
                            JSONArray data = response.optJSONArray("data");

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.optJSONObject(i);
                                // A status of 1 maps to true; 0, any other number or a missing
                                // field maps to false.
                                User user = new User(object.optString("id"), object.optString("name"), object.optString("picture"), (object.optInt("status") == 1));

                                users.add(user);
                            }

                            adapter.notifyDataSetChanged();
                            // Called after the loop so its size check sees the profiles just
                            // loaded.
                            fixDeleteSubProfile();
                        }else {
                            UIUtils.showToastMsg(ManageProfileActivity.this, response.optString("error_messages"));

                            // These error codes end the session: clear the login and go back to the login screen
                            if (response.optInt("error_code") == 3000 || response.optInt("error_code") == 133
                                    || response.optInt("error_code") == 103 || response.optInt("error_code") == 104
                                    || response.optInt("error_code") == 905 || response.optInt("error_code") == 111) {
                                Intent intent = new Intent(ManageProfileActivity.this, Login.class);
                                // CLEAR_TOP with NEW_TASK starts the login screen in a task of its
                                // own, and finish closes this screen, so back does not return
                                // here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                SharedPref.putKey(ManageProfileActivity.this, "login_type", "");
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        UIUtils.showToast(ManageProfileActivity.this, R.string.con_timeout);
                    }
                }
            }.execute();
        } else {
            UIUtils.showToastMsg(this, "Need to Connect to the Internet");
        }
    }

    // With few profiles left, make the first one the current profile and tell the UI to refresh
    private void fixDeleteSubProfile(){
        // With two profiles the first one returned becomes current; with three or more nothing is
        // stored; with none, nothing is written and no broadcast is sent.
        if (users != null && users.size() <= 2) {
            if (users.size() > 0) {
                User user = users.get(0);
                SharedPref.putKey(ManageProfileActivity.this, "NAME", user.getName());
                SharedPref.putKey(ManageProfileActivity.this, "PROFILE_IMAGE", user.getImage());
                SharedPref.putKey(ManageProfileActivity.this, "SUB_PROFILE", user.getId());
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("UIUpdate_event"));
            }
        }
    }
}
