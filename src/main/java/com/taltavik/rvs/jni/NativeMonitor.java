/*
 * Singleton JNI bridge for viewing: it declares native calls that request JPEG snapshots, start,
 * pause, resume, seek and stop live, record and cloud streams, and read raw audio and video. It
 * also creates and destroys decoders, searches and lists cloud files, and records locally. Stream
 * starters return a long session id. Later calls take that id together with the same cloud flag to
 * pick the stream. Decoder initializers return a long handle that is passed back as the decoder
 * argument, for example to getMediaDes or the destroy calls. JPEG bytes come back through
 * onJpegResponse, which hands them to the listener stored by setRecvJpegListener.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;

public class NativeMonitor {
	
	/**
	 * Created lazily by getInstance; the private constructor leaves that as the only way to get an
	 * instance.
	 */
	private static NativeMonitor instance = null;
	/**
	 * Null by default, so JPEG responses are dropped until a listener is set.
	 */
	private RecvJpegListener recvJpegListener = null;
	
    public static NativeMonitor getInstance(){
        if(instance == null){
            instance = new NativeMonitor();
        }
        return instance;
    }

    public void setRecvJpegListener(RecvJpegListener recvJpegListener) {
        this.recvJpegListener = recvJpegListener;
    }

    /**
     * Private, so every caller shares the single instance from getInstance.
     */
    private NativeMonitor(){
    };
    
    public native int init();
    public native int destroy();

    /**
     * @return 返回获得媒体数据的session id
     */
    public native long getJpegFile(long viewsession,String filePath);
    /**
     * @return 返回获得媒体数据的session id
     */
    public native long getJpegLive(long viewsession,int cameraId,int streamId,int jpegType);

    /**
     * @return 返回获取云视频的session id
     */
    public native long startCloudStream(long viewsession,String filePath);
    public native long getMediaDes(MediaDataDesc des,boolean cloud,long sessionid,long videoDecoder);
    /**
     * Takes the same cloud flag and session id that were used when the stream was started.
     */
    public native int stopVideoStream(boolean cloud,long sessionid);
    public native void getVideoRaw2(boolean cloud,long sessionid, byte[] data, long[] header);
    public native void getAudioRaw2(boolean cloud,long sessionid, byte[] data, long[] header);
    public native int destroyVideoDecoder(long videoDecoder);
    public native int destroyAudioDecoder(long audioDecoder);
    /**
     * @return 返回获取实时视频的session id
     */
    public native long startLiveStream(long viewsession,boolean cloud,int micId,int cameraIndex,int streamId);

    /**
     * @return 返回获取回看云视频的session id
     */
    public native long startRecordStream(long viewsession,boolean cloud,String filePath);

    public native int stopStream(boolean cloud,long sessionid);

    public native int pauseStream(boolean cloud,long sessionid);

    public native int resumeStream(boolean cloud,long sessionid);

    /**
     * The offset is given in milliseconds, per the parameter name.
     */
    public native int setPlayTime(boolean cloud,long sessionid,int msec);
    /**
     * @return 获取回看解码器句柄
     */
    public native long initVideoDecoder(int videoCodecType);
    /**
     * @return 获取回看解码器句柄
     */
    public native long initAudioDecoder(int audioCodecType);

    
    /**
     * @return 返回获取云搜索服务器上所有录像数量
     */
    public native long getFileNumPerDay(long viewsession);
    /**
     * @return 返回获取云搜索服务器上的录像文件列表的session id
     */
    public native long searchFileInfoList(long viewsession, int fileType, int channelId, int fromIndex, int count, String startTime);
    /**
     * The num argument sets how many entries are requested from the native side for this view
     * session.
     */
    public native CloudFileInfo[] getCloudFileArray(long viewsession,int num);
    public native int[] getCloudFileCountPerdayArray(long viewsession,int num);
    public native long getFileIcon(long viewsession,String filename);
    public native int startLocalRecord(boolean cloud, long viewsession, String filename, int width, int height);
    public native int stopLocalRecord(boolean cloud, long viewsession);
    public native byte[] getCloudIconData(long viewsession,int num);
    /**
     * Takes a decoder handle from initAudioDecoder plus the source format and the sample rate to
     * convert to.
     */
    public native int resampleAudio(long audioDecoder,int channel, int depth, int sampleRate, int targetSampleRate);

    /**
     * Passes the session id along with the data, so the listener can match each response to the
     * request that returned that id.
     */
    private void onJpegResponse(long sessionid,byte[] data) {
        if (recvJpegListener != null) {
            recvJpegListener.onRecvJpeg(sessionid, data);
        }
    }
}
