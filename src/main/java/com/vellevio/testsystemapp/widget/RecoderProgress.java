/*
 * A horizontal bar that fills from left to right over MDRecorder2.MAX_DURATION milliseconds.
 * startProgress records a start time and posts tick every STEP_MS. Each tick works out progress
 * from the elapsed uptime and redraws. It then either posts itself again or, once progress reaches
 * 1, stops and calls the listener a single time. stopProgress cancels pending ticks and empties
 * the bar.
 */
package com.vellevio.testsystemapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录制进度条：MDRecorder2.MAX_DURATION毫秒内从0填满，填满时回调onProgressFull()
 */
public class RecoderProgress extends View {

    /**
     * 进度填满的回调
     */
    public interface OnRecoderProgressListener {
        void onProgressFull();
    }

    /**
     * 刷新间隔(毫秒)
     */
    private static final long STEP_MS = 50;

    private final Paint paint = new Paint();
    private OnRecoderProgressListener listener;
    private long startTime;
    private boolean running;
    /**
     * 进度 0~1
     */
    private float progress;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Progress comes from elapsed time, not from a count of ticks, so late ticks do not
            // slow the bar down; for example, 2500 ms elapsed with a MAX_DURATION of 5000 gives
            // 0.5, and the value is capped at 1.
            progress = Math.min(1f, (SystemClock.uptimeMillis() - startTime) * 1f / MDRecorder2.MAX_DURATION);
            invalidate();
            if (progress >= 1f) {
                running = false;
                if (listener != null) {
                    listener.onProgressFull();
                }
            } else {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public RecoderProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF18b4ed"));
    }

    public void setProgressListener(OnRecoderProgressListener listener) {
        this.listener = listener;
    }

    public void startProgress() {
        // Removing pending ticks first stops a restart from running two tick chains at once.
        removeCallbacks(tick);
        progress = 0f;
        startTime = SystemClock.uptimeMillis();
        running = true;
        postDelayed(tick, STEP_MS);
    }

    public void stopProgress() {
        running = false;
        removeCallbacks(tick);
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
