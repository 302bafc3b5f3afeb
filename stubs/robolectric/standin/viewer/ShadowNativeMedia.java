/*
 * Robolectric shadow of com.taltavik.rvs.jni.NativeMedia (a native library): hands each call to CloudCameraStandIn.
 */
package standin.viewer;

import com.taltavik.rvs.jni.NativeMedia;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMedia.class)
public class ShadowNativeMedia {
    @Implementation
    protected int init() {
        return 0;
    }

    @Implementation
    protected int destroy() {
        return 0;
    }

    @Implementation
    protected int getYUVFrame(boolean isNew, long streamId, long decoder, byte[] y, byte[] u, byte[] v, int[] size) {
        return CloudCameraStandIn.getYUVFrame(streamId, y, u, v, size);
    }

    @Implementation
    protected int getPcmFrame(boolean isNew, long streamId, long decoder, byte[] pcm) {
        return CloudCameraStandIn.getPcm(streamId, null, pcm);
    }

    @Implementation
    protected int getPcmFrame2(boolean isNew, long streamId, long decoder, short[] pcm) {
        return CloudCameraStandIn.getPcm(streamId, pcm, null);
    }

    @Implementation
    protected int videoOpenWritenChannel(int channelId, int type, int width, int height, int frameRate) {
        return (int) CloudCameraStandIn.newId();
    }

    @Implementation
    protected int videoCloseWritenChannel(int channelId) {
        return 0;
    }

    @Implementation
    protected int videoWriteData(int channelId, byte[] data) {
        return CloudCameraStandIn.hear(0, "video", data.length);
    }

    @Implementation
    protected int audioOpenWritenChannel(int channelId, int type, int sampleRate, int channel, int depth) {
        return (int) CloudCameraStandIn.newId();
    }

    @Implementation
    protected int audioCloseWritenChannel(int channelId) {
        return 0;
    }

    @Implementation
    protected int audioWriteData(long cid, boolean isNew, int channelId, short[] data, int length) {
        return CloudCameraStandIn.hear(cid, "audio", length);
    }

    @Implementation
    protected int audioWriteData2(long cid, boolean isNew, int channelId, byte[] data, int length) {
        return CloudCameraStandIn.hear(cid, "audio", length / 2);
    }
}
