/*
 * Pairs each viewer login state with a fixed integer code; intValue gives the code and valueOfInt
 * turns a code back into a constant.
 */
package com.taltavik.rvs.viewer.constant;

public enum LoginState {
    /**
     * 初始状态
     */
    INIT(0),
    /**
     * 连接中
     */
    CONNECTING(1),
    /**
     * 已连接
     */
    CONNECTED(2),
    /**
     * 断开连接
     */
    DISCONNECT(3);

    private int value = 0;

    private LoginState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    public static LoginState valueOfInt(int value) {
        LoginState state;
        switch (value) {
            case 0:
                state = INIT;
                break;
            case 1:
                state = CONNECTING;
                break;
            case 2:
                state = CONNECTED;
                break;
            case 3:
                state = DISCONNECT;
                break;
            // Any code outside 0 to 3, such as 7 or -1, maps to CONNECTING rather than INIT.
            default:
                state = CONNECTING;
                break;
        }

        return state;
    }
}
