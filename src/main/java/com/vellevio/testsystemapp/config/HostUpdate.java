/*
 * LitePal model with only getters, so both values come from deserialised JSON or the stored row;
 * enabled is false when unset, and context is plain text, not an Android Context.
 */
package com.vellevio.testsystemapp.config;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 服务器下发的更新提示（Gson 从 JSON 生成，存为 id 1 这一行）
 */
public class HostUpdate extends DataSupport {

    //是否提示
    private boolean enabled;
    //提示内容
    @Column(defaultValue = "")
    private String context;

    public boolean isEnabled() {
        return enabled;
    }

    public String getContext() {
        return context;
    }
}
