/*
 * Sends a local file as the multipart field "file", named remoteName, to destUrl with fixed
 * username and password form parameters. MyStringCallback logs the result. If the file does not
 * exist, a long toast is shown and no request is sent.
 */
package com.vellevio.testsystemapp.video;

import android.content.Context;

import com.vellevio.testsystemapp.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadVideo {

	/** 将视频文件上传到服务器
	 * @param context 上下文信息
	 * @param localPath 本地文件的地址
	 * @param remoteName 上传后服务器上的文件名字
	 * @param destUrl 目标地址
	 * */
	public static void upload(Context context, String localPath, String remoteName,
			String destUrl) {
		File file = null;
		Map<String, String> params = null;
		file = new File(localPath);
		if (!file.exists()) {
			ToastUtil.showLong(context, "找不到指定文件");
		} else {
			params = new HashMap<String, String>();
			params.put("username", "张三");
			params.put("password", "YOUR_PASSWORD");
			PostFormBuilder post = OkHttpUtils.post().addFile("file", remoteName,
					file);
			// The request runs asynchronously, so upload returns before the server replies.
			post.url(destUrl).params(params).build()
					.execute(new MyStringCallback());
		}
	}

}
