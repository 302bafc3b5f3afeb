/*
 * Robolectric shadow of com.taltavik.rvs.jni.NativeCommand (a native library): hands each call to CloudCameraStandIn.
 */
package standin.viewer;

import com.taltavik.rvs.jni.NativeCommand;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCommand.class)
public class ShadowNativeCommand {
    @Implementation
    protected int init() {
        return 0;
    }

    @Implementation
    protected int destroy() {
        return 0;
    }

    @Implementation
    protected long forceIFrame(long cid, int cameraIndex, int streamIndex) {
        return CloudCameraStandIn.command(NativeCommand.getInstance(), cid, "forceIFrame");
    }

    @Implementation
    protected long setEncoderQuality(long cid, int cameraIndex, int streamIndex, int bitrate, int frameRate, int keyFrameInterval, int quality) {
        return CloudCameraStandIn.command(NativeCommand.getInstance(), cid, "quality");
    }
}
