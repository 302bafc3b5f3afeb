/*
 * Receives the viewer's login progress and its error code, per-streamer session state changes, and
 * the cid this viewer is given.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;

public interface ViewerCallback {
    void onLoginResult(LoginState loginState, int progressRate, LoginError errorCode);
    void onSessionStateChange(long streamerCid, RvsSessionState sessionState);
    void onUpdateCID(long cid);
}
