/*
 * OkHttpUtils-style HTTP helper on okhttp3: a small replacement written for this project.
 */
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 把响应体写进 destFileDir/destFileName，下载中在主线程回调 inProgress
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        byte[] buf = new byte[8192];
        long sum = 0;
        int lastPercent = 0;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                // 百分比变化时才通知，结尾另外通知一次 1.0
                if (total > 0 && sum < total) {
                    int percent = (int) (sum * 100 / total);
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        postProgress(sum * 1.0f / total, total, id);
                    }
                }
            }
            out.flush();
        }
        // OkHttpUtils' own FileCallBack posts inProgress after every read and divides by the raw
        // content length. This stub posts only when the whole percent rises, then this final 1.0.
        // With an unknown length (-1), this final call is the only one, and total is the bytes
        // read, e.g. 5000.
        postProgress(1.0f, total > 0 ? total : sum, id);
        return file;
    }

    private void postProgress(final float progress, final long total, final int id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total, id);
            }
        });
    }
}
