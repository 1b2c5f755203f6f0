package app.model;

/**
 * The latest app version as published in the update-info JSON.
 */
public class UpdateInfo {

    private String versionName;
    private int versionCode;
    private String versionInfo;

    public UpdateInfo() {
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getLatestVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * @return the "what's new" text of the version
     */
    public String getUpdateDetails() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }
}
