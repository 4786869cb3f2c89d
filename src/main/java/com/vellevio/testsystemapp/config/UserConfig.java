/*
 * LitePal table of remembered login state. The account name, password and remember flag have
 * setters. The third-party fields openID, nickName, headUrl and sex have only getters, so nothing
 * in this class writes them.
 */
package com.vellevio.testsystemapp.config;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 用户配置表（id 1 这一行）：记住的帐号密码和第三方登录信息
 */
public class UserConfig extends DataSupport {

    /**
     * Each String column defaults to the empty string in the table.
     */
    @Column(defaultValue = "")
    private String userName;
    //密码（列名沿用 passwrod）
    @Column(defaultValue = "")
    private String passwrod;
    //是否记住帐号密码
    private boolean userFlag;

    //第三方登录
    @Column(defaultValue = "")
    private String openID;
    @Column(defaultValue = "")
    private String nickName;
    @Column(defaultValue = "")
    private String headUrl;
    @Column(defaultValue = "")
    private String sex;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * LitePal takes column names from field names, so renaming passwrod or its accessors changes
     * the stored column.
     */
    public String getPasswrod() {
        return passwrod;
    }

    public void setPasswrod(String passwrod) {
        this.passwrod = passwrod;
    }

    /**
     * False until set, since a boolean field starts as false.
     */
    public boolean isUserFlag() {
        return userFlag;
    }

    public void setUserFlag(boolean userFlag) {
        this.userFlag = userFlag;
    }

    public String getOpenID() {
        return openID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getSex() {
        return sex;
    }
}
