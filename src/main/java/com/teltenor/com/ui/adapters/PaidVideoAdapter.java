/*
 * Shows paid videos as cards with a thumbnail, title, currency-prefixed amounts, date, user type
 * and subscription type. Tapping a card opens SingleVideoPage for that video's admin video id.
 */
package com.teltenor.com.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.teltenor.com.R;
import com.teltenor.com.models.PaidVideo;
import com.teltenor.com.ui.activities.SingleVideoPage;

import java.util.List;

public class PaidVideoAdapter extends RecyclerView.Adapter<PaidVideoAdapter.ViewHolder> {
    private Context context;
    private List<PaidVideo> paidVideoList;
    LayoutInflater inflater;


    public PaidVideoAdapter(Context context, List<PaidVideo> paidVideoList) {
        this.context = context;
        this.paidVideoList = paidVideoList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public PaidVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_paid_video, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding runs only when the list is non-empty; the item is then read at the given
        // position.
        if (paidVideoList.size() > 0) {
            final PaidVideo video = paidVideoList.get(position);
            // The signature adds the admin video id to Glide's cache key, so each video id keeps
            // its own cached thumbnail. The primary colour shows while loading.
            Glide.with(context).load(
                    video.getPicture())
                    .placeholder(R.color.colorPrimary)
                    .centerCrop()
                    .signature(new StringSignature(video.getAdmin_video_id()))
                    .into(holder.picture);
            holder.title.setText(video.getTitle());
            // Currency and amount are joined with no separator, for example "$" and "4.99" give
            // "$4.99"; coupon and total amounts below follow the same pattern.
            holder.amount.setText(video.getCurrency() + video.getAmount());
            holder.date.setText(video.getDate());
            holder.usertype.setText(video.getUsertype());
            holder.subtype.setText(video.getSubscriptiontype());
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SingleVideoPage.class);
                    // CLEAR_TOP means that if a SingleVideoPage is already in the back stack, the
                    // activities above it are removed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The id is passed under the extra key "videoID".
                    intent.putExtra("videoID", video.getAdmin_video_id());

                    context.startActivity(intent);
                }
            });
            holder.coupon_amt.setText(video.getCurrency() + video.getCoupon_amt());
            holder.total_amt.setText(video.getCurrency() + video.getTotal_amt());

        }
    }

    @Override
    public int getItemCount() {
        return paidVideoList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView title;
        TextView date;
        TextView amount;
        TextView usertype;
        TextView subtype;
        TextView coupon_amt;
        TextView total_amt;
        CardView card;

        public ViewHolder(View v) {
            super(v);
            card = (CardView) v.findViewById(R.id.card);
            picture = (ImageView) v.findViewById(R.id.picture);
            title = (TextView) v.findViewById(R.id.title);
            date = (TextView) v.findViewById(R.id.date);
            amount = (TextView) v.findViewById(R.id.amount);
            usertype = (TextView) v.findViewById(R.id.usertype);
            subtype = (TextView) v.findViewById(R.id.subtype);
            coupon_amt =(TextView) v.findViewById(R.id.coupon_amount);
            total_amt = (TextView)v.findViewById(R.id.total_amt);
        }
    }
}
