/*
 * Mutable holder for an app's name, link and image link, each read and written only through its
 * matching getter and setter.
 */
package com.midevex.autocall;

public class AppInfo {
    /**
     * All three fields stay null until their setter is called.
     */
    private String appName,appUrl,imgUrl;

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }
    public String getImgUrl(){

        return imgUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
