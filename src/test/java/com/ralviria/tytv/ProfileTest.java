/*
 * Exercises the profile tab of MainActivity and the screens reached from it against BackendServer:
 * account display and the exit question, nickname and password changes, logout, help and feedback.
 * profile logs in and selects the tab. rules feeds a table of invalid inputs and checks each local
 * validation toast before a test moves on to cases only the server decides. confirm presses the
 * positive button of the latest dialog. The server returned by AppTestSupport.reset also records
 * sent codes and received suggestions, which tests read to submit a real code or to check what
 * arrived.
 */
package com.ralviria.tytv;

import static com.ralviria.tytv.AppTestSupport.click;
import static com.ralviria.tytv.AppTestSupport.loginToMain;
import static com.ralviria.tytv.AppTestSupport.openNext;
import static com.ralviria.tytv.AppTestSupport.type;
import static com.ralviria.tytv.AppTestSupport.waitForStart;
import static com.ralviria.tytv.AppTestSupport.waitForToast;
import static com.ralviria.tytv.AlbumTest.text;
import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.ralviria.tytv.activity.FeedbackActivity;
import com.ralviria.tytv.activity.LoginPreActivity;
import com.ralviria.tytv.activity.MainActivity;
import com.ralviria.tytv.activity.SettingHelpActivity;
import com.ralviria.tytv.util.WebServiceUtilTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    Application app;
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Keeps the server so tests can read the codes it sent and the suggestions it received.
        server = AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Logs in with the given account and the password every test account shares, then selects the
     * profile tab.
     */
    MainActivity profile(String account) {
        MainActivity main = loginToMain(account, "abc12345");
        click(main, R.id.rl_profile);
        return main;
    }

    /**
     * Looks up a string resource by its name at run time, so the tables can hold names. An unknown
     * name gives id 0, and getString then throws Resources.NotFoundException, so a misspelled name
     * fails the test.
     */
    String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Types each entry into the fields and submits; each gives its toast (a string resource's name or a text). */
    void rules(Activity screen, int submit, int[] fields, String[][] entries) {
        // Each entry holds one value per field, in the order of fields, followed by the expected
        // toast.
        for (String[] entry : entries) {
            for (int i = 0; i < fields.length; i++) {
                type(screen, fields[i], entry[i]);
            }
            click(screen, submit);
            String toast = entry[fields.length];
            // An entry made only of lowercase letters and underscores is a resource name. For
            // example, "nickname_edit_length" is looked up through string, while Chinese text does
            // not match and is compared as written. The entry itself is the assertion message, so
            // a failure names the rule that broke.
            assertEquals(toast, toast.matches("[a-z_]+") ? string(toast) : toast, ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The latest dialog must be a support AlertDialog; any other kind throws ClassCastException
     * here.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theProfileShowsTheAccountAndTheSelectedTabAndBackAsksToExit() {
        MainActivity main = profile("13800000001");
        assertEquals("13800000001", text(main, R.id.tv_nickname_top));
        assertEquals("小王", text(main, R.id.tv_nickname_show));
        assertTrue(main.findViewById(R.id.iv_profile).isSelected() && main.findViewById(R.id.tv_profile).isSelected());
        assertFalse(main.findViewById(R.id.iv_camera).isSelected());
        // Sends the back key through onKeyDown. Confirming the exit question finishes main and
        // starts LoginPre.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm();
        idleUntil(main::isFinishing);
        assertEquals(LoginPreActivity.class.getName(), waitForStart(main).getComponent().getClassName());
    }

    @Test
    public void nicknamesFollowTheRulesAndMustBeFree() {
        MainActivity main = profile("13800000001");
        click(main, R.id.tv_nickname);
        Activity nick = openNext(main);
        // In order: a name ending in a surrogate pair, an empty name, spaces only, and seven
        // characters. Each is refused locally with its own resource toast.
        rules(nick, R.id.btn_submit_nick_name, new int[] {R.id.et_edit_nick_name}, new String[][] {
                {"小王\uD83D\uDE00", "nickname_edit_no_emoji_toast"}, {"", "nickname_edit_input_toast"},
                {"  ", "nickname_edit_space"}, {"一二三四五六七", "nickname_edit_length"}});
        // A name that passes the local rules but is already taken is refused by the server, so the
        // test waits for that toast.
        type(nick, R.id.et_edit_nick_name, "小李");
        click(nick, R.id.btn_submit_nick_name);
        waitForToast("昵称已存在，请重新修改！");
        type(nick, R.id.et_edit_nick_name, "老王");
        click(nick, R.id.btn_submit_nick_name);
        // A free name closes the editor, and the profile label then updates to the new name.
        idleUntil(nick::isFinishing);
        idleUntil(() -> "老王".equals(text(main, R.id.tv_nickname_show)));
        // The password that the request takes lives in memory only, not in the preferences
        assertEquals("", com.ralviria.tytv.util.SharedPreferenceUtils.getData(app, "login_password", ""));
    }

    @Test
    public void thePasswordChangesWithTheOldPasswordAndTheCode() {
        MainActivity main = profile("13800000005");
        click(main, R.id.tv_modify_password);
        Activity modify = openNext(main);
        click(modify, R.id.btn_get_verification_code);
        // The toast names the phone the code went to, which differs from the account number. The
        // button stays disabled afterwards.
        waitForToast("验证码已经发送到号码为13900000005的手机上，请您查收！");
        assertFalse(modify.findViewById(R.id.btn_get_verification_code).isEnabled());
        // Reads the code the server sent, so the test can submit both a wrong code and the right
        // one.
        String code = server.code("13800000005");
        int[] fields = {R.id.et_old_password, R.id.et_new_password, R.id.et_new_password_again, R.id.et_verification_code};
        // Each row fills one more field than the row before. "new 1234" has a space, "n1" is too
        // short, "newnewnew" is letters only, and the two new passwords then differ, before the
        // missing code is reported.
        rules(modify, R.id.btn_modify_password, fields, new String[][] {
                {"", "", "", "", "modify_input_old_password_toast"}, {"abc12345", "", "", "", "reset_input_new_password_toast"},
                {"abc12345", "new 1234", "", "", "reset_password_special"}, {"abc12345", "n1", "", "", "reset_password_length"},
                {"abc12345", "newnewnew", "", "", "reset_password_text"}, {"abc12345", "new12345", "new12346", "", "reset_password_same"},
                {"abc12345", "new12345", "new12345", "", "reset_input_verification_code_toast"}});
        // With every local rule met, the server refuses a wrong old password. Next it refuses the
        // real code with an "x" in front, and only then accepts.
        type(modify, R.id.et_old_password, "wrong123");
        type(modify, R.id.et_verification_code, code);
        click(modify, R.id.btn_modify_password);
        waitForToast("原始密码不正确！");
        type(modify, R.id.et_old_password, "abc12345");
        type(modify, R.id.et_verification_code, "x" + code);
        click(modify, R.id.btn_modify_password);
        waitForToast("验证码不正确！");
        type(modify, R.id.et_verification_code, code);
        click(modify, R.id.btn_modify_password);
        waitForToast(string("modify_password_success_toast"));
        // A direct login with the new password returning Result "0" shows the server stored it.
        assertEquals("0", WebServiceUtilTest.login("13800000005", "new12345").optString("Result"));
    }

    @Test
    public void logoutEndsTheSessionAndLeadsToLoginPre() {
        MainActivity main = profile("13800000002");
        click(main, R.id.btn_exit);
        confirm();
        idleUntil(main::isFinishing);
        assertEquals(LoginPreActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        // Repeats the logout through the web service with the session the app saved and expects
        // Result "2".
        assertEquals("2", WebServiceUtilTest.call("userLogoutReq", "Account", "13800000002", "LoginSession",
                com.ralviria.tytv.util.SharedPreferenceUtils.getData(app, "loginSession", "")).optString("Result"));
    }

    @Test
    public void moreLeadsToFeedbackWhoseRulesGuardTheSuggestionAndToHelp() throws Exception {
        MainActivity main = profile("13800000002");
        click(main, R.id.tv_more);
        Activity more = openNext(main);
        click(more, R.id.tv_help);
        SettingHelpActivity help = (SettingHelpActivity) openNext(more);
        // The help rows load asynchronously. The activity is its own refresh listener, so
        // onRefresh can be called directly.
        idleUntil(() -> AlbumTest.rows(help, 2).size() == 2);
        assertEquals("如何添加摄像机？", text(AlbumTest.rows(help, 2).get(0), R.id.tv_question_title));
        ((SwipeRefreshLayout.OnRefreshListener) help).onRefresh();
        idleUntil(() -> !((SwipeRefreshLayout) help.findViewById(R.id.swipe_refresh_layout)).isRefreshing()
                && AlbumTest.rows(help, 2).size() == 2);

        click(more, R.id.tv_feedback);
        FeedbackActivity feedback = (FeedbackActivity) openNext(more);
        // 251 copies of one character, built from a char array of '\0' replaced throughout, which
        // is enough for the length toast.
        String tooLong = new String(new char[251]).replace('\0', '好');
        rules(feedback, R.id.btn_submit, new int[] {R.id.et_feedback, R.id.et_tel_number}, new String[][] {
                {"", "13800000002", "feedback_input_toast"}, {"   ", "13800000002", "feedback_space"},
                {tooLong, "13800000002", "feedback_length"}, {"很好用", "", "feedback_please_input_phone_number"},
                {"很好用", "1380000", "feedback_input_phone_number_error"}});
        type(feedback, R.id.et_tel_number, "13800000002");
        click(feedback, R.id.btn_submit);
        waitForToast(string("feedback_success_toast"));
        assertTrue(feedback.isFinishing());
        // The server records a suggestion as the text and the phone joined by " / ".
        assertEquals("很好用 / 13800000002", server.suggestions.get(0));

        // With no server the help list stops refreshing and says so
        BackendServer.stop();
        try {
            ((SwipeRefreshLayout) help.findViewById(R.id.swipe_refresh_layout)).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) help).onRefresh();
            waitForToast("网络异常！");
            assertFalse(((SwipeRefreshLayout) help.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        } finally {
            // Restarted in finally so later tests find the server running even if an assertion
            // fails.
            BackendServer.start();
        }
    }
}
