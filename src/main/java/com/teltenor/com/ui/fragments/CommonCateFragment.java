/*
 * Shows the videos of one category, grouped into titled sections, in a vertical list. onCreateView
 * reads the fragment arguments, sets the host activity's toolbar title and starts a background
 * request carrying the stored user ID, the stored TOKEN and the category id. When the reply
 * arrives on the main thread, its "data" array is turned into SectionDataModel sections of
 * SingleItemModel videos and handed to RecyclerViewDataAdapter. A failed reply shows its message,
 * and for some error codes it sends the user to Login. A null reply shows a timeout toast. The
 * request runs once per view creation.
 */
package com.teltenor.com.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.teltenor.com.R;
import com.teltenor.com.models.SectionDataModel;
import com.teltenor.com.models.SingleItemModel;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.adapters.RecyclerViewDataAdapter;
import com.teltenor.com.utils.ConnectionHelper;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCateFragment extends Fragment{
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View errorLayout;

    /**
     * Both fields get their final values while the reply is parsed. If every section has an empty
     * "videos" array, sub_cat_id stays null and is_series keeps the argument's value when they
     * reach the adapter.
     */
    String sub_cat_id,is_series;
    /**
     * ID is sent as category_id and, with name, also goes to the adapter.
     */
    private String ID,name,sub_cate="";
    /**
     * A new list is made in each onCreateView, so a recreated view starts with no sections.
     */
    private ArrayList<SectionDataModel> allSampleData;

    public CommonCateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.comman_cate_fragment, container, false);
        // With no arguments the toolbar title is left alone, ID and name stay null, and sub_cate
        // keeps its "" default, as it does when the bundle lacks "sub_cate".
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            ID = bundle.getString("id");
            name = bundle.getString("name");
            // Bundle.getString with a default also returns "" when the key is present but maps to
            // null.
            sub_cate = bundle.getString("sub_cate", "");
            is_series=bundle.getString("is_series");
            Toolbar toolbar;
            // The toolbar is looked up in the host activity, so that activity's layout must
            // contain R.id.toolbar.
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle(name);
        }
        allSampleData = new ArrayList<SectionDataModel>();

        progressBar = (ProgressBar)root.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        errorLayout = root.findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) root.findViewById(R.id.my_recycler_view);

        // The task is started as soon as it is created. doInBackground runs off the main thread,
        // and onPostExecute applies the result on the main thread.
        new AsyncTask<JSONObject,JSONObject,JSONObject>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject jsonObject = new JSONObject();
                // Any JSONException, IOException or NullPointerException is printed and leads to a
                // null result, which onPostExecute reports as a connection timeout.
                try {
                    jsonObject.put("id", SharedPref.getKey(getActivity(),"ID"));
                    jsonObject.put("token",SharedPref.getKey(getActivity(),"TOKEN"));
                    jsonObject.put("category_id",ID);
                    Log.e("CatePost","" + jsonObject);
                    return new PostHelper(getActivity()).Post("https://panel.example/userApi/categoryVideos",jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // A reply to a detached fragment touches nothing: getActivity() is then null.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);

                if(jsonObject != null){
                    Log.e("myList",""+jsonObject);
                    // The value is compared as a string, ignoring case, so both a JSON boolean
                    // true and the string "true" count as success. A missing key gives "" and
                    // takes the error branch.
                    if(jsonObject.optString("success").equalsIgnoreCase("true")) {
                        JSONArray Array = jsonObject.optJSONArray("data");
                        if(Array.length() == 0){
                            errorLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }else{
                            // Each entry becomes one section, titled by sub_category_name and
                            // keyed by its "key".
                            for (int i = 0; i < Array.length(); i++) {
                                JSONObject object = Array.optJSONObject(i);
                                SectionDataModel dm = new SectionDataModel();

                                dm.setHeaderTitle(object.optString("sub_category_name"));
                                dm.setKey(object.optString("key"));

                                JSONArray singlearray = object.optJSONArray("videos");

                                ArrayList<SingleItemModel> singleItem = new ArrayList<SingleItemModel>();
                                for (int j = 0; j < singlearray.length(); j++) {
                                    JSONObject obj = singlearray.optJSONObject(j);
                                    String admin_video_id = obj.optString("admin_video_id");

                                    String publish_time = obj.optString("publish_time");
                                    String watch_count = obj.optString("watch_count");
                                    String title = obj.optString("title");
                                    String description = obj.optString("description");
                                    String default_image = obj.optString("default_image");
                                    String category_name = obj.optString("category_name");
                                    // Each section keeps its own sub_category_id for its arrow.
                                    // is_series is overwritten on every video: after the loops it
                                    // holds the last video's value, which replaces the argument's,
                                    // and the adapter receives only that final value.
                                    sub_cat_id = obj.optString("sub_category_id");
                                    dm.setSubCateId(sub_cat_id);
                                    is_series = obj.optString("is_series");

                                    // The last constructor argument is always empty here, while
                                    // the home list passes wishlist_id.
                                    singleItem.add(new SingleItemModel(admin_video_id, publish_time, watch_count, title, description, default_image, category_name,""));
                                }

                                dm.setAllItemsInSection(singleItem);

                                allSampleData.add(dm);
                            }
                            // The adapter is built once, after every section is parsed, so it sees
                            // the final sub_cat_id and is_series.
                            recyclerView.setHasFixedSize(true);
                            RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(getActivity(), allSampleData,sub_cate ,name,ID,sub_cat_id,is_series);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapter);
                        }
                    }else{
                        UIUtils.showToastMsg(getActivity(),jsonObject.optString("error_messages"));
                        // Six listed error codes log the user out. Any other code only shows the
                        // toast.
                        if(jsonObject.optInt("error_code") == 3000 || jsonObject.optInt("error_code") == 133 || jsonObject.optInt("error_code") == 103 || jsonObject.optInt("error_code") == 104 || jsonObject.optInt("error_code") == 905 || jsonObject.optInt("error_code") == 111){
                            Intent mintent = new Intent(getActivity(), Login.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so Login
                            // becomes the only activity. finish() also closes the host.
                            mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // login_type is blanked before Login starts.
                            SharedPref.putKey(getActivity(),"login_type","");
                            startActivity(mintent);
                            getActivity().finish();
                        }
                    }
                }else{
                    // A null result covers both a network failure and a JSON error while building
                    // the request.
                    UIUtils.showToast(getActivity(),R.string.con_timeout);
                }
            }
        }.execute();

        return root;
    }


    public void onResume() {
        super.onResume();
        // The result of the connectivity check is not used, and the category is not reloaded on
        // resume.
        ConnectionHelper.isConnectingToInternet(getActivity());
    }

}
