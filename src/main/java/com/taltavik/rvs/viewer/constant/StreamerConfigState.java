package com.taltavik.rvs.viewer.constant;

public enum StreamerConfigState {
    /**
     * 未配置
     */
    NOT_CONFIGURED(0),
    /**
     * 已配置
     */
    CONFIGURED(1),
    /**
     * 无效
     */
    INVALID(-1);

    private int value = 0;

    private StreamerConfigState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to INVALID, so this never
     * returns null.
     */
    public static StreamerConfigState valueOfInt(int value) {
        StreamerConfigState state;
        switch (value) {
            case 0:
                state = NOT_CONFIGURED;
                break;
            case 1:
                state = CONFIGURED;
                break;
            default:
                state = INVALID;
                break;
        }

        return state;
    }
}
