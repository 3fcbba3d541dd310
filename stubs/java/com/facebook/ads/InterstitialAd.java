// Stand-in for the Facebook Audience Network ad service (not rebuilt here): only the members
// the app calls; it never fills, so no ad is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
