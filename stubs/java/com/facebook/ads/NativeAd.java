// Stand-in for the Facebook Audience Network ad service (not rebuilt here): only the members
// the app calls; it never fills, so no ad is ever loaded or shown.
package com.facebook.ads;

import android.view.View;

import java.util.List;

/** No instance is ever handed out: NativeAdsManager.nextNativeAd returns null. */
public class NativeAd {
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public boolean isAdInvalidated() {
        return true;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }
}
