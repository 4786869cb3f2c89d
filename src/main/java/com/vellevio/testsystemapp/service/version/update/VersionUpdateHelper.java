/*
 * Runs the update flow: validates the request data, asks the server for its latest version, and
 * shows a dialog listing the changes when the server's version is newer. When the user clicks
 * upgrade, it downloads the APK and shows progress in a notification. The download is checked
 * against the server's MD5: a match turns the notification into a tap-to-install prompt, and a
 * mismatch deletes the file and removes the notification. onUpgradeClick reads fields that
 * showUpdateDialog sets (the data, context, notification builder and manager), so that call must
 * run first.
 */
package com.vellevio.testsystemapp.service.version.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.dialog.UpdateDialog;
import com.vellevio.testsystemapp.network.NetCallBack;
import com.vellevio.testsystemapp.service.IRequestToServer;
import com.vellevio.testsystemapp.service.impl.RequestToServer;
import com.vellevio.testsystemapp.util.CheckUtil;
import com.vellevio.testsystemapp.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class VersionUpdateHelper implements UpdateDialog.UpdateDialogOnClickListener {

    public static int NOTIFICATION_ID = 666;

    /**
     * Shared by all callbacks of one download. Each notify under NOTIFICATION_ID replaces the same
     * notification.
     */
    Notification.Builder notificationBuilder;

    NotificationManager notificationManager;

    Context context;

    private VersionUpdateData updateData;

    private IRequestToServer<String> requestToServer;

    public VersionUpdateHelper() {
        requestToServer = new RequestToServer<>();
    }

    public void validateData(VersionUpdateData updateData) {
        String detectionUpdateAddress = updateData.getUrl();
        String versionCode = updateData.getVersionCode();
        String savePath = updateData.getSavePath();
        String fileName = updateData.getFileName();

        if (TextUtils.isEmpty(detectionUpdateAddress) || TextUtils.isEmpty(versionCode) ||
                TextUtils.isEmpty(savePath) || TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("参数验证失败  ....");
        }
        if (!detectionUpdateAddress.startsWith("http://") && !detectionUpdateAddress.startsWith("https://")) {
            throw new IllegalAccessError("detectionUpdateAddress 要包含正确的http://或https://");
        }
        if (!fileName.endsWith(".apk")) {
            throw new IllegalAccessError("fileName 的命名不正确");
        }

    }

    public void checkUpdate(final VersionUpdateData updateData, final Context context) {

        // Posts versionCode as the only form parameter. A network error is only logged.
        requestToServer.requestWithCallback(updateData.getUrl(), buildParams(updateData), new NetCallBack(VersionUpdateHelper.class.getSimpleName(), context) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e(VersionUpdateHelper.class.getSimpleName(),e.toString());
                    }

                    @Override
                    public void handleResponse(String response, int id) {
                        super.handleResponse(response, id);
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            // All four fields are cast to String, so the server must send them as
                            // JSON strings. version must hold digits, such as "13", for parseInt.
                            String version = (String) jsonObject.get("version");
                            String downloadUrl = (String) jsonObject.get("url");
                            String md5 = (String) jsonObject.get("md5");
                            String updateLog = (String) jsonObject.get("updateLog");

                            int localVersionCode = Integer.parseInt(updateData.getVersionCode());
                            int serverVersionCode = Integer.parseInt(version);
                            // Only a strictly newer server version goes on. Local 12 against
                            // server 13 shows the dialog; equal or lower codes do nothing.
                            if (localVersionCode < serverVersionCode) {
                                updateData.setDownloadUrl(downloadUrl);
                                updateData.setMd5(md5);
                                updateData.setUpdateLog(updateLog);
                                showUpdateDialog(updateData, context);
                            }

                        }
                    }
                }
        );

    }

    private Map<String, String> buildParams(VersionUpdateData updateData) {
        Map<String, String> map = new HashMap<>();
        map.put("versionCode", updateData.getVersionCode());
        return map;
    }

    public void showUpdateDialog(VersionUpdateData updateData, Context context) {
        String downloadUrl = updateData.getDownloadUrl();
        // With no download URL nothing is shown. Otherwise the URL is passed through
        // CheckUtil.withHttpScheme and stored for onUpgradeClick.
        if (!TextUtils.isEmpty(downloadUrl)) {
            updateData.setDownloadUrl(CheckUtil.withHttpScheme(downloadUrl));
            this.updateData = updateData;

            List<String> updateLogs = splitUpdateLog(updateData.getUpdateLog());

            UpdateDialog dialog = new UpdateDialog(updateLogs, context, R.style.page_load_indicator);
            dialog.setUpdateListener(this);
            dialog.show();

            // The notification is built now, but it is first posted only when the download starts.
            initNotification(context);
        }
    }

    private void initNotification(Context context) {

        this.context = context;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo_shadow);

        // 构建一个通知对象
        notificationBuilder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_logo_shadow)  //应用的小图标
                .setWhen(System.currentTimeMillis())    //设置通知时间
                .setContentTitle("下载中...") // 设置通知的标题
                .setOngoing(true)// 设置不能够清除通知
                .setProgress(100, 0, false);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 解析更新日志
     */
    private List<String> splitUpdateLog(String log) {
        // Splits on a full-width semicolon followed by CRLF, so "a；\r\nb" gives ["a", "b"]. Text
        // without that separator stays one item, trailing empty items are dropped, and a null log
        // throws NullPointerException.
        String split = "；\r\n";
        return Arrays.asList(log.split(split));
    }

    /**
     * Closing the dialog needs no cleanup, since no notification has been posted yet.
     */
    @Override
    public void onCloseClick() {
    }

    @Override
    public void onUpgradeClick() {

        // Downloads into savePath/fileName from the URL stored by showUpdateDialog. No timeouts
        // are set here.
        OkHttpUtils.get().url(updateData.getDownloadUrl())
                .build()
                .execute(new FileCallBack(updateData.getSavePath(), updateData.getFileName()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e(VersionUpdateHelper.class.getSimpleName(), e.toString());
                        // A failed download makes the notification clearable and shows a failure
                        // text, keeping the last progress value.
                        notificationBuilder.setOngoing(false).setContentText("下载失败");
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.getNotification());
                    }
                    @Override
                    public void onResponse(File response, int id) {
                        onDownloadComplete(response, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);

                        notificationBuilder.setDefaults(15);

                        // First post of the notification, at 0% progress, when the request starts.
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.getNotification());
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);

                        // Progress arrives as a fraction from 0 to 1 and is scaled to percent. The
                        // notification is reposted only at multiples of 20: 0.4 gives 40 and
                        // posts, while 0.37 gives 37 and only updates the builder.
                        notificationBuilder.setProgress(100, (int) ((progress * 100)), false);

                        notificationBuilder.setDefaults(8);

                        if ((int) ((progress * 100)) % 20 == 0)
                            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.getNotification());
                    }

                    public void onDownloadComplete(File file, int id){

                        // The MD5 check comes before any change to the notification, so a
                        // mismatched file is deleted and no install prompt appears.
                        if (!isExpectedMd5(file, updateData.getMd5())) {
                            LogUtil.e(VersionUpdateHelper.class.getSimpleName(), "安装包校验失败: " + file.getAbsolutePath());
                            file.delete();
                            notificationManager.cancel(NOTIFICATION_ID);
                            return;
                        }

                        notificationBuilder.setContentTitle("点击安装");

                        notificationBuilder.setContentText("下载完成");

                        notificationBuilder.setAutoCancel(true);
                        notificationManager.notify(NOTIFICATION_ID,notificationBuilder.getNotification());

                        // The intent views the APK as a package archive through a file URI.
                        Intent installIntent = new Intent();
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setAction(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.fromFile(new File(file.getAbsolutePath())), "application/vnd.android.package-archive");
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                installIntent, 0);

                        notificationBuilder.setContentIntent(pendingIntent);

                        // Reposted so the notification picks up the content intent set just above.
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.getNotification());

                    }
                });

    }

    /**
     * A null file or an empty expected digest fails the check. Otherwise the computed lowercase
     * hex is compared, ignoring case, with the trimmed expected value, and a read failure also
     * counts as a mismatch.
     */
    private static boolean isExpectedMd5(File file, String expected) {
        if (file == null || TextUtils.isEmpty(expected)) {
            return false;
        }
        String actual = fileMd5(file);
        return actual != null && actual.equalsIgnoreCase(expected.trim());
    }

    private static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks so the whole APK never sits in memory. Only the bytes actually
            // read each time go to the digest.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each digest byte becomes two lowercase hex digits: -1 masks to 255 and prints
                // "ff", and 10 prints "0a". The 16-byte MD5 therefore yields 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e(VersionUpdateHelper.class.getSimpleName(), e.toString());
            return null;
        } finally {
            // The stream is closed on every path, and an error while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
