/*
 * Finds MP4 videos in the device's MediaStore on a background thread, groups the ones under 50 MB
 * by parent directory, and lets the user pick one to upload. The scan thread fills folders and
 * videosByDir, picks the directory with the most .mp4 files as chosenDir, and then posts
 * MSG_SCAN_FINISHED. On the main thread, the handler then builds the list adapter and the
 * directory popup. Tapping a video stores its path in uploadPath and passes through
 * MSG_SHOW_INPUT_DIALOG and MSG_START_UPLOAD to ask for a title and start the upload.
 * MSG_UPLOAD_RESULT shows the outcome, sets RESULT_CODE_CHOSEN and closes the activity.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellevio.testsystemapp.bean.VideoEntity;
import com.vellevio.testsystemapp.bean.VideoFloder;
import com.vellevio.testsystemapp.config.Host;
import com.vellevio.testsystemapp.dialogFragment.DialogLoadP;
import com.vellevio.testsystemapp.dialogFragment.InputFileNameDialog;
import com.vellevio.testsystemapp.dialogFragment.ListVideoDirPopupWindow;
import com.vellevio.testsystemapp.service.UploadFileService;
import com.vellevio.testsystemapp.service.impl.UploadFileServiceImpl;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.vellevio.testsystemapp.widget.JsTojava;
import com.vellevio.testsystemapp.widget.ViAdapter;

import com.yixia.camera.util.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * The directory popup calls back into onDirSelected once showDirPopup has registered this activity
 * as its listener.
 */
public class VideoListActivityFinal extends Activity implements ListVideoDirPopupWindow.OnVideoDirSelected {

	/**
	 * Codes for messages to handler; they must differ from
	 * UploadFileServiceImpl.MSG_UPLOAD_RESULT, because the same switch also handles that code.
	 */
	private static final int MSG_SCAN_FINISHED = 11;
	private static final int MSG_SHOW_INPUT_DIALOG = 1;
	private static final int MSG_START_UPLOAD = 2;
	/**
	 * Passed to setResult once an upload result arrives, just before the activity finishes.
	 */
	public static final int RESULT_CODE_CHOSEN = 40;
	/**
	 * The scan thread overwrites these three fields for each cursor row, so they only hold the row
	 * being processed at that moment.
	 */
	Long duration;
	Long size;
	String displayName;
	/**
	 * 已扫描过的视频目录
	 */
	HashSet<String> scannedDirs = new HashSet<String>();

	/**
	 * 扫描拿到所有的视频文件夹
	 */
	List<VideoFloder> folders = new ArrayList<VideoFloder>();

	/**
	 * 保存每个目录下面的视频
	 */
	Map<String, List<VideoEntity>> videosByDir = new HashMap<String, List<VideoEntity>>();

	/**
	 * 每一个目录下面的视频
	 */
	List<VideoEntity> currentVideos = null;

	/**
	 * 当前目录
	 */
	File chosenDir;

	/**
	 * 视频总数
	 */
	int totalVideoCount = 0;

	/**
	 * 单个目录中视频的最大数量
	 */
	int maxVideoCount;

	private ListView videoListView;
	/**
	 * 显示视频数量
	 */
	private TextView totalCountView;

	/**
	 * 当前目录下的文件名
	 */
	private List<String> fileNames;
	/**
	 * 显示当前的文件夹的名称
	 */
	private TextView chosenDirView;
	private int screenHeight;

	/**
	 * 底部栏，点击弹出目录列表
	 */
	RelativeLayout bottomLayout;

	/**
	 * 视频目录弹窗
	 */
	ListVideoDirPopupWindow dirPopupWindow;

	/**
	 * 上下文
	 */
	Context context;

	/**
	 * 视频列表适配器
	 */
	ViAdapter adapter;

