/*
 * Binds VideoEntity items to list rows, showing title and duration text and loading a cached
 * thumbnail from a path built from a base directory and each title. Changing the base path through
 * setBasePath affects only rows bound afterwards.
 */
package com.vellevio.testsystemapp.widget;

import android.content.Context;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.bean.VideoEntity;
import com.vellevio.testsystemapp.util.CommonAdapter;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ViewHolder;

import java.util.List;

/**
 * 视频条目显示的适配器
 */
public class ViAdapter extends CommonAdapter<VideoEntity> {

	private String basePath;
	
	public ViAdapter(Context context, List<VideoEntity> list,
			int itemLayoutId,String basePath) {
		super(context, list, itemLayoutId);
		// Logs each entry's fields once at construction; the list must not be null here.
		for(VideoEntity v:list){
			LogUtil.info("size------>", v.getSize());
			LogUtil.info("VideoDuration------>", v.getVideoDuration());
			LogUtil.info("VideoTitle------>", v.getVideoTitle());
		}
		this.basePath = basePath;
	}

	@Override
	public void convert(ViewHolder helper, VideoEntity item) {
		// The base path and title are joined with a slash, so base "/videos" and title "a.mp4"
		// give "/videos/a.mp4".
		helper.loadImageCached(R.id.video_img, basePath + "/" + item.getVideoTitle());
		LogUtil.info("info----->", basePath + "/" + item);
		LogUtil.info("mPosition----->", item.getSize()+"");
		helper.setText(R.id.video_title, item.getVideoTitle());
		helper.setText(R.id.video_time, item.getVideoDuration());
	}

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}
}
