package com.taltavik.rvs.viewer.constant;

public enum LocalRecordState {
    /**
     * 开始录像
     */
    STARTED(0),
    /**
     * 停止录像
     */
    STOPPED(1),
    /**
     * 录像失败
     */
    FAILED(2),
    /**
     * 无效
     */
    INVALID(-1);

    private int value = 0;

    private LocalRecordState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to INVALID, so this never
     * returns null.
     */
    public static LocalRecordState valueOfInt(int value) {
        LocalRecordState state;
        switch (value) {
            case 0:
                state = STARTED;
                break;
            case 1:
                state = STOPPED;
                break;
            case 2:
                state = FAILED;
                break;
            default:
                state = INVALID;
                break;
        }

        return state;
    }
}
