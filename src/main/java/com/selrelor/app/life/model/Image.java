package com.selrelor.app.life.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category image: its message id and URL.
 */
public class Image {
    private final int id;
    private final String url;

    /**
     * Requires "messageId" and "url" in the object; otherwise JSONException is thrown.
     */
    public Image(JSONObject data) throws JSONException {
        id = data.getInt("messageId");
        url = data.getString("url");
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
