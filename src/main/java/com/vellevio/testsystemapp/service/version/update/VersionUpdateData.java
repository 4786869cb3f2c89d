/*
 * Mutable holder passed through one update check. The caller sets url, versionCode, savePath and
 * fileName, all of which validateData requires. checkUpdate then fills downloadUrl, md5 and
 * updateLog from the server reply, and only when the server version is newer.
 */
package com.vellevio.testsystemapp.service.version.update;

public class VersionUpdateData {

    private String url;
    private String versionCode;
    private String savePath;
    private String fileName;
    private String downloadUrl;
    /**
     * Expected digest of the downloaded APK, compared as hex ignoring case and surrounding spaces.
     * If it is empty, the downloaded file is rejected and deleted.
     */
    private String md5;
    private String updateLog;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }
}
