/*
 * Runs a hold-to-record video screen. Pressing the round button starts a part and the progress
 * bar. Releasing it either drops the part or calls recorder.p(), and swiping up cancels it.
 * Tapping the preview sets a focus area. The activity builds an OvMediaRecorderNative on its first
 * onResume, gives it the SurfaceView holder and registers itself for the recorder's error and
 * encode callbacks; onPause and onDestroy release it. The touch listener, resetUi, resetRecording
 * and onProgressFull share the newRecording, discardRecording, cancelled and startTime fields, so
 * the order of these calls decides whether a part is kept.
 */
package com.vellevio.testsystemapp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.VideoPlayerActivity;
import com.vellevio.testsystemapp.dialogFragment.DialogLoadP;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderSystem;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, progress, encode and error listener; RecoderProgress calls onProgressFull
 * when the bar fills.
 */
public class MDRecorder2 extends Activity implements View.OnClickListener, RecoderProgress.OnRecoderProgressListener, MediaRecorderBase.OnEncodeListener, MediaRecorderBase.OnErrorListener {

    private Context context;
    private ImageView backButton;							//返回按钮
    private CheckBox ledCheckBox; 							//闪光灯按钮	
    private CheckBox switcherCheckBox; 						//切换摄像头按钮
    private SurfaceView surfaceView; 						//预览View
    private ImageView focusView; 							//聚焦Btn
    private TextView tipsView; 								//文字提示
    private RecoderProgress progressView; 					//进度条
    private ImageView pressButton; 							//按键
    /**
     * Set by the Runnable posted in bindViews once focusView has been measured; both are 0 until
     * then.
     */
    int focusWidth;  										//聚焦的宽度
    int focusHeight; 										//聚焦的高度
    private Drawable normalBackground;
    private Drawable pressedBackground;
    private int screenWidth; 														//屏幕宽度
    private int screenHeight; 														//屏幕高度
    /**
     * Sent 3500 ms after each focus tap; the handler hides focusView when it arrives.
     */
    private static final int MSG_HIDE_FOCUS = 2; 									//隐藏聚焦框的消息
    /*读秒信息*/
    boolean cancelled; 																//是否取消
    /**
     * True until the first touch of a part; resetRecording sets it again, and so does dropping a
     * part through m().
     */
    boolean newRecording = true; 													//是否为新一段的录制
    /**
     * Set by a release that fails the MIN_DURATION check or by a swipe-up cancel; the next
     * ACTION_UP reads it and clears it.
     */
    boolean discardRecording; 														//丢弃录制
    /**
     * Boxed and null before the first touch, but the press listener assigns it before it ever
     * reads it.
     */
    Long startTime; 																//开始时间
    public final static int MIN_DURATION = 3000; 									//最小的录制时间
    public final static int MAX_DURATION = 30000; 									//最大的录制时间
    MediaRecorderBase recorder; 													//录制类
    MediaObject mediaObject; 														//媒体对象
    public final static int RESULT_RECORDED = 50;									//返回跳转码
    /**
     * False while onCreate runs; focusTouchListener ignores taps until bindViews has finished.
     */
    boolean initialized; 															//是否初始化
    private Animation focusAnimation; 												//动画
    FlikerProgressBar progressBar = null;

