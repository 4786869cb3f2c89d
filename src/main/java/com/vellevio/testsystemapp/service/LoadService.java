/*
 * Checks a server for a newer app version and downloads its APK. onStartCommand sends an
 * asynchronous GET, and its response goes to handleOnlineData. That method parses an UpdateEntity
 * and calls downloadApk when the server versionCode is greater than the installed one. downloadApk
 * builds a path in external storage and saves it in the static apkPath. It then either offers an
 * existing file through DialogGX or downloads the file with a FileCallBack that shows DialogGX
 * when the download finishes. The bound DownloadBinder only writes log entries.
 */
package com.vellevio.testsystemapp.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.vellevio.testsystemapp.MyApplication;
import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.dialogFragment.DialogGX;
import com.vellevio.testsystemapp.updateapp.UpdateEntity;
import com.vellevio.testsystemapp.util.CheckUtil;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.NetworkCheck;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;

/**
 * 完成app的在线更新
 */
public class LoadService extends Service {

	private DownloadBinder binder = new DownloadBinder();

	/**
	 * Both methods only log, and getProgress returns 0 whatever the download state.
	 */
	public class DownloadBinder extends Binder {

		public void startDownload() {
			LogUtil.i("LoadService", "startDownload executed");
		}

		public int getProgress() {
			LogUtil.i("LoadService", "getProgress executed");
			return 0;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.i("onBind", "executed");
		return binder;
	}

	private Notification notification;
	/**
	 * Set in onCreate to the application context. The toasts, network checks and dialogs all use
	 * it, so onCreate must run first.
	 */
	Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		Resources res = MyApplication.getContext().getResources();
		context = MyApplication.getContext();
		// Built once per service instance with auto-cancel and the default sound. It is stored in
		// the field and not posted here.
		notification = new Notification.Builder(context)
				.setContentTitle("a?")
				.setContentText("sha?")
				.setSmallIcon(R.drawable.ic_logo_shadow)
				.setLargeIcon(
						BitmapFactory.decodeResource(res,
								R.drawable.ic_logo_shadow))
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND).build();
		LogUtil.i("onCreate", "executed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The request id 101 comes back to both callbacks, but neither path acts on it.
		OkHttpUtils.get()
				.url("http://203.0.113.10:8080/app/android_version_getVersion.action")
				.id(101).build().execute(new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						LogUtil.e("onStartCommandOkHttpUtils",
								e.getMessage() + e.toString());
						// A toast appears only when no network is available. Other failures are
						// only logged.
						boolean isNetworkAvailable = NetworkCheck
								.isNetworkAvailable(context);
						if (!isNetworkAvailable) {
							ToastUtil.showShort(
									context,
									"更新失败，请检查网络");
						}
					}

					public void handleResponse(String result, int id) {
						handleOnlineData(result);
						LogUtil.i("response", result.toString());
					}
				});
		LogUtil.i("onStartCommand", "executed");
		// Returns the base Service result at once; the request finishes later on its own.
		return super.onStartCommand(intent, flags, startId);
	}

	/** 有网络时处理下载数据 */
	private void handleOnlineData(String json) {
		LogUtil.e("loadOnlineDatajson", json);
		try {
			// Parsing comes first, so a malformed body throws JSONException, which is logged, and
			// updateEntity keeps its old value.
			UpdateEntity update = new UpdateEntity(json);
			boolean isNetworkAvailable = NetworkCheck
					.isNetworkAvailable(context);
			if (!isNetworkAvailable) {
				ToastUtil.showShort(context, "网络信息获取失败，请重试");
			} else {
				// updateEntity is assigned only when the network is available; downloadApk reads
				// it from this field.
				updateEntity = update;
				// For example, an installed code of 5 and a server code of 6 start a download.
				// Equal or lower values show the already-latest toast instead.
				boolean needDownload = MyApplication
						.getVersionCode(context) < updateEntity.versionCode;
				if (needDownload) {
					// Passing true sends downloadApk straight to its download branch.
					downloadApk(true);
				} else {
					ToastUtil.showShort(context, "当前版本已经是最新版本");
				}
			}
		} catch (JSONException e) {
			LogUtil.e("JSONException", e.getMessage());
		}
	}

	/**
	 * Static, so the path outlives this service instance. It is reassigned on each downloadApk
	 * call.
	 */
	private static String apkPath;
	UpdateEntity updateEntity;

	/** 下载apk , boolean forceDownload */
	private void downloadApk(boolean forceDownload) {
		String apkDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// The file name is the app name, then updateEntity.fileName, then ".apk". An app name
		// "App" and a fileName "_v6" give "App_v6.apk" in the storage root.
		String fileName = MyApplication.getAppName(context) + ""
				+ updateEntity.fileName + ".apk";
		apkPath = apkDir + "/" + fileName;
		if (!forceDownload
				&& new File(apkDir + "/" + fileName)
						.exists()) {
			// An existing file is offered through DialogGX without downloading again, and then the
			// service stops.
			new DialogGX().show(context,
					updateEntity, apkDir);
			stopSelf();
		} else {
			// The download URL is passed through CheckUtil.withHttpScheme, and FileCallBack writes
			// the body to apkDir/fileName.
			OkHttpUtils.get().url(CheckUtil.withHttpScheme(updateEntity.downloadUrl))
					.build()
					.execute(
							new FileCallBack(apkDir, fileName) {
								@Override
								public void inProgress(float progress, long total,
										int id) {
								};

								@Override
								public void onAfter(int id) {
									super.onAfter(id);
								}

								@Override
								public void onError(Call call, Exception e,
										int id) {
									LogUtil.e("OkHttpUtilsonError", ""
											+ e.getMessage());
									ToastUtil.showShort(context, "下载失败");
								}

								@Override
								public void onResponse(File file, int id) {
									onFileDownloaded(file, id);
								}

								public void onFileDownloaded(File response,
										int id) {
									// The dialog is given the static apkPath set before the
									// request was sent.
									new DialogGX().show(context,
											updateEntity, apkPath);
								}
							});
			// stopSelf runs as soon as the download is queued, not when it completes; the
			// callbacks keep using the saved context.
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.i("onDestroy", "executed");
		super.onDestroy();
	}
}
