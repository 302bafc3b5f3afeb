package com.taltavik.rvs.viewer.constant;

public enum CloudResultCode {
    /**
     * 成功
     */
    SUCCESS(0),
    /**
     * 失败
     */
    FAILED(1),
    /**
     * 未开通云服务
     */
    NO_SERVICE(2),
    /**
     * 未知
     */
    UNKNOWN(-1);

    private int value = 0;

    private CloudResultCode(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to UNKNOWN, so this never
     * returns null.
     */
    public static CloudResultCode valueOfInt(int value) {
        CloudResultCode state;
        switch (value) {
            case 0:
                state = SUCCESS;
                break;
            case 1:
                state = FAILED;
                break;
            case 2:
                state = NO_SERVICE;
                break;
            default:
                state = UNKNOWN;
                break;
        }

        return state;
    }
}
