/*
 * Receives changes in a streamer's media stream state, keyed by its cid.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.MediaStreamState;

public interface RevStreamStateCallback {
    void onRevStreamState(long streamerCid, MediaStreamState state);
}
