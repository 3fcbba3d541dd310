package com.selrelor.app.life.utility;

/**
 * Buffer settings for the player. MIN_PLAYBACK_RESUME_BUFFER equals MAX_BUFFER_DURATION, and the
 * other minimums are below it.
 */
public class VideoPlayerConfig {
    public static final String DEFAULT_VIDEO_URL = "https://androidwave.com/media/androidwave-video-3.mp4";


    /**
     * Min Buffer Duration
     */
    public static final int MIN_BUFFER_DURATION = 3000;

    /**
     * Max Buffer Duration
     */
    public static final int MAX_BUFFER_DURATION = 5000;


    /**
     * Min Playback Start Buffer
     */
    public static final int MIN_PLAYBACK_START_BUFFER = 1500;


    /**
     * Min Playback Resume Buffer
     */
    public static final int MIN_PLAYBACK_RESUME_BUFFER = 5000;


}
