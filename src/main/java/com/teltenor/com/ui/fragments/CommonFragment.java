/*
 * Builds the home screen: a swipeable banner pager above a vertical list of video sections, with
 * pull-to-refresh and a search menu entry. onCreateView only finds the views. Data is loaded by
 * Task, which starts on every onResume (when ConnectionHelper reports a connection) and on every
 * swipe refresh. Task posts the stored ID, TOKEN and SUB_PROFILE. Its onPostExecute fills
 * ImagePagerAdapter from banner.list and rebuilds allSampleData for RecyclerViewDataAdapter. The
 * swipe-refresh spinner is the shared progress signal: onPreExecute turns it on and onPostExecute
 * turns it off. Error replies and the Login redirect follow the same rules as the category screen.
 */
package com.teltenor.com.ui.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.teltenor.com.R;
import com.teltenor.com.models.SectionDataModel;
import com.teltenor.com.models.SingleItemModel;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.SearchActivity;
import com.teltenor.com.ui.activities.SingleVideoPage;
import com.teltenor.com.ui.adapters.RecyclerViewDataAdapter;
import com.teltenor.com.utils.ConnectionHelper;
import com.teltenor.com.utils.CustomLinearLayoutManager;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own refresh listener, so a pull gesture calls onRefresh.
 */
