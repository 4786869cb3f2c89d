/*
 * LitePal model with a single url column, stored as an empty string by default; the id column and
 * save/find come from DataSupport.
 */
package com.vellevio.testsystemapp.bean;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * web环境测试页面的地址（LitePal 表，只用 id 1 这一行）
 */
public class CsWeb extends DataSupport {

    @Column(defaultValue = "")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
