/*
 * Receives the status code reported for a command's request id.
 */
package com.taltavik.rvs.viewer.callback;

public interface CommandCallback {
    void onCmdRequestStatus(long requestId, int statusCode);
}
