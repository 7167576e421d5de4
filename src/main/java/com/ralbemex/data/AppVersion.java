/*
 * Holds the details of a newer app version as a plain mutable bean with getters, setters and a
 * toString that prints every field. An instance that is never filled still reports an empty
 * content string, a version number of 0, update as false and isUp as "-1".
 */
package com.ralbemex.data;

/**
 * 新的App版本信息
 */
public class AppVersion {
    private String type;
    private String content = "";
    private String url;
    /**
     * Read and written through getAversion and setAversion, whose names differ from the field's
     * name.
     */
    private int appVersion = 0;
    private boolean update ;
    private String isUp = "-1";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAversion() {
        return appVersion;
    }

    public String getIsUp() {
        return isUp;
    }

    public void setIsUp(String isUp) {
        this.isUp = isUp;
    }

    public boolean isUpdate(){return update;}

    public void setUpdate(boolean update){this.update = update;}

    public void setAversion(int aversion) {
        this.appVersion = aversion;
    }

    @Override
    public String toString() {
        return "AppVersion{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", appVersion=" + appVersion +
                ", update=" + update +
                ", isUp='" + isUp + '\'' +
                '}';
    }
}
