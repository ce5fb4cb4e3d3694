/*
 * A row of page dots for a paged panel. init(count) rebuilds one ImageView per page and draws the
 * first one selected, and playBy moves the selected image from one index to another. The dots are
 * held both as child views and in the points list, and playBy indexes that list, so init must run
 * before playBy can show anything.
 */
package com.lordero.bus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordero.bus.activity.R;

import java.util.ArrayList;

/**
 * 表情面板的页码指示点：每页一个圆点，当前页为选中样式。
 */
public class EmojiIndicatorView extends LinearLayout {

    /**
     * Kept in the same order as the child views, so index i is the dot for page i.
     */
    private final ArrayList<ImageView> points = new ArrayList<>();
    private final int pointMargin;

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Converts 4dp to whole pixels with rounding. At density 2.0 this gives 8.5, cut to 8, so
        // two adjacent dots sit 16 px apart.
        pointMargin = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按页数生成圆点，第一页选中
     * @param count 页数
     */
    public void init(int count) {
        // Clearing both the views and the list keeps them in step. A count of zero or less leaves
        // the row empty.
        removeAllViews();
        points.clear();
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = pointMargin;
            params.rightMargin = pointMargin;
            point.setImageResource(i == 0 ? R.mipmap.indicator_point_select : R.mipmap.indicator_point_nomal);
            addView(point, params);
            points.add(point);
        }
    }

    /**
     * 切换选中的圆点
     * @param startPosition 原来的页
     * @param nextPosition 新的页
     */
    public void playBy(int startPosition, int nextPosition) {
        // An out-of-range index is skipped without error, so a caller can pass -1 for "no previous
        // page".
        if (startPosition >= 0 && startPosition < points.size()) {
            points.get(startPosition).setImageResource(R.mipmap.indicator_point_nomal);
        }
        if (nextPosition >= 0 && nextPosition < points.size()) {
            points.get(nextPosition).setImageResource(R.mipmap.indicator_point_select);
        }
    }
}
