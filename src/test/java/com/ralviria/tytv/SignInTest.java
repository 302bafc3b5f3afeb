/*
 * Covers the way into the app: the splash with its version check, update dialog and push sign-in,
 * then the guide, LoginPre, login, password reset and the forced return to login. Tests open
 * activities with AppTestSupport.open, move the app's clock with advance, and read started intents
 * from the activity shadows. Some replace BackendServer with no server at all, or with an
 * HttpServer that fails, on the port from the tytv.server property. They start BackendServer again
 * in finally blocks so later tests find it running. setUp stores a device id so the splash's push
 * sign-in raises no toast of its own.
 */
package com.ralviria.tytv;

import static com.ralviria.tytv.AppTestSupport.advance;
import static com.ralviria.tytv.AppTestSupport.click;
import static com.ralviria.tytv.AppTestSupport.open;
import static com.ralviria.tytv.AppTestSupport.openNext;
import static com.ralviria.tytv.AppTestSupport.type;
import static com.ralviria.tytv.AppTestSupport.waitForStart;
import static com.ralviria.tytv.AppTestSupport.waitForToast;
import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralviria.tytv.activity.GuideActivity;
import com.ralviria.tytv.activity.LoginActivity;
import com.ralviria.tytv.activity.LoginPreActivity;
import com.ralviria.tytv.activity.MainActivity;
import com.ralviria.tytv.activity.ResetPasswordActivity;
import com.ralviria.tytv.activity.SplashActivity;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.view.UpdateDialog;
import com.ralviria.tytv.util.WebServiceUtilTest;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    Application app;
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // A device id, so that the push sign-in succeeds silently beside the version check
        SharedPreferenceUtils.saveData(app, "device_id", "A1B2C3D4E5F6");
    }

    /**
     * Idles until a showing UpdateDialog is among the shown dialogs, then returns the first
     * UpdateDialog in that list.
     */
    private static Dialog waitForUpdateDialog() {
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog && d.isShowing()));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).findFirst().get();
    }

    /**
     * Reads a TextView's text from inside a dialog. It throws if the id is missing or not a
     * TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The version check's answer has come when the splash's delayed step is scheduled. */
    private static void waitForTheVersionAnswer() {
        // The main looper's next scheduled task time is zero while nothing is queued, so a
        // non-zero value shows that the delayed step has been posted.
        idleUntil(() -> !shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    /** The splash leads to LoginPre after 3 s of the app's clock, not before. */
    private static void leadsToLoginPreAfter3s(Activity splash) {
        // Times 2.9 s and 3.1 s sit on either side of the 3 s step. peek leaves the intent in
        // place for the later get, which consumes it.
        advance(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        advance(200);
        assertEquals(LoginPreActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsDownloadedAndTheInstallerRefusesIt() {
        // An old version name stored in preferences makes the splash show the update dialog.
        SharedPreferenceUtils.saveData(app, "version_name", "1.0");
        // Only this test starts the download, so it creates the base directory that apkPath lies
        // under.
        new File(SplashActivity.basePath).mkdirs();
        SplashActivity splash = open(SplashActivity.class, new Intent());
        Dialog dialog = waitForUpdateDialog();
        assertTrue(text(dialog, R.id.tv_dialog_content_log).contains("修复已知问题"));

        // Confirming disables the button and shows the progress area. When the download completes,
        // the dialog shows 100% and a size in MB, and the file exceeds 262144 bytes (256 KiB).
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(dialog.findViewById(R.id.btn_dialog_confirm).isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_progress_update).getVisibility());
        waitForToast("下载完毕！");
        assertEquals("100%", text(dialog, R.id.tv_current_percent));
        assertTrue(text(dialog, R.id.tv_current_size).endsWith("MB"));
        assertTrue(new File(SplashActivity.apkPath).length() > 262144);
        // The splash finishes and starts no next activity, which is the outcome the test name
        // calls the installer refusing the file.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void cancellingTheUpdateLeadsToLoginPre() {
        SharedPreferenceUtils.saveData(app, "version_name", "1.0");
        SplashActivity splash = open(SplashActivity.class, new Intent());
        Dialog dialog = waitForUpdateDialog();
        // Cancelling closes the dialog, and the usual 3 s step to LoginPre follows.
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        leadsToLoginPreAfter3s(splash);
    }

    @Test
    public void withNoNewerVersionOrNoServerTheSplashLeadsToLoginPre() throws Exception {
        // With no old version stored, no dialog appears, so the test only waits for the answer
        // before timing the step.
        SplashActivity splash = open(SplashActivity.class, new Intent());
        waitForTheVersionAnswer();
        leadsToLoginPreAfter3s(splash);

        BackendServer.stop();
        try {
            // With no server, the network error toast shows, and the splash still moves on after 3
            // s.
            SplashActivity offline = open(SplashActivity.class, new Intent());
            waitForToast("网络异常！");
            waitForTheVersionAnswer();
            leadsToLoginPreAfter3s(offline);
        } finally {
            BackendServer.start();
        }

        // A server that answers the check with an error status
        BackendServer.stop();
        // Binds to the same port BackendServer uses, taken from the tytv.server property, and
        // answers every path with status 500 and no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(URI.create(System.getProperty("tytv.server")).getPort()), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Clears the toasts from the offline run, so the toast awaited next must come from the
            // failing server.
            ShadowToast.reset();
            SplashActivity failed = open(SplashActivity.class, new Intent());
            waitForToast("网络异常！");
            waitForTheVersionAnswer();
            leadsToLoginPreAfter3s(failed);
        } finally {
            failing.stop(0);
            BackendServer.start();
        }
    }

    @Test
    public void pushSignInRegistersThenLogsInAndRefusesAnEmptyDevice() {
        SharedPreferenceUtils.saveData(app, "device_id", "A1B2C3D4E5F6");
        // Two splashes in a row with a device id stored. After 10 ms neither has finished and no
        // toast has shown.
        SplashActivity first = open(SplashActivity.class, new Intent());
        SplashActivity again = open(SplashActivity.class, new Intent());
        advance(10);
        assertFalse(first.isFinishing());
        assertFalse(again.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        // With an empty device id, the push sign-in fails: a toast shows and the splash finishes.
        // The test then advances 100 ms at a time until the splash starts an activity.
        SharedPreferenceUtils.saveData(app, "device_id", "");
        SplashActivity none = open(SplashActivity.class, new Intent());
        waitForToast("消息推送注册失败，请重启应用！");
        assertTrue(none.isFinishing());
        idleUntil(() -> {
            advance(100);
            return shadowOf(none).peekNextStartedActivity() != null;
        });
    }

    @Test
    public void theGuideEndsWithLoginPreAndIsNotShownAgain() {
        GuideActivity guide = open(GuideActivity.class, new Intent());
        // The guide has three pages. Moving to the last page makes the start button reachable.
        assertEquals(3, ((android.support.v4.view.ViewPager) guide.findViewById(R.id.view_pager)).getAdapter().getCount());
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(2);
        click(guide, R.id.btn_start);
        // Pressing start stores first_login as false, and the LoginPre it opens stays open without
        // sending the user elsewhere.
        assertEquals(false, SharedPreferenceUtils.getData(app, "first_login", true));
        Activity loginPre = openNext(guide);
        assertFalse(loginPre.isFinishing());
        assertNull(shadowOf(loginPre).getNextStartedActivity());
    }

    @Test
    public void loginPreTogglesItsTipAndOpensLogin() {
        // Sets first_login to false, as the guide leaves it, before LoginPre opens.
        SharedPreferenceUtils.saveData(app, "first_login", false);
        LoginPreActivity loginPre = open(LoginPreActivity.class, new Intent());
        View tip = loginPre.findViewById(R.id.tv_no_account_tip);
        // Each tap of the no-account button switches the tip between VISIBLE and INVISIBLE.
        click(loginPre, R.id.btn_no_account);
        assertEquals(View.VISIBLE, tip.getVisibility());
        click(loginPre, R.id.btn_no_account);
        assertEquals(View.INVISIBLE, tip.getVisibility());
        click(loginPre, R.id.btn_login_pre);
        assertEquals(LoginActivity.class.getName(), waitForStart(loginPre).getComponent().getClassName());
    }

    @Test
    public void loginChecksItsFieldsAndAnswersEachResult() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // The empty-field checks answer at once from resources. Wrong passwords and unknown
        // accounts are answered by the server, so those toasts are awaited.
        click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.login_input_user_name_toast), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, "13800000002");
        click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.login_input_password_toast), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong1234");
        click(login, R.id.btn_login);
        waitForToast("密码错误！");
        type(login, R.id.et_account, "13999999999");
        click(login, R.id.btn_login);
        waitForToast("用户名不存在！");

        EditText password = login.findViewById(R.id.et_password);
        // Each tap of the eye icon switches the password field between masked and plain text.
        click(login, R.id.iv_password_visual);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.iv_password_visual);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(login, R.id.et_account, "13800000002");
        type(login, R.id.et_password, "abc12345");
        click(login, R.id.btn_login);
        // A successful login starts MainActivity, finishes LoginActivity, and saves the account,
        // nickname, phone and a non-empty session to preferences.
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("13800000002", SharedPreferenceUtils.getData(app, "login_account", ""));
        assertEquals("小李", SharedPreferenceUtils.getData(app, "nick_name", ""));
        assertEquals("13800000002", SharedPreferenceUtils.getData(app, "tel_number", ""));
        assertFalse(((String) SharedPreferenceUtils.getData(app, "loginSession", "")).isEmpty());

        // A new LoginActivity is filled in with the account and password of the last successful
        // login.
        LoginActivity again = open(LoginActivity.class, new Intent());
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.et_account)).getText().toString());
        assertEquals("abc12345", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void resetPasswordSendsACodeChecksTheFormAndResets() {
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, new Intent());
        // Asking for a code with no account gives the resource toast at once and sends nothing.
        click(reset, R.id.btn_get_verification_code);
        assertEquals(app.getString(R.string.reset_input_user_name), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_account, "13800000004");
        click(reset, R.id.btn_get_verification_code);
        Button getCode = reset.findViewById(R.id.btn_get_verification_code);
        assertFalse(getCode.isEnabled());
        waitForToast("验证码已经发送到号码为13900000004的手机上，请您查收！");
        advance(1000);
        // One second after the code is sent, the disabled button's label ends with "s".
        assertTrue(getCode.getText().toString().endsWith("s"));
        String code = server.code("13800000004");

        // Each row gives the new password, its repeat and the code, then the expected resource
        // name. The rows follow the same order of checks as the password change in the profile
        // tests.
        String[][] form = {{"", "", "", "reset_input_new_password_toast"}, {"abc 1234", "", "", "reset_password_special"},
                {"ab12", "", "", "reset_password_length"}, {"abcdefgh", "", "", "reset_password_text"},
                {"abc12345", "", "", "reset_input_new_password_again_toast"}, {"abc12345", "abc123456", "", "reset_password_same"},
                {"abc12345", "abc12345", "", "reset_input_verification_code_toast"}};
        for (String[] row : form) {
            type(reset, R.id.et_new_password, row[0]);
            type(reset, R.id.et_new_password_again, row[1]);
            type(reset, R.id.et_verification_code, row[2]);
            click(reset, R.id.btn_reset_password);
            int id = app.getResources().getIdentifier(row[3], "string", app.getPackageName());
            assertEquals(row[3], app.getString(id), ShadowToast.getTextOfLatestToast());
        }
        type(reset, R.id.et_new_password, "new12345");
        type(reset, R.id.et_new_password_again, "new12345");
        // Picks a six-digit code that differs from the real one whatever the server sent, so the
        // server refuses it.
        type(reset, R.id.et_verification_code, "000000".equals(code) ? "111111" : "000000");
        click(reset, R.id.btn_reset_password);
        waitForToast("验证码不正确！");
        type(reset, R.id.et_verification_code, code);
        click(reset, R.id.btn_reset_password);
        waitForToast(app.getString(R.string.reset_password_success_toast));
        assertTrue(reset.isFinishing());
        // The new password logs in with Result "0", and the old one now gets "2".
        assertEquals("0", WebServiceUtilTest.login("13800000004", "new12345").optString("Result"));
        assertEquals("2", WebServiceUtilTest.login("13800000004", "abc12345").optString("Result"));
    }

    @Test
    public void aSessionEndedElsewhereLeadsBackToAnAutomaticLogin() {
        SharedPreferenceUtils.saveData(app, "first_login", false);
        // LoginPre is built and kept here, so the intent that MainActivity later sends can be
        // delivered to it with newIntent.
        org.robolectric.android.controller.ActivityController<LoginPreActivity> pre =
                org.robolectric.Robolectric.buildActivity(LoginPreActivity.class).setup();
        LoginPreActivity loginPre = pre.get();
        MainActivity main = AppTestSupport.loginToMain("13800000001", "abc12345");
        // A second login for the same account from outside the app, followed by the camera-list
        // refresh broadcast, makes MainActivity show the toast and finish.
        WebServiceUtilTest.login("13800000001", "abc12345");
        main.sendBroadcast(new Intent("broadcast_camera_list_refresh"));
        waitForToast("您的账户已在其他手机或平板上登录，请重新登录！");
        assertTrue(main.isFinishing());
        Intent back = waitForStart(main);
        // The intent back carries auto_login. Delivered to LoginPre, it makes the login screen
        // opened from there go straight on to MainActivity.
        assertTrue(back.getBooleanExtra("auto_login", false));

        pre.newIntent(back);
        click(loginPre, R.id.btn_login_pre);
        Activity login = openNext(loginPre);
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }
}
