/*
 * Receives an internal command from a remote cid, with its id and text.
 */
package com.taltavik.rvs.viewer.callback;

public interface CustomCommandListener {
    void onCustomCommandListener(long remoteCID, int commandId, String command);
}
