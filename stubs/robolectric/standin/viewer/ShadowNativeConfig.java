/*
 * Robolectric shadow of com.taltavik.rvs.jni.NativeConfig (a native library): hands each call to CloudCameraStandIn.
 */
package standin.viewer;

import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeConfig.class)
public class ShadowNativeConfig {
    @Implementation
    protected StreamerInfo getStreamerInfo(long cid) {
        return CloudCameraStandIn.streamerInfo(cid);
    }
}
