package com.taltavik.rvs.viewer.constant;

public enum LoginError {
    /**
     * 无错误
     */
    NO_ERROR(0),
    /**
     * 包名未授权
     */
    WRONG_PACKAGE(999),
    /**
     * 未知错误
     */
    UNKNOWN(-1);

    private int value = 0;

    private LoginError(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to UNKNOWN, so this never
     * returns null.
     */
    public static LoginError valueOfInt(int value) {
        LoginError state;
        switch (value) {
            case 0:
                state = NO_ERROR;
                break;
            case 999:
                state = WRONG_PACKAGE;
                break;
            default:
                state = UNKNOWN;
                break;
        }

        return state;
    }
}
