/*
 * Shows video items as rows with a Picasso-loaded image and a title, and a tap on the image opens
 * SingleVideoPage with that item's video id and the adapter's id and name. A null entry in the
 * list stands for a loading footer row, which is how getItemViewType, showLoading and
 * dismissLoading cooperate. The static isLoading flag gates paging: showLoading clears it and
 * appends the footer, dismissLoading sets it back and removes the last entry, and addVideosMore
 * appends the next page.
 */
package com.teltenor.com.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenor.com.R;
import com.teltenor.com.models.SingleItemModel;
import com.teltenor.com.ui.activities.OnLoadMoreListener;
import com.teltenor.com.ui.activities.SingleVideoPage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GernerAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType: a non-null entry maps to 0 and a null entry to
     * 1.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Held by reference, not copied, so the footer and the pages added here also change the
     * caller's list.
     */
    ArrayList<SingleItemModel> item;
    Context context;
    String id,name;
    /**
     * Static, so the flag is shared by every GernerAdapter instance; true means showLoading may
     * start a new load, and setLoading writes this same shared value.
     */
    public static boolean isLoading = true;
    public static int visibleThreshold = 5;
    OnLoadMoreListener onLoadMoreListener;
    /**
     * The listener showLoading calls once its footer row is added.
     */
    public OnLoadMoreListener mOnLoadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public GernerAdapter(Context context, ArrayList<SingleItemModel> item, String id, String name) {
        this.context = context;
        this.item = item;
        this.id=id;
        this.name=name;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        if (type == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.my_wish_list_item, parent, false);
            return new MyViewHolder(view);
        }
        if(type == VIEW_TYPE_LOADING){
            View view = LayoutInflater.from(context).inflate(R.layout.progress_bar, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.wish_list_image);
            textView = itemView.findViewById(R.id.wish_name);

        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_bar);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            // The image is resized to fit the view and center-cropped.
            Picasso.get().load(item.get(position).getDefault_image()).fit().centerCrop().into(myViewHolder.imageView);
            myViewHolder.textView.setText(item.get(position).getTitle());
            myViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound, read again at click time.
                    String videoID = item.get(position).getAdmin_video_id();
                    Intent intent = new Intent(context,SingleVideoPage.class);
                    // NEW_TASK lets the activity start from the stored context even when it is not
                    // an Activity; CLEAR_TOP reuses an existing SingleVideoPage in the task and
                    // drops the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("videoID",videoID);
                    intent.putExtra("name", name);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                }
            });
        } else if(holder instanceof LoadingViewHolder){
            ((LoadingViewHolder) holder).progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the only thing that marks the loading footer.
        return item.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return item == null ? 0 : item.size();
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void showLoading() {
        // Clearing isLoading before posting means a second call made before the posted task runs
        // finds the flag false and adds no second footer. new Handler() binds to the calling
        // thread's Looper, so this must run on a thread that has one, normally the main thread.
        if (isLoading && item!= null && mOnLoadMoreListener != null) {
            isLoading = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // For example, with 10 items the null goes to index 10, notifyItemInserted(10)
                    // shows the footer, and the listener is then asked for the next page.
                    item.add(null);
                    notifyItemInserted(item.size() - 1);
                    mOnLoadMoreListener.onLoadMore();
                }
            });
        }
    }

    public void dismissLoading() {
        // Removes the last entry whatever it is, so call it only while the footer is last.
        // Example: 11 entries, index 10 is removed, size drops to 10, and notifyItemRemoved(10)
        // names the old index.
        if (item != null && item.size() > 0) {
            isLoading = true;
            item.remove(item.size() - 1);
            notifyItemRemoved(item.size());
        }
    }

    public void addVideosMore(List<SingleItemModel> data) {
        // The size is read before addAll to get the start; 10 existing items plus 5 new ones
        // notify a range starting at 10 with count 5. Call dismissLoading first, or the footer
        // stays ahead of the new items.
        int currentSize = item.size();
        item.addAll(data);
        notifyItemRangeInserted(currentSize, data.size());

    }
}
