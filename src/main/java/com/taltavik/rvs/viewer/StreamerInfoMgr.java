/*
 * Caches StreamerInfo per streamer cid and refreshes it when the native side reports an update.
 * getStreamerInfo serves from the map and otherwise loads from NativeConfig, caching only non-null
 * results. onRecvMsg is delivered on the main looper once init has registered for source 15. It
 * evicts the entry, reloads it and then notifies the update callback.
 */
package com.taltavik.rvs.viewer;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.callback.StreamerInfoUpdateCallback;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the StreamerInfo of each connected streamer. The native side announces an update with
 * source 15, message 2 (XXLSIZE0 cid, UI1 StreamerInfoType).
 */
public final class StreamerInfoMgr implements CbpSysCb {
    private final Map<Long, StreamerInfo> streamerInfos = new ConcurrentHashMap<Long, StreamerInfo>();
    private StreamerInfoUpdateCallback streamerInfoUpdateCallback;

    StreamerInfoMgr() {
    }

    void init() {
        CbpSys.registerCallBack(15, this);
    }

    public void setStreamerInfoUpdateCallback(StreamerInfoUpdateCallback callback) {
        streamerInfoUpdateCallback = callback;
    }

    /**
     * @return the streamer's info, null when it is not connected
     */
    public StreamerInfo getStreamerInfo(long streamerCid) {
        StreamerInfo info = streamerInfos.get(streamerCid);
        if (info == null) {
            // A streamer that is not connected yields null, which is not cached, so the next call
            // asks the native side again.
            info = NativeConfig.getInstance().getStreamerInfo(streamerCid);
            if (info != null) {
                streamerInfos.put(streamerCid, info);
            }
        }
        return info;
    }

    @Override
    public int onRecvMsg(CbpMessage msg) {
        if (msg.getSrcPid() == 15 && msg.getMsgID() == 2) {
            long cid = msg.getXXLSIZE(0, 0L);
            // Removing the entry first forces the next line to load fresh data instead of
            // returning the stale entry.
            streamerInfos.remove(cid);
            getStreamerInfo(cid);
            if (streamerInfoUpdateCallback != null) {
                // A missing type field reads as 0 before the conversion.
                streamerInfoUpdateCallback.onStreamerInfoUpdate(cid, StreamerInfoType.valueOfInt(msg.getUI(1, 0)));
            }
        }
        return 0;
    }
}
