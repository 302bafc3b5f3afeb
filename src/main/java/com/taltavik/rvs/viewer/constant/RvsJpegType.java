package com.taltavik.rvs.viewer.constant;

public enum RvsJpegType {
    /**
     * 小图
     */
    SMALL(0),
    /**
     * 中图
     */
    MIDDLE(1),
    /**
     * 大图
     */
    LARGE(2);

    private int value = 0;

    private RvsJpegType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to SMALL, so this never
     * returns null.
     */
    public static RvsJpegType valueOfInt(int value) {
        RvsJpegType state;
        switch (value) {
            case 0:
                state = SMALL;
                break;
            case 1:
                state = MIDDLE;
                break;
            case 2:
                state = LARGE;
                break;
            default:
                state = SMALL;
                break;
        }

        return state;
    }
}
