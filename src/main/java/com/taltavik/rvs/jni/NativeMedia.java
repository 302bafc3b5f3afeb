/*
 * Singleton JNI bridge for media: it declares native calls that open, write and close per-channel
 * video and audio outputs and pull decoded YUV and PCM frames. It also lets native code ask Java
 * for a video buffer. onGetVideoData passes the channel id to the delegate registered through
 * setCallback and returns that delegate's byte array. The shared instance and the delegate are the
 * only state kept in Java.
 */
package com.taltavik.rvs.jni;

public class NativeMedia {

    /**
     * Stays null until the first getInstance call creates it; later calls return that same object.
     */
    private static NativeMedia instance = null;
    /**
     * Holds whichever delegate setCallback stored last; while it is null, onGetVideoData returns
     * null.
     */
    private AutoPutVideodataforCbmd callback = null;
    private NativeMedia() {

    }

    /**
     * Replaces any earlier delegate; passing null makes later buffer requests return null.
     */
    public void setCallback(AutoPutVideodataforCbmd delegate) {
        callback = delegate;
    }

    public static NativeMedia getInstance() {
        if (instance == null) {
            instance = new NativeMedia();
        }
        return instance;
    }

    public native int init();
    public native int destroy();

    public native int videoOpenWritenChannel(int channelid,int width,int height,int frameRate,int bitrate);
    public native int videoCloseWritenChannel(int channelid);
    public native int videoWriteData(int channelid,byte[] data);

    public native int audioOpenWritenChannel(int channelid,int audioType, int sampleRate, int channel, int depth);
    public native int audioCloseWritenChannel(int channelid);

    public native int audioWriteData(long sessionid,boolean cloud,int channelid,short[] data,int len);
    public native int audioWriteData2(long sessionid,boolean cloud,int channelid,byte[] data,int len);

    public native int getYUVFrame(boolean cloud,long sessionid, long videoDecoder, byte[] y, byte[] u, byte[] v, int[] size);
    public native int getPcmFrame(boolean cloud,long sessionid, long audioDecoder, byte[] pcm);
    public native int getPcmFrame2(boolean cloud,long sessionid, long audioDecoder, short[] pcm);

/**
 * @brief 获取视频数据回调接口
 * 
 */
    public interface AutoPutVideodataforCbmd {
        /**
         * @brief 这里分配内存存放视频数据
         * @param channelid: 获取视频数据的通道id
         * @return 返回值：存放视频数据的内存块，函数结束后，在native 侧释放
         */
    	
        public byte[] onGetYUVData(int channelid);
    }

    /**
     * @brief native 侧获取视频数据是回调该函数
     */
    byte[] onGetVideoData(int channelid) {
        // The buffer returned is whatever the delegate allocates for this channel id.
        if (callback != null) {
            return callback.onGetYUVData(channelid);
        }
        return null;
    }
}
