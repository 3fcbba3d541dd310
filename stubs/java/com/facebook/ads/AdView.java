// Stand-in for the Facebook Audience Network ad service (not rebuilt here): only the members
// the app calls; it never fills, so no ad is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A plain, empty view in place of a banner; unfilled, it takes no height. */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
