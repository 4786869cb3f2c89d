/*
 * Reads the title, file path, size and duration of every video in external media storage into
 * Video objects, synchronously on the calling thread. The same list is delivered twice: as the
 * return value and as the obj of message 0 sent to the given handler.
 */
package com.vellevio.testsystemapp.video;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.vellevio.testsystemapp.bean.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读取本机视频
 */
public class VideoProvider implements AbstructProvider {

    private Context context;

    public VideoProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<Video> getList(Handler handler) {
        List<Video> list = new ArrayList<Video>();
        // No selection and no sort order are given, so every video row comes back in the
        // provider's default order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION },
                null, null, null);
        // When query returns null the loop is skipped, so the list stays empty but the handler is
        // still sent its message.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                list.add(new Video(title, path, size, duration));
            }
            cursor.close();
        }
        // 通知读取完成，消息带着列表
        handler.obtainMessage(0, list).sendToTarget();
        return list;
    }
}
