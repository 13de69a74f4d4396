/*
 * Shows the user's paid videos in a RecyclerView, loaded once from the server when the activity is
 * created. onCreate starts the request before wiring up the RecyclerView. The result arrives later
 * on the main thread, appends PaidVideo items to paidVideos, notifies the adapter, and switches
 * between the list and the error layout. A failure reply shows the server's message, and certain
 * error codes clear the stored login type and restart at Login with the task cleared.
 */
package com.teltenor.com.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.teltenor.com.R;
import com.teltenor.com.models.PaidVideo;
import com.teltenor.com.ui.adapters.PaidVideoAdapter;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaidVideoListActivity extends AppCompatActivity {

    private PaidVideoAdapter adapter;
    private View errorLayout;
    private ProgressBar progressBar;
    private RecyclerView paidList;
    /**
     * onPostExecute appends items here, and notifyDataSetChanged tells the adapter about them
     * afterwards.
     */
    private List<PaidVideo> paidVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_video_list);
        progressBar = findViewById(R.id.progress_bar);
        // Stays hidden until onPreExecute shows it for the request.
        progressBar.setVisibility(View.GONE);
        errorLayout = findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);
        paidVideos = new ArrayList<>();
        // progressBar must already be assigned, since execute() runs onPreExecute synchronously
        // here. paidList and adapter can be assigned afterwards because onPostExecute is posted to
        // the main thread and cannot run until onCreate returns.
        getPaidVideosList();
        getSupportActionBar().setTitle(getString(R.string.paidlist));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        paidList = findViewById(R.id.paidlist);
        paidList.setItemAnimator(new DefaultItemAnimator());
        // Row changes don't change the RecyclerView's own size, so it can skip measuring itself
        // again when the data changes.
        paidList.setHasFixedSize(true);
        paidList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PaidVideoAdapter(this, paidVideos);
        paidList.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void getPaidVideosList() {
        // Anonymous task that reads the activity's fields and context directly.
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObject) {

                try {
                    JSONObject body = new JSONObject();
                    body.put("id", SharedPref.getKey(PaidVideoListActivity.this, "ID"));
                    body.put("token", SharedPref.getKey(PaidVideoListActivity.this, "TOKEN"));
                    return new PostHelper(PaidVideoListActivity.this).Post("https://panel.videoapp.example/userApi/ppv_list", body.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Null covers both JSON and IO failures, and onPostExecute reports it as a
                // connection timeout.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                progressBar.setVisibility(View.GONE);
                if (jsonObject != null) {
                    Log.e("Response", jsonObject.toString());
                    // Success is compared as a string, so both a JSON true and "true" pass.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        PaidVideo paidVideo = null;
                        JSONArray lists = jsonObject.optJSONArray("data");
                        // Each array element becomes one PaidVideo built from eleven string
                        // fields; a missing field becomes an empty string through optString.
                        for (int i = 0; i < lists.length(); i++) {
                            JSONObject data = lists.optJSONObject(i);
                            paidVideo = new PaidVideo(data.optString("admin_video_id"),
                                    data.optString("picture"),
                                    data.optString("title"),
                                    data.optString("amount"),
                                    data.optString("paid_date"),
                                    data.optString("couponAmount"),
                                    data.optString("total_amount"),
                                    data.optString("video_status"),
                                    data.optString("currency"),
                                    data.optString("type_of_user"),
                                    data.optString("type_of_subscription"));
                            // Items are appended rather than replaced; the request runs only from
                            // onCreate, so the list starts empty.
                            paidVideos.add(paidVideo);
                        }
                        adapter.notifyDataSetChanged();
                        // An empty data array shows the error layout in place of the list.
                        if (paidVideos.size() > 0) {
                            errorLayout.setVisibility(View.GONE);
                            paidList.setVisibility(View.VISIBLE);
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                            paidList.setVisibility(View.GONE);
                        }
                    } else {

                        UIUtils.showToastMsg(PaidVideoListActivity.this, jsonObject.optString("error_messages"));
                        // These six error codes send the user back to Login; any other code only
                        // shows the message.
                        if (jsonObject.optInt("error_code") == 3000 || jsonObject.optInt("error_code") == 133 || jsonObject.optInt("error_code") == 103 || jsonObject.optInt("error_code") == 104 || jsonObject.optInt("error_code") == 905 || jsonObject.optInt("error_code") == 111) {
                            Intent intent = new Intent(PaidVideoListActivity.this, Login.class);
                            // NEW_TASK together with CLEAR_TASK replaces the whole task, so Back
                            // cannot return here, and finish() also ends this instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The stored login type is cleared before leaving for Login.
                            SharedPref.putKey(PaidVideoListActivity.this, "login_type", "");
                            startActivity(intent);
                            finish();
                        }
                    }

                } else {
                    // A null result from doInBackground ends up here.
                    UIUtils.showToast(PaidVideoListActivity.this, R.string.con_timeout);
                }

            }

        }.execute();
    }
}
