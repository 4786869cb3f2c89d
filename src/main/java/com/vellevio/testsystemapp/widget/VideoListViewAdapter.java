/*
 * Binds Video items to list rows, showing the display name, a minutes-and-seconds duration string
 * and a cached thumbnail loaded from each video's path.
 */
package com.vellevio.testsystemapp.widget;

import android.content.Context;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.bean.LoadedImage;
import com.vellevio.testsystemapp.bean.Video;
import com.vellevio.testsystemapp.util.CommonAdapter;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放列表ListView适配器
 */
public class VideoListViewAdapter extends CommonAdapter<Video>{

	private ArrayList<LoadedImage> images = new ArrayList<LoadedImage>();
	
	public VideoListViewAdapter(Context context, List<Video> list,
			int itemLayoutId) {
		super(context, list, itemLayoutId);
	}
	public void addImage(LoadedImage image) {
        this.images.add(image);
    }
	
	@Override
	public void convert(ViewHolder helper, Video item) {
		helper.setText(R.id.video_title, item.getDisplayName());
		// Treats duration as milliseconds: 125000 gives 125 seconds, so minute 2 and second 5,
		// shown as "2 : 5" with no zero padding.
		long minute = item.getDuration()/1000/60;
		long second = item.getDuration()/1000%60;
		helper.setText(R.id.video_time, minute + " : " + second);
		LogUtil.debug("convert", "====" + helper.getPosition() + "====");
		helper.loadImageCached(R.id.video_img, item.getPath());
	}
}
