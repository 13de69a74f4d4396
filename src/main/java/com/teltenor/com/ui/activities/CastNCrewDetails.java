/*
 * Reads the cast id and name from the launching intent, attaches an adapter over the empty
 * castModels list, then loads the member's videos with one background POST. The request carries
 * the stored ID and TOKEN, the cast id and skip 0, so only the list from its start is fetched. On
 * success each entry in "data" becomes a CastModel appended to the shared list, and the adapter is
 * told to redraw. A null result means the post failed, which shows a timeout toast and the error
 * layout; a refusal is handed to UIUtils.showError.
 */
package com.teltenor.com.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.teltenor.com.R;
import com.teltenor.com.models.CastModel;
import com.teltenor.com.ui.adapters.CastNCrewAdapter;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cast member's videos (extras "cast_id", "cast_name") in a 3-column grid; the title is the
 * member's name.
 */
public class CastNCrewDetails extends AppCompatActivity {
    /**
     * Shared with the adapter by reference: adding here and calling notifyDataSetChanged is how
     * results reach the grid.
     */
    private ArrayList<CastModel> castModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_details);
        setTitle(getIntent().getStringExtra("cast_name"));
        final String castId = getIntent().getStringExtra("cast_id");
        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        final View errorLayout = findViewById(R.id.error_layout);
        final RecyclerView recyclerView = findViewById(R.id.cast_videos);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Attached before loading so the grid exists, empty, while the request runs.
        recyclerView.setAdapter(new CastNCrewAdapter(this, castModels));

        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", SharedPref.getKey(CastNCrewDetails.this, "ID"));
                    json.put("token", SharedPref.getKey(CastNCrewDetails.this, "TOKEN"));
                    json.put("cast_id", castId);
                    // skip 0 asks for results from the first one; no later page is requested here.
                    json.put("skip", 0);
                    return new PostHelper(CastNCrewDetails.this).Post("https://api.example/userApi/castVideos", json.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Reached when building the JSON or the post throws; onPostExecute treats null as
                // a time-out.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                progressBar.setVisibility(View.GONE);
                if (result == null) {
                    UIUtils.showToast(CastNCrewDetails.this, R.string.con_timeout);
                    errorLayout.setVisibility(View.VISIBLE);
                } else if (result.optString("success").equalsIgnoreCase("true")) {
                    JSONArray array = result.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        // Missing keys in an entry become empty strings through optString rather
                        // than skipping the entry.
                        castModels.add(new CastModel(object.optString("admin_video_id"), object.optString("title"),
                                object.optString("default_image")));
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // The error layout doubles as the empty state: a successful reply with no
                    // videos still shows it.
                    errorLayout.setVisibility(castModels.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // A reply with success other than "true" goes to the shared error handler with
                    // the whole response.
                    UIUtils.showError(CastNCrewDetails.this, result);
                }
            }
        }.execute();
    }
}
