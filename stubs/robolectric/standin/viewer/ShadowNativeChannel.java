/*
 * Robolectric shadow of com.taltavik.rvs.jni.NativeChannel (a native library): hands each call to CloudCameraStandIn.
 */
package standin.viewer;

import com.taltavik.rvs.jni.NativeChannel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeChannel.class)
public class ShadowNativeChannel {
    @Implementation
    protected int init() {
        return 0;
    }

    @Implementation
    protected int destroy() {
        return 0;
    }

    @Implementation
    protected long pushVideoStart(long cid, int cameraIndex, int streamIndex) {
        return CloudCameraStandIn.pushStart(cid, "video");
    }

    @Implementation
    protected int pushVideoStop(long pushId) {
        return CloudCameraStandIn.pushStop(pushId, "video");
    }

    @Implementation
    protected long pushAudioStart(long cid, int micIndex) {
        return CloudCameraStandIn.pushStart(cid, "audio");
    }

    @Implementation
    protected int pushAudioStop(long pushId) {
        return CloudCameraStandIn.pushStop(pushId, "audio");
    }
}
