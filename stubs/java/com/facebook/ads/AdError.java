// Stand-in for the Facebook Audience Network ad service (not rebuilt here): only the members
// the app calls; it never fills, so no ad is ever loaded or shown.
package com.facebook.ads;

public class AdError {
}
