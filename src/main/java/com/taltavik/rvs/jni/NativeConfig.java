/*
 * Provides one shared instance through which the StreamerInfo of a connected streamer is read from
 * the native side.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.StreamerInfo;

public class NativeConfig {

    private static NativeConfig instance = null;

    private NativeConfig() {
    }

    public static NativeConfig getInstance() {
        if (instance == null) {
            instance = new NativeConfig();
        }
        return instance;
    }

    /**
     * @return 已连接采集端的信息，未连接时为 null
     */
    public native StreamerInfo getStreamerInfo(long streamerCid);
}
