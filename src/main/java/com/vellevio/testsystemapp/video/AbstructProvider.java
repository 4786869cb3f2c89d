package com.vellevio.testsystemapp.video;

import android.os.Handler;

import com.vellevio.testsystemapp.bean.Video;

import java.util.List;

/**
 * 视频数据提供者
 */
public interface AbstructProvider {

    /**
     * 读取视频列表，读完后给handler发一条消息
     */
    List<Video> getList(Handler handler);
}
