/*
 * Holds a single funny image URL with a getter and setter; it starts as null.
 */
package com.selrelor.app.life.model;

public class FunnyModel {
    private String funny_image_url;

    public String getFunny_image_url() {
        return funny_image_url;
    }

    public void setFunny_image_url(String funny_image_url) {
        this.funny_image_url = funny_image_url;
    }
}
