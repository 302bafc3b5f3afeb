/*
 * Declares native calls that start and stop pushing video or audio to a streamer; each start
 * returns an id that the matching stop takes.
 */
package com.taltavik.rvs.jni;

public class NativeChannel {

    private static NativeChannel instance = null;

    private NativeChannel() {
    }

    public static NativeChannel getInstance() {
        if (instance == null) {
            instance = new NativeChannel();
        }
        return instance;
    }

    public native int init();
    public native int destroy();

    /**
     * @return 推流 id
     */
    public native long pushVideoStart(long streamerCid, int cameraIndex, int streamIndex);
    public native int pushVideoStop(long pushId);
    public native long pushAudioStart(long streamerCid, int micIndex);
    /**
     * Takes the id returned by pushAudioStart.
     */
    public native int pushAudioStop(long pushId);
}
