/*
 * Holds one version record parsed from the server's JSON; being Serializable lets it travel in a
 * Bundle to the update Handler.
 */
package com.vellevio.testsystemapp.updateapp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 从服务器中获取得到的版本更新信息实体
 */
public class UpdateEntity implements Serializable {
	public int versionCode = 0;
	public String fileName = "";
	public String downloadUrl = "";
	public String updateLog = "";
	public String md5Checksum = "";

	/**
	 * Expects an object under "version" with keys version, fileName, url, updateLog and md5. A
	 * missing key throws JSONException, and a non-object "version" fails the cast.
	 */
	public UpdateEntity(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		JSONObject version = (JSONObject) json.get("version");
		versionCode = version.getInt("version");
		fileName = version.getString("fileName");
		downloadUrl = version.getString("url");
		updateLog = version.getString("updateLog");
		md5Checksum = version.getString("md5");
	}
}
