/*
 * An image view whose height follows its width: after the normal measure it keeps the measured
 * width and sets the height to width divided by a ratio callers can change.
 */
package com.selrelor.app.life.views;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class DynamicHeightNetworkImageView extends RoundedImageView {
    private float aspectRatio = 0.8f;

    public DynamicHeightNetworkImageView(Context context) {
        super(context);
    }

    public DynamicHeightNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        // With the default 0.8, a 400px width gives a 500px height. A ratio of 0 gives Infinity,
        // which the int cast turns into Integer.MAX_VALUE.
        int h = (int) (w / aspectRatio);

        setMeasuredDimension(w, h);
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        // Forces a new measure pass so the new ratio takes effect.
        requestLayout();
    }
}
