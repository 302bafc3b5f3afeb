package com.taltavik.cbp;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes the native side's messages to the callbacks registered for their source id, always
 * posted to the main looper, never dispatched inline.
 */
public final class CbpSys {
    private static final Map<Integer, List<CbpSysCb>> callbacks = new ConcurrentHashMap<Integer, List<CbpSysCb>>();
    private static volatile Handler msgHandler;

    private CbpSys() {
    }

    public static synchronized void initMsgLoop() {
        if (msgHandler == null) {
            msgHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Drops the loop: messages not yet delivered are dropped, later ones are ignored.
     */
    public static synchronized void destroyMsgLoop() {
        if (msgHandler != null) {
            msgHandler.removeCallbacksAndMessages(null);
            msgHandler = null;
        }
    }

    public static void registerCallBack(int srcPid, CbpSysCb cb) {
        List<CbpSysCb> list = callbacks.get(srcPid);
        if (list == null) {
            list = new CopyOnWriteArrayList<CbpSysCb>();
            callbacks.put(srcPid, list);
        }
        if (!list.contains(cb)) {
            list.add(cb);
        }
    }

    public static void unregisterCallBack(int srcPid, CbpSysCb cb) {
        List<CbpSysCb> list = callbacks.get(srcPid);
        if (list != null) {
            list.remove(cb);
        }
    }

    /**
     * Called from native code for each message.
     */
    private static void onNativeMsg(final CbpMessage msg) {
        Handler handler = msgHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<CbpSysCb> list = callbacks.get(msg.getSrcPid());
                if (list != null) {
                    for (CbpSysCb cb : list) {
                        cb.onRecvMsg(msg);
                    }
                }
            }
        });
    }
}
