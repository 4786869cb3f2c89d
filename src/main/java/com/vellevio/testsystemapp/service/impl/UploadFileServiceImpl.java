/*
 * Checks that a local file exists and has an allowed extension, then posts it as a multipart
 * upload and reports the outcome to a Handler. Every report uses the same what code,
 * MSG_UPLOAD_RESULT, with a string as obj. That string may be a validation error, a network
 * failure or the server's reply, so the receiver tells outcomes apart by comparing obj with the
 * message constants. The last message sent is kept in lastMessage, which each call and each
 * callback overwrites.
 */
package com.vellevio.testsystemapp.service.impl;

import android.os.Handler;
import android.os.Message;

import com.vellevio.testsystemapp.service.UploadFileService;
import com.vellevio.testsystemapp.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class UploadFileServiceImpl implements UploadFileService {

    public static final String MSG_FILE_NOT_FOUND = "文件不存在";
    public static final String MSG_UPLOAD_FAILED = "上传失败";
    public static final String MSG_INVALID_FILE_TYPE = "文件类型错误";
    public static final int MSG_UPLOAD_RESULT = 0x14;
    public static String UPLOAD_SUCCESS_TEXT = "上传完成 ";
    Message lastMessage = null;

    @Override
    public void uploadFile(Handler handler, String filePath, List<String> fileTypes, Map<String, String> params, String url) {
        File file = null;
        boolean isAllowFileType = false;
        file = new File(filePath);
        // A missing file stops here, before any extension check or network call.
        if (file==null || !file.exists()){
            lastMessage = handler.obtainMessage(MSG_UPLOAD_RESULT, MSG_FILE_NOT_FOUND);
            handler.sendMessage(lastMessage);
            return;
        }
        // The extension is taken from the whole path, after its last dot, and matched ignoring
        // case. For example, "/sdcard/a/b.PDF" gives "PDF", which matches "pdf". A dot in a
        // directory name counts too, and a path with no dot gives -1, so the whole path is
        // compared. An empty fileTypes list rejects every file.
        int positionFileType = filePath.lastIndexOf(".");
        String fileType = filePath.substring(positionFileType+1);
        for(int i = 0; i < fileTypes.size(); i++){
            if(fileType.equalsIgnoreCase(fileTypes.get(i))){
                isAllowFileType = true;
                break;
            }
        }
        if(!isAllowFileType){
            lastMessage = handler.obtainMessage(MSG_UPLOAD_RESULT, MSG_INVALID_FILE_TYPE);
            handler.sendMessage(lastMessage);
            return;
        }
        // The upload name is the text after the last slash. A path with no slash uses the whole
        // path as the name.
        int positionFileName = filePath.lastIndexOf("/");
        String fileName = filePath.substring(positionFileName+1);
        doUpload(handler, fileName, file, params, url);
    }

    private void doUpload(final Handler handler, String fileName, File file, Map<String, String> params, String url){
        LogUtil.log(UploadFileServiceImpl.class.getSimpleName(),url);
        // Sends the file as form field "file" alongside params, with 60-second connect, read and
        // write timeouts.
        OkHttpUtils.post()
                .addFile("file", fileName,file)
                .url(url)
                .params(params)
                .build()
                .connTimeOut(60000)
                .readTimeOut(60000)
                .writeTimeOut(60000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call,Exception e, int id) {
                        LogUtil.e(UploadFileServiceImpl.class.getSimpleName(), e.toString());
                        lastMessage = handler.obtainMessage(MSG_UPLOAD_RESULT, MSG_UPLOAD_FAILED);
                        handler.sendMessage(lastMessage);
                    }

                    @Override
                    public void onResponse(String response, int id){
                        LogUtil.e(UploadFileServiceImpl.class.getSimpleName(), response);
                        lastMessage = handler.obtainMessage(MSG_UPLOAD_RESULT, response);
                        handler.sendMessage(lastMessage);
                    }
                });
    }
}
