/*
 * Holds the app's settings as one LitePal-backed record: test URLs, a root path, picture path
 * strings, a video URL, an id tag, a click URL and flags for login, festival loading and startup.
 * Each field is read and written only through its getter and setter, and a change reaches the
 * database only through a DataSupport save or update. Text columns default to an empty string, so
 * a stored record can hold empty values rather than null.
 */
package com.vellevio.testsystemapp.config;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class Config extends DataSupport {
    //烤得果测试数据
    @Column(defaultValue = "")
    private String kaoDeGuoUrl;
    //路径
    @Column(defaultValue = "")
    private String rootPath;
    //加载过的 图片 路径存放
    @Column(defaultValue = "")
    private String picturePath;
    //加载过的 图片Id存放   判断是否加载过
    @Column(defaultValue = "")
    private String loadPicturePath;
    //登入状化
    private boolean loginFlag;
    //加载节日
    private boolean festival;
    //视频路径
    @Column(defaultValue = "")
    private String url;
    //是否开机
    private boolean    startupState;

    //招聘测试  和烤得果测试类似   使用数字进行   判断
    @Column(defaultValue = "")
    private String  zhaoping;

    //用id给视频标注 标记
    @Column(defaultValue ="")
    private  String uid;

    //views 接口中的 url
    @Column(defaultValue ="")
    private  String  clickUrl;

    public String getKaoDeGuoUrl() {
        return kaoDeGuoUrl;
    }

    public void setKaoDeGuoUrl(String kaoDeGuoUrl) {
        this.kaoDeGuoUrl = kaoDeGuoUrl;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public boolean isLoginFlag() {
        return loginFlag;
    }

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    public boolean isFestival() {
        return festival;
    }

    public void setFestival(boolean festival) {
        this.festival = festival;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * A single string column, so whatever set of picture ids it tracks has to be packed into one
     * text value.
     */
    public String getLoadPicturePath() {
        return loadPicturePath;
    }

    public void setLoadPicturePath(String loadPicturePath) {
        this.loadPicturePath = loadPicturePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isStartupState() {
        return startupState;
    }

    public void setStartupState(boolean startupState) {
        this.startupState = startupState;
    }
    /**
     * Kept as a string, so any numeric comparison on it needs a parse first.
     */
    public String getZhaoping() {
        return zhaoping;
    }

    public void setZhaoping(String zhaoping) {
        this.zhaoping = zhaoping;
    }
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