public class CommonFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ViewPager viewPager;
    private int currentPage = 0;
    private Timer timer;
    private static final long DELAY_MS = 3000;
    private int NUM_PAGES;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View errorLayout;
    /**
     * This list is cleared on resume, on refresh and again before each non-empty reply is parsed.
     */
    private ArrayList<SectionDataModel> allSampleData;
    /**
     * This field stays "" and is passed to the adapter as is.
     */
    private String sub_cate = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircleIndicator circleIndicator;

    public CommonFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_common, container, false);

        allSampleData = new ArrayList<SectionDataModel>();

        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        errorLayout = root.findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) root.findViewById(R.id.my_recycler_view);
        // Nested scrolling is off, so the list does not share its scrolling with a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        circleIndicator = (CircleIndicator) root.findViewById(R.id.view_pager_indicator);

        viewPager = (ViewPager) root.findViewById(R.id.banner);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);

        return root;
    }

    @Override
    public void onRefresh() {
        // Sections are dropped before the reload. The progress bar stays hidden because the swipe
        // spinner already shows progress.
        allSampleData.clear();
        progressBar.setVisibility(View.GONE);
        new Task().execute();
    }

    /**
     * Makes one ImageView page for each banner entry. Pages are created on demand by
     * instantiateItem and removed by destroyItem.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private JSONArray array;

        public ImagePagerAdapter(JSONArray images) {
            this.array = images;
        }

        @Override
        public int getCount() {
            // The page count equals the banner array length. The adapter is only created when that
            // array has entries.
            return array.length();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(getActivity());
            // The profile drawable shows until Glide replaces it with the banner image.
            imageView.setImageResource(R.drawable.ic_profile);
            // The transition name is set on Lollipop and later so the click below can start a
            // shared-element transition from this image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setTransitionName("thumbnailtransition");
            }
            // Disk caching is off, and the signature adds admin_video_id to the memory cache key.
            // Two banners with the same URL but different ids are therefore cached apart.
            Glide.with(getActivity()).load(array.optJSONObject(position).optString("default_image"))
                    .placeholder(R.color.colorPrimary)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new StringSignature(array.optJSONObject(position).optString("admin_video_id")))
                    .centerCrop()
                    .crossFade(90)
                    .error(R.color.card_trans)
                    .into(imageView);
            container.addView(imageView, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video id is read from the adapter's array at click time, using the
                    // page's position.
                    String adminVideoId = array.optJSONObject(position).optString("admin_video_id");
                    Intent intent = new Intent(getActivity(), SingleVideoPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("videoID", adminVideoId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and later, the banner image is paired with its transition
                        // name so SingleVideoPage can animate from it. Older devices get a plain
                        // start.
                        Pair<View, String> p1 = Pair.create((View) imageView, ViewCompat.getTransitionName(imageView));
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1);
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object being removed is the ImageView that instantiateItem returned.
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, which is why this test is an identity
            // comparison.
            return view == object;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked and the search entry would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search entry is handled here. Every item, including this one, is still passed
        // to super.
        if (item.getItemId() == R.id.action_settings) {
            Intent mintent = new Intent(getActivity(), SearchActivity.class);
            mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mintent);
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();
        // Each resume clears the sections and reloads them. With no connection, a toast is shown
        // and no request is sent.
        allSampleData.clear();
        if (ConnectionHelper.isConnectingToInternet(getContext())) {
            new Task().execute();
        } else {
            UIUtils.showToast(getContext(), R.string.check_network);
        }

    }

    private class Task extends AsyncTask<JSONObject,JSONObject,JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the user started a pull, the spinner is already showing. Otherwise it is turned
            // on here, so both paths show the spinner instead of the progress bar.
            if (swipeRefreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.GONE);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Unlike the category request, this payload carries the sub-profile instead of a
                // category id.
                jsonObject.put("id", SharedPref.getKey(getActivity(),"ID"));
                jsonObject.put("token",SharedPref.getKey(getActivity(),"TOKEN"));
                jsonObject.put("sub_profile_id",SharedPref.getKey(getActivity(),"SUB_PROFILE"));
                return new PostHelper(getActivity()).Post("https://panel.example/userApi/home",jsonObject.toString());
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            // Any exception caught above leaves a null result, which becomes the timeout toast.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if (!isAdded()) {
                return;
            }
            // The spinner is stopped before the reply is handled, whatever the outcome.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            progressBar.setVisibility(View.GONE);

            if (jsonObject != null) {
                Log.e("myList", "" + jsonObject);
                // A missing "success" key reads as "" and takes the error branch.
                if (jsonObject.optString("success").equalsIgnoreCase("true")) {

                    JSONArray array = jsonObject.optJSONArray("data");
                    // The banner object must be present. When its list is missing or empty, the
                    // pager keeps whatever adapter it had before.
                    JSONArray arrayBanner = jsonObject.optJSONObject("banner").optJSONArray("list");
                    if (arrayBanner != null && arrayBanner.length() > 0){
                        NUM_PAGES = arrayBanner.length();
                        ImagePagerAdapter adapter = new ImagePagerAdapter(arrayBanner);
                        viewPager.setAdapter(adapter);
                        // The dot indicator is only attached when there is more than one banner,
                        // so a single banner shows no dots.
                        if (arrayBanner.length() > 1){
                            circleIndicator.setViewPager(viewPager);
                        }
                    }
                    // "data" must be present. When it is empty, the list is hidden and the error
                    // layout is shown; a later load with sections shows the list again.
                    if (array.length() == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        errorLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Each answer replaces the sections, so two loads that overlap (a resume
                        // while one runs) do not list them twice.
                        allSampleData.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            SectionDataModel dm = new SectionDataModel();

                            // On this screen, section titles come from "name" and items from
                            // "list".
                            dm.setHeaderTitle(object.optString("name"));
                            dm.setKey(object.optString("key"));

                            JSONArray singlearray = object.optJSONArray("list");

                            ArrayList<SingleItemModel> singleItem = new ArrayList<SingleItemModel>();
                            // A section without a "list" array still appears, with no items.
                            if (singlearray != null) {
                                for (int j = 0; j < singlearray.length(); j++) {
                                    JSONObject obj = singlearray.optJSONObject(j);
                                    String admin_video_id = obj.optString("admin_video_id");
                                    String publish_time = obj.optString("publish_time");
                                    String watch_count = obj.optString("watch_count");
                                    String title = obj.optString("title");
                                    String description = obj.optString("description");
                                    String default_image = obj.optString("default_image");
                                    String category_name = obj.optString("category_name");
                                    // The wishlist_id is kept for each item, unlike the category
                                    // screen, which passes "".
                                    String wishlist_id = obj.optString("wishlist_id");

                                    singleItem.add(new SingleItemModel(admin_video_id, publish_time, watch_count, title, description, default_image, category_name, wishlist_id));
                                }
                            }
                            dm.setAllItemsInSection(singleItem);
                            allSampleData.add(dm);
                        }
                        recyclerView.setHasFixedSize(true);
                        // The adapter gets empty strings for the name, id, sub-category and series
                        // arguments.
                        RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(getActivity(), allSampleData, sub_cate, "", "", "", "");
                        // The list uses CustomLinearLayoutManager, laid out vertically and not
                        // reversed.
                        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), CustomLinearLayoutManager.VERTICAL, false));
                        recyclerView.setAdapter(adapter);
                    }
                }else{
                    UIUtils.showToastMsg(getActivity(),jsonObject.optString("error_messages"));
                    // The same six error codes as the category screen blank login_type and restart
                    // at Login in a fresh task.
                    if(jsonObject.optInt("error_code") == 3000 || jsonObject.optInt("error_code") == 133 || jsonObject.optInt("error_code") == 103 || jsonObject.optInt("error_code") == 104 || jsonObject.optInt("error_code") == 905 || jsonObject.optInt("error_code") == 111){
                        Intent mintent = new Intent(getActivity(), Login.class);
                        mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SharedPref.putKey(getActivity(),"login_type","");
                        startActivity(mintent);
                        getActivity().finish();
                    }
                }
            } else {
                // A null result from the request is shown as a connection timeout.
                UIUtils.showToast(getActivity(),R.string.con_timeout);
            }
        }
    }

}
