/*
 * Robolectric shadow of com.taltavik.rvs.jni.NativeAuth (a native library): hands each call to CloudCameraStandIn.
 */
package standin.viewer;

import com.taltavik.rvs.jni.NativeAuth;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeAuth.class)
public class ShadowNativeAuth {
    @Implementation
    protected int setAuthInfo(String companyId, String companyKey, String appId, String license, String symbol) {
        return CloudCameraStandIn.setAuthInfo();
    }

    @Implementation
    protected int init() {
        return 0;
    }

    @Implementation
    protected int start() {
        return CloudCameraStandIn.start();
    }

    @Implementation
    protected int stop() {
        return 0;
    }

    @Implementation
    protected int destroy() {
        return 0;
    }

    @Implementation
    protected int setAvsCid(long cid, String userName, String password) {
        return CloudCameraStandIn.setAvsCid(cid, userName, password);
    }

    @Implementation
    protected int delAvsCid(long cid) {
        return CloudCameraStandIn.delAvsCid(cid);
    }

    @Implementation
    protected int setLoacalIp(String ip) {
        return 0;
    }

    @Implementation
    protected int setCloudBegin(long cid) {
        return CloudCameraStandIn.setCloudBegin(cid);
    }

    @Implementation
    protected int startLansearch() {
        return 0;
    }

    @Implementation
    protected boolean checkSameLanNetWork(long cid) {
        return false;
    }
}
