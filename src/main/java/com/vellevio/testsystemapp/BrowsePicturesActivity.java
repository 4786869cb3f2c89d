/*
 * Lets the user pick a picture from the grid or take one with the camera. onCreate clears the
 * shared selection, binds the views and buttons, then calls scanPictures. The scan runs on a
 * worker thread: it walks the media store, builds one ImageFloder per distinct parent directory
 * and remembers the folder with the most files. It then posts MSG_SCAN_FINISHED, and the handler
 * fills the grid and builds the directory popup on the UI thread. Until that popup exists, the
 * bottom bar ignores clicks. The adapter's camera cell posts MSG_TAKE_PHOTO, and onActivityResult
 * returns the captured file instead of a grid selection.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellevio.testsystemapp.bean.ImageFloder;
import com.vellevio.testsystemapp.util.FileUtils;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.vellevio.testsystemapp.widget.BPAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Lets the user pick one picture (jpg/jpeg/png) from the media store, grouped by parent directory,
 * or take a new one with the camera cell. Returns RESULT_OK with the picture's path in the "path"
 * extra.
 */
public class BrowsePicturesActivity extends Activity implements ListImageDirPopupWindow.OnImageDirSelected {

	/**
	 * Posted by the scan thread only after folders, chosenFolder and maxPicCount are complete, so
	 * the handler can read them without further checks.
	 */
	private static final int MSG_SCAN_FINISHED = 11;
	/**
	 * BPAdapter的拍照格子发送的消息
	 */
	private static final int MSG_TAKE_PHOTO = 10010;
	/**
	 * Lets onActivityResult tell the camera's reply apart from any other result.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;

	/**
	 * 图片文件过滤
	 */
	private static final FilenameFilter PICTURE_FILTER = new FilenameFilter() {
		// Case-insensitive suffix test, so "IMG.JPG" passes and ".gif" does not; the scan uses it
		// for counting and showFolder uses it for listing, so both see the same set of files.
		@Override
		public boolean accept(File dir, String filename) {
			String name = filename.toLowerCase();
			return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
		}
	};

	/**
	 * 已扫描过的图片目录
	 */
	HashSet<String> scannedDirs = new HashSet<String>();

	/**
	 * 扫描拿到所有的图片文件夹
	 */
	List<ImageFloder> folders = new ArrayList<ImageFloder>();

	/**
	 * 图片最多的文件夹
	 */
	ImageFloder chosenFolder;

	/**
	 * 单个目录中图片的最大数量
	 */
	int maxPicCount;

	private GridView gridView;
	private TextView totalCountView;
	private TextView chosenDirView;
	/**
	 * Display height in pixels, kept so initDirPopup can size the popup to half the screen.
	 */
	private int screenHeight;

	/**
	 * 底部栏，点击弹出目录列表
	 */
	RelativeLayout bottomLayout;

	/**
	 * 图片目录弹窗
	 */
	ListImageDirPopupWindow dirPopupWindow;

	Context context;

	/**
	 * Replaced with a new adapter each time refreshGrid or showFolder runs.
	 */
	BPAdapter adapter;

	/**
	 * Created by scanPictures on the UI thread and dismissed by the handler when the scan ends.
	 */
	ProgressDialog loadingDialog;

	/**
	 * 拍照保存的文件
	 */
	File photoFile;

