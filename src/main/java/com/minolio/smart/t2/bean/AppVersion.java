package com.minolio.smart.t2.bean;

/**
 * The newest app version as the update server reports it. AppVersionUpdate fills it from the
 * JSON reply and compares versionCode with the installed one.
 */
public class AppVersion {
    private int versionCode;
    private String versionName;
    private String newVersionInfo;
    private String newVersionInfoUsa;
    private String downloadApkUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getNewVersionInfo() {
        return newVersionInfo;
    }

    public void setNewVersionInfo(String newVersionInfo) {
        this.newVersionInfo = newVersionInfo;
    }

    public String getNewVersionInfoUsa() {
        return newVersionInfoUsa;
    }

    public void setNewVersionInfoUsa(String newVersionInfoUsa) {
        this.newVersionInfoUsa = newVersionInfoUsa;
    }

    public String getDownloadApkUrl() {
        return downloadApkUrl;
    }

    public void setDownloadApkUrl(String downloadApkUrl) {
        this.downloadApkUrl = downloadApkUrl;
    }
}
