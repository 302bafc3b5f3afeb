/*
 * Drives the live video screen under Robolectric. Each test logs in to MainActivity and taps the
 * first camera row, which starts VideoPlayerActivity, then checks what the player shows or what it
 * stores. openLiveView only opens the screen. play also passes the viewer through its licence
 * check and waits for a GLMediaView in rl_video that has drawn a frame, so any test that needs
 * real video must go through play. Photos and recordings are read back from the album table with
 * lastRow.
 */
package com.ralviria.tytv;

import static com.ralviria.tytv.AppTestSupport.click;
import static com.ralviria.tytv.AppTestSupport.loginToMain;
import static com.ralviria.tytv.AppTestSupport.openNext;
import static com.ralviria.tytv.AppTestSupport.waitForToast;
import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.app.AlertDialog;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralviria.tytv.activity.MainActivity;
import com.ralviria.tytv.activity.VideoPlayerActivity;
import com.ralviria.tytv.util.DatabaseUtil;
import com.ralviria.tytv.yueme.LoginStatus;
import com.ralviria.tytv.yueme.ViewerHelper;
import com.taltavik.rvs.viewer.ViewerTestSupport;
import com.taltavik.rvs.viewer.ui.GLMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaViewTest;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics makes Robolectric really draw and encode bitmaps, which the checks for non-empty
 * .jpg files depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
    Application app;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Clears state left by earlier tests; it has to run before the application is fetched and
        // the login starts.
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        main = loginToMain("13800000001", "abc12345");
    }

    /** Taps the first camera of the list, as a user opens the live view. */
    VideoPlayerActivity openLiveView() {
        // Clicks the first row's thumbnail. openNext returns the activity that main started, cast
        // because this tap is expected to open the player.
        CameraTabTest.thumbnail(CameraTabTest.rows(main, 2).get(0)).performClick();
        return (VideoPlayerActivity) openNext(main);
    }

    /** Begins behind the licence check and plays: the surface is created and the renderer draws a frame. */
    VideoPlayerActivity play() {
        VideoPlayerActivity player = openLiveView();
        // Only play calls this. Without it, as in the first test, rl_video never gets a child.
        ViewerTestSupport.beginBehindTheCheck(ViewerHelper.getHelper(app));
        ViewGroup video = player.findViewById(R.id.rl_video);
        idleUntil(() -> video.getChildAt(0) instanceof GLMediaView);
        // The capture and recording tests need a frame already on the surface.
        GLMediaViewTest.drawFirstFrame((GLMediaView) video.getChildAt(0));
        return player;
    }

    /**
     * Returns the row at index 0 of the album rows for the type. The tests pass "0" for the photo
     * and "1" for the recording, matching the .jpg and .mp4 paths they then check. An empty result
     * throws, which fails the test.
     */
    static JSONObject lastRow(String type) throws Exception {
        JSONArray rows = DatabaseUtil.queryAlbum(type);
        return rows.getJSONObject(0);
    }

    @Test
    public void notLicensedTheScreenWaitsAndNoVideoStarts() {
        VideoPlayerActivity player = openLiveView();
        // Without the licence check passed, the connecting progress dialog stays up.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("视频连接中......", shadowOf(dialog).getMessage().toString());
        // Even after a second of the app's clock, the login flag is still false and no video view
        // has been added.
        AppTestSupport.advance(1000);
        assertFalse(LoginStatus.isLogin);
        assertEquals(0, ((ViewGroup) player.findViewById(R.id.rl_video)).getChildCount());
        // While nothing plays, both capture and record refuse with their own toast instead of
        // acting.
        click(player, R.id.btn_video_action_print_screen);
        assertEquals("待视频播放正常播放时再截图", ShadowToast.getTextOfLatestToast());
        click(player, R.id.btn_video_action_record);
        assertEquals("待视频播放正常播放时再录制", ShadowToast.getTextOfLatestToast());
        player.finish();

        // A second opening behaves the same, and the toast announcing that device 100001 is
        // connected never appears.
        VideoPlayerActivity again = openLiveView();
        AppTestSupport.advance(1000);
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.rl_video)).getChildCount());
        assertFalse(ShadowToast.showedToast("100001 已连通，可以观看实时视频"));
    }

    @Test
    public void behindTheCheckTheCameraPlaysAndReopensDirectly() {
        VideoPlayerActivity player = play();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TextView speed = player.findViewById(R.id.tv_speed_traffic);
        // The speed label gains its prefix only after playback begins, so this proves the traffic
        // readout updates.
        idleUntil(() -> speed.getText().toString().startsWith("网速："));
        player.finish();

        // No second beginBehindTheCheck call is made, yet the video appears again, so the pass is
        // kept by the helper across openings.
        VideoPlayerActivity again = openLiveView();
        ViewGroup video = again.findViewById(R.id.rl_video);
        idleUntil(() -> video.getChildAt(0) instanceof GLMediaView);
    }

    @Test
    public void controlsSwitchSoundQualityAndFullScreen() {
        VideoPlayerActivity player = play();
        GLMediaView view = (GLMediaView) ((ViewGroup) player.findViewById(R.id.rl_video)).getChildAt(0);
        // Each click of the volume button flips the view's sound flag.
        click(player, R.id.btn_video_control_volume);
        assertFalse(view.isSoundOn());
        click(player, R.id.btn_video_control_volume);
        assertTrue(view.isSoundOn());

        // The resolution button alternates between two qualities. waitForToast is used because
        // each switch answers asynchronously.
        click(player, R.id.btn_video_control_resolution);
        waitForToast("已切换到标清");
        click(player, R.id.btn_video_control_resolution);
        waitForToast("已切换到高清");
        // Delivers this result code straight to onResult, without the viewer, and expects the
        // failure toast.
        player.onResult(30001);
        assertEquals("切换失败", ShadowToast.getTextOfLatestToast());
        // Once a recording is running, a resolution switch is refused.
        click(player, R.id.btn_video_action_record);
        click(player, R.id.btn_video_control_resolution);
        assertEquals("正在录像中，无法切换分辨率", ShadowToast.getTextOfLatestToast());

        click(player, R.id.btn_video_control_full_screen);
        // Robolectric does not rotate by itself, so the test copies the configuration, marks the
        // copy landscape and delivers it. The header then hides and the full-screen action bar
        // shows.
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.onConfigurationChanged(landscape);
        assertEquals(View.GONE, player.findViewById(R.id.rl_header).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_action_full).getVisibility());
        click(player, R.id.btn_video_control_full_screen);
        // Delivers the resources' configuration, which the landscape copy never altered, so the
        // header returns.
        player.onConfigurationChanged(player.getResources().getConfiguration());
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_header).getVisibility());
    }

    @Test
    public void captureAndRecordingGoToTheAlbum() throws Exception {
        VideoPlayerActivity player = play();
        // While video plays, a capture succeeds and shows the tip text below the video.
        click(player, R.id.btn_video_action_print_screen);
        assertEquals("拍照成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已将照片保存至相册中", ((TextView) player.findViewById(R.id.tv_print_tip)).getText().toString());
        File photo = new File(lastRow("0").getString("filePath"));
        assertTrue(photo.getPath().endsWith(".jpg") && photo.length() > 0);

        // Starts a recording, captures during it, then stops it. The recording's row keeps the
        // .mp4 in filePath and a non-empty .jpg path in fileName.
        click(player, R.id.btn_video_action_record);
        click(player, R.id.btn_video_action_print_screen);
        click(player, R.id.btn_video_action_record);
        assertEquals("视频录制成功", ShadowToast.getTextOfLatestToast());
        JSONObject video = lastRow("1");
        assertTrue(video.getString("filePath").endsWith(".mp4") && new File(video.getString("filePath")).exists());
        assertTrue(video.getString("fileName").endsWith(".jpg") && new File(video.getString("fileName")).length() > 0);
    }

    @Test
    public void aClosedLiveViewStopsItsRotationSensorsAndIsForgotten() {
        CameraTabTest.thumbnail(CameraTabTest.rows(main, 2).get(0)).performClick();
        // Built by hand, not with openNext, so the test keeps the controller and can run pause,
        // stop and destroy itself. waitForStart gives the intent that main started.
        ActivityController<VideoPlayerActivity> live = Robolectric.buildActivity(VideoPlayerActivity.class, AppTestSupport.waitForStart(main)).setup();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Setting up the player registers two sensor listeners, and destroying it must remove them
        // all.
        assertEquals(2, shadowOf(sensors).getListeners().size());
        live.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Reads the application's private activity list by reflection, to check that the destroyed
        // player was taken out of it.
        assertFalse(ReflectionHelpers.<List<?>>getField(TVApplication.getInstance(), "activityList").contains(live.get()));
    }

    @Test
    public void leavingTakesTheExitScreenshotAndAsksWhileRecording() {
        VideoPlayerActivity player = play();
        // Going back while video plays finishes the screen at once and saves an exit screenshot
        // for device 100001.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        String first = DatabaseUtil.queryFilePathByDeviceId("100001");
        assertTrue(new File(first).length() > 0);

        VideoPlayerActivity again = play();
        click(again, R.id.btn_video_action_record);
        // By the time this back press is handled, the first exit screenshot's file no longer
        // exists. Because a recording runs, a dialog asks before leaving, and its positive button
        // finishes the screen.
        again.onBackPressed();
        assertFalse(new File(first).exists());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在录像中，是否继续退出?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(again::isFinishing);
    }
}
