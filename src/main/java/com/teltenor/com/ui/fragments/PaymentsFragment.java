/*
 * Loads the account's cards with one post to card_details, then rebuilds the list from scratch.
 * The reply becomes Card objects, a new CardAdapter is created and set, and the empty-state view
 * is toggled. updateCardList runs from onCreateView and again whenever the adapter calls it, and
 * each run replaces the adapter instead of changing the old one.
 */
package com.teltenor.com.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.teltenor.com.R;
import com.teltenor.com.models.Card;
import com.teltenor.com.ui.adapters.CardAdapter;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved payment cards in CardAdapter, which makes a card the default or deletes it; after a
 * delete the adapter calls updateCardList to reload them.
 */
public class PaymentsFragment extends Fragment implements CardAdapter.CardInterface {

    /**
     * Set in onCreateView before the first updateCardList call, which uses all three.
     */
    private RecyclerView cardList;
    private ProgressBar progressBar;
    private View errorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payments, container, false);
        cardList = view.findViewById(R.id.cards);
        cardList.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.progress_bar);
        errorLayout = view.findViewById(R.id.error_layout);
        // execute() runs onPreExecute right away on the UI thread, so progressBar must already be
        // assigned.
        updateCardList();
        return view;
    }

    @Override
    public void updateCardList() {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("id", SharedPref.getKey(getActivity(), "ID"));
                    object.put("token", SharedPref.getKey(getActivity(), "TOKEN"));
                    return new PostHelper(getActivity()).Post("https://api.example/userApi/card_details", object.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                progressBar.setVisibility(View.GONE);
                // After a failed load the list and the empty view keep their previous state.
                if (json == null) {
                    UIUtils.showToast(getActivity(), R.string.con_timeout);
                } else if (json.optString("success").equalsIgnoreCase("true")) {
                    List<Card> cards = new ArrayList<>();
                    JSONArray data = json.optJSONArray("data");
                    // Maps card_id, last_four and is_default, where only "1" marks the default
                    // card.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject card = data.optJSONObject(i);
                        cards.add(new Card(card.optString("card_id"), card.optString("last_four"),
                                card.optString("is_default").equals("1")));
                    }
                    // firstTime is shared by every CardAdapter: set it back so the new one records
                    // its default row.
                    CardAdapter.firstTime = true;
                    CardAdapter adapter = new CardAdapter(getActivity(), cards);
                    adapter.setCardInterface(PaymentsFragment.this);
                    cardList.setAdapter(adapter);
                    // The empty view shows only when the reply holds no cards.
                    errorLayout.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    UIUtils.showError(getActivity(), json);
                }
            }
        }.execute();
    }
}
