/*
 * Maps streamer device kinds to the integer codes used across the sdk and back, and turns a code
 * into the constant's name.
 */
package com.taltavik.rvs.viewer.constant;

public enum StreamerType {
    /**
     * 未知
     */
    UNKNOWN(0),
    /**
     * 安卓手机
     */
    ANDROID(1),
    /**
     * iOS手机
     */
    IOS(2),
    /**
     * Windows电脑
     */
    WINDOWS(3),
    /**
     * 网络摄像机
     */
    IPC(4),
    /**
     * 多码流网络摄像机：切换清晰度即切换码流
     */
    MULTI_STREAM_IPC(5);

    private int value = 0;

    private StreamerType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Any code outside 0 to 5 falls back to UNKNOWN.
     */
    public static StreamerType valueOfInt(int value) {
        // A linear scan over all constants; each code is unique, so the first match is the only
        // one.
        for (StreamerType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * An unmapped code gives "UNKNOWN", never null and never an exception.
     */
    public static String convertStreamerTypeToString(int value) {
        return valueOfInt(value).name();
    }
}
