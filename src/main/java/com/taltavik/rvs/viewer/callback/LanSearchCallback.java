/*
 * Receives a streamer cid found on the LAN, together with its IP.
 */
package com.taltavik.rvs.viewer.callback;

public interface LanSearchCallback {
    void onLanSearchResult(long streamerCid, String ip);
}
