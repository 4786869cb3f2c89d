/*
 * Data holder for one video directory; name is derived inside setDir, so getName returns null
 * until setDir has been called.
 */
package com.vellevio.testsystemapp.bean;

/**
 * 一个视频文件夹：路径、第一个视频、文件夹名、视频数
 */
public class VideoFloder {

    private String dir;
    private String firstVideoPath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    /** 同时把最后一段路径作为文件夹名 */
    public void setDir(String dir) {
        this.dir = dir;
        // Keeps the text after the last '/': "/sdcard/Movies/Clips" gives "Clips", a string with
        // no '/' is kept whole, and a trailing '/' gives an empty name.
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getFirstVideoPath() {
        return firstVideoPath;
    }

    public void setFirstVideoPath(String firstVideoPath) {
        this.firstVideoPath = firstVideoPath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
