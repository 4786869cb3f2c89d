/*
 * Plays a single video, passed as the "path" extra, in a SurfaceVideoView and restarts it each
 * time it completes. onPause records whether playback was running, and onResume resumes it or
 * reopens the view if it was released. Tapping the right title opens a title dialog, and
 * confirming it calls uploadVideo to send the file to the server. The handler's MSG_UPLOAD_RESULT
 * case then shows the message, sets RESULT_CODE_UPLOADED and closes the screen; any playback error
 * also closes it.
 */
package com.vellevio.testsystemapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vellevio.testsystemapp.config.Host;
import com.vellevio.testsystemapp.dialogFragment.DialogLoadP;
import com.vellevio.testsystemapp.dialogFragment.InputFileNameDialog;
import com.vellevio.testsystemapp.dialogFragment.InputTextDescribeDialogF;
import com.vellevio.testsystemapp.service.UploadFileService;
import com.vellevio.testsystemapp.service.impl.UploadFileServiceImpl;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.vellevio.testsystemapp.widget.JsTojava;
import com.vellevio.testsystemapp.widget.SurfaceVideoView;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
		InputTextDescribeDialogF.OnClickDialogListener, SurfaceVideoView.OnPlayStateListener {

	/**
	 * 返回上一个页面时候，返回需要刷新
	 */
	public static final int RESULT_CODE_UPLOADED = 30;
	private TextView leftTitleView;
	private TextView rightTitleView;
	private SurfaceVideoView videoView;
	/**
	 * 暂停播放显示按钮
	 */
	private View playStatusView;
	private View loadingView;
	/**
	 * Read from the intent extra; the same path is both played and uploaded.
	 */
	private String videoPath;
	/**
	 * 暂停时是否正在播放，回到页面时继续播放
	 */
	private boolean resumePlayback;

	/**
	 * 视频上传对话框
	 */
	private InputTextDescribeDialogF describeDialog;

	private Host host;
	DialogLoadP uploadDialog = null;
	/**
	 * Runs on the main thread; it handles only the upload result, after uploadVideo has created
	 * uploadDialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UploadFileServiceImpl.MSG_UPLOAD_RESULT:
				String desc = (String) msg.obj;
				if (desc!=null) {
					ToastUtil.showShort(getApplicationContext(), desc);
				}
				uploadDialog.dismiss();
				setResult(RESULT_CODE_UPLOADED);
				VideoPlayerActivity.this.finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		videoPath = this.getIntent().getStringExtra("path");

		// When StringUtils.b returns true for the path, the activity finishes without a layout, so
		// the view fields stay null; the null checks in onResume, onPause and onDestroy cover that
		// case.
		if (StringUtils.b(videoPath)) {
			finish();
		} else {
			setContentView(R.layout.activity_video_player);
			leftTitleView = findViewById(R.id.titleLeft);
			rightTitleView = findViewById(R.id.titleRight);
			videoView = findViewById(R.id.videoview);
			playStatusView = findViewById(R.id.play_status);
			loadingView = findViewById(R.id.loading);

			leftTitleView.setClickable(true);
			rightTitleView.setClickable(true);
			leftTitleView.setFocusable(true);
			rightTitleView.setFocusable(true);

			leftTitleView.setOnClickListener(this);
			rightTitleView.setOnClickListener(this);
			videoView.setOnPreparedListener(this);
			videoView.setOnPlayStateListener(this);
			videoView.setOnErrorListener(this);
			videoView.setOnClickListener(this);

			videoView.setOnInfoListener(this);
			videoView.setOnCompletionListener(this);
			videoView.getLayoutParams().height = DeviceUtils.d(this);

			findViewById(R.id.root).setOnClickListener(this);
			// Playback is started in onPrepared, which also hides loadingView.
			videoView.setVideoPath(videoPath);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes only playback that onPause interrupted; a released view is reopened instead of
		// restarted.
		if (videoView != null && resumePlayback) {
			resumePlayback = false;
			if (videoView.isReleased()) {
				videoView.reOpen();
			} else {
				videoView.start();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag is set only if the video was playing, so a video the user paused stays paused
		// on return.
		if (videoView != null && videoView.isPlaying()) {
			resumePlayback = true;
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Releasing and nulling the view makes the null checks in the lifecycle methods skip it
		// afterwards.
		if (videoView != null) {
			videoView.release();
			videoView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts at the device's current media volume.
		float volume = SurfaceVideoView.getSystemVolume(this);// 获取设备系统媒体音量
		videoView.setVolume(volume);// 默认初始化音量
		videoView.start();

		loadingView.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Falls through to default, and the event still goes to super afterwards, so the
			// framework also receives volume keys.
			videoView.handleVolumeKey(this, event);
		default:

			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPlayStateChanged(boolean playing) {
		playStatusView.setVisibility(playing ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Any playback error closes the screen, and false is returned to MediaPlayer.
		isFinishing();
		finish();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videoview:
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.start();
			}
			break;

		case R.id.titleLeft:
			finish();
			break;

		case R.id.titleRight:// 视频上传
			// A new title dialog is created on each tap, and only the confirm button gets a
			// listener here.
			final InputFileNameDialog inputDialog = new InputFileNameDialog(VideoPlayerActivity.this,
					R.style.common_dialog_style);
			inputDialog.show();
			// 获取视图
			final View dialogView = inputDialog.getContentView();
			// 确定按钮
			View confirmView = dialogView.findViewById(R.id.confirm);
			confirmView.setOnClickListener(new View.OnClickListener() {

				/*
				 * 用户点击确定后上传视频到服务器
				 */
				@Override
				public void onClick(View v) {
					EditText inputText = dialogView.findViewById(R.id.iput_text_d);
					Editable typedText = inputText.getEditableText();
					// The title stays empty unless StringUtils.c accepts the typed text.
					String videoName = "";
					if (StringUtils.c(typedText.toString())) {
						// 获取用户输入的视频的标题
						videoName = typedText.toString();
					}
					inputDialog.dismiss();
					// 开始上传视频
					uploadVideo(handler, videoName, JsTojava.identifying);
				}
			});
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reopening on completion loops the video until the activity is finishing.
		if (!isFinishing()) {
			videoView.reOpen();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// When the first frame renders, the background is cleared; DeviceUtils.f chooses between
		// setBackground and the older setBackgroundDrawable.
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:// 开始渲染时，去掉背景
			if (DeviceUtils.f()) {
				videoView.setBackground(null);
			} else {
				videoView.setBackgroundDrawable(null);
			}
			break;

		// Playback is paused while buffering and restarted when buffering ends, unless the
		// activity is finishing.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (!isFinishing())
				videoView.pause();
			break;

		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (!isFinishing())
				videoView.start();
			break;
		}
		return false;
	}

	@Override
	public void onButtonClick(View v, EditText desEditText) {
		switch (v.getId()) {
		case R.id.confirm:
			Editable typedText = desEditText.getEditableText();
			String videoName = "";
			if (StringUtils.c(typedText.toString())) {
				// 获取用户输入的视频的标题
				videoName = typedText.toString();
			}
			describeDialog.dismiss();
			// 开始上传视频
			uploadVideo(handler, videoName, JsTojava.identifying);
			break;

		case R.id.cancel:
			describeDialog.dismiss();
			break;
		}
	}

	/**
	 * 视频上传
	 */
	final void uploadVideo(Handler handler, String myVideoName, String identifying) {
		uploadDialog = new DialogLoadP(VideoPlayerActivity.this, R.style.AVLoadingIndicatorView);
		uploadDialog.show();
		// Disabling the upload button blocks a second upload; it is not re-enabled because the
		// result handler finishes the activity.
		rightTitleView.setClickable(false);
		UploadFileService uploadFileService = new UploadFileServiceImpl();
		List<String> fileTypes = new ArrayList<String>();
		fileTypes.add("mp4");
		Map<String, String> params = new HashMap<String, String>();
		params.put("myVideoName", myVideoName);
		params.put("discern", identifying);
		if (host == null) {
			// The Host row with id 1 is fetched once through LitePal and then reused, and its host
			// value prefixes the upload action path.
			host = DataSupport.find(Host.class, 1L);
		}
		String url = host.getZpFeaturesHost() + "androidUserVideo_andriodUploadUserVideo.action";
		uploadFileService.uploadFile(handler, videoPath, fileTypes, params, url);
	}
}
