/*
 * Receives the icon bytes of one cloud file, named by its eid, for a streamer.
 */
package com.taltavik.rvs.viewer.callback;

public interface CloudFileIconCallback {
    void onRecvCloudFileIcon(long streamerCid, String eid, byte[] iconData);
}
