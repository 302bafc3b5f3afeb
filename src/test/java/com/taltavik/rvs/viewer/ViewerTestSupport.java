package com.taltavik.rvs.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralviria.tytv.yueme.LoginStatus;
import com.ralviria.tytv.yueme.ViewerHelper;
import com.taltavik.cbp.CbpSys;
import com.taltavik.rvs.audio.AudioIOHandler;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.ui.ViewerInitHelper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import standin.viewer.CloudCameraStandIn;

/** Test helpers: a fresh viewer layer for each test (its singletons outlive a test's application). */
public final class ViewerTestSupport {
    private ViewerTestSupport() {
    }

    public static void resetViewerLayer() {
        ReflectionHelpers.callInstanceMethod(AudioIOHandler.getInstance(null), "releaseAudio");
        ReflectionHelpers.setStaticField(ViewerHelper.class, "helper", null);
        for (String flag : new String[] {"hasLogin", "hasInit", "hasLogout"}) {
            ReflectionHelpers.setStaticField(ViewerInitHelper.class, flag, false);
        }
        ReflectionHelpers.setStaticField(Viewer.class, "instance", null);
        LoginStatus.isLogin = false;
        CbpSys.destroyMsgLoop();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(CbpSys.class, "callbacks")).clear();
        CloudCameraStandIn.reset();
    }

    /** Begins behind the licence check, as tests alone may: the camera stand-in counts the viewer's login as
     * connected, and ViewerHelper hears CONNECTED. */
    public static void beginBehindTheCheck(ViewerHelper helper) {
        ReflectionHelpers.setStaticField(CloudCameraStandIn.class, "loginConnected", true);
        helper.onLoginResult(LoginState.CONNECTED, 100, LoginError.NO_ERROR);
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.yield();
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }
}
