/*
 * Lets the user pick a photo, preview it and upload a compressed copy under a typed name. Tapping
 * the image opens BrowsePicturesActivity, and onActivityResult stores the returned path in
 * imagePath and shows a thumbnail. The upload button validates the name and the path, then
 * uploadImage compresses the picture to a temporary file and builds the form parameters and the
 * endpoint from Host row 1. It hands the file to UploadFileServiceImpl along with the handler.
 * UploadResultHandler later toasts the server's text and closes the loading dialog that
 * uploadImage opened, so imagePath and loadingDialog are shared across these steps.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellevio.testsystemapp.config.Host;
import com.vellevio.testsystemapp.dialogFragment.DialogLoadP;
import com.vellevio.testsystemapp.service.UploadFileService;
import com.vellevio.testsystemapp.service.impl.UploadFileServiceImpl;
import com.vellevio.testsystemapp.util.FileUtils;
import com.vellevio.testsystemapp.util.ImageFactory;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.vellevio.testsystemapp.widget.JsTojava;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class LoadPActivity extends Activity implements View.OnClickListener {

    private Button uploadButton;
    private EditText nameEdit;
    private ImageView imageView;
    /**
     * Set only in onActivityResult; while it is still null, the upload button shows a prompt
     * instead of uploading.
     */
    private String imagePath;
    Context context;
    /**
     * Loaded from row 1 on the first upload and then reused for later uploads while this activity
     * instance lives.
     */
    private Host host;
    /**
     * A new dialog is created for each upload; it is dismissed on a local failure or by
     * UploadResultHandler when a result arrives.
     */
    DialogLoadP loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_start_p_m);
        nameEdit = findViewById(R.id.p_name);
        imageView = findViewById(R.id.load_img);
        uploadButton = findViewById(R.id.but_upload);
        nameEdit.setOnClickListener(this);
        imageView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        context = this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.load_img:
                Intent intent = new Intent(this, BrowsePicturesActivity.class);
                // Request code 100 is sent, but onActivityResult does not check it and reads the
                // "path" extra from any RESULT_OK reply.
                startActivityForResult(intent, 100);
                break;
            case R.id.but_upload:
                // The name is checked before the image, so when both are missing only the name
                // prompt is shown.
                boolean nameFlag = TextUtils.isEmpty(nameEdit.getText());
                boolean imgFlag = TextUtils.isEmpty(imagePath);
                if (nameFlag) {
                    ToastUtil.showCentered(context, "请输入照片名");
                } else if (imgFlag) {
                    ToastUtil.showCentered(context, "请选择照片");
                } else {
                    uploadImage(imagePath);
                }
                break;
            default:
                break;
        }

    }
    /**
     * The field initializer runs during construction, so the Handler binds to the constructing
     * thread's looper and upload results are handled there.
     */
    private Handler handler = new UploadResultHandler(this);
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            imagePath = data.getStringExtra("path");
            // The thumbnail is bounded by the view's current width and height.
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            Bitmap bitmap = ImageFactory.getImageThumbnail(imagePath,
                    width, height);
            Bitmap image = ImageFactory.getYSBitmap(bitmap, 90);
            imageView.setImageBitmap(image);
            LogUtil.d("LoadPActivity_onActivityResult", imagePath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 照片压缩上传
     *
     * @param imgPath
     */
    private void uploadImage(String imgPath) {
        loadingDialog = new DialogLoadP(context,R.style.new_circle_progress);
        loadingDialog.show();
        // Every upload writes to the same temp.jpg, so each compression overwrites the previous
        // copy.
        String savePath = FileUtils.photoDir+"/temp"+".jpg";
        File outputDir  = new File(FileUtils.photoDir);
        // The directory must exist before ratioAndGenThumb writes savePath into it.
        if(!outputDir.exists()){
            outputDir.mkdirs();
        }
        try {
            // Scales into 720 by 1280 bounds; on FileNotFoundException the dialog is closed and a
            // failure toast ends the upload.
            ImageFactory.ratioAndGenThumb(imgPath, savePath, 720, 1280, false);
            LogUtil.d("ratioAndGenThumb","压缩成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            ToastUtil.showShort(context,"上传失败");
            return;
        }
        File file = new File(savePath);
        // Covers the case where compression returns normally but no output file was produced.
        if(!file.exists()){
            loadingDialog.dismiss();
            ToastUtil.showShort(context,"上传失败");
            return;
        }

        // 上传到服务器
        Map<String,String> params = new HashMap<>();
        // Appending "" turns the Editable into a String.
        params.put("myProductionName",nameEdit.getText()+"");
        params.put("discern",JsTojava.identifying);
        UploadFileService uploadFileService = new UploadFileServiceImpl();
        List<String> fileType = new ArrayList<>();
        fileType.add("png");
        fileType.add("jpg");
        if(host == null){
            host = DataSupport.find(Host.class, 1);
        }
        // The action path is concatenated straight onto the host value, with no separator
        // inserted.
        String uploadUrl = host.getZpFeaturesHost()+ "androidLoad_fromAnroidUploadProduction.action";
        // The method returns after this call; the dialog stays open until the handler receives
        // MSG_UPLOAD_RESULT.
        uploadFileService.uploadFile(handler,savePath,fileType,params,uploadUrl);


    }

    static class UploadResultHandler extends Handler {
        final LoadPActivity activity;

        UploadResultHandler(LoadPActivity activity) {
            this.activity = activity;
        }

        /**
         * 显示上传结果消息
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            // Any other message, or one with a null obj, is ignored and the dialog stays visible.
            if (msg.what == UploadFileServiceImpl.MSG_UPLOAD_RESULT && msg.obj != null) {
                String text = (String) msg.obj;
                ToastUtil.showShort(this.activity.context, text);
                this.activity.loadingDialog.dismiss();
            }
        }

    }
}
