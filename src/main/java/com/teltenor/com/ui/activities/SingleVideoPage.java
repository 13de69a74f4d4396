/*
 * Every request goes through post(), which builds the JSON body off the UI thread and passes the
 * reply to a Reply callback on the UI thread. onCreate sets up the views and asks for the details.
 * showVideo stores them in video, fills the header and cast, and starts episode paging for a
 * series. The video field is the shared state the buttons depend on: onClick ignores taps until it
 * is set, and onRestart refreshes it. Episode pages are fetched by loadEpisodes with a skip
 * offset, first from showVideo and then from onLoadMore.
 */
package com.teltenor.com.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltenor.com.R;
import com.teltenor.com.models.PaidVideo;
import com.teltenor.com.models.SingleItemModel;
import com.teltenor.com.ui.adapters.CastNCrew;
import com.teltenor.com.ui.adapters.SeriesAdapter;
import com.teltenor.com.utils.Downloader;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video's page (extras "videoID", and "name" and "id" handed on to the episodes): its details and
 * cast from the server, the other episodes when it is part of a series (paged as the list reaches
 * its end), and Play, My List, download and report as spam.
 */
public class SingleVideoPage extends AppCompatActivity implements OnLoadMoreListener, View.OnClickListener {
    /**
     * The "videoID" extra, sent as admin_video_id in every post and handed to the player, the
     * downloader and the series adapter.
     */
    private String videoId;
    /**
     * The "data" object of the latest singleVideo reply; null until the first reply arrives.
     */
    private JSONObject video;
    /**
     * Mirrors wishlist_status; it decides whether My List sends a delete or an add.
     */
    private boolean inMyList;
    private ProgressBar progressBar;
    private Button myListButton;
    private RecyclerView episodesList;
    private SeriesAdapter seriesAdapter;
    /**
     * Both lists live here and are given to their adapters, which are notified after each append.
     */
    private ArrayList<PaidVideo> cast = new ArrayList<>();
    private ArrayList<SingleItemModel> episodes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_video_page);
        videoId = getIntent().getStringExtra("videoID");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, or getSupportActionBar returns null here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.progress_bar);
        myListButton = findViewById(R.id.my_list);
        // The activity is the click listener for all four buttons; onClick tells them apart by
        // view id.
        findViewById(R.id.play).setOnClickListener(this);
        myListButton.setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.spam).setOnClickListener(this);

        RecyclerView castList = findViewById(R.id.cast_list);
        castList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The cast list is still empty here; showVideo fills it later and notifies the adapter.
        castList.setAdapter(new CastNCrew(this, cast));

        episodesList = findViewById(R.id.episodes_list);
        episodesList.setLayoutManager(new LinearLayoutManager(this));
        // The same episodes list that loadEpisodes appends to is passed in.
        seriesAdapter = new SeriesAdapter(this, episodes, (CoordinatorLayout) findViewById(R.id.root_layout), this,
                getIntent().getStringExtra("name"), getIntent().getStringExtra("id"), videoId);
        episodesList.setAdapter(seriesAdapter);
        episodesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires on any scroll event that shows the adapter's last row, and only once a
                // first page exists: with 10 rows, last visible position 9 equals 10 - 1, so
                // showLoading runs.
                if (!episodes.isEmpty() && manager.findLastVisibleItemPosition() == seriesAdapter.getItemCount() - 1) {
                    seriesAdapter.showLoading();
                }
            }
        });

        // First request; its reply draws the page.
        post("singleVideo", new Reply() {
            @Override
            void done(JSONObject result) {
                showVideo(result.optJSONObject("data"));
            }
        });
    }

    /** Back from the player: the details again, so the next Play starts at the position it stored. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only video is refreshed, not the views, so cast and episodes are not appended a second
        // time.
        post("singleVideo", new Reply() {
            @Override
            void done(JSONObject result) {
                video = result.optJSONObject("data");
            }
        });
    }

    private void showVideo(JSONObject data) {
        // Stored before anything else so the buttons work as soon as the page is shown.
        video = data;
        ((TextView) findViewById(R.id.video_title)).setText(data.optString("title"));
        ((TextView) findViewById(R.id.video_details)).setText(data.optString("category_name") + " · "
                + data.optString("publish_time") + " · " + data.optString("duration"));
        ((TextView) findViewById(R.id.video_description)).setText(data.optString("description"));
        Glide.with(this).load(data.optString("default_image")).centerCrop().error(R.drawable.ic_profile)
                .into((ImageView) findViewById(R.id.video_image));
        // Only "1" counts as in My List; any other value, or a missing one, counts as not in it.
        setInMyList(data.optString("wishlist_status").equals("1"));

        JSONArray castArray = data.optJSONArray("cast");
        // Each cast entry becomes a PaidVideo with only its id and name set.
        for (int i = 0; i < castArray.length(); i++) {
            PaidVideo member = new PaidVideo();
            member.setCast_id(castArray.optJSONObject(i).optString("cast_id"));
            member.setCast_name(castArray.optJSONObject(i).optString("name"));
            cast.add(member);
        }
        ((RecyclerView) findViewById(R.id.cast_list)).getAdapter().notifyDataSetChanged();

        // Only "1" starts paging at skip 0; otherwise episodes stays empty and the scroll listener
        // never fires.
        if (data.optString("is_series").equals("1")) {
            loadEpisodes(0);
        }
    }

    private void setInMyList(boolean inMyList) {
        this.inMyList = inMyList;
        // Keeps the field and the button label in step.
        myListButton.setText(inMyList ? R.string.remove_from_my_list : R.string.add_to_my_list);
    }

    /** The next page of episodes, after the loading row SeriesAdapter.showLoading has added. */
    @Override
    public void onLoadMore() {
        // One less than episodes.size(), so the loading row is not counted: 10 episodes plus that
        // row give size 11 and skip 10.
        loadEpisodes(episodes.size() - 1);
    }

    private void loadEpisodes(final int skip) {
        post("seriesVideos", new Reply() {
            @Override
            void done(JSONObject result) {
                // Only later pages follow a showLoading call; the first page, at skip 0, has no
                // loading row to remove.
                if (skip > 0) {
                    seriesAdapter.dismissLoading();
                }
                JSONArray array = result.optJSONArray("data");
                // Episodes are appended after those already loaded, in the server's order.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    SingleItemModel episode = new SingleItemModel();
                    episode.setAdmin_video_id(object.optString("admin_video_id"));
                    episode.setTitle(object.optString("title"));
                    episode.setDescription(object.optString("description"));
                    episode.setDuration(object.optString("duration"));
                    episode.setDefault_image(object.optString("default_image"));
                    episodes.add(episode);
                }
                seriesAdapter.notifyDataSetChanged();
                // An empty page ends the paging.
                seriesAdapter.setLoading(array.length() > 0);
            }

            @Override
            void failed() {
                if (skip > 0) {
                    seriesAdapter.dismissLoading();
                }
                // A failed page also passes false, as an empty page does.
                seriesAdapter.setLoading(false);
            }
        }, "skip", String.valueOf(skip));
    }

    @Override
    public void onClick(View v) {
        // Taps before the first singleVideo reply do nothing.
        if (video == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.play:
                // Every value comes from the latest video, so seek_time reflects the onRestart
                // refresh.
                Intent intent = new Intent(this, PlayerActivity.class);
                intent.putExtra("video_URL", video.optString("video"));
                intent.putExtra("video_id", videoId);
                intent.putExtra("elapsed", video.optString("seek_time"));
                intent.putExtra("video_subtitle", video.optString("video_subtitle"));
                startActivity(intent);
                break;
            case R.id.my_list:
                // Both directions share one Reply: on success it flips the local state instead of
                // reading wishlist_status again. For example, when inMyList is true, a successful
                // deleteWishlist sets it to false and the label switches to add.
                Reply changed = new Reply() {
                    @Override
                    void done(JSONObject result) {
                        setInMyList(!inMyList);
                        UIUtils.showToastMsg(SingleVideoPage.this, result.optString("message"));
                    }
                };
                if (inMyList) {
                    post("deleteWishlist", changed, "status", "");
                } else {
                    post("addWishlist", changed);
                }
                break;
            case R.id.download:
                // Downloader handles its own request and errors; this page's progress bar is not
                // shown for it.
                Downloader.download(this, videoId);
                break;
            case R.id.spam:
                // The array is final so the dialog callback can look up the chosen reason by its
                // index.
                final String[] reasons = getResources().getStringArray(R.array.spam_reasons);
                new AlertDialog.Builder(this, R.style.AppTheme_Dialog).setTitle(R.string.report_spam)
                        .setItems(reasons, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                post("add_spam", new Reply() {
                                    @Override
                                    void done(JSONObject result) {
                                        UIUtils.showToastMsg(SingleVideoPage.this, result.optString("message"));
                                    }
                                }, "reason", reasons[which]);
                            }
                        }).show();
                break;
        }
    }

    /** What to do with a reply: done on success; failed after the error has been shown. */
    private abstract static class Reply {
        /**
         * Gets the whole reply; each caller reads "data" or "message" itself.
         */
        abstract void done(JSONObject result);

        /**
         * Does nothing by default; only loadEpisodes overrides it, to undo its paging state.
         */
        void failed() {
        }
    }

    /**
     * Posts the session, the profile and this video's id, plus the extra key/value pairs, to
     * userApi/path. A failure shows the server's message (a session error opens Login) or the
     * timeout.
     */
    private void post(final String path, final Reply reply, final String... extras) {
        // onPreExecute and onPostExecute run on the UI thread, and doInBackground on a worker
        // thread.
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                // Every request carries these four fields, whatever the path.
                JSONObject json = new JSONObject();
                try {
                    json.put("id", SharedPref.getKey(SingleVideoPage.this, "ID"));
                    json.put("token", SharedPref.getKey(SingleVideoPage.this, "TOKEN"));
                    json.put("sub_profile_id", SharedPref.getKey(SingleVideoPage.this, "SUB_PROFILE"));
                    json.put("admin_video_id", videoId);
                    // extras are read as key, value pairs: ("skip", "10") puts skip "10" in the
                    // body.
                    for (int i = 0; i < extras.length; i += 2) {
                        json.put(extras[i], extras[i + 1]);
                    }
                    // Any JSON or IO exception falls through to return null, which onPostExecute
                    // treats as a timeout.
                    return new PostHelper(SingleVideoPage.this).Post("https://api.example/userApi/" + path, json.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                progressBar.setVisibility(View.GONE);
                // A null result means the request threw or gave nothing back.
                if (result == null) {
                    UIUtils.showToast(SingleVideoPage.this, R.string.con_timeout);
                    reply.failed();
                } else if (result.optString("success").equalsIgnoreCase("true")) {
                    reply.done(result);
                } else {
                    UIUtils.showError(SingleVideoPage.this, result);
                    reply.failed();
                }
            }
        }.execute();
    }
}
