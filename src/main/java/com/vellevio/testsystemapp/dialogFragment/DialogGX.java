/*
 * Shows an app-update prompt with the release notes. When the user taps upgrade, it checks the
 * downloaded package's MD5 against the expected checksum before handing the file to the system
 * installer. show must be called first, because it stores the context, update data and file path
 * that the click handler and installApk later read. A checksum mismatch or an unreadable file
 * stops the install with a toast, while a missing file returns silently.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.updateapp.UpdateEntity;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class DialogGX implements View.OnClickListener {


    private Button upgradeButton;
    private ImageView closeView;
    private TextView contentText;
    private Context context;

    private Dialog dialog;

    private UpdateEntity updateEntity;

    private String filePath;


    /**
     * Builds and shows a new Dialog on every call and rebinds the close and upgrade views to this
     * listener; the returned Dialog is the one onClick dismisses.
     */
    public Dialog show(Context context, UpdateEntity updateEntity,String filePath) {
        this.filePath = filePath;
        this.updateEntity = updateEntity;
        this.context = context;
        dialog = new Dialog(context, R.style.Mystyle);//创建Dialog并设置样式主题
        dialog.setContentView(R.layout.dialog_update);//填充布局
        closeView = dialog.findViewById(R.id.close_view);
        upgradeButton = dialog.findViewById(R.id.upgrade);
        contentText = dialog.findViewById(R.id.context_text);
        contentText.setText(updateEntity.updateLog);
        contentText.setTextColor(context.getResources().getColor(R.color.bg_black));
        closeView.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(false);//点击外部Dialog不消失

        // Shifts the window 40 pixels vertically from its gravity position, then gives it the
        // system alert window type before showing it.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.x = 0;
        lp.y = 40;
        dialog.onWindowAttributesChanged(lp);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_view:
                dialog.dismiss();
                break;
            case R.id.upgrade:
                // The install is attempted before dismissing, so the dialog closes even when the
                // checksum fails and only the toast remains.
                installApk(filePath);
                dialog.dismiss();
                break;
        }
    }

    public void installApk(String downloadPath) {
        File file = new File(downloadPath);
        if (!file.exists()) {
            return;
        }
        if (!verifyFile(file)) {
            ToastUtil.showShort(context, "文件不完整升级失败");
            return;
        }
        // The package-archive MIME type routes the file to the installer; NEW_TASK is needed
        // because context need not be an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 对安装包进行md5校验
     */
    private boolean verifyFile(File file) {
        // Stays "-1" if the file cannot be opened; computeMd5 returns null on any other read or
        // digest failure, and the null check turns that into false.
        String fileMd5 = "-1";
        try {
            fileMd5 = computeMd5(file);
        } catch (FileNotFoundException e) {
        }
        LogUtil.log("responsemd5",fileMd5);
        return fileMd5 != null && fileMd5.equals(updateEntity.md5Checksum);
    }

    public static String computeMd5(File file) throws FileNotFoundException {
        MessageDigest messageDigest;
        String result = null;
        FileInputStream fis = new FileInputStream(file);
        try {
            FileChannel channel = fis.getChannel();
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(byteBuffer);
            // Signum 1 keeps the digest positive, and %032x restores leading zeros: a digest
            // starting 0x00 0x1f would otherwise print only 30 hex digits, so the width pads it
            // back to "001f..." to match a 32-character checksum.
            BigInteger bi = new BigInteger(1, messageDigest.digest());
            result = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
