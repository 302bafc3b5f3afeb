/*
 * Receives custom data bytes, or a custom command, from a streamer's cid.
 */
package com.taltavik.rvs.viewer.callback;

public interface CustomDataRecvCallback {
    void onReceiveCustomData(long fromCid, byte[] data);
    void onCustomCommandListener(long fromCid, int commandId, String data);
}
