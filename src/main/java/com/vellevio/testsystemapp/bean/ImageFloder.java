/*
 * Data holder for one picture directory; name is derived inside setDir, so getName returns null
 * until setDir has been called.
 */
package com.vellevio.testsystemapp.bean;

/**
 * 一个图片文件夹：路径、第一张图片、文件夹名、图片数
 */
public class ImageFloder {

    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    /** 同时把最后一段路径作为文件夹名 */
    public void setDir(String dir) {
        this.dir = dir;
        // Keeps the text after the last '/': "/sdcard/DCIM/Camera" gives "Camera", a string with
        // no '/' is kept whole, and a trailing '/' gives an empty name.
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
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
