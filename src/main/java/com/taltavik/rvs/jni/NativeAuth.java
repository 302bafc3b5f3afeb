/*
 * Declares the native authorization, start-up and connection entry points, and relays LAN search
 * results from the native side to one replaceable LanSearchCallback.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.callback.LanSearchCallback;

public class NativeAuth {

    /**
     * Read again each time onLanSearchResult runs, so a callback swap takes effect with the next
     * result.
     */
    private LanSearchCallback lanSearchCallback = null;

    /**
     * @return 0 成功，999 包名未授权
     */
    public native int setAuthInfo(String companyId, String companyKey, String appId, String license, String symbol);
    public native int init();
    public native int start();
    public native int stop();
    public native int destroy();

    /**
     * @return 0 成功；之后通过消息上报在线状态和会话状态
     */
    public native int setAvsCid(long streamerCid, String userName, String password);
    public native int delAvsCid(long streamerCid);
    public native int setCloudBegin(long streamerCid);
    public native int startLansearch();
    /**
     * Unlike its neighbours, this returns a boolean rather than an int status.
     */
    public native boolean checkSameLanNetWork(long streamerCid);
    public native int setLoacalIp(String ip);

    /**
     * Replaces any earlier callback. Null makes onLanSearchResult drop the results.
     */
    public void setLanSearchResultCallback(LanSearchCallback callback) {
        lanSearchCallback = callback;
    }

    /**
     * @brief native 侧局域网搜索到摄像机时回调该函数
     */
    private void onLanSearchResult(long streamerCid, String ip) {
        if (lanSearchCallback != null) {
            lanSearchCallback.onLanSearchResult(streamerCid, ip);
        }
    }
}
