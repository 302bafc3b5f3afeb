/*
 * Pairs each streamer presence state, including a wrong-credentials result, with an integer code;
 * intValue and valueOfInt convert in each direction.
 */
package com.taltavik.rvs.viewer.constant;

public enum StreamerPresenceState {
    /**
     * 初始状态 / 其他状态
     */
    INIT(0),
    /**
     * 在线
     */
    ONLINE(1),
    /**
     * 离线
     */
    OFFLINE(2),
    /**
     * 用户名或密码错误
     */
    USRNAME_PWD_ERR(3);

    private int value = 0;

    private StreamerPresenceState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    public static StreamerPresenceState valueOfInt(int value) {
        StreamerPresenceState state;
        switch (value) {
            case 0:
                state = INIT;
                break;
            case 1:
                state = ONLINE;
                break;
            case 2:
                state = OFFLINE;
                break;
            case 3:
                state = USRNAME_PWD_ERR;
                break;
            // Unknown codes fall back to INIT, so INIT covers both the initial state and any
            // unrecognized one, e.g. 9 gives INIT.
            default:
                state = INIT;
                break;
        }

        return state;
    }

}
