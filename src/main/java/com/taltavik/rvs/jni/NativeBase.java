/*
 * Declares native calls for SDK-wide setup and teardown, version lookup and debug logging
 * switches.
 */
package com.taltavik.rvs.jni;

import android.content.Context;

public class NativeBase {

    /**
     * @return 0 成功
     */
    public native int sysInit(Context context, String configPath, String cachePath);
    public native int sysDestroy();
    public native String getSDKVersion();
    public native void enableDebug(boolean enable);
    public native void closeLog();
}
