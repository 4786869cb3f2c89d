/*
 * Subclasses the native recorder so that its a() step wraps the recorded streams into an MP4 using
 * ffmpeg with stream copy and faststart, on a background thread. The constructor builds a
 * ThreadPoolExecutor with one thread over an unbounded queue, so such tasks run one at a time in
 * submission order. The task succeeds only when FFmpegRun returns 0, and it sends 2 to x on
 * success or 3 on failure.
 */
package com.vellevio.testsystemapp.widget;

import android.os.AsyncTask;

import com.yixia.camera.FFMpegUtils;
import com.yixia.camera.MediaRecorderNative;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OvMediaRecorderNative extends MediaRecorderNative {
	/**
	 * Shut down by MDRecorder2.onDestroy.
	 */
	ExecutorService executor; //线程池
	private LinkedBlockingQueue queue; //任务队列

	
	public OvMediaRecorderNative() {
		queue = new LinkedBlockingQueue();
		executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
				queue);
	}

	@Override
	protected void a() {
		// onPostExecute, and therefore onResult, runs on the main thread.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				//将录制结果封装为 mp4
				int res = UtilityAdapter.FFmpegRun("", String.format("ffmpeg %s -i \"%s\" -vcodec copy -acodec copy -absf aac_adtstoasc -f mp4 -movflags faststart \"%s\"", FFMpegUtils.a(), y.k(), y.d()));
				return res == 0;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onResult(result);
			}

			protected void onResult(Boolean result) {
				if (result) {
					x.sendEmptyMessage(2);
				} else {
					x.sendEmptyMessage(3);
				}
			}
		}.executeOnExecutor(executor);
	}
}
