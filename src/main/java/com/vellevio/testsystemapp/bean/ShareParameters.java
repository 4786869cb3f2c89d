/*
 * Read-only holder with only getters, so values arrive through the JSON parser filling fields
 * directly; any key absent in the JSON leaves its field null.
 */
package com.vellevio.testsystemapp.bean;

/**
 * 页面传来的分享内容（JSON 解析而来）
 */
public class ShareParameters {

    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String titleUrl;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitleUrl() {
        return titleUrl;
    }
}
