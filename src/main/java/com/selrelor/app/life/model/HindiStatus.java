/*
 * Holds one status message with an id and a time string; the message text cannot change after
 * construction. The JSON constructor reads "id" and "message", throwing JSONException if either is
 * missing. The two constructors store different fixed time strings.
 */
package com.selrelor.app.life.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HindiStatus {
    private final String messageText;
    private int id;
    private String time;

    public HindiStatus(int id, String messageText) {
        this.id = id;
        this.messageText = messageText;
        time = "3";
    }

    public HindiStatus(JSONObject data) throws JSONException {
        id = data.getInt("id");
        messageText = data.getString("message");
        time = "1";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
