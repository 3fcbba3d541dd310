// Stand-in for ExoPlayer 2.8 (no served version has the API the app calls): only the members the
// app calls; it plays nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
