/*
 * Fills one horizontal section with video thumbnails and titles, and opens the video page when a
 * thumbnail is tapped. Images load through Glide, with the cache keyed by video id and disk
 * caching off. On Lollipop and later the tap starts a shared-element transition that carries the
 * thumbnail and title into the video page; this requires the context to be an Activity.
 */
package com.teltenor.com.ui.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.teltenor.com.R;
import com.teltenor.com.models.SingleItemModel;
import com.teltenor.com.ui.activities.SingleVideoPage;

import java.util.ArrayList;

public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder> {

    private ArrayList<SingleItemModel> itemsList;
    private Context mContext;
    /**
     * Passed on to the video page with every tap, together with the tapped video's id.
     */
    String name;
    String id;

    /**
     * Keeps the caller's item list by reference.
     */
    public SectionListDataAdapter(Context context, ArrayList<SingleItemModel> itemsList, ProgressBar progressBar, String name, String id) {
        this.itemsList = itemsList;
        this.mContext = context;
        this.name = name;
        this.id = id;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_list_item, viewGroup, false);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(final SingleItemRowHolder holder, int i) {

        final SingleItemModel singleItem = itemsList.get(i);

        holder.wishName.setText(singleItem.getTitle());

        // The video-id signature becomes part of the cache key, so the same image URL under two
        // videos is cached twice. DiskCacheStrategy.NONE means an image not held in memory is
        // fetched again. The primary colour shows while loading and card_trans on error, followed
        // by a 50 ms fade-in.
        Glide.with(mContext)
                .load(singleItem.getDefault_image())
                .placeholder(R.color.colorPrimary)
                .signature(new StringSignature(singleItem.getAdmin_video_id()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .error(R.color.card_trans)
                .crossFade(50)
                .into(holder.wishImage);

        holder.wishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String video_id = singleItem.getAdmin_video_id();
                Intent intent = new Intent(mContext, SingleVideoPage.class);
                // CLEAR_TOP reuses an existing video page in the task by closing the activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("videoID", video_id);
                intent.putExtra("name", SectionListDataAdapter.this.name);
                intent.putExtra("id", SectionListDataAdapter.this.id);
                // Scene transitions exist from API 21, so older devices get a plain start. The
                // cast requires mContext to be an Activity; any other context throws
                // ClassCastException when tapped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                            (Activity) mContext,
                            Pair.create((View) holder.wishImage, ViewCompat.getTransitionName(holder.wishImage)),
                            Pair.create((View) holder.wishName, ViewCompat.getTransitionName(holder.wishName)));
                    mContext.startActivity(intent, options.toBundle());
                } else
                    mContext.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list reports zero items instead of throwing.
        return (null != itemsList ? itemsList.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView wishName;
        protected ImageView wishOptional;
        protected ImageView wishImage;
        protected TextView wishTime;
        protected TextView wishCate;

        public SingleItemRowHolder(View view) {
            super(view);
            this.wishImage = (ImageView) view.findViewById(R.id.wish_list_image);
            this.wishName = (TextView) view.findViewById(R.id.wish_name);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Every row gets the same two names, the resource ids written as decimal text. The
                // video page's views need matching names for the shared elements to pair up.
                this.wishImage.setTransitionName(String.valueOf(R.string.thumbnailtransition));
                this.wishName.setTransitionName(String.valueOf(R.string.titletransition));
            }
        }
    }
}
