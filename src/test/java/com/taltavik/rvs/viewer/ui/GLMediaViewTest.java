/*
 * Drives GLMediaView against a connected camera: binding a cid opens a live stream, and the
 * renderer then draws, captures, records, switches quality and sound, while a zero cid is refused.
 * connectBehindTheCheck resets the viewer layer, logs in behind the licence check, connects camera
 * 100001 from the LoginSuccess callback and waits for LinkSuccess. It then adds a new GLMediaView
 * to an activity, with a listener that records the link status into link. No GL thread runs here,
 * so drawFirstFrame calls the surface and renderer callbacks itself, in the order the system
 * would.
 */
package com.taltavik.rvs.viewer.ui;

import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.app.Application;
import android.widget.FrameLayout;

import com.ralviria.tytv.listener.ViewerListener;
import com.ralviria.tytv.yueme.ViewerHelper;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.ViewerTestSupport;
import com.taltavik.rvs.viewer.exception.IllegalCidException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.viewer.CloudCameraStandIn;

/**
 * Native graphics mode makes bitmap work such as the JPEG capture produce real encoded bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLMediaViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Link status events in order, for example "start" then "success" after a good bind.
     */
    final List<String> link = new ArrayList<>();
    GLMediaView view;

    @Before
    public void connectBehindTheCheck() {
        ViewerTestSupport.resetViewerLayer();
        // A one-element array lets the anonymous listener set a flag that the lambda passed to
        // idleUntil can read.
        final boolean[] linked = new boolean[1];
        ViewerHelper helper = ViewerHelper.getHelper(RuntimeEnvironment.getApplication());
        helper.setViewerListener(new ViewerListener() {
            public void LinkSuccess() {
                linked[0] = true;
            }

            public void LoginSuccess() {
                // Connecting from inside LoginSuccess means the streamer is only contacted once
                // the injected CONNECTED result has been handled.
                Viewer.getViewer().connectStreamer(100001L, "k100001", "k100001");
            }

            public void isOnline(long cid, boolean online) {
            }
        });
        helper.login();
        ViewerTestSupport.beginBehindTheCheck(helper);
        idleUntil(() -> linked[0]);

        // setup() runs the activity through create, start and resume, so the view is attached to a
        // live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        view = new GLMediaView(activity);
        layout.addView(view);
        view.setOnLinkCameraStatusListener(new GLMediaView.LinkCameraStatusListener() {
            public void startToLink() {
                link.add("start");
            }

            public void linkSucces() {
                link.add("success");
            }

            public void linkFailed(String error) {
                link.add("failed " + error);
            }
        });
    }

    /** Opens the stream and draws the first frame, as the GL thread would. */
    private GLMediaViewRender play() {
        view.bindCid(100001L, 0);
        return drawFirstFrame(view);
    }

    /** Creates the view's surface and has its renderer draw the first frame, as the system and the GL thread would. */
    public static GLMediaViewRender drawFirstFrame(GLMediaView view) {
        // The surface must exist before the renderer can open the stream; idleUntil then waits
        // until the renderer knows a stream width.
        view.surfaceCreated(view.getHolder());
        GLMediaViewRender render = ReflectionHelpers.getField(view, "glMediaViewRender");
        idleUntil(() -> ReflectionHelpers.<Integer>getField(render, "streamWidth") > 0);
        // The renderer callbacks are called in GL order, created then changed (1080×608) then
        // draw, because drawing needs the sizes set by the first two.
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 1080, 608);
        render.onDrawFrame(null);
        return render;
    }

    @Test
    public void liveViewDrawsTheCamerasFramesAndCapturesThem() throws Exception {
        File early = new File(folder.getRoot(), "early.jpg");
        // Before any frame is drawn, a capture fails and leaves no file.
        assertFalse(view.takeCapture(early.getPath()));
        assertFalse(early.exists());
        GLMediaViewRender render = play();
        assertEquals(Arrays.asList("start", "success"), link);
        // The first drawn frame gives a frame width of 640.
        assertEquals(640, (int) ReflectionHelpers.<Integer>getField(render, "frameWidth"));
        // The buffer is cloned because the renderer may overwrite the same array; a second draw
        // must change its contents, showing that new frames arrive.
        byte[] first = ReflectionHelpers.<byte[]>getField(render, "lastY").clone();
        render.onDrawFrame(null);
        assertFalse(Arrays.equals(first, ReflectionHelpers.getField(render, "lastY")));

        File jpg = folder.newFile("capture.jpg");
        assertTrue(view.takeCapture(jpg.getPath()));
        byte[] bytes = Files.readAllBytes(jpg.toPath());
        // Every JPEG file starts with the bytes 0xFF 0xD8.
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(bytes, 2));
    }

    @Test
    public void recordingWritesAFileAndQualityAndSoundSwitch() throws Exception {
        GLMediaViewRender render = play();
        File mp4 = new File(folder.getRoot(), "record.mp4");
        assertTrue(view.startRecordVideo(mp4.getPath()));
        render.onDrawFrame(null);
        assertTrue(view.stopRecordVideo());
        // One frame is drawn while recording, and the file must be 20 + 640 × 360 = 230,420 bytes
        // long.
        assertEquals(20 + 640 * 360, mp4.length());

        final int[] result = {-1};
        // The request is confirmed by status code 0, after which CloudCameraStandIn records
        // quality 1.
        view.changeQulity(false, statusCode -> result[0] = statusCode);
        idleUntil(() -> result[0] == 0);
        assertEquals(1, (int) CloudCameraStandIn.heard.get("quality"));

        view.soundOff();
        assertFalse(view.isSoundOn());
        view.soundOn();
        assertTrue(view.isSoundOn());
    }

    @Test
    public void retriesQueuedBeforeTheBindOpenNoSecondStream() {
        // Here the surface exists before the bind, unlike play(); after six seconds of looper time
        // the stream id must stay the same, so retries queued earlier do not open a second stream.
        view.surfaceCreated(view.getHolder());
        view.bindCid(100001L, 0);
        long stream = ReflectionHelpers.getField(view, "liveStreamId");
        assertTrue(stream != 0);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(stream, (long) ReflectionHelpers.getField(view, "liveStreamId"));
    }

    @Test
    public void aCidOfZeroIsRefused() {
        try {
            // A cid of 0 throws IllegalCidException before startToLink is reported, which is why
            // link stays empty.
            view.bindCid(0L, 0);
            fail();
        } catch (IllegalCidException expected) {
            assertTrue(link.isEmpty());
        }
    }
}