	/**
	 * Built while the activity is constructed on the main thread, so even the message sent from
	 * the scan thread is handled on the UI thread, where views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SCAN_FINISHED:
				// The dialog is closed before the grid is filled, so it also closes when no folder
				// was found.
				loadingDialog.dismiss();
				refreshGrid();
				// The popup is built only now because it receives the folders list, which is
				// complete only after the scan.
				initDirPopup();
				break;
			case MSG_TAKE_PHOTO:
				takePhoto();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_pictures);
		// 每次进入都重新选择
		BPAdapter.selectedPaths.clear();
		context = this;
		gridView = findViewById(R.id.id_gridView);
		totalCountView = findViewById(R.id.id_total_count);
		chosenDirView = findViewById(R.id.id_choose_dir);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Reads the default display's metrics once; later size changes are not picked up.
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenHeight = outMetrics.heightPixels;
		bottomLayout = findViewById(R.id.id_bottom_ly);
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			/*
			 * 用户点击弹出目录列表
			 */
			@Override
			public void onClick(View v) {
				// 扫描完成前没有弹窗
				if (dirPopupWindow == null) {
					return;
				}
				dirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
				dirPopupWindow.showAsDropDown(bottomLayout, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the whole activity window while the popup is open; the dismiss listener set
				// in initDirPopup puts alpha back to 1.0.
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
		});
		findViewById(R.id.id_confirm).setOnClickListener(new View.OnClickListener() {
			/*
			 * 确定：返回选中的图片路径
			 */
			@Override
			public void onClick(View v) {
				if (BPAdapter.selectedPaths.size() > 0) {
					// Only the first entry is returned: with selectedPaths [a, b], the result
					// extra "path" is a.
					setResult(RESULT_OK, new Intent().putExtra("path", BPAdapter.selectedPaths.get(0)));
					finish();
				} else {
					// With nothing selected, the activity stays open after the toast.
					ToastUtil.showCentered(context, "\u8bf7\u9009\u62e9\u7167\u7247");
				}
			}
		});
		// Runs last so that the views used by the handler's refreshGrid are already bound when the
		// scan finishes.
		scanPictures();
	}

	private void scanPictures() {
		// Shown on the UI thread before the worker starts, so the handler always has a dialog to
		// dismiss.
		loadingDialog = ProgressDialog.show(this, null, "\u6b63\u5728\u52a0\u8f7d...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null projection returns all columns; the selection matches either MIME type,
				// and rows come in DATE_MODIFIED order, so a folder's first image is the first of
				// its rows in that order.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
				// 没有媒体库时按没有图片处理
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// The DATA column holds the file's path on disk.
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File parentPath = new File(path).getParentFile();
						// A path with no parent directory cannot be grouped and is skipped.
						if (parentPath == null) {
							continue;
						}
						String dirPath = parentPath.getAbsolutePath();
						// 利用一个HashSet防止多次扫描同一个文件夹
						if (scannedDirs.contains(dirPath)) {
							continue;
						}
						// The directory is marked before it is listed, so one that fails to list
						// is still skipped on its later rows.
						scannedDirs.add(dirPath);
						// 数量按文件系统中的图片文件计算
						String[] pictures = parentPath.list(PICTURE_FILTER);
						// list returns null when the path is not a readable directory.
						if (pictures == null) {
							continue;
						}
						ImageFloder folder = new ImageFloder();
						folder.setDir(dirPath);
						folder.setFirstImagePath(path);
						folder.setCount(pictures.length);
						folders.add(folder);
						// The comparison is strict and maxPicCount starts at 0, so ties keep the
						// earlier folder (counts 3, 5, 5 pick the second) and a folder with no
						// matching files is never chosen.
						if (pictures.length > maxPicCount) {
							maxPicCount = pictures.length;
							chosenFolder = folder;
						}
					}
					cursor.close();
				}
				// The set is needed only during this pass.
				scannedDirs = null;
				// 通知Handler扫描图片完成
				handler.sendEmptyMessage(MSG_SCAN_FINISHED);
			}
		}).start();
	}

	/**
	 * 显示图片最多的文件夹
	 */
	final void refreshGrid() {
		// chosenFolder stays null when no directory held a matching file, including when the query
		// returned no cursor.
		if (chosenFolder != null) {
			showFolder(chosenFolder);
		} else {
			// 只有拍照格子
			List<String> names = new ArrayList<String>();
			names.add("000");
			// With no folder there is no directory to resolve names against, so an empty dir
			// string is passed.
			adapter = new BPAdapter(context, names, R.layout.grid_item, "", handler);
			gridView.setAdapter(adapter);
			ToastUtil.showCentered(context, "\u6ca1\u6709\u56fe\u7247");
		}
	}

	/**
	 * 网格显示一个文件夹的图片，第一个是拍照格子"000"
	 */
	final void showFolder(ImageFloder folder) {
		List<String> names = new ArrayList<String>();
		names.add("000");
		// The directory is listed again here, so the grid shows its current files; a null listing
		// leaves only the camera cell.
		String[] pictures = new File(folder.getDir()).list(PICTURE_FILTER);
		if (pictures != null) {
			names.addAll(Arrays.asList(pictures));
		}
		adapter = new BPAdapter(context, names, R.layout.grid_item, folder.getDir(), handler);
		gridView.setAdapter(adapter);
		chosenDirView.setText(folder.getName());
		// The count shown is the one stored by the scan, not this listing's length.
		totalCountView.setText(folder.getCount() + "\u5f20");
	}

	/**
	 * 扫描完成之后初始化图片目录弹窗
	 */
	final void initDirPopup() {
		// Full width and half the screen height, e.g. 1920 px gives a 960 px popup.
		dirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.5),
				folders, LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));
		dirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		// Popup selections call back into onDirSelected.
		dirPopupWindow.setListener(this);
	}

	@Override
	public void onDirSelected(ImageFloder floder) {
		showFolder(floder);
		// Dismissing also fires the dismiss listener, which restores the window alpha.
		dirPopupWindow.dismiss();
	}

	/**
	 * 拍照，照片存到FileUtils.photoDir
	 */
	final void takePhoto() {
		// The current time in milliseconds names the file, so each shot gets a new file.
		photoFile = FileUtils.getPhotoFile(String.valueOf(System.currentTimeMillis()));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to photoFile instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot, or any other request, leaves the activity open on the grid.
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && photoFile != null) {
			setResult(RESULT_OK, new Intent().putExtra("path", photoFile.getAbsolutePath()));
			finish();
		}
	}
}
