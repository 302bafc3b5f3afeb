package com.taltavik.rvs.viewer.constant;

public enum RvsSessionState {
    /**
     * 未连接
     */
    DISCONNECTED(0),
    /**
     * 连接中
     */
    CONNECTING(1),
    /**
     * 已连接
     */
    CONNECTED(2),
    /**
     * 无效
     */
    INVALID(-1);

    private int value = 0;

    private RvsSessionState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to INVALID, so this never
     * returns null.
     */
    public static RvsSessionState vauleOfInt(int value) {
        RvsSessionState state;
        switch (value) {
            case 0:
                state = DISCONNECTED;
                break;
            case 1:
                state = CONNECTING;
                break;
            case 2:
                state = CONNECTED;
                break;
            default:
                state = INVALID;
                break;
        }

        return state;
    }
}
