/*
 * Holds host (domain) strings for several web and download services in one LitePal record, each
 * reached through a plain getter and setter. None of these fields has a @Column default, so in a
 * new instance every host is null until a value is set, and a read made before then returns null.
 */
package com.vellevio.testsystemapp.config;

import org.litepal.crud.DataSupport;

public class Host extends DataSupport {
    //值可以存不同的（类似 k-v） 对值 记住
    //用来放 kdg  web的host（域名）;
    private String kdgWebHost;
    //用来放 kdgWeb 的下载文件host（域名）;
    private String kdgWebFeaturesHost;
    //用来放 kdgFeatures 的下载文件host（域名）;
    private String kdgFeaturesHost;
    //用来放 Z Features的host（域名）;
    private String zpFeaturesHost;
    // 品种  varietyHost
    private String varietyHost;


    public String getKdgWebHost() {
        return kdgWebHost;
    }
    public void setKdgWebHost(String kdgWebHost) {
        this.kdgWebHost = kdgWebHost;
    }

    public String getKdgWebFeaturesHost() {
        return kdgWebFeaturesHost;
    }

    public void setKdgWebFeaturesHost(String kdgWebFeaturesHost) {
        this.kdgWebFeaturesHost = kdgWebFeaturesHost;
    }

    public String getKdgFeaturesHost() {
        return kdgFeaturesHost;
    }

    public void setKdgFeaturesHost(String kdgFeaturesHost) {
        this.kdgFeaturesHost = kdgFeaturesHost;
    }

    public String getZpFeaturesHost() {
        return zpFeaturesHost;
    }

    public void setZpFeaturesHost(String zpFeaturesHost) {
        this.zpFeaturesHost = zpFeaturesHost;
    }

    public String getVarietyHost() {
        return varietyHost;
    }

    public void setVarietyHost(String varietyHost) {
        this.varietyHost = varietyHost;
    }
}
