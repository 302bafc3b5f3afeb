/*
 * Exercises the viewer layer under Robolectric: the licence check refusing a login, login behind
 * that check, linking known and unknown cameras, a wrong camera key, stream detection, and the
 * fallbacks of the constant enums and message fields. Each test starts from setUp, which clears
 * the layer's static state through ViewerTestSupport and then binds a new ViewerHelper to an
 * Events recorder. Tests that need a logged-in layer call loginBehindTheCheck first. Asynchronous
 * results are awaited with idleUntil, which idles the main looper until a condition holds or 20
 * seconds pass.
 */
package com.taltavik.rvs.viewer;

import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralviria.tytv.listener.ViewerListener;
import com.ralviria.tytv.yueme.LoginStatus;
import com.ralviria.tytv.yueme.ViewerHelper;
import com.taltavik.cbp.CbpMessage;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The plain Application class is configured, so no app-specific application object is created for
 * these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewerTest {
    /**
     * With key k100001 this id links in the tests below; an unknown id or a wrong key does not.
     */
    static final long CAMERA = 100001L;

    /** What ViewerHelper hands the app. */
    static class Events implements ViewerListener {
        /**
         * Each listener call is appended in arrival order, so tests can check both which events
         * came and which came first.
         */
        final List<String> seen = new ArrayList<>();

        public void LinkSuccess() {
            seen.add("link");
        }

        public void LoginSuccess() {
            seen.add("login");
        }

        /**
         * The long id is concatenated with the text, so isOnline(100001, true) records "100001
         * online".
         */
        public void isOnline(long cid, boolean online) {
            seen.add(cid + (online ? " online" : " offline"));
        }
    }

    /**
     * JUnit builds a new test instance per test, so this recorder starts empty each time.
     */
    final Events events = new Events();
    ViewerHelper helper;

    @Before
    public void setUp() {
        // The reset clears ViewerHelper's static helper field, so getHelper must come after it or
        // it would return the previous test's instance.
        ViewerTestSupport.resetViewerLayer();
        helper = ViewerHelper.getHelper(RuntimeEnvironment.getApplication());
        helper.setViewerListener(events);
    }

    /** Starts the layer and begins behind the licence check, as the tests alone may. */
    static void loginBehindTheCheck(ViewerHelper helper) {
        helper.login();
        // Drains whatever login() posted to the main looper before the CONNECTED result is
        // injected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewerTestSupport.beginBehindTheCheck(helper);
    }

    @Test
    public void loginIsRefusedByTheLicenceCheck() {
        // Before any login the viewer reports a CID of 0.
        assertEquals(0L, Viewer.getViewer().getCID());
        helper.login();
        final List<String> reports = new ArrayList<>();
        // Registered after login() but before any idling, so reports produced while the looper
        // runs are still caught.
        Viewer.getViewer().setCallBack(new ViewerCallback() {
            public void onLoginResult(LoginState state, int progress, LoginError error) {
                reports.add(state + " " + error.intValue());
            }

            public void onSessionStateChange(long cid, RvsSessionState state) {
            }

            public void onUpdateCID(long cid) {
            }
        });
        // Waits for a DISCONNECT report carrying error code 999, and then checks that no CONNECTED
        // report was seen and that the login flag stayed false.
        idleUntil(() -> reports.contains("DISCONNECT 999"));
        assertFalse(reports.contains("CONNECTED 0"));
        assertFalse(LoginStatus.isLogin);

        // Once refused, connecting raises no listener event, opening a live stream returns id 0
        // and the cloud service cannot be activated.
        Viewer.getViewer().connectStreamer(CAMERA, "k100001", "k100001");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.seen.isEmpty());
        assertEquals(0L, Viewer.getViewer().getMedia().openLiveStream(CAMERA, 0, 0, 0));
        assertFalse(Viewer.getViewer().activateCloudService(CAMERA));
    }

    @Test
    public void behindTheCheckAKnownCameraLinksAndAnUnknownOneDoesNot() {
        loginBehindTheCheck(helper);
        // The injected CONNECTED result reaches the app as "login", the first recorded event.
        assertEquals("login", events.seen.get(0));
        assertTrue(LoginStatus.isLogin);

        assertTrue(Viewer.getViewer().connectStreamer(CAMERA, "k100001", "k100001"));
        idleUntil(() -> events.seen.contains("link"));
        assertTrue(events.seen.contains(CAMERA + " online"));

        // Cleared so that the absent-"link" check below sees only the unknown camera's events.
        events.seen.clear();
        Viewer.getViewer().connectStreamer(999999L, "x", "x");
        idleUntil(() -> events.seen.contains("999999 offline"));
        assertFalse(events.seen.contains("link"));
    }

    @Test
    public void aWrongKeyIsRefusedByTheCamera() {
        loginBehindTheCheck(helper);
        final List<StreamerPresenceState> states = new ArrayList<>();
        // The presence listener is set after connectStreamer; the state still arrives because it
        // is delivered while idleUntil runs the looper.
        Viewer.getViewer().connectStreamer(CAMERA, "wrong", "wrong");
        Viewer.getViewer().setStreamerStateListener(new com.taltavik.rvs.viewer.callback.StreamerStateListener() {
            public void onStreamerConfigState(long cid, com.taltavik.rvs.viewer.constant.StreamerConfigState s) {
            }

            public void onStreamerPresenceState(long cid, StreamerPresenceState state) {
                states.add(state);
            }
        });
        idleUntil(() -> !states.isEmpty());
        assertEquals(StreamerPresenceState.USRNAME_PWD_ERR, states.get(0));
        assertFalse(events.seen.contains("link"));
    }

    @Test
    public void streamsAreNewOnlyForAConnectedStreamerOfSdk3() {
        loginBehindTheCheck(helper);
        Media media = Viewer.getViewer().getMedia();
        // isNewStreamer is reached by reflection with a primitive long parameter; it is false
        // before the link and true once "link" has been seen.
        ClassParameter<Long> camera = ClassParameter.from(long.class, CAMERA);
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(media, "isNewStreamer", camera));
        Viewer.getViewer().connectStreamer(CAMERA, "k100001", "k100001");
        idleUntil(() -> events.seen.contains("link"));
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(media, "isNewStreamer", camera));
    }

    @Test
    public void constantsFallBackForUnknownCodes() {
        // Code 42 falls back to CONNECTING, 999 maps to WRONG_PACKAGE, 5 to UNKNOWN, -1 and 7 to
        // INVALID, and 1 maps to ONLINE.
        assertEquals(LoginState.CONNECTING, LoginState.valueOfInt(42));
        assertEquals(LoginError.WRONG_PACKAGE, LoginError.valueOfInt(999));
        assertEquals(LoginError.UNKNOWN, LoginError.valueOfInt(5));
        assertEquals(RvsSessionState.INVALID, RvsSessionState.vauleOfInt(-1));
        assertEquals(MediaStreamState.INVALID, MediaStreamState.valueOfInt(7));
        assertEquals(StreamerPresenceState.ONLINE, StreamerPresenceState.valueOfInt(1));
    }

    @Test
    public void absentMessageFieldsGiveTheDefaults() {
        // Only field 3 is set, to 77; fields that are absent give null for a string, the supplied
        // default for UI and XXLSIZE, and 0 for a handle.
        CbpMessage msg = new CbpMessage(13, 1).put(3, 77L);
        assertNull(msg.getStr(6));
        assertEquals(-1, msg.getUI(0, -1));
        assertEquals(5L, msg.getXXLSIZE(2, 5L));
        assertEquals(0L, msg.getHandle(10));
        assertEquals(77L, msg.getHandle(3));
    }
}
