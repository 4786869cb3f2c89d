/*
 * Immutable record of one video: all four fields are set in the constructor and nothing changes
 * them afterwards.
 */
package com.vellevio.testsystemapp.bean;

/**
 * 媒体库中的一个视频；size 为字节数，duration 为毫秒
 */
public class Video {

    private String title;
    private String path;
    private long size;
    private long duration;

    public Video(String title, String path, long size, long duration) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    /** 显示名即标题 */
    public String getDisplayName() {
        // Returns the same field as getTitle, so the two getters always agree.
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }
}
