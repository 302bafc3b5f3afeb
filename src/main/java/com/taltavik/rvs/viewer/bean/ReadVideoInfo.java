/*
 * Pairs a timestamp with a data length, both long values, each 0 until set through the plain
 * accessors.
 */
package com.taltavik.rvs.viewer.bean;

public class ReadVideoInfo {
    private long timestamp;
    private long dataLength;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDataLength() {
        return dataLength;
    }

    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }
}
