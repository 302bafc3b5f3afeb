package com.taltavik.rvs.viewer.codec;

public enum VideoType {
    /**
     * H.264
     */
    H264(0),
    /**
     * H.265
     */
    H265(1),
    /**
     * 无效
     */
    INVALID(-1);

    private int value = 0;

    private VideoType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to INVALID, so this never
     * returns null.
     */
    public static VideoType valueOfInt(int value) {
        VideoType state;
        switch (value) {
            case 0:
                state = H264;
                break;
            case 1:
                state = H265;
                break;
            default:
                state = INVALID;
                break;
        }

        return state;
    }
}
