package com.taltavik.rvs.viewer.constant;

public enum CameraRotateType {
    /**
     * 不翻转
     */
    NONE(0),
    /**
     * 水平翻转
     */
    HORIZONTAL(1),
    /**
     * 垂直翻转
     */
    VERTICAL(2),
    /**
     * 水平和垂直翻转
     */
    BOTH(3);

    private int value = 0;

    private CameraRotateType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to NONE, so this never
     * returns null.
     */
    public static CameraRotateType valueOfInt(int value) {
        CameraRotateType state;
        switch (value) {
            case 0:
                state = NONE;
                break;
            case 1:
                state = HORIZONTAL;
                break;
            case 2:
                state = VERTICAL;
                break;
            case 3:
                state = BOTH;
                break;
            default:
                state = NONE;
                break;
        }

        return state;
    }
}
