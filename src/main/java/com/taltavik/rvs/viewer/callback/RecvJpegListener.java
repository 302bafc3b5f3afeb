/*
 * Receives the JPEG bytes that answer a request, named by its id.
 */
package com.taltavik.rvs.viewer.callback;

public interface RecvJpegListener {
    void onRecvJpeg(long requestId, byte[] data);
}
