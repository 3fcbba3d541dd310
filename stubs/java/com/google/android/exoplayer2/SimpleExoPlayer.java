// Stand-in for ExoPlayer 2.8 (no served version has the API the app calls): only the members the
// app calls; it plays nothing.
package com.google.android.exoplayer2;

import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/** Keeps the state it is given and logs each change under the tag "SimpleExoPlayer". */
public class SimpleExoPlayer implements ExoPlayer {
    private static final String TAG = "SimpleExoPlayer";
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    public void prepare(MediaSource mediaSource) {
        Log.i(TAG, "prepare " + mediaSource);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        Log.i(TAG, "playWhenReady " + playWhenReady);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void release() {
        listeners.clear();
        Log.i(TAG, "release");
    }
}
