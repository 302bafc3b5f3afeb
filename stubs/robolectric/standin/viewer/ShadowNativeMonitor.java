/*
 * Robolectric shadow of com.taltavik.rvs.jni.NativeMonitor (a native library): hands each call to CloudCameraStandIn.
 */
package standin.viewer;

import com.taltavik.rvs.jni.NativeMonitor;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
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
        return 0;
    }

    @Implementation
    protected int startLocalRecord(boolean isNew, long streamId, String file, int width, int height) {
        return CloudCameraStandIn.startLocalRecord(streamId, file);
    }

    @Implementation
    protected int stopLocalRecord(boolean isNew, long streamId) {
        return CloudCameraStandIn.stopLocalRecord(streamId);
    }
}
