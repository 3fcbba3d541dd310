/*
 * Holds a single love image URL with a getter and setter; it starts as null.
 */
package com.selrelor.app.life.model;

public class LoveModel {
    private String love_image_url;

    public String getLove_image_url() {
        return love_image_url;
    }

    public void setLove_image_url(String love_image_url) {
        this.love_image_url = love_image_url;
    }
}
