/*
 * Robolectric shadow of com.taltavik.rvs.jni.NativeDeviceInfo (a native library): hands each call to CloudCameraStandIn.
 */
package standin.viewer;

import com.taltavik.rvs.jni.NativeDeviceInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeDeviceInfo.class)
public class ShadowNativeDeviceInfo {
    @Implementation
    protected int setLanguage(int language) {
        return 0;
    }

    @Implementation
    protected int setOsVersion(String osVersion) {
        return 0;
    }

    @Implementation
    protected int setPushToken(String pushToken) {
        return 0;
    }

    @Implementation
    protected int setVersion(String appVersion) {
        return 0;
    }

    @Implementation
    protected String getCid() {
        return CloudCameraStandIn.ownCid();
    }
}
