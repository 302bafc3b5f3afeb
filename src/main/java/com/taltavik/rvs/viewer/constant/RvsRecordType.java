package com.taltavik.rvs.viewer.constant;

public enum RvsRecordType {
    /**
     * 全部录像
     */
    ALL(0),
    /**
     * 普通录像
     */
    NORMAL(1),
    /**
     * 告警录像
     */
    ALARM(2);

    private int value = 0;

    private RvsRecordType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to ALL, so this never
     * returns null.
     */
    public static RvsRecordType valueOfInt(int value) {
        RvsRecordType state;
        switch (value) {
            case 0:
                state = ALL;
                break;
            case 1:
                state = NORMAL;
                break;
            case 2:
                state = ALARM;
                break;
            default:
                state = ALL;
                break;
        }

        return state;
    }
}
