/*
 * Robolectric shadow of com.taltavik.rvs.jni.NativeMonitor (a native library): hands each call to CloudCameraStandIn.
 */
package standin.viewer;

import com.taltavik.rvs.jni.NativeMonitor;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMonitor.class)
public class ShadowNativeMonitor {
    @Implementation
    protected int init() {
        return 0;
    }

    @Implementation
    protected int destroy() {
        return 0;
    }

    @Implementation
    protected long startLiveStream(long cid, boolean isNew, int micId, int cameraIndex, int streamIndex) {
        return CloudCameraStandIn.startLiveStream(cid, streamIndex);
    }

    @Implementation
    protected long getMediaDes(MediaDataDesc desc, boolean isNew, long streamId, long videoDecoder) {
        return CloudCameraStandIn.getMediaDes(desc, streamId, videoDecoder);
    }

    @Implementation
    protected long initVideoDecoder(int type) {
        return CloudCameraStandIn.newId();
    }

    @Implementation
    protected long initAudioDecoder(int type) {
        return CloudCameraStandIn.newId();
    }

    @Implementation
    protected int destroyVideoDecoder(long decoder) {
        return 0;
    }

    @Implementation
    protected int destroyAudioDecoder(long decoder) {
        return 0;
    }

    @Implementation
    protected int resampleAudio(long decoder, int channel, int depth, int rate, int target) {
        return 0;
    }

    @Implementation
    protected int stopStream(boolean isNew, long streamId) {
        return CloudCameraStandIn.stopStream(streamId);
    }

    @Implementation
    protected int stopVideoStream(boolean isNew, long streamId) {
        return CloudCameraStandIn.stopVideo(streamId);
    }

    @Implementation
    protected void getVideoRaw2(boolean isNew, long streamId, byte[] data, long[] header) {
        CloudCameraStandIn.getVideoRaw(streamId, data, header);
    }

    @Implementation
    protected void getAudioRaw2(boolean isNew, long streamId, byte[] data, long[] header) {
        CloudCameraStandIn.getAudioRaw(streamId, data, header);
    }

    @Implementation
    protected int startLocalRecord(boolean isNew, long streamId, String file, int width, int height) {
        return CloudCameraStandIn.startLocalRecord(streamId, file);
    }

    @Implementation
    protected int stopLocalRecord(boolean isNew, long streamId) {
        return CloudCameraStandIn.stopLocalRecord(streamId);
    }

    @Implementation
    protected long getJpegLive(long cid, int cameraIndex, int streamIndex, int type) {
        return CloudCameraStandIn.getJpeg(NativeMonitor.getInstance(), cid, streamIndex, null);
    }

    @Implementation
    protected long getJpegFile(long cid, String fileName) {
        return CloudCameraStandIn.getJpeg(NativeMonitor.getInstance(), cid, 0, fileName);
    }

    @Implementation
    protected long startRecordStream(long cid, boolean isNew, String fileName) {
        return CloudCameraStandIn.startRecordStream(cid, fileName);
    }

    @Implementation
    protected long startCloudStream(long cid, String eid) {
        return CloudCameraStandIn.startCloudStream(cid, eid);
    }

    @Implementation
    protected int pauseStream(boolean isNew, long streamId) {
        return CloudCameraStandIn.control(streamId, true, 0);
    }

    @Implementation
    protected int resumeStream(boolean isNew, long streamId) {
        return CloudCameraStandIn.control(streamId, false, 0);
    }

    @Implementation
    protected int setPlayTime(boolean isNew, long streamId, int msec) {
        return CloudCameraStandIn.control(streamId, null, msec);
    }

    @Implementation
    protected long getFileNumPerDay(long cid) {
        return CloudCameraStandIn.cloudFilesPerDay(cid);
    }

    @Implementation
    protected long searchFileInfoList(long cid, int type, int channelId, int from, int count, String startTime) {
        return CloudCameraStandIn.searchCloudFiles(cid, from, count, startTime);
    }

    @Implementation
    protected CloudFileInfo[] getCloudFileArray(long handle, int count) {
        return CloudCameraStandIn.fromHandle(handle, count, new CloudFileInfo[0]);
    }

    @Implementation
    protected int[] getCloudFileCountPerdayArray(long handle, int num) {
        return CloudCameraStandIn.counts(handle, num);
    }

    @Implementation
    protected long getFileIcon(long cid, String eid) {
        return CloudCameraStandIn.cloudFileIcon(cid, eid);
    }

    @Implementation
    protected byte[] getCloudIconData(long handle, int length) {
        return CloudCameraStandIn.bytes(handle);
    }
}
