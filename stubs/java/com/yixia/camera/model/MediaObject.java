/*
 * Stand-in for the outside camera / encoder SDK (a device), written for this project.
 * A media object is a folder <dir>/<key>/ holding the recorded parts' marker files,
 * the encoder input <key>.ts and the output <key>.mp4 (f() is <key>.obj).
 */
package com.yixia.camera.model;

import android.os.SystemClock;

import java.io.File;
import java.util.LinkedList;

public class MediaObject {

    /** 录制的一段 */
    public static class MediaPart {
        public int index;
        public String mediaPath;
        public long startTime;
        public long endTime;
        public int duration;
        public boolean recording;

        /** 时长, 正在录制时算到现在 */
        public int getDuration() {
            return recording ? (int) (SystemClock.uptimeMillis() - startTime) : duration;
        }
    }

    private final String key;
    private final File folder;
    private final LinkedList<MediaPart> parts = new LinkedList<MediaPart>();
    private int nextIndex;

    public MediaObject(String key, String dir) {
        this.key = key;
        this.folder = new File(dir, key);
    }

    /** 新加一段 */
    public MediaPart addPart() {
        MediaPart part = new MediaPart();
        part.index = nextIndex++;
        part.mediaPath = new File(folder, part.index + ".v").getPath();
        parts.add(part);
        return part;
    }

    public LinkedList<MediaPart> getParts() {
        return parts;
    }

    /** 总时长(毫秒) */
    public int i() {
        int total = 0;
        for (MediaPart part : parts) {
            total += part.getDuration();
        }
        return total;
    }

    /** 当前(最后)一段, 没有时为 null */
    public MediaPart m() {
        return parts.isEmpty() ? null : parts.getLast();
    }

    /** 删除一段 */
    public void a(MediaPart part, boolean deleteFile) {
        parts.remove(part);
        if (deleteFile) {
            new File(part.mediaPath).delete();
        }
    }

    /** 删除全部分段和文件 */
    public void o() {
        for (MediaPart part : parts) {
            new File(part.mediaPath).delete();
        }
        parts.clear();
        new File(f()).delete();
        new File(k()).delete();
        new File(d()).delete();
        folder.delete();
    }

    /** 对象文件路径, 把 "obj" 换成 "mp4" 即输出路径 */
    public String f() {
        return new File(folder, key + ".obj").getPath();
    }

    /** 编码输入文件 */
    public String k() {
        return new File(folder, key + ".ts").getPath();
    }

    /** mp4 输出路径 */
    public String d() {
        return new File(folder, key + ".mp4").getPath();
    }
}
