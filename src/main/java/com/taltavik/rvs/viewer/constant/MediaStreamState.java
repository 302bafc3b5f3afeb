/*
 * Pairs each media stream state with an integer code, where intValue reads the code and valueOfInt
 * maps a code back to a constant.
 */
package com.taltavik.rvs.viewer.constant;

public enum MediaStreamState {
    /**
     * 视频流已创建
     */
    CREATED(0),
    /**
     * 视频流已关闭
     */
    CLOSED(1),
    /**
     * 其他状态
     */
    INVALID(-1);

    private int value = 0;

    private MediaStreamState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    public static MediaStreamState valueOfInt(int value) {
        MediaStreamState state;
        switch (value) {
            case 0:
                state = CREATED;
                break;
            case 1:
                state = CLOSED;
                break;
            // Only 0 and 1 are recognized; every other code, including -1, yields INVALID.
            default:
                state = INVALID;
                break;
        }

        return state;
    }
}
