/*
 * Turns AbsListView scroll callbacks into a pixel offset from the top of the list and an at-top
 * flag, and passes both to one listener. On each onScroll it stores the height of every visible
 * row under its adapter position. It then sums the stored heights of all rows above the first
 * visible one and adds how far that row has scrolled off. A row that was never shown counts as 0.
 */
package com.lordero.bus.listener;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚动监听: 计算列表从顶部滚动的距离 (px), 并告知列表是否在顶部 (用于启用下拉刷新、标题栏渐变)
 */
public class OnScrollYListener implements AbsListView.OnScrollListener {

    public interface OnListScrollListener {
        /**
         * @param scrollY 列表已滚动的距离
         * @param isTop   列表是否在顶部
         */
        void onScrollY(int scrollY, boolean isTop);
    }

    private final AbsListView mListView;
    private final OnListScrollListener mListener;
    /**
     * 已经显示过的条目高度, 用于计算顶部以上的条目总高度
     */
    private final SparseIntArray itemHeights = new SparseIntArray();

    public OnScrollYListener(AbsListView listView, OnListScrollListener listener) {
        this.mListView = listView;
        this.mListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstView = mListView.getChildAt(0);
        // An empty list reports offset 0 and at-top.
        if (firstView == null) {
            mListener.onScrollY(0, true);
            return;
        }
        // Heights are cached by position, so a row that changes height after leaving the screen
        // keeps its old height.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            itemHeights.put(firstVisibleItem + i, mListView.getChildAt(i).getHeight());
        }
        // Example: the first visible position is 2, rows 0 and 1 are cached at 100 px each, and
        // the first child's top is -30. Then scrollY = 30 + 100 + 100 = 230.
        int scrollY = -firstView.getTop();
        for (int i = 0; i < firstVisibleItem; i++) {
            scrollY += itemHeights.get(i);
        }
        // Both conditions must hold: position 0 must be the first visible row, and its top must be
        // at or below the top padding.
        boolean isTop = firstVisibleItem == 0 && firstView.getTop() >= mListView.getPaddingTop();
        mListener.onScrollY(scrollY, isTop);
    }
}
