/*
 * Receives the state changes of the media stream with the given id.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.MediaStreamState;

public interface MediaStreamStateCallback {
    void onMediaStreamState(long streamId, MediaStreamState streamState);
}
