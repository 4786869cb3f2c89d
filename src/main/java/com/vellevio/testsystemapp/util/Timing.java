/*
 * Countdown on one worker thread. Each step sleeps one second, decrements left and posts the new
 * value to the handler. start() resets left, and both flags are volatile, so setRunning(false)
 * from another thread is seen at the next check.
 */
package com.vellevio.testsystemapp.util;

import android.os.Handler;
import android.os.Message;

/**
 * 超时倒数：start() 后每秒给 handler 发一次 what=1111111 的消息，arg1 为剩余秒数，
 * 到 0 或 setRunning(false) 时停止。
 */
public class Timing {

	private final int seconds;
	private final Handler handler;
	private volatile boolean running = true;
	private volatile int left;
	private Thread thread;

	public Timing(int seconds, Handler handler) {
		this.seconds = seconds;
		this.handler = handler;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/** 从 seconds 开始倒数；倒数中再调用则重新从 seconds 开始 */
	public synchronized void start() {
		// Reset before the alive check, so calling start while counting only restarts the count:
		// with seconds 5 and left at 2, the following messages carry 4, 3, 2, 1, 0.
		left = seconds;
		if (thread != null && thread.isAlive()) {
			return;
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// running starts true and is never set back by start(), so after setRunning(false)
				// a new thread exits at once unless setRunning(true) is called first.
				while (running && left > 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					// Checked again after the sleep, so no message is posted once stop was
					// requested during that second.
					if (!running) {
						return;
					}
					left--;
					Message msg = handler.obtainMessage(1111111);
					// The last message carries arg1 = 0, after which the loop ends.
					msg.arg1 = left;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
}
