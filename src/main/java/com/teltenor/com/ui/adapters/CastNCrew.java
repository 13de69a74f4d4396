/*
 * Lists a video's cast for SingleVideoPage as a run of names, each followed by ", " except the
 * last. Tapping a name opens CastNCrewDetails with that entry's cast_id and cast_name.
 */
package com.teltenor.com.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltenor.com.R;
import com.teltenor.com.models.PaidVideo;
import com.teltenor.com.ui.activities.CastNCrewDetails;
import com.teltenor.com.ui.activities.SingleVideoPage;

import java.util.ArrayList;

public class CastNCrew extends RecyclerView.Adapter<CastNCrew.ViewHolder> {

    SingleVideoPage context;
    LayoutInflater layoutInflater;
    ArrayList<PaidVideo> data;

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }

    }

    public CastNCrew(SingleVideoPage context, ArrayList<PaidVideo> data){
        this.context = context;
        this.data = data;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.layout_cast, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Compares by reference with the final element. For A, B and C the rows read "A, ", "B, "
        // and "C". onBindViewHolder is not called for an empty list, so size()-1 is at least 0
        // here.
        PaidVideo last = data.get(data.size()-1);
        PaidVideo current = data.get(position);
        if (current == last){
            holder.name.setText(data.get(position).getCast_name());
        } else {
            holder.name.setText(data.get(position).getCast_name() + ", ");
        }
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data.size() != 0) {
                    // The id comes from the holder's current position and the name from the bind
                    // position, and these match while the list is unchanged.
                    String cast_id = data.get(holder.getAdapterPosition()).getCast_id();
                    String cast_name = data.get(position).getCast_name();
                    Intent intent = new Intent(context, CastNCrewDetails.class);
                    intent.putExtra("cast_id", cast_id);
                    intent.putExtra("cast_name", cast_name);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
