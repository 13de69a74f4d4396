/*
 * Shows a grid of videos, each as a title and a centre-cropped thumbnail that falls back to
 * ic_profile when loading fails, reusing the my_wish_list_item layout. Tapping a thumbnail opens
 * SingleVideoPage with the video's admin id as "videoID" and an empty "name".
 */
package com.teltenor.com.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltenor.com.R;
import com.teltenor.com.models.CastModel;
import com.teltenor.com.ui.activities.SingleVideoPage;

import java.util.ArrayList;

public class CastNCrewAdapter extends RecyclerView.Adapter<CastNCrewAdapter.ViewHolder>{

    ArrayList<CastModel> castModels;
    Context context;
    LayoutInflater layoutInflater;

    public CastNCrewAdapter(Context context, ArrayList<CastModel> castModels){
        this.context = context;
        this.castModels = castModels;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.my_wish_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.video_name.setText(castModels.get(position).getTitle());
        Glide.with(context).load(castModels.get(position).getDefault_image()).error(R.drawable.ic_profile).crossFade(50)
                .centerCrop()
                .into(holder.video_image);
        holder.video_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the entry at the bind-time position when the click happens.
                String videoId = castModels.get(position).getAdmin_video_id();
                Intent intent = new Intent(context, SingleVideoPage.class);
                // With CLEAR_TOP, if a SingleVideoPage is already in the task, the activities
                // above it are closed instead of a new page being stacked on top of them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("videoID", videoId);
                intent.putExtra("name", "");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return castModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView video_name;
        ImageView video_image;

        public ViewHolder(View itemView) {
            super(itemView);
            video_name = (TextView) itemView.findViewById(R.id.wish_name);
            video_image = (ImageView) itemView.findViewById(R.id.wish_list_image);
        }
    }
}
