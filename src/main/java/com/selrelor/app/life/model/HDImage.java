package com.selrelor.app.life.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image of a grid: its id and URL.
 */
public class HDImage {
    private final int id;
    private final String url;

    public HDImage(int id, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * Requires "id" and "hdimg" in the object; otherwise JSONException is thrown.
     */
    public HDImage(JSONObject data) throws JSONException {
        this(data.getInt("id"), data.getString("hdimg"));
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
