/*
 * AsyncTask that opens an HTTP connection to the URL in params[0], logs the content length the
 * server reports, and returns null. Each other lifecycle override only calls super.
 */
package com.vellevio.testsystemapp.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadAsyncTask extends AsyncTask<String, Integer, byte[]> {

	public DownLoadAsyncTask() {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected byte[] doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(params[0]);
			conn = (HttpURLConnection) url.openConnection();
			// Requesting identity encoding keeps the server from compressing the body, so the
			// reported length is not that of a compressed body.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setConnectTimeout(5 * 1000);
			// getContentLength connects implicitly, under the 5-second connect timeout. It returns
			// -1 when the length is unknown.
			int contentLength = conn.getContentLength();
			LogUtil.i("getContentLength", contentLength + "");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogUtil.e("URL(params[0]", "链接解析异常");
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("connection", "url链接异常");
		} finally {
			// conn is still null if the URL failed to parse; otherwise the connection is released
			// whether or not an exception was thrown.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled(byte[] result) {
		super.onCancelled(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
