/*
 * ImageView whose measured height is made equal to its measured width, so it lays out as a square.
 */
package com.lordero.bus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ConstrainImageView extends ImageView {


    public ConstrainImageView(Context context){
        super(context);
    }

    public ConstrainImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ConstrainImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // It first takes the width the parent offers, with 0 as the fallback size.
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int measuredWidth = super.getMeasuredWidth();
        int childWidthSize = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
        // It then measures again, with that width as an exact spec for both dimensions. A 300 px
        // wide slot yields a 300x300 view whatever height spec came in.
        super.onMeasure(childWidthSize, childWidthSize);
    }
}
