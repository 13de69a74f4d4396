/*
 * Supplies a spinner with one text row per SingleItemModel in the list given to the constructor.
 * The list is kept by reference, so the count, the items and the row text all read that same list.
 */
package com.teltenor.com.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltenor.com.R;
import com.teltenor.com.models.SingleItemModel;

import java.util.ArrayList;

public class SeriesSpinnerAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<SingleItemModel> seasons_list;
    /**
     * Used only in the constructor to obtain the LayoutInflater system service.
     */
    Context context;
    public SeriesSpinnerAdapter(Context context, ArrayList<SingleItemModel> seasons_list)
    {
        this.context = context;
        this.seasons_list = seasons_list;
        layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return seasons_list.size();
    }

    @Override
    public Object getItem(int position) {
        return seasons_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the stable id, so ids follow positions rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh layout_spinner row. BaseAdapter's default getDropDownView
        // delegates here, so the closed spinner and its dropdown rows look the same.
        convertView = layoutInflater.inflate(R.layout.layout_spinner, null);

        TextView title = convertView.findViewById(R.id.spinner_text);

        title.setText(seasons_list.get(position).getGener_name());

        return convertView;
    }
}
