/*
 * A progress bar that draws a rounded border, a fill in proportion to progress/maxProgress, and
 * centred status text, with a shine bitmap sweeping the filled part while it runs. The fill is
 * painted into an off-screen cacheBitmap, and the shine is drawn with SRC_ATOP so it appears only
 * over painted pixels. The cache is then wrapped in a BitmapShader and drawn as a rounded rect. A
 * background thread running run() moves flickerOffset and calls postInvalidate, and setStop,
 * togglePause, complete, restart and the attach callbacks start or interrupt it. The paints, the
 * cache and the first thread are created in onMeasure, so onDraw draws nothing until a measure has
 * left room for the cache.
 */
package com.vellevio.testsystemapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.vellevio.testsystemapp.R;

/**
 * 类名称：FlikerProgressBar<br>
 * 类描述：有动画，有边框，自定义颜色，可变进度，可中止，可暂停的ProgressBar<br>
 */
public class FlikerProgressBar extends View implements Runnable {

	private Paint  textPaint, fillPaint;
	private Rect textBounds;
	private RectF progressRect;
	private Bitmap flickerBitmap, cacheBitmap;
	private Canvas cacheCanvas;
	private Thread thread;
	/**
	 * progress stays between 0 and maxProgress because setProgress clamps it; maxProgress is 100.
	 */
	private float progress, flickerOffset,maxProgress;
	/**
	 * currentColor is switched between normalColor and stopColor and colours the border, the fill
	 * and the unclipped text.
	 */
	private int normalColor, currentColor, stopColor, textSize, cornerRadius, defaultHeight;
	/**
	 * stopped is read by the background loop; completed stops togglePause from resuming.
	 */
	private boolean stopped, completed;
	private String underwayText, pauseText, completeText, progressText; 
	BitmapShader shader;
	/**
	 * SRC_ATOP keeps the shine only where the cache already holds fill, so the shine never shows
	 * past the progress edge.
	 */
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
	private int borderWidth;

	private Paint borderPaint;

	public FlikerProgressBar(Context context) {
		this(context, null);
	}

