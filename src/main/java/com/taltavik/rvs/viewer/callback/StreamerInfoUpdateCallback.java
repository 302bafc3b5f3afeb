/*
 * Receives which kind of streamer information changed, keyed by the streamer's cid.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.StreamerInfoType;

public interface StreamerInfoUpdateCallback {
    void onStreamerInfoUpdate(long streamerCid, StreamerInfoType infoType);
}
