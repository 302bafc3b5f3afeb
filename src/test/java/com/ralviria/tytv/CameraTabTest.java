/*
 * Robolectric tests of the main screen's camera list and the screens it leads to: live view,
 * settings, rename, delete, help and QR-code setup. setUp resets the backend and app state, then
 * each test logs in through loginToMain and reads the IRecyclerView through rows(). Refreshes are
 * triggered by sending the broadcast_camera_list_refresh intent, and started activities are caught
 * with waitForStart or opened with openNext. An offline camera shows as a thumbnail with a colour
 * filter, and an online one as a thumbnail without.
 */
package com.ralviria.tytv;

import static com.ralviria.tytv.AppTestSupport.click;
import static com.ralviria.tytv.AppTestSupport.loginToMain;
import static com.ralviria.tytv.AppTestSupport.open;
import static com.ralviria.tytv.AppTestSupport.openNext;
import static com.ralviria.tytv.AppTestSupport.type;
import static com.ralviria.tytv.AppTestSupport.waitForStart;
import static com.ralviria.tytv.AppTestSupport.waitForToast;
import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ralviria.tytv.activity.CameraSettingActivity;
import com.ralviria.tytv.activity.MainActivity;
import com.ralviria.tytv.activity.SettingHelpActivity;
import com.ralviria.tytv.activity.VideoPlayerActivity;
import com.ralviria.tytv.activity.ZxingConfActivityNew;
import com.ralviria.tytv.util.DatabaseUtil;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.yueme.ViewerHelper;
import com.taltavik.rvs.viewer.ViewerTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;
import standin.viewer.CloudCameraStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTabTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The camera list's rows once it shows the given count of cameras, laid out as on a phone. */
    static List<View> rows(Activity main, int cameras) {
        IRecyclerView list = main.findViewById(R.id.irecycler_view);
        // The adapter counts one item more than there are cameras; the help test clicks that extra
        // child, at index 2, to open help.
        idleUntil(() -> list.getAdapter().getItemCount() == cameras + 1);
        AppTestSupport.layOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < cameras; i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_dev_name)).getText().toString();
    }

    static ImageView thumbnail(View row) {
        return row.findViewById(R.id.iv_print_screen);
    }

    /** The picture on the first row after a frame (the image loader waits for the row's size before a draw). */
    static Drawable firstPicture(Activity main) {
        // 20 ms lets the image loads posted to the main looper run.
        AppTestSupport.advance(20);
        IRecyclerView list = main.findViewById(R.id.irecycler_view);
        // The rows are laid out again only when the list has requested layout; otherwise the
        // current first child is used.
        View row = list.isLayoutRequested() ? rows(main, 2).get(0) : list.getChildAt(0);
        // Dispatching pre-draw by hand gives the image loader the row size it waits for before it
        // draws.
        list.getViewTreeObserver().dispatchOnPreDraw();
        return thumbnail(row).getDrawable();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theListShowsNamesThumbnailsAndGreyOfflineRowsAndReloads() throws Exception {
        MainActivity main = loginToMain("13800000001", "abc12345");
        List<View> rows = rows(main, 2);
        assertEquals("客厅", name(rows.get(0)));
        assertEquals("门口", name(rows.get(1)));
        // The first camera's thumbnail has no colour filter and the second's has one, marking the
        // second camera as offline.
        assertNull(thumbnail(rows.get(0)).getColorFilter());
        assertNotNull(thumbnail(rows.get(1)).getColorFilter());
        // The first load shows a plain BitmapDrawable; after a screenshot for camera 100001 is
        // stored, the reload shows a GlideBitmapDrawable.
        idleUntil(() -> firstPicture(main) instanceof BitmapDrawable);

        File shot = new File(app.getFilesDir(), "exit.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DatabaseUtil.insertPrintScreen("100001", "0", shot.getPath());
        ((IRecyclerView) main.findViewById(R.id.irecycler_view)).setRefreshing(false);
        main.sendBroadcast(new Intent("broadcast_camera_list_refresh"));
        idleUntil(() -> firstPicture(main) instanceof GlideBitmapDrawable);
    }

    @Test
    public void withNoServerTheListStopsRefreshingAndTheAlbumShowsItsEmptyTip() throws Exception {
        MainActivity main = loginToMain("13800000001", "abc12345");
        rows(main, 2);
        // With the backend stopped, the refresh must show the network toast and clear the list's
        // private refreshing flag; finally restarts the backend so the test does not leave it
        // stopped.
        BackendServer.stop();
        try {
            IRecyclerView list = main.findViewById(R.id.irecycler_view);
            list.setRefreshing(true);
            main.sendBroadcast(new Intent("broadcast_camera_list_refresh"));
            waitForToast("网络异常！");
            assertFalse(ReflectionHelpers.<Boolean>getField(list, "refreshing"));
            // Clearing the toast record makes the next wait match the album's own toast, not the
            // one the list already showed.
            ShadowToast.reset();
            click(main, R.id.rl_album);
            waitForToast("网络异常！");
            idleUntil(() -> main.findViewById(R.id.tv_no_data_tip).getVisibility() == View.VISIBLE);
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void oneCameraShowsAndNoCameraShowsTheTip() {
        // An account with one camera shows one row; an account with none shows the add-camera tip
        // instead.
        assertEquals("卧室", name(rows(loginToMain("13800000002", "abc12345"), 1).get(0)));
        MainActivity empty = loginToMain("13800000003", "abc12345");
        TextView tip = empty.findViewById(R.id.tv_add_camera_tip);
        idleUntil(() -> tip.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLeadsToReLogin() {
        MainActivity main = loginToMain("13800000001", "abc12345");
        rows(main, 2);
        // A stored session the server does not accept makes the next refresh report expiry and
        // start login with auto_login set.
        SharedPreferenceUtils.saveData(app, "loginSession", "ended");
        main.sendBroadcast(new Intent("broadcast_camera_list_refresh"));
        waitForToast("登录已经过期，请重新登录！");
        assertTrue(waitForStart(main).getBooleanExtra("auto_login", false));
    }

    @Test
    public void behindTheLicenceCheckACameraComingOnlineTurnsItsRowToColour() {
        // The viewer helper logs in and is placed behind the licence check before the main screen
        // opens. The second camera then stays grey until it reports online, which shows its toast
        // and removes the filter.
        ViewerHelper helper = ViewerHelper.getHelper(app);
        helper.login();
        ViewerTestSupport.beginBehindTheCheck(helper);
        MainActivity main = loginToMain("13800000001", "abc12345");
        assertNotNull(thumbnail(rows(main, 2).get(1)).getColorFilter());
        idleUntil(() -> ShadowToast.showedToast("100001 已连通，可以观看实时视频"));
        CloudCameraStandIn.cameraComesOnline(100002L);
        idleUntil(() -> ShadowToast.showedToast("100002 已在线"));
        assertNull(thumbnail(rows(main, 2).get(1)).getColorFilter());
    }

    @Test
    public void tappingACameraOpensTheLiveViewOrTheOfflineNotice() {
        MainActivity main = loginToMain("13800000001", "abc12345");
        // Tapping an online camera's thumbnail starts the live view with the camera's id, name and
        // key as extras.
        thumbnail(rows(main, 2).get(0)).performClick();
        Intent live = waitForStart(main);
        assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("100001", live.getStringExtra("camera_device_id"));
        assertEquals("客厅", live.getStringExtra("camera_device_name"));
        assertEquals("k100001", live.getStringExtra("camera_device_key"));

        // Tapping an offline camera shows an alert and starts no activity.
        thumbnail(rows(main, 2).get(1)).performClick();
        assertTrue(((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString().startsWith("您的摄像头不在线"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsRenameTheCameraWithinTheNameRules() {
        MainActivity main = loginToMain("13800000001", "abc12345");
        rows(main, 2).get(0).findViewById(R.id.btn_camera_setting).performClick();
        CameraSettingActivity settings = (CameraSettingActivity) openNext(main);
        assertEquals("客厅", ((TextView) settings.findViewById(R.id.tv_camera_name)).getText().toString());
        click(settings, R.id.rl_camera_name);
        Intent renameIntent = waitForStart(settings);
        Activity rename = open(AppStart.activityClass(renameIntent), renameIntent);

        // Each invalid name is paired with the name of the string resource for the toast it must
        // raise; the resource is looked up by name at run time.
        String[][] names = {{"客厅\uD83D\uDE00", "camera_setting_name_no_emoji_toast"}, {"", "camera_setting_name_input_toast"},
                {"   ", "camera_setting_name_space"}, {"一二三四五六七", "camera_setting_name_length"}};
        for (String[] bad : names) {
            type(rename, R.id.et_edit_camera_name, bad[0]);
            click(rename, R.id.btn_submit);
            int id = app.getResources().getIdentifier(bad[1], "string", app.getPackageName());
            assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
        }
        type(rename, R.id.et_edit_camera_name, "书房");
        click(rename, R.id.btn_submit);
        idleUntil(rename::isFinishing);
        // The rename screen's result is handed to the settings screen through receiveResult, which
        // then shows the new name.
        shadowOf(settings).receiveResult(renameIntent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("书房", ((TextView) settings.findViewById(R.id.tv_camera_name)).getText().toString());
        // The camera list on the main screen also picks up the new name.
        idleUntil(() -> name(rows(main, 2).get(0)).equals("书房"));
    }

    @Test
    public void deletingACameraRemovesItFromTheList() {
        MainActivity main = loginToMain("13800000001", "abc12345");
        rows(main, 2).get(1).findViewById(R.id.btn_camera_setting).performClick();
        CameraSettingActivity settings = (CameraSettingActivity) openNext(main);
        click(settings, R.id.btn_camera_delete);
        // Confirming the delete alert finishes the settings screen and leaves only the first
        // camera in the list.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(settings::isFinishing);
        assertEquals("客厅", name(rows(main, 1).get(0)));
    }

    @Test
    public void theFooterOpensHelpAndAddCameraShowsTheQrCode() {
        MainActivity main = loginToMain("13800000001", "abc12345");
        IRecyclerView list = main.findViewById(R.id.irecycler_view);
        rows(main, 2);
        list.getChildAt(2).performClick();
        assertEquals(SettingHelpActivity.class.getName(), waitForStart(main).getComponent().getClassName());

        click(main, R.id.rl_add_camera);
        ZxingConfActivityNew add = (ZxingConfActivityNew) openNext(main);
        // Without a Wi-Fi name, generating the code only shows a prompt toast; with a name and
        // password, the QR image appears as a bitmap.
        click(add, R.id.btn_create_qr_code);
        assertEquals(app.getString(R.string.zxing_input_wifi_name_toast), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_wifi_name, "home");
        type(add, R.id.et_wifi_password, "secret88");
        click(add, R.id.btn_create_qr_code);
        ImageView code = add.findViewById(R.id.iv_qr_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
    }
}
