/*
 * Overrides measuring so the WebView grows to the height of its page content rather than scrolling
 * inside a fixed height.
 */
package com.lordero.bus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 满屏显示的WebView
 */
public class NoScrollWebView extends WebView {
    public NoScrollWebView(Context context) {
        super(context);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the page take the height its content needs; the size
        // is shifted right by 2 because MeasureSpec keeps the mode in the top two bits.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
