/*
 * Keeps an inflated list row together with lookups of its child views, so a recycled row skips
 * inflation and repeated findViewById calls. obtain either inflates a new row, which stores the
 * holder in its tag, or takes the holder back out of a recycled row and updates its position. The
 * chainable setters then fill children found through getView. Image and video thumbnails are
 * decoded on the calling thread, and video frames can be kept in a memory cache shared by all
 * holders.
 */
package com.vellevio.testsystemapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项的 ViewHolder，供 CommonAdapter 使用
 */
public class ViewHolder {

	/** 视频缩略图缓存，按路径，约 4MB */
	private static final LruCache<String, Bitmap> VIDEO_THUMBS = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		// Size is counted in bitmap bytes rather than entries, so the 4 * 1024 * 1024 limit evicts
		// the least recently used thumbnails once their pixels pass 4 MiB.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;
	private int position;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how obtain finds this holder again when the adapter hands the row back as
		// convertView.
		convertView.setTag(this);
	}

	/** convertView 为空时新建，否则复用它的 ViewHolder */
	public static ViewHolder obtain(Context context, View convertView, ViewGroup parent,
									int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// Each id is searched for in the row once and then served from views.
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	/** 显示图片文件的小图；是视频（或图片解码失败）时显示视频的一帧 */
	public ViewHolder loadImage(int viewId, String path) {
		Bitmap bitmap = null;
		if (!isVideo(path)) {
			bitmap = ImageFactory.getImageThumbnail(path, 100, 100);
		}
		// Reached both for video files and for images where getImageThumbnail returned null.
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		if (bitmap != null) {
			ImageView view = getView(viewId);
			view.setImageBitmap(bitmap);
		}
		return this;
	}

	/** 显示视频缩略图，取过的缩略图放在内存缓存里 */
	public ViewHolder loadImageCached(int viewId, String videoPath) {
		Bitmap bitmap = VIDEO_THUMBS.get(videoPath);
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				VIDEO_THUMBS.put(videoPath, bitmap);
			}
		}
		if (bitmap != null) {
			ImageView view = getView(viewId);
			view.setImageBitmap(bitmap);
		}
		return this;
	}

	private static boolean isVideo(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mkv")
				|| p.endsWith(".avi") || p.endsWith(".mov") || p.endsWith(".webm");
	}
}
