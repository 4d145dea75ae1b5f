/*
 * Holds an ad image's URL, md5, width and height as set at construction; only the URL has a
 * getter.
 */
package com.smart.jjadsdk.request.model;

/**
 * 广告图片
 */
public class AdImage {

    private String url;
    private String md5;
    private int width;
    private int height;

    public AdImage(String url, String md5, int width, int height) {
        this.url = url;
        this.md5 = md5;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }
}
