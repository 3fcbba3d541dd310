package com.selrelor.app.life.model;

/**
 * One video: its id, the video URL and the thumbnail URL.
 */
public class Video {
    private final int id;
    private final String videoUrl;
    private final String imageUrl;

    public Video(int id, String videoUrl, String imageUrl) {
        this.id = id;
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The file name at the end of the video URL, e.g. "clip.mp4".
     */
    public String getName() {
        return videoUrl.substring(videoUrl.lastIndexOf('/') + 1).trim();
    }
}
