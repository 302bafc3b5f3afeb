package com.zendetro.mobile.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.ralviria.tytv.R;
import com.ralviria.tytv.activity.SplashActivity;
import com.zendetro.mobile.util.ContactDialogPlugin;
import com.zendetro.mobile.util.ApplicationPlugin;
import com.zendetro.mobile.util.DataFolderPlugin;
import com.zendetro.mobile.util.GetFilesInDirPlugin;
import com.zendetro.mobile.util.InputPlugin;
import com.zendetro.mobile.util.SdCardPlugin;
import com.zendetro.mobile.util.SharingPlugin;
import com.zendetro.mobile.util.StartActivityPlugin;
import com.zendetro.mobile.util.StringPlugin;
import com.zendetro.mobile.util.ToastPlugin;
import com.zendetro.mobile.util.VibratePlugin;
import com.zendetro.mobile.util.WebBrowsePlugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.zendetro.mobile.lbs.BMapApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zendetro.mobile.example.PluginHostExample.HostActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = BMapApplication.class)
public class PluginTest {
    HostActivity host;

    @Before
    public void setUp() throws Exception {
        host = PluginHostExample.start();
    }

    @After
    public void tearDown() throws Exception {
        PluginHostExample.mountSdcard(false);
    }

    static void assertResult(Status status, String message, PluginResult result) {
        assertEquals(status, result.getStatus());
        assertEquals(message, result.getMessage());
    }

    Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void toastVibrateStringsAndKeyboard() throws Exception {
        host.run(new ToastPlugin(), "show", "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
        assertResult(Status.OK, null, host.run(new VibratePlugin(), "vibrate", 300));
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        host.run(new VibratePlugin(), "loopedVibrate", "0, 100, 50", true);
        assertEquals(1, shadowOf(vibrator).getRepeat());
        host.run(new VibratePlugin(), "loopedVibrate", "0, 100, 50", false);
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        assertEquals(50, shadowOf(vibrator).getPattern()[2]);
        host.run(new VibratePlugin(), "stop");
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(Status.JSON_EXCEPTION, host.run(new VibratePlugin(), "vibrate").getStatus());

        assertResult(Status.OK, "\"家庭看护\"", host.run(new StringPlugin(), "get", "app_name"));
        assertEquals(Status.ERROR, host.run(new StringPlugin(), "get", "no_such_string").getStatus());

        InputMethodManager input = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        host.run(new InputPlugin(), "open", "all");
        assertTrue(shadowOf(input).isSoftInputVisible());
        host.run(new InputPlugin(), "close");
        assertFalse(shadowOf(input).isSoftInputVisible());
    }

    @Test
    public void storageDataFolderAndFilesByDay() throws Exception {
        String external = Environment.getExternalStorageDirectory().toString();
        assertResult(Status.OK, JSONObject.quote(external), host.run(new SdCardPlugin(), "getPath"));
        assertResult(Status.OK, null, host.run(new DataFolderPlugin(), "make"));
        assertTrue(new File(external, "zendetro").isDirectory());
        PluginHostExample.mountSdcard(false);
        assertResult(Status.ERROR, "\"创建数据文件夹失败，不能保存数据\"", host.run(new DataFolderPlugin(), "make"));

        File dir = new File(external, "photos");
        dir.mkdirs();
        new File(dir, "a.jpg").createNewFile();
        new File(dir, "b.jpg").createNewFile();
        new File(dir, "a.jpg").setLastModified(86400000L * 365);
        JSONObject byDay = new JSONObject(host.run(new GetFilesInDirPlugin(), "byDate", dir.getPath()).getMessage());
        assertEquals("a.jpg", byDay.getJSONArray("1971-01-01").getJSONObject(0).getString("fileName"));
        assertEquals(2, byDay.length());
        assertResult(Status.ERROR, JSONObject.quote("文件夹" + dir + "/x不存在"), host.run(new GetFilesInDirPlugin(), "byDate", dir + "/x"));
        assertResult(Status.ERROR, JSONObject.quote("路径" + dir + "/a.jpg不是文件夹"), host.run(new GetFilesInDirPlugin(), "byDate", dir + "/a.jpg"));
        assertEquals(Status.JSON_EXCEPTION, host.run(new GetFilesInDirPlugin(), "byDate").getStatus());
        assertEquals(Status.INVALID_ACTION, host.run(new GetFilesInDirPlugin(), "byName", dir.getPath()).getStatus());
    }

    @Test
    public void browserSharingAndStartingActivities() throws Exception {
        host.run(new WebBrowsePlugin(), "open", "http://127.0.0.1/page");
        assertEquals(Uri.parse("http://127.0.0.1/page"), started().getData());

        SharingPlugin sharing = new SharingPlugin();
        host.run(sharing, "sharing", "分享", "好内容", "text/plain");
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好内容", share.getStringExtra(Intent.EXTRA_TEXT));
        host.run(sharing, "sharing", "分享", "好图片", "image/png", "file:///android_asset/share.png");
        Uri image = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(image.getPath()).length() > 0);
        assertEquals(Environment.getExternalStorageDirectory() + "/temp/share.png", image.getPath());
        assertResult(Status.OK, "\"image\\/png\"", host.run(sharing, "getSharingType"));

        StartActivityPlugin start = new StartActivityPlugin();
        host.run(start, "newtask", SplashActivity.class.getName(), new JSONObject().put("from", "page"));
        Intent splash = started();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("page", splash.getStringExtra("from"));
        shadowOf(host).receiveResult(splash, Activity.RESULT_OK, new Intent().putExtra("callback", "back"));
        assertTrue(host.javascript.contains("back()"));
        host.run(start, "newtask", SplashActivity.class.getName());
        shadowOf(host).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertFalse(host.javascript.contains("null()"));
        host.run(start, "self");
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Status.ERROR, host.run(start, "newtask", "no.such.Activity").getStatus());
    }

    @Test
    public void applicationsAreListedInstalledOpenedAndRemoved() throws Exception {
        ApplicationPlugin apps = new ApplicationPlugin();
        JSONArray installed = new JSONArray(host.run(apps, "findInstalledApps").getMessage());
        assertEquals("com.ralviria.tytv", installed.getJSONObject(0).getString("packageName"));
        File temp = new File("sdcard/zendetro/temp/com.ralviria.tytv.png");
        for (int i = 0; i < 200 && !temp.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(temp.exists());

        File apk = new File("sdcard/zendetro/apk/tytv.apk");
        apk.getParentFile().mkdirs();
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        host.run(apps, "install", "tytv.apk");
        Intent install = started();
        assertEquals(Uri.fromFile(new File("sdcard/zendetro/apk/tytv.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertResult(Status.ERROR, "\"文件名为空\"", host.run(apps, "install", " "));
        assertResult(Status.ERROR, "\"文件不存在\"", host.run(apps, "install", "none.apk"));
        host.run(apps, "uninstall", "com.example.game");
        assertEquals(Uri.parse("package:com.example.game"), started().getData());
        host.run(apps, "open", "com.ralviria.tytv", "com.ralviria.tytv.activity.LoginActivity", new JSONObject().put("auto_login", "x"));
        Intent open = started();
        assertEquals("com.ralviria.tytv.activity.LoginActivity", open.getComponent().getClassName());
        assertEquals("x", open.getStringExtra("auto_login"));
        assertEquals("\"未找到应用\"", host.run(apps, "open", "no.such.app", "", new JSONObject().put("a", "b")).getMessage());

        JSONObject download = new JSONArray(host.run(apps, "downloadApps").getMessage()).getJSONObject(0);
        assertEquals("家庭看护", download.getString("appName"));
        assertTrue(download.getBoolean("isInstalled"));
        assertEquals(1, new JSONArray(host.run(apps, "getApplicationInfo", "com.ralviria.tytv,").getMessage()).length());
        assertNull(host.run(apps, "unknown"));
    }

    @Test
    public void contactsArePickedSearchedAndJumpedToByLetter() throws Exception {
        ActivityController<PluginHostExample.HostActivity> controller = Robolectric.buildActivity(PluginHostExample.HostActivity.class).setup();
        host = controller.get();
        assertEquals(Status.NO_RESULT, host.run(new ContactDialogPlugin(), "show").getStatus());
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.MyListView);
        assertEquals(9, list.getAdapter().getCount());
        // An accented name (Bébé, after Bob) does not stop the letters that follow it
        assertEquals(0, ((SectionIndexer) list.getAdapter()).getPositionForSection('A'));
        assertEquals(3, ((SectionIndexer) list.getAdapter()).getPositionForSection('C'));
        assertEquals(5, ((SectionIndexer) list.getAdapter()).getPositionForSection('L'));
        assertEquals(6, ((SectionIndexer) list.getAdapter()).getPositionForSection('M'));
        View sideBar = picker.findViewById(R.id.sideBar);
        sideBar.layout(0, 0, 24, 260);
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 22 * 10 + 5, 0));
        assertEquals(7, list.getSelectedItemPosition());

        list.performItemClick(null, 5, 5);
        assertTrue(host.javascript.contains("device.getContactsSuccess(\"刘洋\",\"13800000014\")"));

        host.run(new ContactDialogPlugin(), "show");
        picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.displayName)).setText("王");
        picker.findViewById(R.id.searchBtn).performClick();
        list = picker.findViewById(R.id.MyListView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 5);
        Dialog numbers = ShadowDialog.getLatestDialog();
        ListView choices = numbers.findViewById(R.id.MyListView);
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        assertTrue(host.javascript.contains("device.getContactsSuccess(\"王芳\",\"13900000015\")"));
        // Leaving the host after a search and coming back requeries the cursors it manages
        controller.pause().stop().restart().start().resume();

        host.run(new ContactDialogPlugin(), "show");
        picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.closeBtn).performClick();
        assertFalse(picker.isShowing());
    }
}
