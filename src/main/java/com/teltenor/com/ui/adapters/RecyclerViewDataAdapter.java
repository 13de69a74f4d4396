/*
 * Builds the outer vertical list of titled sections, and each row holds its own horizontal list of
 * items. Every bind creates a fresh item adapter for its section. A non-empty section also gets a
 * horizontal layout manager and, on its first bind, a start-aligned snap helper. The arrow opens
 * that section's full list: the wishlist screen or the general more-videos screen. It passes the
 * shared category, name and id along with the section's key, title and sub-category id.
 */
package com.teltenor.com.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.teltenor.com.R;
import com.teltenor.com.models.SectionDataModel;
import com.teltenor.com.models.SingleItemModel;
import com.teltenor.com.ui.activities.MoreVideos;
import com.teltenor.com.ui.fragments.MyList;

import java.util.ArrayList;

public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {

    /**
     * Read directly rather than copied; a null list shows no rows.
     */
    private ArrayList<SectionDataModel> dataList;
    private Context mContext;
    /**
     * Reassigned with each newly inflated row, so it holds the bar of the most recently created
     * row, and that bar is handed to each section's item adapter.
     */
    public ProgressBar progressBar;

    /**
     * Category values given by the caller, sent unchanged with every arrow press from any section.
     */
    private String cate;
    private String name;
    private String subCateId;
    private String is_series;
    private String id;

    public RecyclerViewDataAdapter(Context context, ArrayList<SectionDataModel> dataList, String cate, String name, String id, String subCateId,String is_series) {
        this.dataList = dataList;
        this.mContext = context;
        this.cate = cate;
        this.name = name;
        this.subCateId = subCateId;
        this.is_series = is_series;
        this.id = id;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false);
        // Hidden when the row is created; nothing in this adapter shows it again.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        ItemRowHolder mh = new ItemRowHolder(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

        final String sectionName = dataList.get(i).getHeaderTitle();

        final String key = dataList.get(i).getKey();

        // A category's section carries its own sub-category id; the home sections use the one given.
        final String sectionSubCateId = dataList.get(i).getSubCateId() != null ? dataList.get(i).getSubCateId() : subCateId;

        ArrayList<SingleItemModel> singleSectionItems = dataList.get(i).getAllItemsInSection();

        // Created even for an empty section, where it is never attached.
        SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, singleSectionItems, progressBar, name, id);

        // An empty section hides its title, more button and arrow, and its list is left without an
        // adapter (a recycled row drops the previous section's). A non-empty one shows them again.
        if (singleSectionItems.isEmpty()) {
            itemRowHolder.itemTitle.setVisibility(View.GONE);
            itemRowHolder.btnMore.setVisibility(View.GONE);
            itemRowHolder.arrow.setVisibility(View.GONE);
            itemRowHolder.recyclerViewList.setAdapter(null);
        } else {
            itemRowHolder.itemTitle.setVisibility(View.VISIBLE);
            itemRowHolder.btnMore.setVisibility(View.VISIBLE);
            itemRowHolder.arrow.setVisibility(View.VISIBLE);
            itemRowHolder.itemTitle.setText(sectionName);
            // A new layout manager is set on every bind, so a recycled row's horizontal list
            // starts again from its first item.
            itemRowHolder.recyclerViewList.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager;
            linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            itemRowHolder.recyclerViewList.setLayoutManager(linearLayoutManager);

            // Scrolling stops with an item aligned to the start edge. A recycled row keeps the
            // helper of its first bind, as a list takes only one.
            GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
            if (itemRowHolder.recyclerViewList.getOnFlingListener() == null) {
                snapHelper.attachToRecyclerView(itemRowHolder.recyclerViewList);
            }
            itemRowHolder.recyclerViewList.setAdapter(itemListDataAdapter);
            // With nested scrolling off, the inner list does not hand its scrolls on to an
            // enclosing scrolling parent.
            itemRowHolder.recyclerViewList.setNestedScrollingEnabled(false);

            itemRowHolder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is compared ignoring case, so "wishlist" or "WishList" opens MyList.
                    // Any other key opens MoreVideos, which also receives the series flag.
                    if (key.equalsIgnoreCase("wishlist")) {
                        Intent intent = new Intent(mContext, MyList.class);
                        // CLEAR_TOP closes any activities above an existing instance of the target
                        // in the task instead of stacking a second copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("id", id);
                        intent.putExtra("key", key);
                        intent.putExtra("sub_cate", cate);
                        intent.putExtra("name", name);
                        // This is the section's own sub-category id when it has one, otherwise the
                        // one from the constructor.
                        intent.putExtra("subCateId", sectionSubCateId);
                        intent.putExtra("sectionName", sectionName);
                        mContext.startActivity(intent);
                    }else {
                        Intent intent = new Intent(mContext, MoreVideos.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("id", id);
                        intent.putExtra("key", key);
                        intent.putExtra("sub_cate", cate);
                        intent.putExtra("name", name);
                        intent.putExtra("subCateId", sectionSubCateId);
                        intent.putExtra("sectionName", sectionName);
                        intent.putExtra("is_series", is_series);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * Caches the section title, more button, arrow and inner list of one row so rebinding does no
     * lookups.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;
        RecyclerView recyclerViewList;
        protected TextView btnMore;
        ImageView arrow;

        public ItemRowHolder(View view) {
            super(view);

            this.itemTitle = (TextView) view.findViewById(R.id.itemTitle);
            this.recyclerViewList = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            this.btnMore = (TextView) view.findViewById(R.id.btnMore);
            this.arrow = (ImageView) view.findViewById(R.id.right_arrow);

        }
    }

}
