/*
 * Stand-in for the outside camera / encoder SDK (a device), written for this project.
 * No camera is opened: preview is only a flag, a recorded part writes a small marker file
 * with its start / stop times (measured with SystemClock.uptimeMillis), and encoding joins
 * the parts' files into the media object's input file and copies it to the mp4 output.
 */
package com.yixia.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.yixia.camera.model.MediaObject;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MediaRecorderBase {

    /** 编码回调: a() 开始, a(int) 进度, b() 完成, c() 失败 */
    public interface OnEncodeListener {
        void a();

        void a(int progress);

        void b();

        void c();
    }

    /** 错误回调 */
    public interface OnErrorListener {
        void a(int what, int extra);

        void a(int what, String info);
    }

    /** 消息 2: 编码完成, 3: 编码失败 */
    protected Handler x = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    encoding = false;
                    if (encodeListener != null) {
                        encodeListener.b();
                    }
                    break;
                case 3:
                    encoding = false;
                    if (encodeListener != null) {
                        encodeListener.c();
                    }
                    break;
            }
        }
    };
    /** 媒体对象 */
    protected MediaObject y;

    private OnErrorListener errorListener;
    private OnEncodeListener encodeListener;
    private SurfaceHolder surfaceHolder;
    private boolean previewing;
    private boolean encoding;
    private boolean frontCamera;
    private boolean flashOn;
    private MediaObject.MediaPart recordingPart;

    /** 是否支持前置摄像头: 只有后置摄像头 */
    public static boolean e() {
        return false;
    }

    public void a(OnErrorListener listener) {
        errorListener = listener;
    }

    public void a(OnEncodeListener listener) {
        encodeListener = listener;
    }

    /** 创建输出到 dir/key 的媒体对象 */
    public MediaObject a(String key, String dir) {
        y = new MediaObject(key, dir);
        return y;
    }

    public void a(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    /** 开始预览 */
    public void h() {
        // Preview is only a flag here. The SurfaceHolder given to a(SurfaceHolder) is never drawn
        // on, so the preview surface stays blank, whereas the SDK shows the camera image on it.
        previewing = true;
    }

    /** 释放 */
    public void n() {
        c();
        previewing = false;
    }

    /** 手动对焦: 没有相机, 不对焦 */
    public boolean a(Camera.AutoFocusCallback callback, List<Camera.Area> areas) {
        return false;
    }

    /** 开始录制新的一段, 未预览或正在编码时返回 null */
    public MediaObject.MediaPart b() {
        if (!previewing || encoding || y == null) {
            return null;
        }
        if (recordingPart != null) {
            return recordingPart;
        }
        recordingPart = y.addPart();
        recordingPart.startTime = SystemClock.uptimeMillis();
        recordingPart.recording = true;
        return recordingPart;
    }

    /** 停止录制当前段 */
    public void c() {
        MediaObject.MediaPart part = recordingPart;
        if (part == null) {
            return;
        }
        recordingPart = null;
        part.endTime = SystemClock.uptimeMillis();
        part.duration = (int) (part.endTime - part.startTime);
        part.recording = false;
        try {
            File file = new File(part.mediaPath);
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file);
            // The part file holds only this one text line, where the SDK writes recorded camera
            // video. p() and a() still treat it as media, so the .mp4 at d() ends up as these
            // lines joined together, not a file a video player can open.
            writer.write("part " + part.index + " start=" + part.startTime + " end=" + part.endTime
                    + " duration=" + part.duration + "\n");
            writer.close();
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.a(1, e.getMessage());
            }
        }
    }

    /** 开始编码 */
    public void p() {
        if (y == null || encoding) {
            return;
        }
        encoding = true;
        if (encodeListener != null) {
            encodeListener.a();
        }
        try {
            writeInput();
        } catch (IOException e) {
            x.sendEmptyMessage(3);
            return;
        }
        a();
    }

    /** 编码: 把输入文件复制为 mp4 */
    protected void a() {
        int res = UtilityAdapter.FFmpegRun("", "ffmpeg " + FFMpegUtils.a() + " -i \"" + y.k() + "\" \"" + y.d() + "\"");
        x.sendEmptyMessage(res == 0 ? 2 : 3);
    }

    /** 是否前置摄像头 */
    public boolean d() {
        return frontCamera;
    }

    /** 开关闪光灯 */
    public void g() {
        flashOn = !flashOn;
    }

    /** 切换摄像头 */
    public void f() {
        if (e()) {
            frontCamera = !frontCamera;
        }
    }

    /** 把各段的数据写入输入文件; 没有分段时不留输入文件 */
    private void writeInput() throws IOException {
        File input = new File(y.k());
        input.delete();
        if (y.getParts().isEmpty()) {
            return;
        }
        input.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(input);
        try {
            byte[] buf = new byte[4096];
            for (MediaObject.MediaPart part : y.getParts()) {
                File file = new File(part.mediaPath);
                if (!file.exists()) {
                    continue;
                }
                InputStream in = new FileInputStream(file);
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
        } finally {
            out.close();
        }
    }
}