	/* 
     * 事件的监听
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_FOCUS:
                    focusView.setVisibility(View.GONE);
                    break;
            }
        }
    };
	/*
	 * 具体的按钮监听
	 */
	private View.OnTouchListener pressTouchListener = new View.OnTouchListener() {
        private float touchDownY; 														//按下的时刻的ｙ坐标
        private float touchY; 															//实时ｙ坐标

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            // Without a recorder the event is not consumed and the listener returns false.
            if (recorder != null) {
                // startTime is set on the first touch of a new segment and on every press, so each
                // press has its own 30 s limit, after a kept segment as after a discarded one.
                if (newRecording || event.getAction() == MotionEvent.ACTION_DOWN) {
                    newRecording = false;
                    startTime = System.currentTimeMillis();
                }
                // Touches are only acted on while less than MAX_DURATION (30000 ms) has passed
                // since startTime; after that every event is still consumed but ignored until
                // the next press.
                if (System.currentTimeMillis() - startTime < MAX_DURATION) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:									//按下的时候
                            // Cleared on every press, so only a swipe during this press can mark
                            // the part as cancelled.
                            cancelled = false;
                            touchDownY = event.getY();
                            showPressedUi();
                            break;
                        case MotionEvent.ACTION_UP:
                            // When mediaObject.i() is below MIN_DURATION (3000), the part is
                            // marked for discarding. The toast says whether a swipe-up or a short
                            // hold caused it.
                            if (mediaObject.i() < MIN_DURATION) { 					//0-3000,小于该时间提示
                                if(cancelled){
                                	ToastUtil.showCentered(MDRecorder2.this, "取消录制");
                                }else{
                                	ToastUtil.showCentered(MDRecorder2.this, "录制时间太短");
                                }
                                
                                discardRecording = true;
                            }
                            // Runs before the keep-or-drop choice, so the button, tips and
                            // checkboxes are restored and recorder.c() is called on both paths.
                            resetUi();
                            if (discardRecording) {
                                discardRecording = false;
                                if (mediaObject == null) {
                                    break;
                                }
                                // When m() returns a part, it is passed to a(part, false) and
                                // newRecording is set, so the next touch restarts the 30 s window.
                                // With no part, newRecording stays false.
                                MediaObject.MediaPart part = mediaObject.m();
                                if (part != null) {
                                    mediaObject.a(part, false);
                                    newRecording = true;
                                    discardRecording = false;
                                    break;
                                }
                            } else {
                                // Only a release that passed both the duration check and the swipe
                                // check reaches recorder.p().
                                recorder.p();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            touchY = event.getY();
                            // Y grows downward, so an upward swipe gives a negative difference.
                            // For example, down at 400 and moved to 370 gives -30, which cancels.
                            if (touchY - touchDownY < -25) { //上滑超过该距离取消录制
                                cancelled = true;
                                // Only flags and UI change here; the part itself is dropped by the
                                // following ACTION_UP.
                                resetRecording();
                            }
                            break;
                    }
                }
                handled = true;
            }
            return handled;
        }
    };
	/*
	 * 点击得到焦点
	 */
    private View.OnTouchListener focusTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = true;
            // Taps before onCreate finishes, or before onResume has built the recorder, are not
            // consumed.
            if (recorder != null && initialized) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    focusAt(event);
                }
            } else {
                handled = false;
            }
            return handled;
        }
    };


	/*
	 * 编码时显示的加载对话框
	 */
	private DialogLoadP loadingDialog = null; 		//加载对话框
	private TextView loadingText = null; 			//加载文字提示
	
	/*
	 * 开始预览
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UtilityAdapter.c();
		UtilityAdapter.b();

		// The recorder is built once and then reused across pauses; on later resumes the LED box
		// is unchecked before h() is called.
		if (recorder == null) {
			initRecorder();
			recorder.h();
		} else {
			ledCheckBox.setChecked(false);
			recorder.h();
		}
	}
	/*
	 * 初始化Recorder >> 重写的OvMediaRecorderNative
	 */
	private void initRecorder() {
		// The subclass is used so that its a() step runs on its own single-thread executor.
		recorder = new OvMediaRecorderNative();
		recorder.a((MediaRecorderBase.OnErrorListener) this); // 错误回调
		recorder.a((MediaRecorderBase.OnEncodeListener) this); // 编码回调
		/*创建输出目录*/
		File outputDirectory = new File(VCamera.c());
		// The output directory is created when FileUtils.b(...) returns false for it.
		if (!FileUtils.b(outputDirectory)) {
			outputDirectory.mkdirs();
		}
		/*以当前时间为名创建媒体对象*/
		String key = String.valueOf(System.currentTimeMillis());
		// The current time in milliseconds is the key, so each recorder built here gets a fresh
		// media object.
		mediaObject = recorder.a(key, VCamera.c());
		// The SurfaceView holder is set before h() is called.
		recorder.a(surfaceView.getHolder());
		recorder.h();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// resetUi runs first, so a press still in progress is ended before recorder.n().
		resetUi();
		UtilityAdapter.c();
		if (recorder != null) {
			recorder.n();
		}
	}
	/*
	 * 停止录制并恢复界面
	 */
	final void resetUi() {
		// Called from the release path, onPause and onProgressFull, so it must work whether or not
		// a press is in progress.
		normalBackground = getResources().getDrawable(R.drawable.radius_normal_shape, null);
        pressButton.setBackground(normalBackground);
        if (recorder != null) {
            recorder.c();
        }
        tipsView.setVisibility(View.INVISIBLE);
        ledCheckBox.setEnabled(true);
        switcherCheckBox.setEnabled(true);
        progressView.stopProgress();
    }

	@Override
	protected void onDestroy() {
		// The cast on the executor line relies on initRecorder, which only ever creates an
		// OvMediaRecorderNative.
		super.onDestroy();
		if (progressView != null) {
			progressView = null;
		}
		if (recorder != null) {
			recorder.n();
			recorder.a((MediaRecorderBase.OnEncodeListener) null); // 编码结果不再回到已销毁的界面
			((OvMediaRecorderNative) recorder).executor.shutdown();
		}
		recorder = null;
		if (mediaObject != null) {
			mediaObject = null;
		}
	}
	
	/*
	 * 默认的启动的位置
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Kept false until the views and listeners exist, which blocks focus taps in the meantime.
        initialized = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_recorder);
        /*得到屏幕宽高*/
        screenWidth = DeviceUtils.d(this);
        screenHeight = DeviceUtils.e(this);
        context = this;
        
        bindViews();

        initialized = true;
    }
	
	/*
	 * 关联组件
	 */
	private void bindViews() {
		/*返回*/
        backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        /*led*/
        ledCheckBox = findViewById(R.id.record_camera_led);
        /*切换摄像头*/
        switcherCheckBox = findViewById(R.id.record_camera_switcher);
        /*预览窗口*/
        surfaceView = findViewById(R.id.surfaceView);
        /*当前的焦点*/
        focusView = findViewById(R.id.record_focusing);
        /*底部提示*/
        tipsView = findViewById(R.id.tv_recoder_tips);
        /*进度条*/
        progressView = findViewById(R.id.record_progress);
        /*录制按钮*/
        pressButton = findViewById(R.id.btn_press);


        // pressButton drives recording and the SurfaceView drives focus; both listeners share the
        // recorder field.
        pressButton.setOnTouchListener(pressTouchListener);
        surfaceView.setOnTouchListener(focusTouchListener);
        progressView.setProgressListener(this);
        /*支持切换摄像头时才响应点击*/
        if (MediaRecorderBase.e()) {
            // The switcher stays usable only when MediaRecorderBase.e() returns true; otherwise it
            // is removed from layout.
            switcherCheckBox.setOnClickListener(this);
        } else {
            switcherCheckBox.setVisibility(View.GONE);
        }
        /*设备支持闪光灯时才响应点击*/
        if (DeviceUtils.a(getPackageManager())) {
            ledCheckBox.setOnClickListener(this);
        } else {
            ledCheckBox.setVisibility(View.GONE);
        }

        /*设置需要聚焦的高宽*/
        focusView.post(new Runnable() {
			@Override
			public void run() {
				// Read inside post so the view has been measured; the image is set and the view
				// hidden only after its size has been taken.
				focusWidth = focusView.getWidth();
				focusHeight = focusView.getHeight();
				focusView.setImageResource(R.drawable.focus);
				focusView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CODE_UPLOADED from the player closes this screen and passes RESULT_RECORDED to the
		// caller.
		if (resultCode == VideoPlayerActivity.RESULT_CODE_UPLOADED) {
			setResult(RESULT_RECORDED);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	 /**
     * 开始录制UI
     */
    final void showPressedUi() {
        // When recorder.b() returns null, only the pressed background is set and the method
        // returns, leaving tips, checkboxes and progress unchanged.
        if (recorder != null) {
            pressedBackground = getResources().getDrawable(R.drawable.radius_pression_shape,null);
            pressButton.setBackground(pressedBackground);
            /*不是在编码状态的时候*/
            if (recorder.b() == null) {
                return;
            }
            // A MediaRecorderSystem recorder also hides the switcher during recording.
            if (recorder instanceof MediaRecorderSystem) {
                switcherCheckBox.setVisibility(View.GONE);
            }
        }
        // With no recorder these steps still run.
        tipsView.setVisibility(View.VISIBLE);
        switcherCheckBox.setEnabled(false);
        ledCheckBox.setEnabled(false);
        progressView.startProgress();
    }
    
	 /**
     * 重置录制
     */
    final void resetRecording() {
        // Called on swipe-up; both flags are set so the next ACTION_UP drops the part and the next
        // touch starts a fresh window.
        newRecording = true;
        discardRecording = true;
        progressView.stopProgress();
        tipsView.setVisibility(View.INVISIBLE);
    }
	
	/*
	 * 再次录制
	 */
	private void deleteLastSegment() {
		if (mediaObject != null) {
			mediaObject.o(); 
			discardRecording = false;
		}
	}
	
	 /**
     * 聚焦
     */
    private boolean focusAt(MotionEvent event) {
        // Any earlier box is hidden before the new area is computed.
        focusView.setVisibility(View.GONE);
        Point focusPoint = new Point((int) event.getX(), (int) event.getY());
      /*聚焦区域的集合*/
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        // Each offset maps the touch onto the camera's -1000..1000 range, e.g. x=540 on a 1080 px
        // wide view gives 0.
        int left = focusPoint.x * 2000 / surfaceView.getWidth() - 1000;
        int top = focusPoint.y * 2000 / surfaceView.getHeight() - 1000;
        // The area starts one focus size up-left of the mapped point. For example, left=0 with
        // focusWidth=120 gives areaLeft=-120. Only the start is clamped to -1000..1000.
        int areaLeft = clamp(left - focusWidth, -1000, 1000);
        int areaTop = clamp(top - focusHeight, -1000, 1000);
        RectF rectF = new RectF(areaLeft, areaTop, areaLeft + focusWidth, areaTop + focusHeight);

        // Camera.Area needs an integer Rect, so each float edge is rounded.
        Rect rect = new Rect();
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);

        // Weight 1000 is the top of the camera's 1..1000 weight range.
        areas.add(new Camera.Area(rect, 1000));
        // When recorder.a returns false the box is hidden at once; otherwise the autofocus
        // callback hides it.
        if (!recorder.a(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                focusView.setVisibility(View.GONE);
            }
        }, areas)) {
            focusView.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
        // The on-screen box is centred on the touch and pushed inside screenWidth by screenHeight.
        // For example, x=20 with width 120 gives -40, which is moved to 0.
        int focusLeft = focusPoint.x - focusWidth / 2;
        int focusTop = focusPoint.y - focusHeight / 2;
        if (focusLeft < 0) {
            focusLeft = 0;
        } else if ((focusLeft + focusWidth) >= screenWidth) {
            focusLeft = screenWidth - focusWidth;
        }

        if (focusTop < 0) {
            focusTop = 0;
        } else if ((focusTop + focusHeight) >= screenHeight) {
            focusTop = screenHeight - focusHeight;
        }
        layoutParams.leftMargin = focusLeft;
        layoutParams.topMargin = focusTop;
        focusView.setLayoutParams(layoutParams);
        focusView.setVisibility(View.VISIBLE);

        // Loaded on the first tap and then reused.
        if (focusAnimation == null) {
            focusAnimation = AnimationUtils.loadAnimation(this, R.anim.record_focus);
        }
        focusView.startAnimation(focusAnimation);
        // Each tap queues another hide message; earlier ones are not removed, so an older message
        // can hide a newer box early.
        handler.sendEmptyMessageDelayed(MSG_HIDE_FOCUS, 3500);

        return true;
    }
	
	/**
	 * Returns x limited to [min, max]; if min exceeds max, the max check applies first.
	 */
	private int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }
	
	/**
	 * Left empty; only onProgressFull reacts to the progress view.
	 */
	@Override
	public void a(int max, int progress) {
		
	}
	
	@Override
	public void a(int msg, String info) {

	}
	
	@Override
	public void a() {
		 // Shows the loading dialog that b() or c() later dismisses.
		 loadingDialog = new DialogLoadP(context, R.style.common_dialog_style);
		 loadingDialog.show();
		 loadingText = loadingDialog.getContentView().findViewById(R.id.load);
		 loadingText.setText("编码中...");
	}
	
	@Override
	public void a(int what) {

	}
	
	@Override
	public void b() {
		// Relies on a() having created loadingDialog before this call.
		loadingDialog.dismiss();
		// The path comes from f() with every "obj" replaced by "mp4". For example, "/v/123.obj"
		// becomes "/v/123.mp4".
		String path = mediaObject.f().replace("obj", "mp4");
		ToastUtil.showLong(context, path);
		
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setClass(this, VideoPlayerActivity.class);
		// Request code 2; onActivityResult looks only at the result code.
		startActivityForResult(intent, 2);
	}
	
	@Override
	public void c() {
		loadingDialog.dismiss();
		ToastUtil.showShortRes(this, R.string.record_video_transcoding_faild);
	}
	
	/*
	 * 使用了LED和切换camera
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.record_camera_led:
			// The LED is toggled through g() only while recorder.d() is false.
			if (recorder != null && !recorder.d()) {
				recorder.g();
			}
			break;
		case R.id.record_camera_switcher:
			// A lit LED is switched off through g() before f() switches camera. Afterwards the LED
			// box is enabled only when d() is false.
			if (ledCheckBox.isChecked()) {
				if (recorder != null) {
					recorder.g();
				}
				ledCheckBox.setChecked(false);
			}
			if (recorder != null) {
				recorder.f();
			}
			if (recorder.d()) {
				ledCheckBox.setEnabled(false);
			} else {
				ledCheckBox.setEnabled(true);
			}
			break;
		}
	}
	
	/*
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		// o() is called on the media object before the screen closes with the slide-down
		// animation.
		if (mediaObject != null) {
			mediaObject.o();
		}
		finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	@Override
	public void onProgressFull() {
		// A full bar ends the press the same way as a kept release, by resetting the UI and
		// calling recorder.p().
		resetUi();
		recorder.p();
	}
	
}
