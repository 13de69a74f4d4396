/*
 * Fetches a list of categories from a remote service on a background task and shows them as a
 * two-column grid of names and pictures. The request posts the stored ID and TOKEN values as JSON.
 * onCreateView inflates the layout, keeps the progress bar and list, then starts the task. The
 * task shows progress, posts in the background, and back on the main thread either fills the grid
 * or handles the failure. Tapping a cell swaps the content container for a CommonCateFragment
 * carrying that cell's id and name.
 */
package com.teltenor.com.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltenor.com.R;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.utils.ConnectionHelper;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCategory extends Fragment {
    /**
     * Created in onPostExecute only when the reply reports success.
     */
    private MainCateAdapter mainCateAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    public MainCategory() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_main_category, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // Kept hidden until the task starts; onPostExecute hides it again whatever the outcome,
        // unless the fragment has been detached by then.
        progressBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) v.findViewById(R.id.main_category);
        // Every call to onCreateView starts a fresh request, so a view recreated for this fragment
        // fetches the categories again.
        getMainCategory();
        return v;
    }

    private void getMainCategory() {
        // The parameter and progress types are unused: execute() passes no arguments, and the
        // result is the parsed reply or null.
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            // Set only on a successful reply, just before the adapter is built from it.
            JSONArray category_array;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                // Stays null if any caught exception is thrown, which onPostExecute reports with
                // the connection-timeout toast.
                JSONObject json = null;

                JSONObject js = new JSONObject();

                try {
                    // The body takes the shape {"id": <stored ID>, "token": <stored TOKEN>}, with
                    // both values read from shared preferences.
                    js.put("id", SharedPref.getKey(getActivity(), "ID"));
                    js.put("token", SharedPref.getKey(getActivity(), "TOKEN"));

                    PostHelper jsonPost = new PostHelper(getActivity());
                    json = jsonPost.Post("https://api.example/userApi/categories", js.toString());
                } catch (JSONException | IOException | NullPointerException e) {
                    e.printStackTrace();
                }

                return json;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                // A reply to a detached fragment touches nothing: getActivity() is then null.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (object != null) {
                    Log.e("mainCategory", "" + object);
                    // optString yields an empty string when "success" is absent, so a reply
                    // without it takes the error branch.
                    if (object.optString("success").equalsIgnoreCase("true")) {
                        category_array = object.optJSONArray("categories");
                        // A span count of 2 lays the categories out in two columns, filling each
                        // row left to right.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        mainCateAdapter = new MainCateAdapter(category_array);
                        recyclerView.setAdapter(mainCateAdapter);
                    } else {
                        UIUtils.showToastMsg(getActivity(), object.optString("error_messages"));
                        // optInt yields 0 when "error_code" is absent, and 0 matches none of these
                        // values, so such a reply only shows the toast.
                        if (object.optInt("error_code") == 3000
                                || object.optInt("error_code") == 133
                                || object.optInt("error_code") == 103
                                || object.optInt("error_code") == 104
                                || object.optInt("error_code") == 905
                                || object.optInt("error_code") == 111) {
                            Intent i = new Intent(getActivity(), Login.class);
                            // NEW_TASK with CLEAR_TASK starts Login as the only activity in a new
                            // task. The finish call below also closes the current activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // login_type is emptied before Login starts, so the stored login type
                            // no longer holds after this redirect.
                            SharedPref.putKey(getActivity(), "login_type", "");
                            startActivity(i);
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

    @Override
    public void onResume() {
        super.onResume();
        // The returned value is ignored, and the check repeats on every resume.
        ConnectionHelper.isConnectingToInternet(getActivity());
    }

    private class MainCateAdapter extends RecyclerView.Adapter<MainCateAdapter.MyViewHolder> {
        JSONArray dataSet;

        public MainCateAdapter(JSONArray jsonArray) {
            this.dataSet = jsonArray;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each cell inflates main_category_list_item without attaching it; the RecyclerView
            // adds it itself.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.main_category_list_item, viewGroup, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            // Each position maps to the array element at the same index, read for its "name" and
            // "picture" fields.
            myViewHolder.m_cate_name.setText(dataSet.optJSONObject(i).optString("name"));
            // The picture string is loaded as an image source, cropped to fill the view, and
            // cross-faded over 50 ms. It falls back to ic_profile when the load fails.
            Glide.with(getActivity())
                    .load(dataSet.optJSONObject(i).optString("picture"))
                    .centerCrop()
                    .error(R.drawable.ic_profile)
                    .crossFade(50)
                    .into(myViewHolder.m_cate_image);
        }

        @Override
        public int getItemCount() {
            // The grid shows exactly as many cells as the array holds.
            return dataSet.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView m_cate_name;
            ImageView m_cate_image;

            public MyViewHolder(View v) {
                super(v);

                m_cate_name = (TextView) v.findViewById(R.id.main_cate_name);
                m_cate_image = (ImageView) v.findViewById(R.id.main_cate_image);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at click time, so the id comes from the
                        // holder's current position rather than the one it was bound at.
                        String main_cate_id = dataSet.optJSONObject(getAdapterPosition()).optString("id");
                        Fragment fragment = new CommonCateFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", main_cate_id);
                        bundle.putString("name", dataSet.optJSONObject(getAdapterPosition()).optString("name"));
                        fragment.setArguments(bundle);
                        // replace removes whatever fragment is in the content container. Without
                        // addToBackStack, Back does not return to this grid.
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content, fragment);
                        fragmentTransaction.commit();

                    }
                });
            }
        }
    }
}
