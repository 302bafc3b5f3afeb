/*
 * Receives two separate kinds of streamer state change, each keyed by the streamer's cid: whether
 * it is configured, and whether it is present.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

public interface StreamerStateListener {
    void onStreamerConfigState(long streamerCid, StreamerConfigState configState);
    void onStreamerPresenceState(long streamerCid, StreamerPresenceState presenceState);
}
