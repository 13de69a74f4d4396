/*
 * Lists search results as movie names in a RecyclerView and opens SingleVideoPage for the tapped
 * entry. onCreateViewHolder inflates movie_list_item and MyViewHolder caches its movie_name
 * TextView. onBindViewHolder sets that text and attaches a click listener that passes the item's
 * id to the video page.
 */
package com.teltenor.com.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltenor.com.R;
import com.teltenor.com.models.SearchList;
import com.teltenor.com.ui.activities.SingleVideoPage;

import java.util.List;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.MyViewHolder> {

    /**
     * Inflates rows and starts the video activity, so it must be a Context able to launch
     * activities.
     */
    public Context mcontext;

    private List<SearchList> list_item;


    public SimpleAdapter(List<SearchList> list_item, Context mcontext) {
        this.list_item = list_item;
        this.mcontext = mcontext;
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView movie_name;

        public MyViewHolder(View view) {
            super(view);
            movie_name = (TextView) view.findViewById(R.id.movie_name);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mcontext)
                .inflate(R.layout.movie_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * The position is captured when the row is bound, which is why the lint warning is suppressed.
     * A tap reads the item at that bound index, so the list should not change without a rebind.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final @SuppressLint("RecyclerView") int position) {

        holder.movie_name.setText(list_item.get(position).getMovie_name());
        holder.movie_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id is read at click time, not bind time, from whatever entry now sits at the
                // captured index.
                String id = list_item.get(position).getId();

                Intent intent = new Intent(mcontext, SingleVideoPage.class);
                // If a SingleVideoPage is already in the task, the activities above it are cleared
                // instead of a second copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("videoID", id);
                mcontext.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return list_item.size();
    }
}
