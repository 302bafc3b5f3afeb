/*
 * Robolectric shadow of com.taltavik.rvs.jni.NativeBase (a native library): hands each call to CloudCameraStandIn.
 */
package standin.viewer;

import android.content.Context;
import com.taltavik.rvs.jni.NativeBase;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeBase.class)
public class ShadowNativeBase {
    @Implementation
    protected int sysInit(Context context, String configPath, String cachePath) {
        return CloudCameraStandIn.sysInit();
    }

    @Implementation
    protected int sysDestroy() {
        return 0;
    }

    @Implementation
    protected String getSDKVersion() {
        return "3.1.0-standin";
    }

    @Implementation
    protected void enableDebug(boolean enable) {
    }

    @Implementation
    protected void closeLog() {
    }
}
