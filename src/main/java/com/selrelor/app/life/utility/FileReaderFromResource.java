/*
 * Reads video entries from a raw text resource picked by a numeric id. Records are separated by
 * lines that are exactly "****". The lines of each record are joined without separators, then
 * split on commas into id, url and image. Any error ends reading silently and returns what was
 * parsed so far, and the list keeps growing across calls on the same instance.
 */
package com.selrelor.app.life.utility;

import android.content.Context;

import com.selrelor.app.life.model.Video;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileReaderFromResource {

    private final List<Video> videoList = new ArrayList<>();

    public FileReaderFromResource() {

    }

    private void addVideosList(String data) {
        // For example, "7,a/v.mp4,a/t.jpg" gives Video(7, "a/v.mp4", "a/t.jpg"). Fewer than three
        // fields or a non-numeric id throws and stops the read.
        String strings[] = data.split(",");
        videoList.add(new Video(Integer.parseInt(strings[0]), strings[1], strings[2]));
    }

    public List<Video> getVideoLocalData(Context context, int id) {
        try {
            InputStream is = context.getResources().openRawResource(context.getResources().getIdentifier(
                    getResourceFileName(id),
                    "raw", context.getPackageName()));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder text = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // Text after the final separator is never added.
                if ("****".equals(line)) {
                    String string = text.toString();
                    addVideosList(string);
                    text = new StringBuilder();
                } else
                    text.append(line);
            }
        } catch (Exception e) {
        }

        return videoList;
    }

    /**
     * Ids 1 to 6 have their own files; any other id reads latest_hindi.
     */
    private String getResourceFileName(int id) {
        String returnString;
        switch (id) {
            case 1:
                returnString = "latest_hindi";
                break;
            case 2:
                returnString = "love_hindi";
                break;
            case 3:
                returnString = "friendship_hindi";
                break;
            case 4:
                returnString = "heart_broken";
                break;
            case 5:
                returnString = "funny_hindi";
                break;
            case 6:
                returnString = "marathi_video";
                break;
            default:
                returnString = "latest_hindi";
        }

        return returnString;
    }
}
