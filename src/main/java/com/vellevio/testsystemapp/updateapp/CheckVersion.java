/*
 * Checks the server for a newer app version, downloads the APK, verifies its MD5 and opens the
 * system installer. checkUpdate loads the Host row with id 1 through LitePal and hands off to
 * startCheck, which fetches the version JSON. parseUpdateInfo builds an UpdateEntity and, when the
 * server's version code is higher than the installed one, posts message 1 carrying that entity to
 * the caller's Handler. The caller then calls downloadApk, which relies on appContext and
 * updateEntity, left in static fields by the check. A download ends in installApk, and a failed
 * download or MD5 mismatch offers a dialog that downloads again.
 */
package com.vellevio.testsystemapp.updateapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.vellevio.testsystemapp.MyApplication;
import com.vellevio.testsystemapp.config.Host;
import com.vellevio.testsystemapp.util.ConstantUtil;
import com.vellevio.testsystemapp.util.CheckUtil;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import okhttp3.Call;

import org.json.JSONException;
import org.litepal.crud.DataSupport;

public class CheckVersion {

	 /**
	  * Created anew for each download, updated by inProgress and closed in onAfter; the callbacks
	  * reach it through this static field.
	  */
	 static ProgressDialog pd;
	private static Handler handler;

	private static Host host;
	/**
	 * Starts true; checkUpdate passes this field back into startCheck, so it keeps whatever value
	 * the last startCheck call set.
	 */
	private static boolean forceUpdate = true;
	private static String updateUrl = "";

	/**
	 * Set by startCheck and read by the download, install and dialog code, so a check must run
	 * before downloadApk or installApk.
	 */
	static Context appContext;
	private static int appVersionCode;
	/**
	 * Replaced only by a response that parses; downloadApk and verifyMd5 read its file name, URL
	 * and checksum.
	 */
	private static UpdateEntity updateEntity;

	public static void checkUpdate(Context context,Handler thisHandler) {
		handler = thisHandler;

		// startCheck dereferences host, so a direct startCheck call works only after checkUpdate
		// has assigned it.
		host = DataSupport.find(Host.class, 1);
		startCheck(context, forceUpdate);
	}
	
	public static void startCheck(Context context, boolean isForceUpdate) {
		appContext = context;
		forceUpdate = isForceUpdate;
		
		appVersionCode = MyApplication.getVersionCode(appContext);
		// Plain concatenation with no separator added, so the host base must end where the
		// relative action path can follow.
		String url = host.getKdgWebFeaturesHost() + ConstantUtil.MAX_VERSION_ACTION;
		updateUrl = url;
		OkHttpUtils
			.get()
			.url(url)
			.build()
			.execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					// A network failure only shows a toast; the Handler receives nothing.
					ToastUtil.showShort(appContext, "更新失败");
				}

				@Override
				public void onResponse(String response, int id) {
					parseUpdateInfo(response);
				}
			});
	}
	
	private static void parseUpdateInfo(String responseString) {
		try {
			updateEntity = new UpdateEntity(responseString);
			// For example, installed 5 and server 6 sends the message; an equal or lower server
			// code sends nothing.
			if(appVersionCode < updateEntity.versionCode) {
				sendUpdateMessage();
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing key is only logged, and the Handler is not told.
			LogUtil.e("JSONException", e.getMessage());
		}
	}
	
	private static void sendUpdateMessage() {
		Message msg = new Message();
		// The what value 1 and the Bundle key "UPDATEENTITY" are what the receiving Handler must
		// match.
		msg.what =  1;
		Bundle data = new Bundle();
		data.putSerializable("UPDATEENTITY", updateEntity);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	public static void downloadApk(boolean isForceDownload) {
		String destFileDir= Environment.getExternalStorageDirectory().getAbsolutePath();
		// For app name "App" and fileName "v6" this gives "Appv6.apk", stored at the root of
		// external storage.
		String destFileName = MyApplication.getAppName(appContext) + updateEntity.fileName + ".apk";
		// A non-forced call reuses an APK already on disk; the retry dialogs pass true so the file
		// is downloaded again.
		if (!isForceDownload) {
			File file = new File(destFileDir + "/" + destFileName);
			if (file.exists()) {
				// 如果存在升级包则直接调用安装程序安装
				installApk(file);
				return;
			}
		}
		// 没有安装包则去下载升级
		pd = new ProgressDialog(appContext);
		pd.setTitle("更新ing");
		pd.setMessage("正在下载最新版本,请稍后");
		// Not cancelable, so the dialog stays up until onAfter closes it.
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		OkHttpUtils
			.get()
			.url(CheckUtil.withHttpScheme(updateEntity.downloadUrl))
			.build()
			.execute(new FileCallBack(destFileDir, destFileName) {

				@Override
				public void inProgress(float progress, long total, int id) {
					// progress is a fraction, and the cast truncates it: 0.427 shows as 42%.
					pd.setMessage("当前下载进度:" + (int)(100 * progress) + "%");
				}
				
				@Override
				public void onError(Call call, Exception e, int id) {
					showDownloadErrorDialog();
				}

				@Override
				public void onResponse(File file, int id) {
					installApk(file);
				}
				
				@Override
				public void onAfter(int id) {
					super.onAfter(id);
					// Closes the progress dialog once the request has finished.
					pd.dismiss();
				}
			});
	}
	
	public static void installApk(File apk) {
		// On a mismatch the installer is not started; the dialog instead offers a forced download.
		if (!verifyMd5(apk)) {
			showMd5ErrorDialog();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Context that is not an
		// Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(i);
	}

	/**
	 * 显示MD5错误警告框
	 */
	private static void showMd5ErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setTitle("提示");
		builder.setMessage("\n" + "md5不一致，" + "是否重新下载\n");
		DialogInterface.OnClickListener okBtnListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passing true skips the existing-file shortcut and downloads the package again.
				downloadApk(true);
			}
		};
		builder.setPositiveButton("确定", okBtnListener);
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 显示下载错误警告框
	 */
	static void showDownloadErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setTitle("提示");
		builder.setMessage("\n" + "文件下载失败，是否重试？\n");
		DialogInterface.OnClickListener okBtnListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApk(true);
			}
		};
		builder.setPositiveButton("确定", okBtnListener);
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * 验证文件的MD5
	 * 
	 * @param saveFile
	 * @return 文件的MD5是否与updateEntity.md5Checksum相同，相同为true，否则为false
	 */
	private static boolean verifyMd5(File saveFile) {
		// A missing file keeps this placeholder. computeMd5 returns null on its other errors, and
		// the null check turns that into false.
		String md5Local = "-1";
		try {
			md5Local = computeMd5(saveFile);
		} catch (FileNotFoundException e) {
		}
		LogUtil.d("responsemd5", md5Local);
		// The check is case-sensitive against the lowercase hex from computeMd5, so the server
		// must send lowercase hex.
		return md5Local != null && md5Local.equals(updateEntity.md5Checksum);
	}
	

	public static String computeMd5(File file) throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(file);
		String md5Value = null;
		try {
			FileChannel fc = fis.getChannel();
			// Maps the whole file read-only, from offset 0 up to file.length(), and feeds it to
			// the digest in one update.
			MappedByteBuffer fb = fc.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(fb);
			// Signum 1 keeps the number positive. %032x pads leading zeros, so a digest starting
			// with byte 0x0a still yields 32 characters beginning "0a".
			BigInteger digestNumber = new BigInteger(1, md5.digest());
			md5Value = String.format("%032x", digestNumber);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return md5Value;
	}
}
