/*
 * Shows the signed-in profile's spam-marked videos in a three-column grid and lets the user remove
 * them one at a time or all at once. onCreateView finds the views and starts getSpamList, which
 * posts the saved ID, TOKEN and SUB_PROFILE keys to the spam_videos endpoint and appends each
 * returned entry to singleItemModels, the list the inner SpamAdapter reads. Each request runs in
 * an AsyncTask: the background step builds and posts the JSON body, and the main-thread step
 * updates the views. All three tasks treat a reply the same way: a null result gives a timeout
 * toast, a failed reply shows the server's message, and six error codes send the user back to
 * Login. Removing one item (long press, then the popup menu) or all items (the clear-all text
 * after a confirm dialog) posts to remove_spam.
 */
package com.teltenor.com.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltenor.com.R;
import com.teltenor.com.models.SingleItemModel;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.OnLoadMoreListener;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the views that the three request tasks toggle, and the item list shared with the adapter.
 */
public class SpamFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Empty state, shown when the fetched list is empty, after a successful clear-all, or when
     * single removals leave no items.
     */
    private View errorLayout;
    /**
     * clear_text starts the clear-all dialog; both it and header_text_type are hidden while
     * loading and in the empty state.
     */
    private TextView clear_text, header_text_type;

    private SpamAdapter adapter;
    /**
     * getSpamList appends to this list, and the adapter reads it for counts, view types and
     * binding; a null element would be shown as a loading row.
     */
    private ArrayList<SingleItemModel> singleItemModels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spam, container, false);

        progressBar = view.findViewById(R.id.progress_bar);
        // Both start hidden; only the request tasks make them visible.
        progressBar.setVisibility(View.GONE);

        errorLayout = view.findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.my_list_view);
        header_text_type = view.findViewById(R.id.header_text);
        clear_text = view.findViewById(R.id.clear_all);

        header_text_type.setText(getString(R.string.spam_videos));
        // A view created again (back from the back stack) loads the list afresh, not onto the old.
        singleItemModels.clear();
        // The list is requested before the layout manager and adapter exist. onPreExecute runs at
        // once on this thread and only touches views already found above, while onPostExecute runs
        // later on the main thread, after this method has returned.
        getSpamList();

        clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user must confirm before every spam entry of the profile is removed.
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
                        .setMessage(getString(R.string.clear_spam_videos))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed before the request starts, so it is not
                                // on screen while the progress bar shows.
                                dialog.cancel();
                                new AsyncTask<JSONObject, JSONObject, JSONObject>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected JSONObject doInBackground(JSONObject... jsonObjects) {
                                        JSONObject inob = new JSONObject();
                                        try {
                                            inob.put("id", SharedPref.getKey(getActivity(), "ID"));
                                            inob.put("token", SharedPref.getKey(getActivity(), "TOKEN"));
                                            inob.put("sub_profile_id", SharedPref.getKey(getActivity(), "SUB_PROFILE"));
                                            // Unlike the single removal, the body carries status
                                            // "1" and no admin_video_id.
                                            inob.put("status", "1");
                                            PostHelper ph = new PostHelper(getActivity());
                                            return ph.Post("https://panel.video-service.example/userApi/remove_spam", inob.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                        // JSONException, IOException and NullPointerException all
                                        // end here, and onPostExecute reports the null as a
                                        // connection timeout.
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(JSONObject jsonob) {
                                        super.onPostExecute(jsonob);
                                        // A reply to a detached fragment touches nothing:
                                        // getActivity() is then null.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        progressBar.setVisibility(View.GONE);
                                        if (jsonob != null) {
                                            // optString turns a boolean true into "true", so a
                                            // boolean true or a string "true" in any letter case
                                            // counts as success.
                                            if (jsonob.optString("success").equalsIgnoreCase("true")) {
                                                // Switches to the empty state by hiding the header,
                                                // the clear-all text and the grid.
                                                errorLayout.setVisibility(View.VISIBLE);
                                                clear_text.setVisibility(View.GONE);
                                                header_text_type.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.GONE);

                                            } else {
                                                UIUtils.showToastMsg(getActivity(), jsonob.optString("error_messages"));
                                                // Any of these six codes clears login_type and
                                                // restarts at Login; any other code only shows the
                                                // toast.
                                                if (jsonob.optInt("error_code") == 3000 ||
                                                        jsonob.optInt("error_code") == 133 ||
                                                        jsonob.optInt("error_code") == 103 ||
                                                        jsonob.optInt("error_code") == 104 ||
                                                        jsonob.optInt("error_code") == 905 ||
                                                        jsonob.optInt("error_code") == 111) {
                                                    Intent intent = new Intent(getActivity(), Login.class);
                                                    // NEW_TASK with CLEAR_TASK makes Login the root of a
                                                    // fresh task and removes the activities beneath it;
                                                    // finish() then ends the host activity as well.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    SharedPref.putKey(getActivity(), "login_type", "");
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }
                                            }
                                        } else {
                                            // A null result comes from any exception caught in
                                            // doInBackground, not only from a timeout.
                                            UIUtils.showToast(getActivity(), R.string.con_timeout);
                                        }
                                    }
                                }.execute();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining just closes the dialog; no request is sent.
                                dialog.cancel();
                            }
                        }).create();
                alertDialog.show();


            }
        });

        // Three columns. GridLayoutManager extends LinearLayoutManager, which the adapter's
        // constructor relies on when it casts getLayoutManager().
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This must follow setLayoutManager: the constructor reads the layout manager once and
        // keeps it for its scroll listener.
        adapter = new SpamFragment.SpamAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Requests the spam list with skip set to "0" and appends each returned entry to
     * singleItemModels. The views stay hidden behind the progress bar until the reply arrives.
     */
    private void getSpamList() {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                // The header, the clear-all text and the grid stay hidden while loading;
                // onPostExecute shows them again before it checks for an empty list.
                clear_text.setVisibility(View.GONE);
                header_text_type.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject inob = new JSONObject();
                try {
                    inob.put("id", SharedPref.getKey(getActivity(), "ID"));
                    inob.put("token", SharedPref.getKey(getActivity(), "TOKEN"));
                    inob.put("sub_profile_id", SharedPref.getKey(getActivity(), "SUB_PROFILE"));
                    inob.put("skip", "0");
                    PostHelper ph = new PostHelper(getActivity());
                    return ph.Post("https://panel.video-service.example/userApi/spam_videos", inob.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonob) {
                super.onPostExecute(jsonob);
                // A reply to a detached fragment touches nothing: getActivity() is then null.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // All three are shown first; the empty-array branch hides them again, while the
                // failure and timeout branches leave them visible.
                clear_text.setVisibility(View.VISIBLE);
                header_text_type.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                if (jsonob != null) {
                    // The whole reply is logged at error level under Spam_List.
                    Log.e("Spam_List", "" + jsonob);
                    if (jsonob.optString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = jsonob.optJSONArray("data");
                        // For example, a success reply with "data": [] shows the empty state and
                        // adds nothing to the list.
                        if (jsonArray.length() == 0) {
                            errorLayout.setVisibility(View.VISIBLE);
                            clear_text.setVisibility(View.GONE);
                            header_text_type.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.optJSONObject(i);
                                // optString gives "" for a missing key, so an entry without a
                                // field still yields a model rather than an exception.
                                String videoId = jobj.optString("admin_video_id");
                                String history_id = jobj.optString("history_id");
                                String title = jobj.optString("title");
                                String category = jobj.optString("category_name");
                                String thumbnailUrl = jobj.optString("default_image");
                                String publishTime = jobj.optString("publish_time");
                                // Arguments go in the constructor's order; the two "" slots stay
                                // empty for entries of this list.
                                singleItemModels.add(new SingleItemModel(videoId, publishTime, "", title, "", thumbnailUrl, category,history_id));
                            }
                        }
                    } else {
                        UIUtils.showToastMsg(getActivity(), jsonob.optString("error_messages"));
                        // Same error-code handling as the clear-all task: the toast always shows,
                        // and these six codes also return to Login.
                        if (jsonob.optInt("error_code") == 3000 ||
                                jsonob.optInt("error_code") == 133 ||
                                jsonob.optInt("error_code") == 103 ||
                                jsonob.optInt("error_code") == 104 ||
                                jsonob.optInt("error_code") == 905 ||
                                jsonob.optInt("error_code") == 111) {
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
        }.execute();
    }

    /**
     * Binds singleItemModels to grid cells, using History's holder classes for both view types,
     * and watches scrolling so that it can ask an OnLoadMoreListener for more items.
     */
    private class SpamAdapter extends RecyclerView.Adapter {
        /**
         * getItemViewType maps null elements to VIEW_TYPE_LOADING and everything else to
         * VIEW_TYPE_ITEM.
         */
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private OnLoadMoreListener mOnLoadMoreListener;
        private boolean isLoading;
        /**
         * Load-more fires when the last visible position is within this many items of the end.
         */
        private int visibleThreshold = 5;
        /**
         * Both are refreshed from the layout manager on every scroll event.
         */
        private int lastVisibleItem, totalItemCount;

        public SpamAdapter() {
            // The cast holds because the layout manager set in onCreateView is a
            // GridLayoutManager, a subclass of LinearLayoutManager.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // With 20 items and last visible position 15, 20 <= 15 + 5 holds and load-more
                    // fires. isLoading then stays true until setLoaded, so later scroll events do
                    // not fire it again, even when no listener is set.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }
            });
        }

        /**
         * Only stores the listener; the scroll listener calls it.
         */
        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Only these two type numbers get a holder; getItemViewType never returns any other.
            if (i == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_wish_list_item, viewGroup, false);
                return new History.MyViewHolder(view);
            } else if (i == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_bar, viewGroup, false);
                return new History.LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof History.MyViewHolder) {
                final History.MyViewHolder myViewHolder = (History.MyViewHolder) viewHolder;
                // The thumbnail is loaded center-cropped with a 50 ms cross-fade, and ic_profile
                // is shown if the load fails.
                Glide.with(getActivity())
                        .load(singleItemModels.get(i).getDefault_image())
                        .centerCrop()
                        .error(R.drawable.ic_profile)
                        .crossFade(50)
                        .into(myViewHolder.wishImage);
                myViewHolder.wishName.setText(singleItemModels.get(i).getTitle());


                // The position is captured at bind time. The long-press handler reads the item at
                // this position, and the later removal drops that same item, wherever an earlier
                // removal has moved it.
                final int position = i;
                // A tap does nothing; only the long press below acts on the item.
                myViewHolder.wishImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                myViewHolder.wishImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // Both values are read before the popup opens, so the request and the
                        // later removal refer to the same item.
                        final String admin_video_id=singleItemModels.get(position).getAdmin_video_id();
                        final SingleItemModel model = singleItemModels.get(position);
                        //creating a popup menu
                        PopupMenu popup = new PopupMenu(getActivity(), myViewHolder.wishImage);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Every menu entry starts the same removal request; the MenuItem
                                // that was clicked is not checked.
                                new AsyncTask<JSONObject, JSONObject, JSONObject>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected JSONObject doInBackground(JSONObject... jsonObjects) {
                                        JSONObject inob = new JSONObject();
                                        try {
                                            inob.put("id", SharedPref.getKey(getActivity(), "ID"));
                                            inob.put("token", SharedPref.getKey(getActivity(), "TOKEN"));
                                            inob.put("sub_profile_id", SharedPref.getKey(getActivity(), "SUB_PROFILE"));
                                            // Only this item's admin_video_id is sent, without the
                                            // status field the clear-all body carries.
                                            inob.put("admin_video_id", admin_video_id);
                                            PostHelper ph = new PostHelper(getActivity());
                                            return ph.Post("https://panel.video-service.example/userApi/remove_spam", inob.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(JSONObject jsonob) {
                                        super.onPostExecute(jsonob);
                                        // A reply to a detached fragment touches nothing:
                                        // getActivity() is then null.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        progressBar.setVisibility(View.GONE);
                                        if (jsonob != null) {
                                            // optBoolean accepts a boolean true or the string
                                            // "true" in any letter case.
                                            if (jsonob.optBoolean("success")) {
                                                singleItemModels.remove(model);
                                                // A full data-set change rebinds every visible row,
                                                // so each holder's captured position is refreshed to
                                                // the item's new index.
                                                notifyDataSetChanged();
                                                // After the last item is removed, the empty state
                                                // replaces the header and the clear-all text.
                                                if (singleItemModels.isEmpty()) {
                                                    errorLayout.setVisibility(View.VISIBLE);
                                                    clear_text.setVisibility(View.GONE);
                                                    header_text_type.setVisibility(View.GONE);
                                                }
                                            } else {
                                                UIUtils.showToastMsg(getActivity(), jsonob.optString("error_messages"));
                                                if (jsonob.optInt("error_code") == 3000 ||
                                                        jsonob.optInt("error_code") == 133 ||
                                                        jsonob.optInt("error_code") == 103 ||
                                                        jsonob.optInt("error_code") == 104 ||
                                                        jsonob.optInt("error_code") == 905 ||
                                                        jsonob.optInt("error_code") == 111) {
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
                                }.execute();
                                // false is returned whether or not the request succeeds; the
                                // request is already queued at this point.
                                return false;
                            }
                        });
                        //displaying the popup
                        popup.show();
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            } else if (viewHolder instanceof History.LoadingViewHolder) {
                History.LoadingViewHolder loadingViewHolder = (History.LoadingViewHolder) viewHolder;
                // Loading rows show an indeterminate spinner and carry no item data.
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // The null check yields 0; getSpamList and the removal branch only add and remove
            // elements and never replace the list.
            return singleItemModels == null ? 0 : singleItemModels.size();
        }

        @Override
        public int getItemViewType(int position) {
            // getSpamList never adds null, so every row it produces binds as an item.
            return singleItemModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        public void setLoaded() {
            // Clearing the flag lets the next scroll near the end fire load-more again.
            isLoading = false;
        }
    }
}
