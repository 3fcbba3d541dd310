// Stand-in for the Facebook Audience Network ad service (not rebuilt here): only the members
// the app calls; it never fills, so no ad is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void loadAds() {
    }

    public void setListener(Listener listener) {
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
