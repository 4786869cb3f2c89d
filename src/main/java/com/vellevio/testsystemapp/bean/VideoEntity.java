/*
 * Row model for a video list that holds text already formatted for display, plus a static helper
 * that converts a byte count to kilobytes.
 */
package com.vellevio.testsystemapp.bean;

/**
 * 视频列表的一项，字段都是显示用的文字
 */
public class VideoEntity {

    private String videoTitle;
    private String size;
    private String videoDuration;

    /** 字节转KB（整除） */
    public static Long bytes2kb(long bytes) {
        // Integer division truncates: 1536 gives 1, 1023 gives 0, and a negative value rounds
        // toward zero.
        return Long.valueOf(bytes / 1024);
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }
}
