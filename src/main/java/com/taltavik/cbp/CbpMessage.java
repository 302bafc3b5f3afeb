package com.taltavik.cbp;

import java.util.HashMap;
import java.util.Map;

/**
 * A message the native side hands up: its source id, its message id and numbered fields.
 */
public class CbpMessage {
    private final int srcPid;
    private final int msgID;
    private final Map<Integer, Object> fields = new HashMap<Integer, Object>();

    public CbpMessage(int srcPid, int msgID) {
        this.srcPid = srcPid;
        this.msgID = msgID;
    }

    /**
     * Sets field f: a String, an Integer (UI), or a Long (XXLSIZE or handle).
     */
    public CbpMessage put(int f, Object value) {
        fields.put(f, value);
        return this;
    }

    public int getSrcPid() {
        return srcPid;
    }

    public int getMsgID() {
        return msgID;
    }

    /**
     * @return the text of field f, null when absent
     */
    public String getStr(int f) {
        Object value = fields.get(f);
        return value == null ? null : value.toString();
    }

    public int getUI(int f, int dflt) {
        Object value = fields.get(f);
        return value instanceof Number ? ((Number) value).intValue() : dflt;
    }

    public long getXXLSIZE(int f, long dflt) {
        Object value = fields.get(f);
        return value instanceof Number ? ((Number) value).longValue() : dflt;
    }

    /**
     * @return the handle in field f, 0 when absent
     */
    public long getHandle(int f) {
        return getXXLSIZE(f, 0L);
    }
}
