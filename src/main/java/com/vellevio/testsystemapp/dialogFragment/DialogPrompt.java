/*
 * Shows modal dialogs from a given Context and keeps only the most recently created one in the
 * dialog field, so dismiss() closes that one. The two-argument constructor shows a non-cancelable
 * notice only when name is null and WXutil.isWxVersionSupported returns false. The two show
 * methods each build, style and show a new non-cancelable dialog, replacing the reference held in
 * the field without dismissing any earlier dialog.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.util.WXutil;

public class DialogPrompt {

	/**
	 * If name is non-null or the version check passes, nothing is built and dialog stays null, so
	 * a later dismiss() does nothing.
	 */
	public DialogPrompt(Context context, String name) {
		if (name == null) {
			if (!WXutil.isWxVersionSupported(context)) {
				dialog = new AlertDialog.Builder(context)
						.setIcon(R.drawable.ic_logo_shadow).setTitle("考得过提示")
						.setMessage("现有的微信版本过低\n请更新后使用").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog is non-cancelable, so besides dismiss() this button
								// is the only way to close it.
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			}
		}
	}

	public DialogPrompt() {
	}

	/**
	 * Each show call overwrites this reference, so dismiss() reaches only the latest dialog.
	 */
	private AlertDialog dialog;
	private Display display;

	/**
	 * The screen behind is dimmed to half strength, and the dialog window itself is drawn at 0.3
	 * alpha, so it is mostly transparent.
	 */
	public void showProgressDialog(Context context) {
		dialog = new AlertDialog.Builder(context,
				R.style.new_circle_progress).setView(R.layout.layout_progressbar)
				.setCancelable(false).create();
		WindowManager.LayoutParams attributes = dialog.getWindow()
				.getAttributes();
		// dimAmount runs from 0.0 (no dimming) to 1.0 (fully dark) and takes effect only because
		// FLAG_DIM_BEHIND is added below.
		attributes.dimAmount = 0.5f;
		attributes.alpha = 0.3f;
		dialog.getWindow().setAttributes(attributes);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
	}

	// 显示加载进度对话框
	public void showPageLoadIndicator(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_page_load_indicator, null);
		// The width is 80% of the display width, truncated to int; a 1080-pixel display gives 864.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				(int) (display.getWidth() * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		dialog = new AlertDialog.Builder(context, R.style.common_dialog_style)
				.setView(R.layout.layout_page_load_indicator)
				.setCancelable(false).create();
		WindowManager.LayoutParams attributes = dialog.getWindow()
				.getAttributes();
		// A zero dimAmount with FLAG_DIM_BEHIND leaves the background undimmed.
		attributes.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(attributes);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
	}

	/** 隐藏加载进度对话框 */
	public void dismiss() {
		// The null check makes calls before any show, and repeated calls, do nothing. Clearing the
		// field stops the same dialog from being dismissed twice.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
