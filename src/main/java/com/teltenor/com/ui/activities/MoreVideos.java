/*
 * Shows a screen of videos for one section in a three-column grid that pages as the user scrolls,
 * plus a genre spinner whose selection swaps in a second paged grid for that genre. onCreate reads
 * the intent extras, wires both grids and calls loadData, which fills singleItemModels with the
 * first page and data with the genre list. Scrolling near the end of the main grid adds a null
 * placeholder and calls skipLoadData, which removes the placeholder and appends the next page. A
 * spinner selection clears model and calls generVideos, and later genre pages come through
 * onLoadMore and skipGernerVideos. Every request posts the stored id and token through PostHelper,
 * and all list and view changes happen in onPostExecute on the UI thread.
 */
package com.teltenor.com.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltenor.com.R;
import com.teltenor.com.models.SingleItemModel;
import com.teltenor.com.ui.adapters.GernerAdapter;
import com.teltenor.com.ui.adapters.SeriesSpinnerAdapter;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding both grids; it implements OnLoadMoreListener so the genre adapter can ask it
 * for the next genre page through onLoadMore, while the main grid uses its own anonymous listener.
 */
public class MoreVideos extends AppCompatActivity implements OnLoadMoreListener {
    private RecyclerView recyclerView;
    /**
     * key goes with every key-based request; gener_id holds the genre last picked in the spinner
     * and is reused when paging that genre; name comes from the intent, sets the spinner's first
     * visibility and is passed on to the genre adapter and the video page.
     */
    String key, gener_id, name;
    /**
     * Shown while a later page loads: for the main grid when the placeholder row is bound, for the
     * genre grid in onLoadMore; each page reply hides it again.
     */
    public ProgressBar more_progress;
    private View errorLayout;
    /**
     * Spinner adapter over data, so adding genres to data and notifying it fills the spinner.
     */
    SeriesSpinnerAdapter seriesSpinnerAdapter;
    GernerAdapter gernerAdapter;
    private RecyclerView gerner_recycler;
    /**
     * Set to 0 in onCreate and read only by loadData, so the first main page is always requested
     * from the start; skipLoadData takes its own skip as a parameter of the same name.
     */
    private int skip_value;
    /**
     * Written by gernerScrollListerner on each scroll of the genre grid.
     */
    private int lastVisibleItem, totalItemCount;
    Spinner seasons;
    /**
     * Genre entries for the spinner, filled from the genres array of the loadData reply; spinner
     * position i maps to data.get(i).
     */
    ArrayList<SingleItemModel> data = new ArrayList<>();
    /**
     * Backing list of the main grid, read directly by MoreVideoAdapter; while a page is loading it
     * ends with one null entry.
     */
    private ArrayList<SingleItemModel> singleItemModels = new ArrayList<>();
    /**
     * Videos of the selected genre, shared with gernerAdapter; cleared on each spinner selection
     * and appended to by every genre page.
     */
    private ArrayList<SingleItemModel> model = new ArrayList<>();


