/*
 * An ImageView whose height is derived from its measured width and a ratio read from its XML
 * attributes.
 */
package com.brinedor.weather.widget.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinedor.weather.widget.R;

/**
 * An ImageView as high as its width divided by viewRadio (width / height); 0 leaves it as measured.
 */
public class RatioImageView extends ImageView {

    private final float ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // A missing attribute reads as 0, and that turns the resizing off in onMeasure.
        ratio = a.getFloat(R.styleable.RatioImageView_viewRadio, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            // The width keeps what the parent allowed, and only the height is replaced. For
            // example, width 300 with ratio 2 gives height 150.
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() / ratio));
        }
    }
}
