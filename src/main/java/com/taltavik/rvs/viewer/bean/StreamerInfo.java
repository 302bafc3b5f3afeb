/*
 * Holds the descriptive and configuration values of one streamer as a plain mutable bean, with one
 * getter and one setter per field and no checks of any kind. Each int field defaults to 0, each
 * boolean field to false, and each string and array field to null until a setter runs.
 */
package com.taltavik.rvs.viewer.bean;

public class StreamerInfo {
    private int streamerType;
    private String osVersion;
    private String sdkVersion;
    private String appVersion;
    private int appId;
    private String deviceName;
    private int language;
    /**
     * Three independent flags; the third keeps its spelling in isEnaleNotice and setEnaleNotice.
     */
    private boolean enablePush;
    private boolean enableEmail;
    private boolean enaleNotice;
    /**
     * Modes, flags and counts are stored as raw ints, and no range is enforced, so any value,
     * including a negative one, is kept as given.
     */
    private int runMode;
    private int recordMode;
    private int timeZoneMode;
    private int echoCancelFlag;
    private String emailAddr;
    private int autoDelDay;
    /**
     * Stored apart from the arrays below; nothing here keeps camCount or micCount equal to the
     * length of cameraInfo or micInfo.
     */
    private int camCount;
    private int micCount;

    /**
     * Both arrays are held by reference, so changing an element of an array passed in or returned
     * also changes this object.
     */
    private RvsMicInfo[] micInfo;
    private RvsCameraInfo[] cameraInfo;

    private int alarmSetFlag;


    public int getStreamerType() {
        return streamerType;
    }

    public void setStreamerType(int streamerType) {
        this.streamerType = streamerType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public boolean isEnablePush() {
        return enablePush;
    }

    public void setEnablePush(boolean enablePush) {
        this.enablePush = enablePush;
    }

    public boolean isEnableEmail() {
        return enableEmail;
    }

    public void setEnableEmail(boolean enableEmail) {
        this.enableEmail = enableEmail;
    }

    public boolean isEnaleNotice() {
        return enaleNotice;
    }

    public void setEnaleNotice(boolean enaleNotice) {
        this.enaleNotice = enaleNotice;
    }

    public int getRunMode() {
        return runMode;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public int getTimeZoneMode() {
        return timeZoneMode;
    }

    public void setTimeZoneMode(int timeZoneMode) {
        this.timeZoneMode = timeZoneMode;
    }

    public int getEchoCancelFlag() {
        return echoCancelFlag;
    }

    public void setEchoCancelFlag(int echoCancelFlag) {
        this.echoCancelFlag = echoCancelFlag;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    /**
     * Returns the stored count, not the length of cameraInfo, which may be null.
     */
    public int getCamCount() {
        return camCount;
    }

    public void setCamCount(int camCount) {
        this.camCount = camCount;
    }

    public int getMicCount() {
        return micCount;
    }

    public void setMicCount(int micCount) {
        this.micCount = micCount;
    }

    /**
     * Returns the same array instance the setter received, or null if none was set.
     */
    public RvsMicInfo[] getMicInfo() {
        return micInfo;
    }

    public void setMicInfo(RvsMicInfo[] micInfo) {
        this.micInfo = micInfo;
    }

    public RvsCameraInfo[] getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Stores the caller's array without copying it, and null is accepted.
     */
    public void setCameraInfo(RvsCameraInfo[] cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public int getAlarmSetFlag() {
        return alarmSetFlag;
    }

    public void setAlarmSetFlag(int alarmSetFlag) {
        this.alarmSetFlag = alarmSetFlag;
    }

    /**
     * Like every other getter here, it returns the stored value unchanged, 0 until setAutoDelDay
     * is called.
     */
    public int getAutoDelDay() {
        return autoDelDay;
    }

    public void setAutoDelDay(int autoDelDay) {
        this.autoDelDay = autoDelDay;
    }
}
