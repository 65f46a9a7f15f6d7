/*
 * Carries the newest release's download address, version name and number, update notes and two int
 * flags, filled and read through plain getters and setters.
 */
package com.solrotra.commonlibrary.domain;

/**
 * 最新版本信息
 */
public class ApkInfo {

    /**
     * The String fields stay null until set.
     */
    private String url;
    private String versionName;
    /**
     * An int like the two flags below, so it reads 0 rather than null when never set.
     */
    private int versionCode;
    private String updateDetail;
    private int forceUpdate;
    private int storePriorityFlag;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateDetail() {
        return updateDetail;
    }

    public void setUpdateDetail(String updateDetail) {
        this.updateDetail = updateDetail;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getStorePriorityFlag() {
        return storePriorityFlag;
    }

    public void setStorePriorityFlag(int storePriorityFlag) {
        this.storePriorityFlag = storePriorityFlag;
    }

}