	/**
	 * 当前目录下的mp4文件名
	 */
	private List<String> mp4Names = new ArrayList<String>();
	/**
	 * 进度状态
	 */
	ProgressDialog loadingDialog;
	/**
	 * Built on item click as the adapter's base directory plus "/" plus the video title, then read
	 * by uploadVideo as the file to send.
	 */
	String uploadPath = "";
	/**
	 * 输入视频标题对话框
	 */
	InputFileNameDialog inputDialog = null;
	/**
	 * 用户输入的视频标题
	 */
	String videoName = "";

	/**
	 * 用户点击上传时显示
	 */
	DialogLoadP uploadDialog = null;

	/**
	 * Shows the loading dialog and sends uploadPath, restricted to the "mp4" type, together with
	 * the title and the identifying value as form parameters. The handler's MSG_UPLOAD_RESULT case
	 * dismisses uploadDialog again.
	 */
	final void uploadVideo(Handler handler, String myVideoName, String identifying) {
		uploadDialog = new DialogLoadP(VideoListActivityFinal.this, R.style.AVLoadingIndicatorView);
		uploadDialog.show();
		UploadFileService uploadFileService = new UploadFileServiceImpl();
		List<String> fileTypes = new ArrayList<String>();
		fileTypes.add("mp4");
		Map<String, String> params = new HashMap<String, String>();
		params.put("myVideoName", myVideoName);
		params.put("discern", identifying);
		// The Host row with id 1 is loaded through LitePal on first use and then cached in the
		// field.
		if (host==null) {
			host = DataSupport.find(Host.class, 1L);
		}
		// The host value is joined directly to the action path, with no separator added here.
		String url = host.getZpFeaturesHost() + "androidUserVideo_andriodUploadUserVideo.action";
		uploadFileService.uploadFile(handler, uploadPath, fileTypes, params, url);
	}

