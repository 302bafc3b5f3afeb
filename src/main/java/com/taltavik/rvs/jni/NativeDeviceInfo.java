/*
 * Declares native setters for this device's language, OS version, push token and app version, plus
 * a getter for its own cid, behind one lazily created instance.
 */
package com.taltavik.rvs.jni;

public class NativeDeviceInfo {

    private static NativeDeviceInfo instance = null;

    private NativeDeviceInfo() {
    }

    public static NativeDeviceInfo getInstance() {
        if (instance == null) {
            instance = new NativeDeviceInfo();
        }
        return instance;
    }

    public native int setLanguage(int language);
    public native int setOsVersion(String osVersion);
    public native int setPushToken(String pushToken);
    public native int setVersion(String appVersion);

    /**
     * @return 本机的 cid（十进制字符串）
     */
    public native String getCid();
}
