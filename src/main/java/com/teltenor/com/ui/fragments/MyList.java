/*
 * Shows the signed-in user's wish list as a three-column grid of thumbnails. The user can page
 * through it, open a video, remove one entry or clear them all. Each server call runs in an
 * AsyncTask that builds a JSON body from the stored ID and TOKEN values, posts it through
 * PostHelper on a background thread, and handles the reply on the main thread. The fetch tasks and
 * the adapter share singleItemModels, where a null entry marks the loading row at the end of the
 * grid. A failed reply shows its error_messages text, and six specific error codes send the user
 * back to Login with a cleared task.
 */
package com.teltenor.com.ui.fragments;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltenor.com.R;
import com.teltenor.com.models.SingleItemModel;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.OnLoadMoreListener;
import com.teltenor.com.ui.activities.SingleVideoPage;
import com.teltenor.com.utils.ConnectionHelper;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the views, the shared list and the adapter. onCreate must set the grid layout manager
 * before building the adapter, because the adapter's constructor reads that manager back from the
 * RecyclerView.
 */
public class MyList extends AppCompatActivity {

    /**
     * Empty-state view. It is hidden at start and shown when the list has no entries, when a clear
     * succeeds, or when the clear request gets no reply.
     */
    private View errorLayout;
    private RecyclerView recyclerView;
    private MyListAdapter myListAdapter;
    private ProgressBar progressBar;
    /**
     * The clear-all trigger and the header label, hidden together whenever the empty state is
     * shown.
     */
    private TextView clear_text, header_text_type;

