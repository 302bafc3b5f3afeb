package com.taltavik.rvs.viewer.constant;

public enum StreamerInfoType {
    /**
     * 全部信息
     */
    ALL(0),
    /**
     * 摄像头信息
     */
    CAMERA(1),
    /**
     * 麦克风信息
     */
    MIC(2),
    /**
     * 无效
     */
    INVALID(-1);

    private int value = 0;

    private StreamerInfoType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to INVALID, so this never
     * returns null.
     */
    public static StreamerInfoType valueOfInt(int value) {
        StreamerInfoType state;
        switch (value) {
            case 0:
                state = ALL;
                break;
            case 1:
                state = CAMERA;
                break;
            case 2:
                state = MIC;
                break;
            default:
                state = INVALID;
                break;
        }

        return state;
    }
}
