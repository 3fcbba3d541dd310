// Stand-in for the Google Mobile Ads service (not rebuilt here): only the members the app
// calls; it never fills, so no interstitial is ever loaded or shown.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