	public FlikerProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlikerProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Null texts make getProgressText fall back to its built-in strings.
		underwayText = pauseText = completeText = null;
		maxProgress = 100;
		// In dp; onMeasure converts it for AT_MOST height specs.
		defaultHeight = 35;
		readStyle(attrs);
	}

	private void readStyle(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FlikerProgressBar);
		try {
			// getDimension returns pixels, so each default such as 12 is a pixel value used when
			// the attribute is absent.
			textSize = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_textSize, 12);
			normalColor = typedArray.getColor(R.styleable.FlikerProgressBar_loadingColor, Color.parseColor("#40c4ff"));
			stopColor = typedArray.getColor(R.styleable.FlikerProgressBar_stopColor, Color.parseColor("#ff9800"));
			cornerRadius = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_cornerRadius, 0);
			borderWidth = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_borderWidth, 1);
		} finally {
			// Recycled in finally so the TypedArray is returned even if a read throws.
			typedArray.recycle();
		}
	}

	private void initPaints() {
		// 边框Paint
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

		// 填充Paint(进度Paint)
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		// 字体Paint
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);

		textBounds = new Rect();

		// The rect is inset by borderWidth on each side, so the stroke stays inside the view. For
		// example, width 300 with border 1 gives a rect from 1 to 299.
		progressRect = new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth,
				getMeasuredHeight() - borderWidth);

		if (stopped) {
			currentColor = stopColor;
		} else {
			currentColor = normalColor;
		}

		flickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flicker);
		// Starting one bitmap width left of zero makes the shine enter from beyond the left edge.
		flickerOffset = -flickerBitmap.getWidth();

		initCache();
	}

	private void initCache() {
		cacheBitmap = Bitmap.createBitmap(getMeasuredWidth() - borderWidth, getMeasuredHeight()
						- borderWidth, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
		// If the bar is already stopped, run() exits at once because its loop tests stopped first.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width is taken from the spec size in every mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		int mode = MeasureSpec.getMode(heightMeasureSpec);

		switch (mode) {
		case MeasureSpec.EXACTLY:
			height = MeasureSpec.getSize(heightMeasureSpec);
			break;

		case MeasureSpec.UNSPECIFIED:
			height = MeasureSpec.getSize(heightMeasureSpec);
			break;

		case MeasureSpec.AT_MOST:
			// For example, at density 2 the default of 35dp gives a height of 70px.
			height = dpToPx(defaultHeight);
			break;
		}
		setMeasuredDimension(width, height);
		
		// Paints, cache and thread are created once, at the first measure that leaves room for the
		// cache. Later measures keep that bitmap size.
		if (cacheBitmap == null && width > borderWidth && height > borderWidth) {
			initPaints();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before initPaints runs, the paints and cache are null, so drawing is skipped.
		if (cacheBitmap == null) {
			return;
		}
		// The order matters: drawText computes progressText and textBounds, and drawClippedText
		// reuses both to paint white text over the fill.
		drawBorder(canvas);
		drawFill(canvas);
		drawText(canvas);
		drawClippedText(canvas);
	}

	private void drawBorder(Canvas canvas) {
        borderPaint.setColor(currentColor);
		canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, borderPaint);
	}

	private void drawFill(Canvas canvas) {
		fillPaint.setColor(currentColor);
        // For example, progress 40 of 100 on a 300px view gives 120px of fill.
        float clipWidth=(progress/maxProgress)*getMeasuredWidth();

		cacheCanvas.save(Canvas.CLIP_SAVE_FLAG);
        cacheCanvas.clipRect(0, 0, clipWidth, getMeasuredHeight());
		cacheCanvas.drawColor(currentColor);
		cacheCanvas.restore();

		if (!stopped) {
			fillPaint.setXfermode(xfermode);
			cacheCanvas.drawBitmap(flickerBitmap, flickerOffset, 0, fillPaint);
			fillPaint.setXfermode(null);
		}

		// A new shader wraps the updated cache on each draw, and the rounded rect below clips it
		// to the corners.
		shader = new BitmapShader(cacheBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		fillPaint.setShader(shader);
		canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, fillPaint);
	}

	private void drawText(Canvas canvas) {
		textPaint.setColor(currentColor);
        progressText = getProgressText();
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
		int textWidth = textBounds.width();
		int textHeight = textBounds.height();
        // The subtraction and the division by 2 are done in integers before the result becomes a
        // float, so an odd width such as 301 - 100 gives 100.
        float x = (getMeasuredWidth() - textWidth) / 2;
        // This is the text baseline. For example, a height of 70 and a text height of 20 give y =
        // 45, which roughly centres the text vertically.
        float y = (textHeight + getMeasuredHeight()) / 2;
		canvas.drawText(progressText, x, y, textPaint);
	}

	private void drawClippedText(Canvas canvas) {
        textPaint.setColor(Color.WHITE);
		int textWidth = textBounds.width();
		int textHeight = textBounds.height();
        float textX = (getMeasuredWidth() - textWidth) / 2;
        float textY = (textHeight + getMeasuredHeight()) / 2;
        float fillWidth=(progress/maxProgress)*getMeasuredWidth();

		// White text is drawn only where the fill covers the text. For example, with textX 100,
		// textWidth 100 and fillWidth 150, the clip is 100 to 150, so the left half of the text
		// turns white.
		if (fillWidth > textX) {
			canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(textX, 0, Math.min(fillWidth, textWidth * 1.1f + textX), getMeasuredHeight());
			canvas.drawText(progressText, textX, textY, textPaint);
			canvas.restore();
		}
	}
	
	/**
	 * 设置进度
	 * @param progress
	 */
    public void setProgress(float progress)
    {
		// Calls are ignored while the bar is stopped, including after complete.
		if (!stopped)
		{
			// For example, setProgress(120) stores 100 and marks the bar complete.
			if (progress < maxProgress)
            {
                this.progress = progress;
            } else
            {
                this.progress = maxProgress;
                complete();
            }

			invalidate();
		}
	}

	/**
	 * 设置暂停和继续
	 * @param stopped
	 */
	public void setStop(boolean stopped)
     {
		this.stopped = stopped;
		if (this.stopped)
		{
			currentColor = stopColor;
			if (thread != null) {
				// The interrupt ends a sleep in run(), and the stopped flag ends the loop
				// otherwise.
				thread.interrupt();
			}
		} else {
			currentColor = normalColor;
			// Before the first measure there is no thread yet; initCache starts it.
			if (thread != null) {
				thread = new Thread(this);
				thread.start();
			}
		}

		// Redraws so the new colour and text appear at once.
		invalidate();
	}
	
	/**
	 * 标识完成
	 */
	public void complete() {		
		// completed is set before setStop so the redraw already shows the completed text.
		completed = true;
		setStop(true);
	}
	
	/**
	 * 转换状态
	 */
	public void togglePause() {
		// After completion a toggle does nothing until restart clears completed.
		if (!completed) {
			if (stopped) {
				setStop(false);
			} else {
				setStop(true);
			}
		}
	}

	@Override
	public void run() {
        // flickerBitmap exists here because threads are started only after initPaints has decoded
        // it.
        int flickerWidth = flickerBitmap.getWidth();
		
		try {
			// Every 20 ms the offset moves 5dp. Once it reaches the filled width it jumps back to
			// -flickerWidth, so the shine sweeps only the filled part.
			while (!stopped && !thread.isInterrupted()) {
                // For example, at density 2 the offset moves 10px every 20 ms.
                flickerOffset = flickerOffset + dpToPx(5);
                float fillWidth=(progress/maxProgress)*getMeasuredWidth();
                if (flickerOffset>=fillWidth)
                {
                    flickerOffset = -flickerWidth;
                }
                // postInvalidate is used because this loop runs off the UI thread.
                postInvalidate();
                Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			// An interrupt during the sleep leaves the loop through this catch.
			e.printStackTrace();
		}
	}
	
	/**
	 * 重置，可以重新在开始下载
	 */
	public void restart() {
		// setStop(true) ends the running thread before the state is reset. initCache then makes a
		// new cache and starts a new thread; before the first measure, onMeasure does both.
		setStop(true);
		progress = 0;
		completed = false;
		stopped = false;
		currentColor = normalColor;
		progressText = "";
		if (thread != null) {
			// The shine restarts from beyond the left edge on the new cache.
			flickerOffset = -flickerBitmap.getWidth();
			initCache();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The animation stopped at detach runs again, on one thread (a resume or restart while
		// detached may have started one).
		if (thread != null && !stopped) {
			thread.interrupt();
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (thread != null) {
			// Only the thread is interrupted; stopped keeps its value, so onAttachedToWindow can
			// resume the animation.
			thread.interrupt();
		}
		super.onDetachedFromWindow();
	}

	public float getProgress() {
		return progress;
	}

	public boolean isStopped() {
		return stopped;
	}

	public boolean isCompleted() {
		return completed;
	}
	
	private String getProgressText()
    {
		String text;
		
		if (!completed)
		{
			if (!stopped)
			{
				// progress is a float, so 40 is shown as "下载中40.0%".
				text = underwayText != null ? underwayText : "下载中" + progress + "%";
            }
            else
            {
                text = pauseText != null ? pauseText : "继续";
			}
        }
        else
        {
            text = completeText != null ? completeText : "下载完成";
		}
		
		return text;
	}
	
	/**
	 * The text is read at the next draw; passing null restores the default.
	 */
	public void setUnderwayText(String text) {
		underwayText = text;
	}

	public void setPauseText(String text) {
		pauseText = text;
	}

	public void setCompleteText(String text) {
		completeText = text;
	}

	private int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// The result is truncated. For example, 5dp at density 1.5 gives 7px.
		return (int) (dp * density);
	}
}
