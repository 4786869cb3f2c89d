/*
 * Requests a home-screen shortcut that opens this app. On Android 8.0 and later, with a launcher
 * that supports pinning, the request goes through ShortcutManager. In every other case it falls
 * back to the legacy INSTALL_SHORTCUT broadcast.
 */
package com.vellevio.testsystemapp.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * 桌面快捷方式
 */
public class ShortCut {

	/** 在桌面放一个打开本应用启动页的快捷方式 */
	public static void addShortcut(Activity activity, int iconRes, int nameRes) {
		String pkg = activity.getPackageName();
		// The manifest's launcher activity is preferred; when none resolves, a MAIN/LAUNCHER
		// intent limited to this package is built instead.
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
		if (launch == null) {
			launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		}
		String name = activity.getString(nameRes);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
			if (manager != null && manager.isRequestPinShortcutSupported()) {
				// The id is fixed as "launcher", so repeated calls refer to the same shortcut.
				ShortcutInfo info = new ShortcutInfo.Builder(activity, "launcher")
						.setShortLabel(name)
						.setIcon(Icon.createWithResource(activity, iconRes))
						.setIntent(launch)
						.build();
				// The launcher asks the user to confirm; no callback is requested, so this method
				// never learns the outcome.
				manager.requestPinShortcut(info, null);
				return;
			}
		}
		// 旧桌面：发安装快捷方式的广播
		Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconRes));
		add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// Asks launchers that honour this extra not to add a second copy.
		add.putExtra("duplicate", false);
		activity.sendBroadcast(add);
	}
}
