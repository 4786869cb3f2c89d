/*
 * Activity that, as soon as it is created, shows notification 1010, downloads an APK from the host
 * stored in Host row 1 into the external storage root, and keeps updating that notification with
 * progress. When the download finishes, tapping the notification opens the package installer. All
 * updates reuse the one builder field and the notificationManager it inherits.
 */
package com.vellevio.testsystemapp.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.vellevio.testsystemapp.NotifiedBaseActivity;
import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.config.Host;
import com.vellevio.testsystemapp.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.litepal.crud.DataSupport;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class LoadNotified extends NotifiedBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNotificationManager();
	}
	
	private void initNotificationManager() {
		// The later setContentIntent(pi) in this chain replaces the createPendingIntent(0) set
		// above, so at first a tap fires this empty Intent.
		PendingIntent pi = PendingIntent.getActivity(this, 1, new Intent(),8);  
		builder = new Notification.Builder(this);
		builder.setWhen(System.currentTimeMillis()) //设置事件发生的时间
		.setContentIntent(createPendingIntent(0)) //设置点击后的事件Intent
		.setPriority(Notification.PRIORITY_DEFAULT) //设置通知栏优先级
		.setOngoing(false)        	//设置是否正在进行的通知
		.setSmallIcon(R.drawable.ic_logo_shadow)              //设置图标
		.setAutoCancel(true)//自动取消通知
		.setContentIntent(pi);
		// A determinate bar with maximum 100 starting at 0; inProgress later sets the percentage.
		builder.setProgress(100, 0, false);
		notificationManager.notify(1010, builder.build()); //显示通知
		downloadApk();
	}
	Notification.Builder builder;
	private Host host;
	/**
	 * 下载安装包并在通知栏显示进度
	 */
	private void downloadApk() {
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Host row 1 is read only once and cached in the field.
		if (host == null) {
			host = DataSupport.find(Host.class, 1);
		}		
		String downloadUrl = host.getKdgFeaturesHost() + "kaodeguoAppDownload.action";
		final String appName = "KaoDeGuo.apk";
		OkHttpUtils.get()
		.url(downloadUrl)
		.build()
		.execute(new FileCallBack(rootPath,appName)
		{
			@Override
			public void onError(Call call, Exception e,int id) {
				// The failure text is shown only when an exception object is present; the bar
				// keeps its last value.
				if (e != null) {
					LogUtil.e("onError",e.getMessage());
					builder.setContentText("下载失败");
					notificationManager.notify(1010, builder.build());
				}
			}
			
			// Marks the download complete, then sets a content intent that opens the APK with the
			// package-archive MIME type and posts the notification again, so a tap starts the
			// install.
			public void showInstallPrompt(File apkFile,int id)
			{
				builder.setContentTitle("点击安装");
				builder.setContentText("下载完成");
				notificationManager.notify(1010, builder.build());
				Intent installIntent = new Intent();
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				installIntent.setAction(Intent.ACTION_VIEW);  
				installIntent.setDataAndType(Uri.fromFile(new File(apkFile.getAbsolutePath())), "application/vnd.android.package-archive");  
				PendingIntent pi = PendingIntent.getActivity(LoadNotified.this, 0, installIntent, 0);
				builder.setContentIntent(pi);
				notificationManager.notify(1010, builder.build());
			}
			

			@Override
			public void onResponse(File response , int id) {
				showInstallPrompt(response , id);
			}	
			
			 @Override
			public void onBefore(Request request, int id)
			 {
				 // Posts the notification before the request starts, so it appears even before the
				 // first progress callback.
				 notificationManager.notify(1010, builder.build());
			 }

			@Override
			public void inProgress(float progress, long total,int id) {
				builder.setContentTitle("下载中");
				// progress runs from 0 to 1 and is scaled to a percentage. The notification is
				// reposted only at multiples of 20; for example, 0.4 gives 40 and reposts, while
				// 0.45 gives 45 and does not.
				builder.setProgress(100, (int) (100 * progress), false);
				if ((int) (100 * progress)%20==0) {
					notificationManager.notify(1010, builder.build());
				}
			}
		});
	}

}
