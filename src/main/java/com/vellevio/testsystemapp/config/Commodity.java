/*
 * Stores a named entry with a paging value and an integer in the LitePal database; each instance
 * maps to one table row, and both text columns default to an empty string.
 */
package com.vellevio.testsystemapp.config;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class Commodity extends DataSupport {

    @Column(defaultValue = "")
    private String name;
    //分页数
    @Column(defaultValue = "")
    private String pageM;


    /**
     * Declared as Integer rather than int, so an unset value stays null instead of 0.
     */
    private Integer commodity;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPageM() {
        return pageM;
    }

    public void setPageM(String pageM) {
        this.pageM = pageM;
    }

    public Integer getCommodity() {
        return commodity;
    }

    public void setCommodity(Integer commodity) {
        this.commodity = commodity;
    }
}
