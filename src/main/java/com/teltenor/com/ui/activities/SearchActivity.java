/*
 * Shows server search results as a three-column grid of video thumbnails and opens a video page
 * when one is tapped. Each search goes through searchOnTheWeb, which posts the stored ID, TOKEN
 * and SUB_PROFILE values with the key and refills the shared list on the UI thread. A search
 * starts on creation with an empty key, on every text change, on the keyboard search action and on
 * the clear button. The adapter reads the same list instance, so each change to the list must be
 * followed by a notify call. Some failure codes send the user back to Login.
 */
package com.teltenor.com.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltenor.com.R;
import com.teltenor.com.models.SearchList;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    public EditText search;
    private ImageButton searchClear;
    /**
     * The same instance is handed to SearchAdapter, so clearing or refilling it here is what the
     * grid shows once the adapter is notified.
     */
    private List<SearchList> list = new ArrayList<>();
    SearchAdapter mAdapter;
    private RecyclerView recyclerView;
    private View errorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.forgot_in_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        search = (EditText) findViewById(R.id.search_edit_text);
        searchClear = (ImageButton) findViewById(R.id.search_clear);
        recyclerView = (RecyclerView) findViewById(R.id.more_recycler_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Three results per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new SearchAdapter(list);
        recyclerView.setAdapter(mAdapter);
        // Defining error layout view
        errorLayout = findViewById(R.id.error_layout);
        //make it invisible
        errorLayout.setVisibility(View.GONE);

        // The search action empties the grid at once, before the new results arrive. It returns
        // true to consume the action, and false for any other action so the default handling still
        // applies.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    list.clear();
                    searchOnTheWeb(search.getText().toString());
                    mAdapter.notifyDataSetChanged();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard, which normally hides it after a search.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    return true;
                }
                return false;
            }
        });

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit starts its own request with the full current text. Typing "abc" sends
                // three requests, for "a", "ab" and "abc".
                searchOnTheWeb(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Empties the field and the grid right away, then reloads the results for an empty key.
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
                list.clear();
                mAdapter.notifyDataSetChanged();
                searchOnTheWeb("");
            }
        });

        // Initial load with an empty key, so the grid holds whatever the server returns for ""
        // before the user types.
        searchOnTheWeb("");
    }

    /**
     * Each call creates and executes a new one-shot AsyncTask. onPreExecute shows the spinner,
     * doInBackground makes the request, and onPostExecute parses the response on the UI thread.
     */
    private void searchOnTheWeb(final String key) {
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            // Set in onPreExecute, which runs on the UI thread before doInBackground, so it is not
            // null when onPostExecute hides it.
            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar = (ProgressBar) findViewById(R.id.more_progress_bar);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject data = new JSONObject();
                try {
                    data.put("id", SharedPref.getKey(SearchActivity.this, "ID"));
                    data.put("token", SharedPref.getKey(SearchActivity.this, "TOKEN"));
                    data.put("sub_profile_id", SharedPref.getKey(SearchActivity.this, "SUB_PROFILE"));
                    data.put("key", key);

                    Log.e("movie_list", "" + key);
                    // Returns PostHelper's JSON response. A JSONException or IOException is logged
                    // and falls through to null, which onPostExecute treats as a connection
                    // timeout.
                    return new PostHelper(SearchActivity.this).Post("https://api.streamapp.example/userApi/searchVideo", data.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                progressBar.setVisibility(View.GONE);
                try {
                    Log.e("check", "" + jsonObject);
                    if (jsonObject != null) {
                        // optString gives "" when "success" is missing, which takes the failure
                        // branch. The match ignores case, so "TRUE" also counts as success.
                        String success = jsonObject.optString("success");
                        if (success.equalsIgnoreCase("true")) {
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            // Without a "data" array the list, the grid and the error layout stay
                            // as they were.
                            if (dataArray != null) {
                                // Cleared again here because a text-change search does not clear
                                // the list before it starts.
                                list.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.optJSONObject(i);
                                    // Entries that are not objects are skipped. Missing fields
                                    // become "".
                                    if (object != null) {
                                        String id = object.optString("admin_video_id");
                                        String movie_name = object.optString("title");
                                        String movie_image = object.optString("default_image");
                                        list.add(new SearchList(id, movie_name, movie_image));
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                // An empty result shows the error layout in place of the grid.
                                if (list.isEmpty()) {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                    errorLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // Shows the server's message. For any of the six listed codes it
                            // clears login_type and starts Login with NEW_TASK and CLEAR_TASK,
                            // which drops the back stack, then finishes this screen.
                            UIUtils.showToastMsg(SearchActivity.this, jsonObject.optString("error_messages"));
                            if (jsonObject.optInt("error_code") == 3000 || jsonObject.optInt("error_code") == 133 ||
                                    jsonObject.optInt("error_code") == 103 || jsonObject.optInt("error_code") == 104 ||
                                    jsonObject.optInt("error_code") == 905 || jsonObject.optInt("error_code") == 111) {
                                Intent intent = new Intent(SearchActivity.this, Login.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SharedPref.putKey(SearchActivity.this, "login_type", "");
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        // A null response shows the timeout toast and the error layout but leaves
                        // the grid's visibility unchanged.
                        UIUtils.showToast(SearchActivity.this, R.string.con_timeout);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    /*Search results recycler view adapter*/
    @SuppressWarnings("unchecked")
    private class SearchAdapter extends RecyclerView.Adapter {
        /**
         * The activity's list itself, not a copy.
         */
        List<SearchList> searchResults;

        public SearchAdapter(List<SearchList> searchResults) {
            this.searchResults = searchResults;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(SearchActivity.this);
            View mainGroup = mInflater.inflate(R.layout.my_wish_list_item, parent, false);
            return new MyViewHolder(mainGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder mHolder = (MyViewHolder) holder;
            // Binds only when results exist, so an empty list leaves the recycled view as it was.
            if (searchResults.size() > 0) {
                // Loads the thumbnail centre-cropped with a 50 ms cross-fade and falls back to
                // ic_profile when loading fails.
                Glide.with(SearchActivity.this).load(searchResults.get(position).getMovie_image()).centerCrop()
                        .error(R.drawable.ic_profile)
                        .crossFade(50).into(mHolder.wishImage);
                mHolder.wishName.setText(searchResults.get(position).getMovie_name());
                mHolder.wishImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time and reads the item at that index
                        // when the click happens.
                        String videoID = searchResults.get(position).getId();
                        Intent intent = new Intent(SearchActivity.this, SingleVideoPage.class);
                        intent.putExtra("videoID", videoID);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return searchResults == null ? 0 : searchResults.size();
        }
    }

    /*Search result item, laid out like a wish list item*/
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views from the my_wish_list_item layout that this screen reuses for search results.
         */
        ImageView wishImage;
        TextView wishName;

        public MyViewHolder(View itemView) {
            super(itemView);
            wishImage = (ImageView) itemView.findViewById(R.id.wish_list_image);
            wishName = (TextView) itemView.findViewById(R.id.wish_name);
        }
    }
}
