/*
 * Shows the signed-in profile's watch history as a three-column grid and lets the user open an
 * entry, delete one, or clear them all. onCreateView wires the views, starts getHistoryList for
 * the first page, and attaches HistoryAdapter, whose scroll listener fires onLoadMore to append a
 * null placeholder and call skipLoadData for the next page. Every network call runs in an
 * AsyncTask that reads the id and token from SharedPref, posts JSON through PostHelper, and
 * handles the reply on the main thread. The tasks and the adapter share the singleItemModels list
 * and the header, error and progress views. For six specific error codes, each task blanks the
 * stored login type and restarts at Login.
 */
package com.teltenor.com.ui.fragments;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
 * Fragment whose AsyncTask callbacks and adapter all read and change the same list and views.
 * Those changes happen in onPreExecute, onPostExecute or listeners, so they run on the main
 * thread.
 */
public class History extends Fragment {

    /**
     * Written only by getHistoryList, once for each row of the first page, so afterwards it holds
     * the last row's id.
     */
    String admin_video_id;

    private RecyclerView recyclerView;
    private HistoryAdapter historyAdapter;
    private ProgressBar progressBar;
    /**
     * Backs the adapter. Real rows are SingleItemModel objects, and a null entry marks the loading
     * row shown while another page is fetched.
     */
    private ArrayList<SingleItemModel> singleItemModels = new ArrayList<>();
    private View errorLayout;
    private View headerLayout;

    private TextView header_text_type;
    private TextView clear_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        View v = inflater.inflate(R.layout.fragment_my_list, container, false);
        v.findViewById(R.id.forgot_in_toolbar).setVisibility(View.GONE);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // The progress bar and the error layout start hidden, and each task shows or hides them as
        // its request starts and ends.
        progressBar.setVisibility(View.GONE);
        errorLayout = v.findViewById(R.id.error_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_list_view);
        headerLayout = v.findViewById(R.id.header_lay);
        header_text_type = (TextView) v.findViewById(R.id.header_text);
        clear_text = (TextView) v.findViewById(R.id.clear_all);
        header_text_type.setText(R.string.history);

        errorLayout.setVisibility(View.GONE);

        // The task's onPostExecute is posted to the main thread, which is busy running this
        // method, so the adapter created below already exists when the first page arrives.
        getHistoryList();

        clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before clearing. Only the positive button calls
                // clear_history, and both buttons cancel the dialog first.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
                        .setMessage(getString(R.string.clear_history))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                clear_history();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                alertDialog.show();
            }
        });
        // Must be set before HistoryAdapter is built, because the adapter's constructor reads and
        // casts this layout manager. GridLayoutManager extends LinearLayoutManager, so that cast
        // holds.
        final RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        historyAdapter = new HistoryAdapter();
        recyclerView.setAdapter(historyAdapter);

        // Called from the adapter's scroll listener once the user nears the end of the list.
        historyAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("haint", "Load More");
                // The null entry makes getItemViewType return the loading type, so the inserted
                // row at the end shows a spinner until skipLoadData removes it.
                singleItemModels.add(null);
                historyAdapter.notifyItemInserted(singleItemModels.size() - 1);
                // The skip value counts the loaded items, not the placeholder. With 12 loaded
                // items the list holds 13 entries, and 12 is sent.
                int skip = singleItemModels.size() - 1;
                skipLoadData(skip);
            }
        });
        return v;
    }

    /**
     * Asks the server to delete the whole history: history_id is empty and status is "1". On
     * success it only changes which views are visible and leaves singleItemModels as it was.
     */
    private void clear_history() {
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {       //used AsyncTask to do network operation on separate thread

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", SharedPref.getKey(getActivity(), "ID"));
                    jsonObject.put("token", SharedPref.getKey(getActivity(), "TOKEN"));
                    jsonObject.put("history_id", "");
                    jsonObject.put("status", "1");

                    PostHelper helper = new PostHelper(getActivity());
                    // Any JSON or IO failure is caught below and leads to a null result, which
                    // onPostExecute reports as a connection timeout.
                    JSONObject response = helper.Post("https://panel.moviestream.example/userApi/deleteHistory", jsonObject.toString());
                    return response;
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                progressBar.setVisibility(View.GONE);

                if (jsonObject != null) {
                    // optString turns a boolean true into "true", so a boolean or a string value
                    // passes this test, in any letter case.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        errorLayout.setVisibility(View.VISIBLE);
                        headerLayout.setVisibility(View.GONE);
                        clear_text.setVisibility(View.GONE);
                        header_text_type.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        // optString gives an empty string when error_messages is absent, so the
                        // toast may be blank.
                        UIUtils.showToastMsg(getActivity(), jsonObject.optString("error_messages"));
                        // optInt returns 0 when error_code is missing or not numeric, so such
                        // replies show the toast and stay on this screen.
                        if (jsonObject.optInt("error_code") == 3000
                                || jsonObject.optInt("error_code") == 133
                                || jsonObject.optInt("error_code") == 103
                                || jsonObject.optInt("error_code") == 104
                                || jsonObject.optInt("error_code") == 905
                                || jsonObject.optInt("error_code") == 111)
                        {
                            Intent intent = new Intent(getActivity(), Login.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back
                            // cannot return to this screen after the redirect.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Blanks the stored login type before Login starts. The hosting
                            // activity is then finished.
                            SharedPref.putKey(getActivity(), "login_type", "");
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } else {
                    // A null reply means the request threw in doInBackground.
                    UIUtils.showToast(getActivity(), R.string.con_timeout);
                }
            }
        };
        task.execute();
    }

    /**
     * Fetches the page that starts at skip. It expects a null placeholder at the end of
     * singleItemModels, because onLoadMore adds one before calling this method.
     */
    private void skipLoadData(final int skip) {
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {       //used AsyncTask to do network operation on separate thread

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", SharedPref.getKey(getActivity(), "ID"));
                    jsonObject.put("token", SharedPref.getKey(getActivity(), "TOKEN"));
                    jsonObject.put("sub_profile_id", SharedPref.getKey(getContext(), "SUB_PROFILE"));
                    // Sent as a number here, while getHistoryList sends the string "0".
                    jsonObject.put("skip", skip);

                    PostHelper helper = new PostHelper(getActivity());
                    JSONObject response = helper.Post("https://panel.moviestream.example/userApi/getHistory", jsonObject.toString());
                    return response;
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                // Drops the null placeholder added by onLoadMore, whatever the reply.
                singleItemModels.remove(singleItemModels.size() - 1);
                // After the removal, size() equals the placeholder's old index. With 13 entries,
                // the placeholder sat at index 12, size becomes 12, and row 12 is reported as
                // removed.
                historyAdapter.notifyItemRemoved(singleItemModels.size());

                if (jsonObject != null) {
                    Log.e("History_List", "" + jsonObject);

                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("history");

                        // An empty page adds nothing and sends no change notification.
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);

                                String admin_video_id = obj.optString("admin_video_id");
                                String history_id = obj.optString("history_id");
                                String title = obj.optString("title");
                                String category_name = obj.optString("category_name");
                                String default_image = obj.optString("default_image");
                                String publish_time = obj.optString("publish_time");

                                SingleItemModel singleItemModel = new SingleItemModel(admin_video_id, publish_time, "",
                                        title, "", default_image, category_name, history_id);

                                singleItemModels.add(singleItemModel);

                            }
                            // Rows are appended at the end, and a full refresh redraws the grid
                            // with them.
                            historyAdapter.notifyDataSetChanged();
                            // isLoading is reset here after a non-empty page, and in the branches
                            // below after a failure or a null response. An empty page leaves it
                            // true, and the scroll listener then requests no further pages.
                            historyAdapter.setLoaded();
                        }
                        // Only an empty list switches to the error layout. A failed later page
                        // leaves the rows already loaded on screen.
                        if (singleItemModels.isEmpty()) {
                            errorLayout.setVisibility(View.VISIBLE);
                            clear_text.setVisibility(View.GONE);
                            header_text_type.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // Resetting here lets the scroll listener try the same page again on the
                        // next scroll.
                        historyAdapter.setLoaded();
                        UIUtils.showToastMsg(getActivity(), jsonObject.optString("error_messages"));
                        if (jsonObject.optInt("error_code") == 3000
                                || jsonObject.optInt("error_code") == 133
                                || jsonObject.optInt("error_code") == 103
                                || jsonObject.optInt("error_code") == 104
                                || jsonObject.optInt("error_code") == 905
                                || jsonObject.optInt("error_code") == 111)
                        {
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(getActivity(), "login_type", "");
                            startActivity(intent);
                            getActivity().finish();

                        }
                    }
                } else {
                    // A null reply also clears the loading flag, so paging can resume after a
                    // timeout.
                    historyAdapter.setLoaded();
                    UIUtils.showToast(getActivity(), R.string.con_timeout);
                }
            }
        };
        task.execute();
    }

    /**
     * Loads the first page, with skip "0", and shows the error layout when the server returns no
     * rows.
     */
    private void getHistoryList() {
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {       //used AsyncTask to do network operation on separate thread

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressBar.setVisibility(View.VISIBLE);
                // The header, the clear button and the grid stay hidden while the request runs,
                // and onPostExecute shows them again.
                clear_text.setVisibility(View.GONE);
                header_text_type.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", SharedPref.getKey(getActivity(), "ID"));
                    jsonObject.put("token", SharedPref.getKey(getActivity(), "TOKEN"));
                    jsonObject.put("sub_profile_id", SharedPref.getKey(getContext(), "SUB_PROFILE"));
                    jsonObject.put("skip", "0");

                    PostHelper helper = new PostHelper(getActivity());
                    JSONObject response = helper.Post("https://panel.moviestream.example/userApi/getHistory", jsonObject.toString());
                    return response;
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                progressBar.setVisibility(View.GONE);

                // The views are shown before the reply is examined. An empty history then hides
                // them again, along with headerLayout.
                clear_text.setVisibility(View.VISIBLE);
                header_text_type.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);

                if (jsonObject != null) {
                    Log.e("History_List", "" + jsonObject);

                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("history");

                        if (jsonArray.length() == 0) {
                            errorLayout.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.GONE);
                            clear_text.setVisibility(View.GONE);
                            header_text_type.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);

                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);

                                // Assigns the field, not a local variable, unlike the same loop in
                                // skipLoadData.
                                admin_video_id = obj.optString("admin_video_id");
                                String history_id = obj.optString("history_id");
                                String title = obj.optString("title");
                                String category_name = obj.optString("category_name");
                                String default_image = obj.optString("default_image");
                                String publish_time = obj.optString("publish_time");

                                SingleItemModel singleItemModel = new SingleItemModel(admin_video_id, publish_time, "",
                                        title, "", default_image, category_name, history_id);

                                singleItemModels.add(singleItemModel);

                            }
                        }
                    } else {
                        UIUtils.showToastMsg(getActivity(), jsonObject.optString("error_messages"));
                        if (jsonObject.optInt("error_code") == 3000
                                || jsonObject.optInt("error_code") == 133
                                || jsonObject.optInt("error_code") == 103
                                || jsonObject.optInt("error_code") == 104
                                || jsonObject.optInt("error_code") == 905
                                || jsonObject.optInt("error_code") == 111)
                        {
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(getActivity(), "login_type", "");
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } else {
                    UIUtils.showToast(getActivity(), R.string.con_timeout);
                }
            }
        };
        task.execute();
    }

    /**
     * Calls the connectivity helper each time the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        ConnectionHelper.isConnectingToInternet(getActivity());
    }

    /**
     * Renders singleItemModels with two view types, a thumbnail item or a spinner row for a null
     * entry. It also keeps the paging state that decides when onLoadMore fires.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        /**
         * Refreshed on every scroll event from the layout manager.
         */
        private int lastVisibleItem, totalItemCount;
        private boolean isLoading;
        /**
         * Paging starts when the last visible position is within this many rows of the end.
         */
        private int visibleThreshold = 5;
        private OnLoadMoreListener mOnLoadMoreListener;

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        /**
         * Registers the scroll listener that drives paging. recyclerView must already have a
         * layout manager when this runs.
         */
        public HistoryAdapter() {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // With 12 items and position 7 last visible, 12 <= 7 + 5, so a load starts. At
                    // position 6, 12 > 11, so nothing happens yet.
                    if (!isLoading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set after the callback so that further scroll events do nothing until
                        // setLoaded is called from skipLoadData.
                        isLoading = true;
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.my_wish_list_item, parent, false);
                MyViewHolder myViewHolder = new MyViewHolder(v);
                return myViewHolder;
            } else if (viewType == VIEW_TYPE_LOADING) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.progress_bar, parent, false);
                LoadingViewHolder loadingViewHolder = new LoadingViewHolder(v);
                return loadingViewHolder;
            }
            // Not reached for the list's own entries, because getItemViewType only returns the two
            // types handled above.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder myViewHolder = (MyViewHolder) holder;

                // Glide loads the thumbnail, crops it to fill the view, and shows ic_profile if
                // the load fails.
                Glide.with(getActivity())
                        .load(singleItemModels.get(position)
                                .getDefault_image())
                        .centerCrop()
                        .error(R.drawable.ic_profile)
                        .crossFade(50)
                        .into(myViewHolder.wishImage);

                myViewHolder.wishName.setText(singleItemModels.get(position).getTitle());

                // Opens the video page with the row's admin_video_id passed as the "videoID"
                // extra.
                myViewHolder.wishImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String videoID = singleItemModels.get(position).getAdmin_video_id();

                        Intent i = new Intent(getActivity(), SingleVideoPage.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("videoID", videoID);
                        // On Lollipop and later, the image and the title are passed as shared
                        // elements, using the transition names that MyViewHolder gave them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityOptions options = ActivityOptions
                                    .makeSceneTransitionAnimation(
                                            getActivity(),
                                            new Pair<>(
                                                    myViewHolder.wishImage,
                                                    ViewCompat
                                                            .getTransitionName(myViewHolder.wishImage)),
                                            new Pair<>(
                                                    myViewHolder.wishName,
                                                    ViewCompat
                                                            .getTransitionName(myViewHolder.wishName))
                                    );
                            startActivity(i, options.toBundle());

                        } else {
                            startActivity(i);
                        }
                    }
                });
                // A long press opens a popup menu. Choosing any item in it deletes that one entry,
                // whatever the item is.
                myViewHolder.wishImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Read at long-press time, using the position captured when this row was
                        // bound.
                        final String video_ID = singleItemModels.get(position).getAdmin_video_id();

                        PopupMenu popupMenu = new PopupMenu(getActivity(), myViewHolder.wishImage);
                        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {       //used AsyncTask to do network operation on separate thread

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();

                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected JSONObject doInBackground(JSONObject... jsonObjects) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("id", SharedPref.getKey(getActivity(), "ID"));
                                            jsonObject.put("token", SharedPref.getKey(getActivity(), "TOKEN"));
                                            jsonObject.put("sub_profile_id", SharedPref.getKey(getContext(), "SUB_PROFILE"));
                                            jsonObject.put("admin_video_id", video_ID);
                                            // An empty status together with a video id asks the
                                            // server to delete this single entry, while
                                            // clear_history sends status "1" with an empty
                                            // history_id.
                                            jsonObject.put("status", "");

                                            PostHelper helper = new PostHelper(getActivity());
                                            JSONObject response = helper.Post("https://panel.moviestream.example/userApi/deleteHistory", jsonObject.toString());
                                            return response;
                                        } catch (JSONException | IOException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(JSONObject jsonObject) {
                                        super.onPostExecute(jsonObject);
                                        progressBar.setVisibility(View.GONE);

                                        if (jsonObject != null) {
                                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                                // Uses the position captured at bind time. The full
                                                // refresh below rebinds every row, so the listeners
                                                // pick up the shifted positions.
                                                singleItemModels.remove(position);

                                                notifyDataSetChanged();
                                                // Deleting the last entry hides the header and the
                                                // clear button and shows the error layout.
                                                if (singleItemModels.isEmpty()) {
                                                    errorLayout.setVisibility(View.VISIBLE);
                                                    clear_text.setVisibility(View.GONE);
                                                    header_text_type.setVisibility(View.GONE);
                                                }
                                            } else {
                                                UIUtils.showToastMsg(getActivity(), jsonObject.optString("error_messages"));
                                                if (jsonObject.optInt("error_code") == 3000
                                                        || jsonObject.optInt("error_code") == 133
                                                        || jsonObject.optInt("error_code") == 103
                                                        || jsonObject.optInt("error_code") == 104
                                                        || jsonObject.optInt("error_code") == 905
                                                        || jsonObject.optInt("error_code") == 111)
                                                {
                                                    Intent intent = new Intent(getActivity(), Login.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    SharedPref.putKey(getActivity(), "login_type", "");
                                                    startActivity(intent);
                                                    getActivity().finish();

                                                }
                                            }
                                        } else {
                                            UIUtils.showToast(getActivity(), R.string.con_timeout);
                                        }
                                    }
                                };
                                task.execute();
                                // Returning false reports the menu click as not consumed. The
                                // delete task has already been started by then.
                                return false;
                            }
                        });
                        popupMenu.show();
                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                // The loading row shows an indeterminate spinner, since the size of the page is
                // not known.
                loadingViewHolder.progressBar.setIndeterminate(true);
            }

        }

        @Override
        public int getItemCount() {
            // The count includes the null placeholder while a page is loading.
            return singleItemModels == null ? 0 : singleItemModels.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the placeholder added by onLoadMore, so it gets the spinner layout.
            return singleItemModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        /**
         * Clears the loading flag so that the next qualifying scroll can call onLoadMore again.
         */
        public void setLoaded() {
            isLoading = false;
        }
    }

    /**
     * Holds the thumbnail and the title of one history row. These are also the views shared in the
     * scene transition to the video page.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView wishImage;
        TextView wishName;

        public MyViewHolder(View itemView) {
            super(itemView);

            wishImage = (ImageView) itemView.findViewById(R.id.wish_list_image);
            wishName = (TextView) itemView.findViewById(R.id.wish_name);
            // The transition names are only set on Lollipop and later, the same versions on which
            // the click handler builds shared-element options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wishImage.setTransitionName("thumbnailtransition");
                wishName.setTransitionName("titletransition");
            }
        }
    }

    /**
     * Holds the spinner row bound for a null placeholder entry.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }
}