    /**
     * Shared by the fetch tasks and the adapter: loaded items in server order, with a null at the
     * end while a further page is being fetched.
     */
    private ArrayList<SingleItemModel> singleItemModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_list);
        findViewById(R.id.header_lay).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        Toolbar toolbar = findViewById(R.id.forgot_in_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.myList);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        errorLayout = findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);


        recyclerView = findViewById(R.id.my_list_view);
        header_text_type = findViewById(R.id.header_text);
        clear_text = findViewById(R.id.clear_all);


        // Clearing asks for confirmation first; only the Yes button starts the request, and No
        // just closes the dialog.
        clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyList.this, R.style.AppTheme_Dialog);
                builder.setMessage(getString(R.string.clear_list_videos))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.cancel();

                                // The progress bar stays visible from onPreExecute until the reply
                                // is handled, whatever the outcome.
                                new AsyncTask<JSONObject, JSONObject, JSONObject>() {

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected JSONObject doInBackground(JSONObject... jsonObjects) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("id", SharedPref.getKey(getApplicationContext(), "ID"));
                                            jsonObject.put("token", SharedPref.getKey(getApplicationContext(), "TOKEN"));
                                            // Sends an empty admin_video_id with status "1",
                                            // whereas removing a single entry sends that entry's
                                            // video id with an empty status.
                                            jsonObject.put("admin_video_id", "");
                                            jsonObject.put("status", "1");

                                            // Returns the parsed reply; a JSON or I/O failure
                                            // falls through to null, which onPostExecute reports
                                            // as a timeout.
                                            return new PostHelper(getApplicationContext()).Post("https://panel.example/userApi/deleteWishlist", jsonObject.toString());
                                        } catch (JSONException | IOException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(JSONObject s) {
                                        super.onPostExecute(s);
                                        progressBar.setVisibility(View.GONE);

                                        if (s != null) {
                                            // success is compared as text, so "true" in any letter
                                            // case counts; a missing key yields an empty string
                                            // and takes the error branch.
                                            if (s.optString("success").equalsIgnoreCase("true")) {
                                                // On success the grid is hidden and the empty state
                                                // shown; singleItemModels itself is not emptied
                                                // here.
                                                errorLayout.setVisibility(View.VISIBLE);
                                                clear_text.setVisibility(View.GONE);
                                                header_text_type.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.GONE);
                                            } else {

                                                UIUtils.showToastMsg(getApplicationContext(), s.optString("error_messages"));
                                                // For any of these six codes the stored login_type
                                                // is blanked and Login starts as the root of a new
                                                // task, so Back cannot return to this screen. Any
                                                // other code only shows the toast.
                                                if (s.optInt("error_code") == 3000 || s.optInt("error_code") == 133 || s.optInt("error_code") == 103 || s.optInt("error_code") == 104 || s.optInt("error_code") == 905 || s.optInt("error_code") == 111) {
                                                    Intent logIn = new Intent(getApplicationContext(), Login.class);
                                                    logIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    logIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    SharedPref.putKey(getApplicationContext(), "login_type", "");
                                                    startActivity(logIn);
                                                    finish();
                                                }
                                            }
                                        } else {

                                            // A null reply shows the timeout toast and the empty
                                            // state, but unlike the success branch it leaves the
                                            // grid's visibility as it was.
                                            UIUtils.showToast(getApplicationContext(), R.string.con_timeout);
                                            errorLayout.setVisibility(View.VISIBLE);
                                            clear_text.setVisibility(View.GONE);
                                            header_text_type.setVisibility(View.GONE);

                                        }
                                    }
                                }.execute();


                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.cancel();
                            }
                        });

                builder.create().show();
            }
        });


        // Starts the first page fetch. Its reply is handled on the main thread only after onCreate
        // has returned, so the adapter created below exists by then.
        getWishList();


        // The adapter constructor casts this manager to LinearLayoutManager, which
        // GridLayoutManager extends, so the manager must be in place before the adapter is built.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        myListAdapter = new MyListAdapter();
        recyclerView.setAdapter(myListAdapter);


        // Called from the adapter's scroll listener when the user nears the end. The adapter sets
        // isLoading in the same callback, so only one page is requested at a time.
        myListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                Log.e("haint", "Load More");
                // A null entry makes getItemViewType report the loading row for the last position.
                singleItemModels.add(null);
                // The insert notification is posted to run after the current scroll callback,
                // because RecyclerView does not accept adapter changes while it is dispatching
                // onScrolled.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        myListAdapter.notifyItemInserted(singleItemModels.size() - 1);
                    }
                });

                // The skip offset counts the loaded items, not the placeholder appended above.
                int index = singleItemModels.size() - 1;

                // With 12 loaded items the list is now 13 long, so index is 12 and the server is
                // asked to skip 12.
                skipLoadData(progressBar, index);
            }
        });


    }


    /**
     * Fetches the page that follows the first index items and appends it to the shared list.
     */
    private void skipLoadData(ProgressBar progressBar, final int index) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {


            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", SharedPref.getKey(getApplicationContext(), "ID"));
                    jsonObject.put("token", SharedPref.getKey(getApplicationContext(), "TOKEN"));
                    jsonObject.put("sub_profile_id", SharedPref.getKey(getApplicationContext(), "SUB_PROFILE"));
                    // Sent as a number here, whereas the first fetch sends "0" as a string.
                    jsonObject.put("skip", index);

                    return new PostHelper(getApplicationContext()).Post("https://panel.example/userApi/getWishlist", jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject s) {
                super.onPostExecute(s);

                // This assumes the last entry is still the null placeholder appended in
                // onLoadMore, removed whatever the reply. After the removal, size() equals the
                // placeholder's old index. For example, with 10 items and the placeholder at 10,
                // the list shrinks back to 10 and item 10 is reported as removed. Only a
                // non-empty page re-enables loading: asking again at once, inside the layout
                // that this removal starts, would add the next placeholder before the adapter
                // is told of it.
                singleItemModels.remove(singleItemModels.size() - 1);
                myListAdapter.notifyItemRemoved(singleItemModels.size());

                if (s != null) {
                    Log.e("myList", "" + s);
                    if (s.optString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = s.optJSONArray("wishlist");


                        // An empty page adds nothing and never calls setLoaded, so this adapter
                        // requests no more pages for the rest of the activity's life.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                String admin_video_id = jsonObject.optString("admin_video_id");
                                String wishlistId = jsonObject.optString("wishlist_id");
                                String video_title = jsonObject.optString("title");
                                String category_name = jsonObject.optString("category_name");
                                String default_image = jsonObject.optString("default_image");
                                String time = jsonObject.optString("publish_time");

                                // Fields absent from the reply are passed as empty strings, and
                                // optString yields an empty string for any key missing in a row.
                                singleItemModels.add(new SingleItemModel(admin_video_id, time, "", video_title, "", default_image,
                                        category_name, wishlistId));

                            }

                            // Redraws the whole grid rather than only the appended range, then
                            // clears isLoading so the scroll listener may ask for the next page.
                            myListAdapter.notifyDataSetChanged();
                            myListAdapter.setLoaded();

                            if (singleItemModels.isEmpty()) {
                                errorLayout.setVisibility(View.VISIBLE);
                                clear_text.setVisibility(View.GONE);
                                header_text_type.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        }

                    } else {

                        // Uses the same error toast and Login redirect rule as the clear-all
                        // reply.
                        UIUtils.showToastMsg(getApplicationContext(), s.optString("error_messages"));
                        if (s.optInt("error_code") == 3000 || s.optInt("error_code") == 133 || s.optInt("error_code") == 103 || s.optInt("error_code") == 104 || s.optInt("error_code") == 905 || s.optInt("error_code") == 111) {
                            Intent logIn = new Intent(getApplicationContext(), Login.class);
                            logIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            logIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(getApplicationContext(), "login_type", "");
                            startActivity(logIn);
                            finish();
                        }
                    }
                } else {
                    // On a null reply the placeholder is already gone, but isLoading stays set, so
                    // scrolling requests no further page.
                    UIUtils.showToast(getApplicationContext(), R.string.con_timeout);

                }
            }
        }.execute();
    }

    /**
     * Loads the first page with skip "0" and chooses between the grid and the empty state.
     */
    private void getWishList() {

        new AsyncTask<JSONObject, JSONObject, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // While loading, only the progress bar is visible.
                progressBar.setVisibility(View.VISIBLE);
                clear_text.setVisibility(View.GONE);
                header_text_type.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject jsonObject = new JSONObject();
                try {


                    jsonObject.put("id", SharedPref.getKey(getApplicationContext(), "ID"));
                    jsonObject.put("token", SharedPref.getKey(getApplicationContext(), "TOKEN"));
                    jsonObject.put("sub_profile_id", SharedPref.getKey(getApplicationContext(), "SUB_PROFILE"));
                    jsonObject.put("skip", "0");


                    return new PostHelper(getApplicationContext()).Post("https://panel.example/userApi/getWishlist", jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {

                    e.printStackTrace();


                }

                return null;
            }


            @Override
            protected void onPostExecute(JSONObject s) {
                super.onPostExecute(s);
                // All list views are shown first; the empty-reply branch below hides them again.
                progressBar.setVisibility(View.GONE);
                clear_text.setVisibility(View.VISIBLE);
                header_text_type.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                if (s != null) {
                    try {

                        Log.e("myList", "" + s);
                        if (s.optString("success").equalsIgnoreCase("true")) {

                            // optJSONArray returns null when the key is missing or not an array.
                            // The length() call below then throws, and the NullPointerException
                            // catch absorbs it, leaving the views just made visible.
                            JSONArray jsonArray = s.optJSONArray("wishlist");


                            if (jsonArray.length() == 0) {

                                errorLayout.setVisibility(View.VISIBLE);
                                clear_text.setVisibility(View.GONE);
                                header_text_type.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);

                            } else {

                                // Each row becomes one model in server order, appended after
                                // anything already in the list.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                                    String admin_video_id = jsonObject.optString("admin_video_id");
                                    String wishlistId = jsonObject.optString("wishlist_id");
                                    String video_title = jsonObject.optString("title");
                                    String category_name = jsonObject.optString("category_name");
                                    String default_image = jsonObject.optString("default_image");
                                    String time = jsonObject.optString("publish_time");

                                    singleItemModels.add(new SingleItemModel(admin_video_id, time, "", video_title, "", default_image,
                                            category_name, wishlistId));

                                }

                                if (singleItemModels.isEmpty()) {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    clear_text.setVisibility(View.GONE);
                                    header_text_type.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                }

                            }


                        } else {

                            UIUtils.showToastMsg(getApplicationContext(), s.optString("error_messages"));
                            if (s.optInt("error_code") == 3000 || s.optInt("error_code") == 133 || s.optInt("error_code") == 103 || s.optInt("error_code") == 104 || s.optInt("error_code") == 905 || s.optInt("error_code") == 111) {
                                Intent logIn = new Intent(getApplicationContext(), Login.class);
                                logIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                logIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SharedPref.putKey(getApplicationContext(), "login_type", "");
                                startActivity(logIn);
                                finish();
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    UIUtils.showToast(getApplicationContext(), R.string.con_timeout);

                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the shared connectivity check each time the screen returns to the foreground.
        ConnectionHelper.isConnectingToInternet(MyList.this.getApplicationContext());
    }


    /**
     * Binds singleItemModels to the grid with two row types. Paging is driven by a scroll listener
     * that the constructor attaches to the RecyclerView.
     */
    private class MyListAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        private OnLoadMoreListener mOnLoadMoreListener;

        /**
         * True from the moment a page is requested until setLoaded is called; while it is set,
         * scrolling requests nothing.
         */
        private boolean isLoading;
        /**
         * Look-ahead in rows: more items are requested once the last visible position is within
         * this many rows of the end.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;

        public MyListAdapter() {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 12 rows and the last visible position at 7, 12 <= 7 + 5 holds, so
                    // onLoadMore runs. With the last visible position at 6, 12 <= 11 fails and
                    // nothing happens.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so the check cannot fire again
                        // until setLoaded.
                        isLoading = true;
                    }
                }
            });
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            // getItemViewType only produces these two types, so the final null return is not
            // reached.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.my_wish_list_item, parent, false);
                vh = new MyViewHolder(view);
                return vh;
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress_bar, parent, false);
                vh = new LoadingViewHolder(view);
                return vh;
            }

            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof MyViewHolder) {

                final MyViewHolder myViewHolder = (MyViewHolder) holder;

                // Glide bypasses both its disk and memory caches here, so each bind loads the
                // thumbnail again.
                Glide.with(MyList.this).load(singleItemModels.get(position).getDefault_image())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .centerCrop()
                        .into(myViewHolder.wishImage);

                myViewHolder.wishName.setText(singleItemModels.get(position).getTitle());

                // The listeners capture the position of this bind and read the model at that index
                // when they fire.
                myViewHolder.wishImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String video_id = singleItemModels.get(position).getAdmin_video_id();

                        Intent gotoVideoPage = new Intent(getApplicationContext(), SingleVideoPage.class);
                        gotoVideoPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        gotoVideoPage.putExtra("videoID", video_id);

                        // From Lollipop on, the image and title are shared elements keyed by the
                        // transition names set in MyViewHolder; older versions open the page
                        // without a transition.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(gotoVideoPage, ActivityOptions.makeSceneTransitionAnimation(MyList.this,
                                    new Pair<View, String>(myViewHolder.wishImage, ViewCompat.getTransitionName(myViewHolder.wishImage)),
                                    new Pair<View, String>(myViewHolder.wishName, ViewCompat.getTransitionName(myViewHolder.wishName))).toBundle());
                        } else {
                            startActivity(gotoVideoPage);
                        }


                    }
                });

                // A long press opens the popup menu, and choosing any of its items leads to the
                // same remove confirmation.
                myViewHolder.wishImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final String video_id = singleItemModels.get(position).getAdmin_video_id();

                        PopupMenu popup = new PopupMenu(MyList.this, myViewHolder.wishImage);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.popup_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(MyList.this, R.style.AppTheme_Dialog);
                                // The prompt is built by placing the entry's title between two
                                // string resources.
                                builder.setMessage(getString(R.string.sure_to_remove) + singleItemModels.get(position).getTitle() + getString(R.string.from_wishlist))
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                dialog.dismiss();


                                                new AsyncTask<JSONObject, JSONObject, JSONObject>() {

                                                    @Override
                                                    protected void onPreExecute() {
                                                        super.onPreExecute();
                                                        progressBar.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    protected JSONObject doInBackground(JSONObject... jsonObjects) {
                                                        JSONObject jsonObject = new JSONObject();
                                                        try {
                                                            jsonObject.put("id", SharedPref.getKey(getApplicationContext(), "ID"));
                                                            jsonObject.put("token", SharedPref.getKey(getApplicationContext(), "TOKEN"));
                                                            jsonObject.put("admin_video_id", video_id);
                                                            // Removes one entry by its admin_video_id, with
                                                            // status left empty.
                                                            jsonObject.put("status", "");

                                                            return new PostHelper(getApplicationContext()).Post("https://panel.example/userApi/deleteWishlist", jsonObject.toString());
                                                        } catch (JSONException | IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        return null;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(JSONObject s) {
                                                        super.onPostExecute(s);
                                                        progressBar.setVisibility(View.GONE);

                                                        if (s != null) {
                                                            if (s.optString("success").equalsIgnoreCase("true")) {
                                                                // On success the entry at the bound position is
                                                                // dropped and the whole grid redrawn. When the last
                                                                // entry goes, the empty state appears, while the
                                                                // grid stays visible with no rows.
                                                                singleItemModels.remove(position);
                                                                notifyDataSetChanged();

                                                                if (singleItemModels.isEmpty()) {
                                                                    errorLayout.setVisibility(View.VISIBLE);
                                                                    clear_text.setVisibility(View.GONE);
                                                                    header_text_type.setVisibility(View.GONE);
                                                                }
                                                            } else {

                                                                UIUtils.showToastMsg(getApplicationContext(), s.optString("error_messages"));
                                                                // Uses the same six codes and Login redirect as the
                                                                // other replies.
                                                                if (s.optInt("error_code") == 3000 || s.optInt("error_code") == 133 || s.optInt("error_code") == 103 || s.optInt("error_code") == 104 || s.optInt("error_code") == 905 || s.optInt("error_code") == 111) {
                                                                    Intent logIn = new Intent(getApplicationContext(), Login.class);
                                                                    logIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                    logIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    SharedPref.putKey(getApplicationContext(), "login_type", "");
                                                                    startActivity(logIn);
                                                                    finish();
                                                                }
                                                            }
                                                        } else {

                                                            UIUtils.showToast(getApplicationContext(), R.string.con_timeout);

                                                        }
                                                    }
                                                }.execute();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                dialog.cancel();
                                            }
                                        });

                                builder.create().show();
                                return false;
                            }
                        });
                        popup.show();

                        return false;
                    }
                });

            } else if(holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry, the paging placeholder, maps to the loading row; any other entry is a
            // wish-list item.
            return singleItemModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return (null == singleItemModels ? 0 : singleItemModels.size());
        }

        /**
         * Called after a non-empty page arrives, so the scroll listener can request another.
         */
        public void setLoaded() {
            isLoading = false;
        }
    }

    /**
     * Holds the thumbnail and title views of one grid cell.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView wishImage;
        TextView wishName;


        public MyViewHolder(View view) {
            super(view);

            wishImage = view.findViewById(R.id.wish_list_image);
            wishName = view.findViewById(R.id.wish_name);


            // Every cell gets the same fixed names. The click handler reads them back with
            // ViewCompat.getTransitionName to build the scene-transition pairs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wishImage.setTransitionName("thumbnailtransition");
                wishName.setTransitionName("titletransition");

            }
        }
    }

    /**
     * Row shown for the null placeholder; its bar is made indeterminate when bound.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