	/**
	 * Created during construction on the main thread, so every case below runs on the UI thread,
	 * including MSG_SCAN_FINISHED sent from the scan thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SCAN_FINISHED:
				// 界面已销毁时不再刷新
				if (videosByDir == null) {
					break;
				}
				loadingDialog.dismiss();
				refreshVideoList();
				// The popup is built only after the scan, so it receives the completed folders
				// list and videosByDir map.
				showDirPopup();
				break;

			case MSG_SHOW_INPUT_DIALOG:

				// A new dialog is created each time a video is tapped, and the field keeps the
				// latest one for MSG_START_UPLOAD to dismiss.
				inputDialog = new InputFileNameDialog(context, R.style.common_dialog_style);
				inputDialog.show();
				// 获取视图
				final View dialogView = inputDialog.getContentView();
				// 确定按钮
				View confirmView = dialogView.findViewById(R.id.confirm);
				confirmView.setOnClickListener(new View.OnClickListener() {

					/*
					 * 用户点击确定后开始上传视频
					 */
					@Override
					public void onClick(View v) {
						EditText inputText = dialogView.findViewById(R.id.iput_text_d);
						Editable typedText = inputText.getEditableText();

						// When StringUtils.c does not accept the text, videoName keeps its
						// previous value, which starts out empty.
						if (StringUtils.c(typedText.toString())) {
							// 获取用户输入的视频的标题
							videoName = typedText.toString();
						}
						// The confirm button does not upload directly; it posts MSG_START_UPLOAD,
						// which dismisses the dialog and starts the upload.
						handler.sendEmptyMessage(MSG_START_UPLOAD);
					}
				});
				break;
			case MSG_START_UPLOAD:
				inputDialog.dismiss();
				uploadVideo(handler, videoName, JsTojava.identifying);
				break;
			case UploadFileServiceImpl.MSG_UPLOAD_RESULT:
				// msg.obj carries an optional description string; the activity finishes whether or
				// not one is present.
				String desc = (String) msg.obj;
				if (desc!=null) {
					ToastUtil.showShort(context, desc);
				}
				if (uploadDialog!=null) {
					uploadDialog.dismiss();
				}
				setResult(RESULT_CODE_CHOSEN);
				finish();
				break;
			}
		};
	};

	private Host host;
	/**
	 * 扫描时当前构建的视频
	 */
	VideoEntity currentEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_video_list_layout);
		videoListView = findViewById(R.id.video_list);
		totalCountView = findViewById(R.id.id_total_count);
		chosenDirView = findViewById(R.id.id_choose_dir);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		bottomLayout = findViewById(R.id.id_bottom_ly);
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			/*
			 * 用户点击弹出目录列表
			 */
			@Override
			public void onClick(View v) {
				// Dims the activity window to 30% opacity while the popup is open; the popup's
				// dismiss listener restores it to 1.0.
				dirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
				dirPopupWindow.showAsDropDown(bottomLayout, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
		});
		// Used by showDirPopup to size the popup at half the screen height.
		screenHeight = outMetrics.heightPixels;
		context = this;
		scanVideos();
	}

	/**
	 * Shows a progress dialog and scans on a new thread so the MediaStore query and directory
	 * listing stay off the UI thread.
	 */
	private void scanVideos() {
		// 显示进度条
		loadingDialog = ProgressDialog.show(this, null, "\u6b63\u5728\u52a0\u8f7d...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The scan keeps its own references, since onDestroy drops the fields.
				final List<VideoFloder> folders = VideoListActivityFinal.this.folders;
				final Map<String, List<VideoEntity>> videosByDir = VideoListActivityFinal.this.videosByDir;
				ContentResolver contentResolver = getContentResolver();
				// Only rows with MIME type video/mp4 are returned, sorted by modification date in
				// ascending order.
				Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
						MediaStore.Video.Media.MIME_TYPE + "=?",
						new String[] { "video/mp4" }, MediaStore.Video.Media.DATE_MODIFIED);
				String firstVideoPath = null;

				while (cursor.moveToNext()) {
					// 获取视频的路径
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
					duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
					size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
					displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
					Log.d("size------>", size + "name---------->" + displayName);
					// Skips files of 50 MB or more: 50 * 1024 * 1024 = 52,428,800 bytes, so a file
					// of exactly 52,428,800 bytes is dropped.
					if (size < 50 * 1024 * 1024) {
					} else {
						continue;
					}
					if (firstVideoPath == null) {
						firstVideoPath = path;
					}

					// 获得视频的父目录
					File parentDir = new File(path).getParentFile();
					// A path with no parent component gives null, and that row is skipped.
					if (parentDir == null) {
						continue;
					}
					String dirPath = parentDir.getAbsolutePath();
					// Converts milliseconds to minutes and seconds without zero padding; for
					// example, 125000 ms gives 2 and 5, shown as "2 : 5".
					long min = duration / 1000 / 60;
					long second = duration / 1000 % 60;
					currentEntity = new VideoEntity();
					currentEntity.setVideoDuration(min + " : " + second);
					Long kb = VideoEntity.bytes2kb(size);
					currentEntity.setSize(kb + "");
					currentEntity.setVideoTitle(displayName);
					// 利用一个HashSet防止多次扫描同一个文件夹
					if (scannedDirs.contains(dirPath)) {
						// The list is always present here, because the first video seen from a
						// directory put it into videosByDir.
						List<VideoEntity> list = videosByDir.get(dirPath);
						list.add(currentEntity);
						continue;
					} else {
						currentVideos = new ArrayList<VideoEntity>();
						currentVideos.add(currentEntity);
						videosByDir.put(dirPath, currentVideos);
						scannedDirs.add(dirPath);
					}
					// A folder entry is created only once per directory, with the first accepted
					// video from that directory as its cover path.
					VideoFloder folder = new VideoFloder();
					folder.setDir(dirPath);
					folder.setFirstVideoPath(path);
					// Counts every .mp4 file on disk in the directory, ignoring case and the size
					// filter, so it can exceed the list size; for example, three MP4 files with
					// one over 50 MB give a count of 3 but a list of 2.
					int mp4Count = parentDir.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.toLowerCase().endsWith(".mp4")) {
								return true;
							} else {
								return false;
							}
						}
					}).length;

					totalVideoCount += mp4Count;

					folder.setCount(mp4Count);
					folders.add(folder);

					// The strict comparison keeps the earliest directory on a tie, and because
					// maxVideoCount starts at 0, the first directory with at least one .mp4 file
					// becomes chosenDir.
					if (mp4Count > maxVideoCount) {
						maxVideoCount = mp4Count;
						chosenDir = parentDir;
					}
				}
				cursor.close();
				// 释放内存
				scannedDirs = null;
				// 通知Handler扫描视频完成
				handler.sendEmptyMessage(MSG_SCAN_FINISHED);

			}
		}).start();
	}

	/**
	 * 刷新显示当前目录下面的所有视频
	 */
	final void refreshVideoList() {
		if (chosenDir != null) {
			// mp4Names is only appended to here and is read only by the debug log below.
			fileNames = Arrays.asList(chosenDir.list());
			for (String fileName : fileNames) {
				if (fileName.toLowerCase().endsWith(".mp4")) {
					mp4Names.add(fileName);
				}
			}
			LogUtil.debug("mViDirSize--->", mp4Names.size() + "");
			// The adapter shows the scanned entries for chosenDir rather than fileNames; the
			// directory path passed in becomes its base path for clicks.
			adapter = new ViAdapter(context, videosByDir.get(chosenDir.getAbsolutePath()), R.layout.video_list_view,
					chosenDir.getAbsolutePath());
			videoListView.setAdapter(adapter);
			videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads the adapter from the parent, so clicks use whichever adapter
					// onDirSelected installed last.
					adapter = (ViAdapter) parent.getAdapter();
					String basePath = adapter.getBasePath();
					VideoEntity entity = adapter.getItem(position);
					// For example, a base path of /sdcard/DCIM and a title of a.mp4 give
					// /sdcard/DCIM/a.mp4.
					uploadPath = basePath + "/" + entity.getVideoTitle();
					handler.sendEmptyMessage(MSG_SHOW_INPUT_DIALOG);

				}
			});
			// The count label shows the size of the filtered list, not the on-disk mp4Count.
			totalCountView.setText(videosByDir.get(chosenDir.getAbsolutePath()).size() + "\u4e2a");
		} else {
			// chosenDir stays null when no scanned directory counted any .mp4 file.
			ToastUtil.showCentered(context, "\u6ca1\u6709\u89c6\u9891");
		}
	};

	/**
	 * 加载完成之后初始化视频目录弹窗
	 */
	final void showDirPopup() {
		// The popup is full width and half the screen height, so a 1920-pixel screen gives 960
		// pixels.
		dirPopupWindow = new ListVideoDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.5), folders,
				LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_view, null), videosByDir);

		dirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		dirPopupWindow.setOnVideoDirSelected(this);
	}

	@Override
	public void onDirSelected(VideoFloder folder) {
		// Replaces the adapter, count and title for the picked folder; the item click listener set
		// in refreshVideoList stays on the ListView.
		chosenDir = new File(folder.getDir());
		currentVideos = videosByDir.get(chosenDir.getAbsolutePath());
		adapter = new ViAdapter(context, videosByDir.get(chosenDir.getAbsolutePath()), R.layout.video_list_view,
				chosenDir.getAbsolutePath());
		videoListView.setAdapter(adapter);
		totalCountView.setText(videosByDir.get(chosenDir.getAbsolutePath()).size() + "\u4e2a");
		chosenDirView.setText(folder.getName());
		dirPopupWindow.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Nulling the two collections makes the MSG_SCAN_FINISHED case skip its refresh if the
		// scan finishes after destruction.
		loadingDialog.dismiss();
		folders = null;
		videosByDir = null;
		super.onDestroy();
	}
}