    public boolean stopPingingApi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_videos);
        // All view setup sits inside the null check below, so nothing is wired when getIntent
        // returns null.
        Intent intent = getIntent();

        if (intent != null) {
            String id = intent.getStringExtra("id");
            final String sub_id=intent.getStringExtra("subCateId");
            key = intent.getStringExtra("key");
            String title = intent.getStringExtra("sectionName");
            final String sub_cate = intent.getStringExtra("sub_cate");
            name = intent.getStringExtra("name");
            skip_value = 0;

            Toolbar toolbar = (Toolbar) findViewById(R.id.forgot_in_toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            recyclerView = (RecyclerView) findViewById(R.id.more_recycler_list);
            // One progress bar serves the first main page and the first page of each genre; both
            // requests show it in onPreExecute and hide it in onPostExecute.
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.more_progress_bar);

            more_progress = (ProgressBar) findViewById(R.id.more_progress);
            more_progress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            gerner_recycler = (RecyclerView) findViewById(R.id.gerner_recycler);

            errorLayout = findViewById(R.id.error_layout);
            errorLayout.setVisibility(View.GONE);

            // loadData starts before moreVideoAdapter is assigned, but its onPostExecute runs on
            // the UI thread only after onCreate returns, so the adapter exists by the time the
            // reply is handled.
            loadData(progressBar, sub_cate, key);
            // The layout manager must be set before the adapter is built, because the
            // MoreVideoAdapter constructor reads recyclerView.getLayoutManager() to attach its
            // scroll listener; GridLayoutManager extends LinearLayoutManager, so that cast holds.
            recyclerView.setLayoutManager(new GridLayoutManager(MoreVideos.this, 3));

            moreVideoAdapter = new MoreVideoAdapter();
            recyclerView.setAdapter(moreVideoAdapter);

            // Runs from the adapter's scroll callback on the UI thread, once per trigger, until
            // setLoaded clears the adapter's isLoading flag.
            moreVideoAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    Log.e("haint", "Load More");
                    // A null entry is the loading-row placeholder. getItemViewType maps it to
                    // VIEW_TYPE_LOADING, and skipLoadData removes it as the last element once the
                    // reply arrives.
                    singleItemModels.add(null);
                    moreVideoAdapter.notifyItemInserted(singleItemModels.size() - 1);

                    // The skip sent counts the loaded videos, not the placeholder. For example,
                    // 12 loaded videos plus the null give a skip of 12.
                    int index = singleItemModels.size() - 1;
                    skipLoadData(progressBar, sub_cate, key, index);

                }

            });

            seasons = (Spinner) findViewById(R.id.seasons);
            seasons.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.spinner_background));
            seasons.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.spinner_gradient));
            seriesSpinnerAdapter = new SeriesSpinnerAdapter(getApplicationContext(), data);
            seasons.setAdapter(seriesSpinnerAdapter);

            // The genre adapter shares model with this activity, so clearing or appending to model
            // and then notifying is what changes the genre grid.
            gernerAdapter = new GernerAdapter(getApplicationContext(), model, id, name);
            gerner_recycler.setLayoutManager(new GridLayoutManager(MoreVideos.this, 3));
            gerner_recycler.setVisibility(View.VISIBLE);
            gerner_recycler.setAdapter(gernerAdapter);

            // The activity itself is handed to the genre adapter as its load-more listener; the
            // scroll listener added next separately calls showLoading once the last position is
            // visible.
            gernerAdapter.setOnLoadMoreListener(this);
            gerner_recycler.addOnScrollListener(gernerScrollListerner);
            seasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each selection clears the genre list, fetches page one of the chosen genre
                    // with the subCateId extra and swaps the main grid for the genre grid; the
                    // main grid is not set visible again anywhere in this activity.
                    gener_id = data.get(i).getGenreId();
                    model.clear();
                    gernerAdapter.notifyDataSetChanged();
                    generVideos(progressBar, gener_id,sub_id);
                    recyclerView.setVisibility(View.GONE);
                    gerner_recycler.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The name match ignores case, so "tv series" also shows the spinner; the loadData
            // reply later sets the spinner's visibility again from the genres it returns.
            if (name.equalsIgnoreCase("TV Series")) {
                seasons.setVisibility(View.VISIBLE);
            } else {
                seasons.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the first page of videos for one genre and sub-category and appends each returned
     * video to model, which the spinner selection has just cleared.
     */
    private void generVideos(final ProgressBar progressBar, final String genre_id,final String sub_category_id) {
        // doInBackground posts off the UI thread and returns null when building the JSON or the
        // request throws; onPostExecute then handles every outcome on the UI thread.
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject params = new JSONObject();
                try {
                    params.put("id", SharedPref.getKey(MoreVideos.this, "ID"));
                    params.put("token", SharedPref.getKey(MoreVideos.this, "TOKEN"));
                    PostHelper ph = new PostHelper(MoreVideos.this);
                    params.put("genre_id", genre_id);
                    params.put("sub_category_id", sub_category_id);
                    // This first request always sends skip as the string "0", while
                    // skipGernerVideos sends its skip as an int.
                    params.put("skip", "0");
                    return ph.Post("https://api.streaming.example/userApi/genres/videos", params.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                progressBar.setVisibility(View.GONE);
                stopPingingApi = false;
                Log.e("original", "" + result);
                if (result != null) {
                    String success = result.optString("success");
                    // optString gives an empty string when success is missing, so such a reply
                    // takes the error branch.
                    if (success.equalsIgnoreCase("true")) {
                        JSONArray jsonArray = result.optJSONArray("data");
                        // Each entry becomes a SingleItemModel; the rating is read from the
                        // "ratings" field and every other field from the key of the same name.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            SingleItemModel singleItemModel = new SingleItemModel();
                            singleItemModel.setTitle(jsonObject.optString("title"));
                            singleItemModel.setDescription(jsonObject.optString("description"));
                            singleItemModel.setRating(jsonObject.optString("ratings"));
                            singleItemModel.setPublish_time(jsonObject.optString("publish_time"));
                            singleItemModel.setDuration(jsonObject.optString("duration"));
                            singleItemModel.setWatch_count(jsonObject.optString("watch_count"));
                            singleItemModel.setDefault_image(jsonObject.optString("default_image"));
                            singleItemModel.setAdmin_video_id(jsonObject.optString("admin_video_id"));
                            model.add(singleItemModel);
                        }
                        gernerAdapter.notifyDataSetChanged();

                        // Adding the scroll listener here lets genre paging resume after
                        // skipGernerVideos removed it on an empty page.
                        gerner_recycler.addOnScrollListener(gernerScrollListerner);
                        // model was cleared when the genre was picked, so an empty first page
                        // shows the error layout.
                        if (model.isEmpty()) {
                            errorLayout.setVisibility(View.VISIBLE);

                        } else {
                            errorLayout.setVisibility(View.GONE);
                        }

                    } else {
                        UIUtils.showToastMsg(MoreVideos.this, result.optString("error_messages"));
                        // The error code is compared as the string "104"; on a match the Login
                        // activity starts with CLEAR_TOP, and this activity stays open.
                        if (result.optString("error_code").equalsIgnoreCase("104")) {
                            Intent i = new Intent(MoreVideos.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }
                } else {
                    // A null result means the request threw in doInBackground, so it is reported
                    // as a connection timeout.
                    UIUtils.showToast(MoreVideos.this, R.string.con_timeout);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Runs on each scroll of the genre grid, whose GridLayoutManager makes the cast hold; when the
     * last visible position is the adapter's last index, for example 17 of 18 items, it calls
     * gernerAdapter.showLoading.
     */
    private RecyclerView.OnScrollListener gernerScrollListerner = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) gerner_recycler.getLayoutManager();
            totalItemCount = linearLayoutManager.getItemCount();
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            if (linearLayoutManager.findLastVisibleItemPosition() == gernerAdapter.getItemCount() - 1) {
                gernerAdapter.showLoading();
            }
        }
    };

    /**
     * Requests a later page of genre videos starting at skip_gernerValue and appends it to model.
     */
    private void skipGernerVideos(final String genre_id, final String sub_category_id, final int skip_gernerValue) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject params = new JSONObject();
                try {
                    params.put("id", SharedPref.getKey(MoreVideos.this, "ID"));
                    params.put("token", SharedPref.getKey(MoreVideos.this, "TOKEN"));
                    PostHelper ph = new PostHelper(MoreVideos.this);
                    params.put("genre_id", genre_id);
                    params.put("sub_category_id", sub_category_id);
                    params.put("skip", skip_gernerValue);
                    return ph.Post("https://api.streaming.example/userApi/genres/videos", params.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                Log.e("gerner_more", "" + object);
                // more_progress and the adapter's loading state are cleared first for every reply,
                // whether it succeeds, fails or is null.
                more_progress.setVisibility(View.GONE);
                gernerAdapter.dismissLoading();
                if (object != null) {
                    String success = object.optString("success");
                    if (success.equalsIgnoreCase("true")) {
                        JSONArray array = object.optJSONArray("data");
                        // A non-empty page is appended and setLoading(true) is called on the
                        // adapter; an empty page removes the scroll listener, so showLoading is
                        // not called again until generVideos adds it back.
                        if (array.length() != 0) {
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject jsonObject = array.optJSONObject(j);
                                SingleItemModel singleItemModel = new SingleItemModel();
                                singleItemModel.setTitle(jsonObject.optString("title"));
                                singleItemModel.setDescription(jsonObject.optString("description"));
                                singleItemModel.setRating(jsonObject.optString("ratings"));
                                singleItemModel.setPublish_time(jsonObject.optString("publish_time"));
                                singleItemModel.setDuration(jsonObject.optString("duration"));
                                singleItemModel.setWatch_count(jsonObject.optString("watch_count"));
                                singleItemModel.setDefault_image(jsonObject.optString("default_image"));
                                singleItemModel.setAdmin_video_id(jsonObject.optString("admin_video_id"));
                                model.add(singleItemModel);
                            }
                            gernerAdapter.notifyDataSetChanged();
                            gernerAdapter.setLoading(true);
                        } else {
                            gerner_recycler.removeOnScrollListener(gernerScrollListerner);
                        }
                    } else {
                        UIUtils.showToastMsg(MoreVideos.this, object.optString("error_messages"));
                        // Unlike skipLoadData, only code "104", compared as a string, opens the
                        // Login activity here, and this activity is not finished.
                        if (object.optString("error_code").equalsIgnoreCase("104")) {
                            Intent i = new Intent(MoreVideos.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }
                } else {
                    UIUtils.showToast(MoreVideos.this, R.string.con_timeout);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }


    /**
     * Adapter of the main grid; it keeps no list of its own and reads the activity's
     * singleItemModels, where a null entry marks the loading row, and its constructor sets up the
     * scroll listener that starts paging.
     */
    private class MoreVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private OnLoadMoreListener mOnLoadMoreListener;

        /**
         * Set true right after each onLoadMore call and cleared only by setLoaded, so at most one
         * page request is outstanding.
         */
        private boolean isLoading;
        /**
         * How many positions before the end a scroll starts the next page.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;


        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        public MoreVideoAdapter() {


            // The layout manager is read once here; a later setLayoutManager on recyclerView would
            // not reach this listener.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // This fires once the last visible position is within visibleThreshold of the
                    // end. For example, 30 items with position 25 visible gives 30 <= 25 + 5.
                    // isLoading then blocks further calls until setLoaded runs. skipLoadData calls
                    // setLoaded only after a non-empty page or a failure, so an empty page ends
                    // paging for this list.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 inflates a video tile and 1 a progress row; getItemViewType returns only
            // these two values.
            if (viewType == VIEW_TYPE_ITEM) {
                View itemView = LayoutInflater.from(MoreVideos.this).inflate(R.layout.my_wish_list_item, parent, false);
                return new MyViewHolder(itemView);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View v = LayoutInflater.from(MoreVideos.this).inflate(R.layout.progress_bar, parent, false);
                return new LoadingViewHolder(v);
            }
            return null;

        }

        @Override
        public int getItemViewType(int position) {
            // A null entry, the placeholder added in onLoadMore, is drawn as the loading row.
            return singleItemModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                // Loads the video's default image with Glide, center-cropped, with ic_profile
                // shown if loading fails and a 50 ms cross-fade.
                Glide.with(MoreVideos.this).
                        load(singleItemModels.get(position).getDefault_image())
                        .centerCrop()
                        .error(R.drawable.ic_profile)
                        .crossFade(50)
                        .into(viewHolder.wishImage);
                viewHolder.wishName.setText(singleItemModels.get(position).getTitle());

                viewHolder.wishImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The video id is read at click time from the bound position and passed
                        // with name to SingleVideoPage.
                        String admin_video_id = singleItemModels.get(position).getAdmin_video_id();
                        Intent intent = new Intent(MoreVideos.this, SingleVideoPage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("videoID", admin_video_id);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }
                });
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                // The row's own progress bar is made invisible and the activity's more_progress is
                // shown instead; skipLoadData hides more_progress when the page reply arrives.
                loadingViewHolder.progressBar.setVisibility(View.INVISIBLE);
                more_progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the placeholder too, so the row for it is laid out like any other position.
            return singleItemModels == null ? 0 : singleItemModels.size();
        }

        /**
         * Re-enables onLoadMore after a page has been appended or a page request failed.
         */
        public void setLoaded() {
            isLoading = false;
        }
    }

    /**
     * Holds the image and title views of one video tile; the image carries the click that opens
     * the video page.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView wishImage;
        TextView wishName;

        public MyViewHolder(View itemView) {
            super(itemView);
            wishImage = (ImageView) itemView.findViewById(R.id.wish_list_image);
            wishName = (TextView) itemView.findViewById(R.id.wish_name);
        }
    }

    /**
     * Static because it needs nothing from the activity, only the progress bar inside its row.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Requests a later page of the main grid starting at skip_value, removes the loading
     * placeholder and appends the returned videos to singleItemModels.
     */
    private void skipLoadData(final ProgressBar progressBar, final String sub_cate, final String key, final int skip_value) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject params = new JSONObject();
                try {
                    params.put("id", SharedPref.getKey(MoreVideos.this, "ID"));
                    params.put("token", SharedPref.getKey(MoreVideos.this, "TOKEN"));
                    PostHelper ph = new PostHelper(MoreVideos.this);
                    // Both branches post key, skip and sub_profile_id from SharedPref to the same
                    // key-based endpoint; only the order in which the fields are put differs.
                    if (sub_cate.equalsIgnoreCase("sub")) {
                        params.put("key", key);
                        params.put("sub_profile_id", SharedPref.getKey(MoreVideos.this, "SUB_PROFILE"));
                        params.put("skip", skip_value);
                        return ph.Post("https://api.streaming.example/userApi/keyBasedDetails", params.toString());
                    } else {
                        params.put("key", key);
                        params.put("skip", skip_value);
                        params.put("sub_profile_id", SharedPref.getKey(MoreVideos.this, "SUB_PROFILE"));
                        return ph.Post("https://api.streaming.example/userApi/keyBasedDetails", params.toString());
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                more_progress.setVisibility(View.GONE);
                Log.e("More_skip_values", "" + result);
                // Drop the null placeholder added in onLoadMore, whatever the reply, so it must
                // still be the last element. notifyItemRemoved takes the old index, which equals
                // the new size.
                singleItemModels.remove(singleItemModels.size() - 1);
                moreVideoAdapter.notifyItemRemoved(singleItemModels.size());
                if (result != null) {
                    String success = result.optString("success");
                    if (success.equalsIgnoreCase("true")) {
                        JSONArray jsonArray = result.optJSONArray("data");
                        // Only a non-empty page or a failure re-enables loading, so an empty page
                        // leaves isLoading set and stops paging.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                String admin_video_id = jsonObject.optString("admin_video_id");
                                String publish_time = jsonObject.optString("publish_time");
                                String watch_count = jsonObject.optString("watch_count");
                                String title = jsonObject.optString("title");
                                String description = jsonObject.optString("description");
                                String default_image = jsonObject.optString("default_image");
                                String category_name = jsonObject.optString("category_name");
                                String wishlist_id = jsonObject.optString("wishlist_id");

                                // Built with the eight-argument constructor in the order video id,
                                // publish time, watch count, title, description, image, category
                                // name, wishlist id.
                                singleItemModels.add(new SingleItemModel(admin_video_id, publish_time, watch_count,
                                        title, description, default_image, category_name, wishlist_id));
                            }
                            moreVideoAdapter.notifyDataSetChanged();
                            moreVideoAdapter.setLoaded();

                        }
                        // Shows the error layout only when nothing has loaded at all; a later
                        // empty page leaves earlier items on screen.
                        if (singleItemModels.isEmpty()) {
                            errorLayout.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // A failed page re-enables paging, so the next scroll near the end sends
                        // the request again.
                        moreVideoAdapter.setLoaded();
                        UIUtils.showToastMsg(MoreVideos.this, result.optString("error_messages"));
                        // checking the error code
                        if (result.optInt("error_code") == 3000 || result.optInt("error_code") == 133 || result.optInt("error_code") == 103
                                || result.optInt("error_code") == 104 || result.optInt("error_code") == 905 || result.optInt("error_code") == 111) {
                            Intent intent = new Intent(MoreVideos.this, Login.class);
                            // setFlags replaces any earlier flags and addFlags ORs more in, so the
                            // intent ends with NEW_TASK, CLEAR_TASK and CLEAR_TOP together.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(MoreVideos.this, "login_type", "");
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    moreVideoAdapter.setLoaded();
                    UIUtils.showToast(MoreVideos.this, R.string.con_timeout);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Assigned in onCreate after loadData starts; read by every reply handler and by the load-more
     * listener.
     */
    private MoreVideoAdapter moreVideoAdapter;

    /**
     * Requests the first page of the main grid and, from the same reply, the genre list for the
     * spinner.
     */
    private void loadData(final ProgressBar progressBar, final String sub_cate, final String key) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject ret = null;
                JSONObject params = new JSONObject();
                try {
                    params.put("id", SharedPref.getKey(MoreVideos.this, "ID"));
                    params.put("token", SharedPref.getKey(MoreVideos.this, "TOKEN"));
                    PostHelper ph = new PostHelper(MoreVideos.this);
                    if (sub_cate.equalsIgnoreCase("sub")) {
                        params.put("key", key);
                        // skip_value is 0 here, as set in onCreate.
                        params.put("skip", skip_value);
                        params.put("sub_profile_id", SharedPref.getKey(MoreVideos.this, "SUB_PROFILE"));
                        ret = ph.Post("https://api.streaming.example/userApi/keyBasedDetails", params.toString());
                    } else {
                        params.put("key", key);
                        params.put("skip", skip_value);
                        params.put("sub_profile_id", SharedPref.getKey(MoreVideos.this, "SUB_PROFILE"));
                        ret = ph.Post("https://api.streaming.example/userApi/keyBasedDetails", params.toString());
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                progressBar.setVisibility(View.GONE);
                Log.e("more", "" + result);

                if (result != null) {
                    String success = result.optString("success");
                    if (success.equalsIgnoreCase("true")) {
                        JSONArray jsonArray = result.optJSONArray("data");
                        // singleItemModels is still empty at this point, so the first page fills
                        // the grid from position 0.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            String admin_video_id = jsonObject.optString("admin_video_id");
                            String publish_time = jsonObject.optString("publish_time");
                            String watch_count = jsonObject.optString("watch_count");
                            String title = jsonObject.optString("title");
                            String description = jsonObject.optString("description");
                            String default_image = jsonObject.optString("default_image");
                            String category_name = jsonObject.optString("category_name");
                            String wishlist_id = jsonObject.optString("wishlist_id");

                            singleItemModels.add(new SingleItemModel(admin_video_id, publish_time, watch_count,
                                    title, description, default_image, category_name, wishlist_id));
                        }
                        moreVideoAdapter.notifyDataSetChanged();

                        if (singleItemModels.isEmpty()) {
                            errorLayout.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // On failure the genre block below still runs, but it reads genres only
                        // when success is "true", so the spinner stays unfilled.
                        UIUtils.showToastMsg(MoreVideos.this, result.optString("error_messages"));
                        if (result.optString("error_code").equalsIgnoreCase("104")) {
                            Intent i = new Intent(MoreVideos.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }

                    }
                    // genres for the season spinner
                    if (result != null) {
                        String s = result.optString("success");
                        if (s.equalsIgnoreCase("true")) {
                            JSONArray ja = result.optJSONArray("genres");
                            if (ja.length() > 0) {
                                {
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject js = ja.optJSONObject(i);
                                        SingleItemModel singleItemModel = new SingleItemModel();
                                        singleItemModel.setGener_name(js.optString("genre_name"));
                                        singleItemModel.setGenreId(js.optString("genre_id"));
                                        data.add(singleItemModel);
                                        // The spinner is notified once per added genre, and each
                                        // addition hides the error layout.
                                        seriesSpinnerAdapter.notifyDataSetChanged();
                                        errorLayout.setVisibility(View.GONE);

                                    }
                                    // With at least one genre added, the genre grid and spinner
                                    // are shown whatever the name check in onCreate decided.
                                    if (data.isEmpty()) {
                                        errorLayout.setVisibility(View.VISIBLE);
                                        gerner_recycler.setVisibility(View.GONE);
                                        seasons.setVisibility(View.GONE);
                                    } else {
                                        errorLayout.setVisibility(View.GONE);
                                        gerner_recycler.setVisibility(View.VISIBLE);
                                        seasons.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                // An empty genres array hides the spinner, overriding the name
                                // check in onCreate.
                                seasons.setVisibility(View.GONE);
                            }
                        }
                    }

                } else {
                    // A null result means the request threw, so the timeout toast and error layout
                    // appear and neither the list nor the spinner fills.
                    UIUtils.showToast(MoreVideos.this, R.string.con_timeout);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Called by the genre adapter, to which onCreate registered this activity; it shows
     * more_progress and requests the next page for the stored gener_id, reading the subCateId
     * extra again from the intent.
     */
    @Override
    public void onLoadMore() {
        more_progress.setVisibility(View.VISIBLE);
        // Request the next genre page with a skip of model.size() - 1, the loaded items without the
        // loading placeholder: 18 entries, the last of them the placeholder, request skip 17.
        skipGernerVideos(gener_id, getIntent().getStringExtra("subCateId"), model.size() - 1);
    }
}
