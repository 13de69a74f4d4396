// Stand-in for GravitySnapHelper on the support RecyclerView: snaps the first (START) or last (END) visible item to that edge.
package com.github.rubensousa.gravitysnaphelper;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

public class GravitySnapHelper extends LinearSnapHelper {
    private final boolean snapToEnd;

    public GravitySnapHelper(int gravity) {
        // Only Gravity.END snaps to the end edge here, and layout direction is not considered. In
        // the library, BOTTOM also snaps to the end, but here it snaps to the start like every
        // other gravity.
        snapToEnd = gravity == Gravity.END;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distance(targetView, OrientationHelper.createHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distance(targetView, OrientationHelper.createVerticalHelper(layoutManager));
        }
        return out;
    }

    private int distance(View view, OrientationHelper helper) {
        return snapToEnd ? helper.getDecoratedEnd(view) - helper.getEndAfterPadding()
                : helper.getDecoratedStart(view) - helper.getStartAfterPadding();
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = manager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(manager) : OrientationHelper.createVerticalHelper(manager);
        int position = snapToEnd ? manager.findLastVisibleItemPosition() : manager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        // At the far end of the list there is nothing left to align.
        int edge = snapToEnd ? manager.findFirstCompletelyVisibleItemPosition() : manager.findLastCompletelyVisibleItemPosition();
        if (edge == (snapToEnd ? 0 : manager.getItemCount() - 1)) {
            return null;
        }
        View view = manager.findViewByPosition(position);
        if (view == null) {
            return null;
        }
        int visible = snapToEnd ? helper.getEndAfterPadding() - helper.getDecoratedStart(view)
                : helper.getDecoratedEnd(view) - helper.getStartAfterPadding();
        // Less than half of the edge item shows: snap to its neighbour instead.
        if (visible * 2 < helper.getDecoratedMeasurement(view)) {
            View next = manager.findViewByPosition(snapToEnd ? position - 1 : position + 1);
            if (next != null) {
                return next;
            }
        }
        return view;
    }
}
