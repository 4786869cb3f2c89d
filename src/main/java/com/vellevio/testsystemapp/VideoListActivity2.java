/*
 * Lists the device's MP4 videos from the MediaStore in a ListView, dropping any over 400 MB.
 * onCreate builds the views and the empty list, then loadVideos shows a progress dialog and fills
 * the list on a worker thread. The worker signals the handler when done, and the handler dismisses
 * the dialog and calls showVideos to bind an adapter or report that nothing was found. Tapping a
 * row shows that video's byte size in a toast.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.vellevio.testsystemapp.bean.Video;
import com.vellevio.testsystemapp.dialogFragment.ConfirmToUploadDialog;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.vellevio.testsystemapp.widget.VideoListViewAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity2 extends Activity {

	private ListView listView;
	private VideoListViewAdapter adapter;
	private Context context;
	/**
	 * Filled by the loader thread, then read by showVideos and the click listener; the adapter is
	 * built on this same list, so a row position indexes it directly.
	 */
	List<Video> videos;
	ConfirmToUploadDialog confirmDialog;

	ProgressDialog progressDialog;
	/**
	 * Built during construction, so it is tied to the main thread's looper; it ignores the message
	 * code and treats any message as loading finished.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			showVideos();
		};

	};

	/**
	 * With an empty list only a toast is shown and no adapter is set, so the list view stays
	 * blank.
	 */
	final void showVideos() {
		if (videos.size() < 1) {
			ToastUtil.showShort(getApplicationContext(), "没有找到合适的mp4文件");
		} else {
			adapter = new VideoListViewAdapter(getApplicationContext(), videos,
					R.layout.video_list_view);
			listView.setAdapter(adapter);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs0001_video_layout);
		Button toRtnButton = findViewById(R.id.cs111);
		context = VideoListActivity2.this;
		confirmDialog = new ConfirmToUploadDialog(context,
				R.style.common_dialog_style);

		listView = findViewById(R.id.video_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String path = videos.get(position).getPath();
				long size = videos.get(position).getSize();
				ToastUtil.showShort(getApplicationContext(), "大小====" + size);

			}
		});
		// Must exist before loadVideos runs, because the worker thread adds to it.
		videos = new ArrayList<Video>();

		loadVideos();
	}

	private void loadVideos() {

		// Kept in a field so the handler can dismiss it once the worker finishes.
		progressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The null projection returns all columns; the results are filtered to MIME type
				// video/mp4 and sorted by modification date, ascending by default.
				Cursor cursor = getContentResolver()
						.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
								MediaStore.Video.Media.MIME_TYPE + "=?",
								new String[] { "video/mp4" },
								MediaStore.Video.Media.DATE_MODIFIED);
				LogUtil.d("mCursor", cursor.getCount() + "行。。。。");
				while (cursor.moveToNext()) {
					String title = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
					long duration = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.DURATION));
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA));
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.SIZE));
					// skip videos larger than 400 MB
					if (size <= 419430400L) {
						Video video = new Video(title, path, size, duration);
						videos.add(video);
					}
				}
				cursor.close();

				handler.sendEmptyMessage(0x110);
			}
		}).start();

	}

	/**
	 * Returns whole megabytes when the value, rounded up to two decimals, exceeds 1, and otherwise
	 * whole kilobytes: 1,572,864 bytes gives 1.50 and returns 1, while 512,000 bytes gives 0.49 MB
	 * and so returns 500.
	 */
	public static long formatSize(long size) {
		BigDecimal decimal = new BigDecimal(size);
		float sizeInMb = decimal
				.divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_UP)
				.floatValue();
		if (sizeInMb > 1)
			return (long)sizeInMb;
		else
			return (long) decimal.divide(new BigDecimal(1024), 2,
					BigDecimal.ROUND_UP).floatValue();
	}

}
