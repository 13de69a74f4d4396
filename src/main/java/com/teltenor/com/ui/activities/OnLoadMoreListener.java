/*
 * Callback interface declaring one no-argument method with no return value.
 */
package com.teltenor.com.ui.activities;

public interface OnLoadMoreListener {
    public void onLoadMore();
}
