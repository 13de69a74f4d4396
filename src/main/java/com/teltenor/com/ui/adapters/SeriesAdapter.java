/*
 * Shows a paged list of series episodes, with a loading footer at the end while the next page is
 * fetched. A null entry in the videos list stands for the footer: getItemViewType maps it to
 * LOADING and every other entry to GENER, and that type picks the layout and holder. showLoading
 * appends the footer and asks the listener for more, and dismissLoading removes it. The isLoading
 * flag stops a second request from starting until the first one has been dismissed. Tapping an
 * episode image opens the video page for that episode.
 */
package com.teltenor.com.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenor.com.R;
import com.teltenor.com.models.SingleItemModel;
import com.teltenor.com.ui.activities.OnLoadMoreListener;
import com.teltenor.com.ui.activities.SingleVideoPage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SeriesAdapter extends RecyclerView.Adapter {
    /**
     * View type codes: GENER rows show an episode and LOADING rows show the progress footer.
     */
    public static final int GENER = 1;
    public static final int LOADING = 2;
    LayoutInflater layoutInflater;
    ArrayList<SingleItemModel> videos;
    Context context;
    /**
     * True when a new page may be requested. showLoading clears it and dismissLoading sets it
     * again, and setLoading lets the caller set it directly.
     */
    private boolean isLoading = true;
    CoordinatorLayout root_layout;
    OnLoadMoreListener listener;
    String name;
    String id;
    String video_id;

    public SeriesAdapter(Context context, ArrayList<SingleItemModel> videos, CoordinatorLayout root_layout, OnLoadMoreListener listener,
                         String name , String id , String video_id) {
        this.context = context;
        this.root_layout = root_layout;
        this.listener = listener;
        this.videos = videos;
        this.name = name;
        this.id = id;
        this.video_id = video_id;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Any type other than the two codes returns null, which cannot happen while
        // getItemViewType yields only these two.
        if (viewType == LOADING) {
            view = layoutInflater.inflate(R.layout.loading, parent, false);
            return new LoadingViewHolder(view);
        } else if (viewType == GENER) {
            view = layoutInflater.inflate(R.layout.layout_series, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {

            final ViewHolder seriesHolder = (ViewHolder) holder;

            // Non-null here, because null entries are given the loading type and never reach this
            // holder.
            final SingleItemModel itemModel = videos.get(position);

            seriesHolder.series_title.setText(itemModel.getTitle());
            seriesHolder.duration.setText(itemModel.getDuration());
            seriesHolder.series_description.setText(itemModel.getDescription());

            // fit waits until the image view is measured and scales the picture to that size;
            // centerCrop fills the view and trims whatever overflows.
            Picasso.get()
                    .load(itemModel.getDefault_image())
                    .fit().centerCrop()
                    .into(seriesHolder.series_image);

            seriesHolder.series_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String video_id = itemModel.getAdmin_video_id();
                    Intent intent = new Intent(context, SingleVideoPage.class);
                    // NEW_TASK allows the start to succeed even when the stored context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("videoID", video_id);
                    intent.putExtra("name", SeriesAdapter.this.name);
                    intent.putExtra("id", SeriesAdapter.this.id);
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The footer's bar is made visible on every bind, whatever state the recycled view was
            // left in.
            loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView series_title, series_description, duration;
        ImageView series_image;
        LinearLayout gerner_list;

        public ViewHolder(View itemView) {
            super(itemView);

            series_title = (TextView) itemView.findViewById(R.id.series_title);
            series_description = (TextView) itemView.findViewById(R.id.series_description);
            series_image = (ImageView) itemView.findViewById(R.id.series_image);
            duration = (TextView) itemView.findViewById(R.id.duration);
            gerner_list = (LinearLayout) itemView.findViewById(R.id.gerner_list);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Throws for a position outside the list; a null element means the footer.
        return (videos.get(position) != null) ? GENER : LOADING;
    }


    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Does nothing while a load is pending or when the list or listener is null. The flag is
     * cleared right away, before the posted task runs, so repeated calls in the same pass queue
     * only one footer.
     */
    public void showLoading() {
        if (isLoading && videos != null && listener != null) {

            isLoading = false;
            // Posting to this thread's looper makes the insert happen after the current call
            // returns, not while RecyclerView may still be in a scroll or layout pass.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    videos.add(null);
                    // The footer's index is the last one, for example 10 after ten videos.
                    notifyItemInserted(videos.size() - 1);

                    listener.onLoadMore();
                }
            });
        }
    }

    /**
     * Removes the last element on the assumption that it is the footer, so call this only after
     * showLoading's posted task has run; otherwise a real video is dropped. After the removal the
     * size equals the footer's old index: 11 entries become 10, and item 10 is reported removed.
     */
    public void dismissLoading() {
        if (videos != null && videos.size() > 0) {
            videos.remove(videos.size() - 1);
            isLoading = true;
            notifyItemRemoved(videos.size());
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever items before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Holds the progress bar of a footer row.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }


}
