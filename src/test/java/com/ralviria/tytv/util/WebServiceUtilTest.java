/*
 * Exercises WebServiceUtil.callWebService through the login, camera list and logout methods, after
 * BackendServer.start() has run once for the class. call turns name/value pairs into the request
 * map and pumps the main looper until the callback fires. It then checks that a success arrived on
 * the main thread and unwraps the method's own response object. login and the tests build on call,
 * and the session test depends on the order of its calls.
 */
package com.ralviria.tytv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.util.SimpleArrayMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceUtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /** Calls a method as the app does and waits on the main looper for its answer's Body.<method>Res. */
    public static JSONObject call(String method, Object... properties) {
        // properties alternates names and values, so its length must be even; an odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
        SimpleArrayMap<String, Object> map = new SimpleArrayMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            map.put((String) properties[i], properties[i + 1]);
        }
        // answer[0] receives the JSON or the exception, and answer[1] the thread that delivered a
        // success; arrays let the anonymous callback write into these locals.
        final Object[] answer = new Object[2];
        WebServiceUtil.callWebService(method, map, new WebServiceUtil.Response() {
            public void onSuccess(JSONObject response) {
                answer[0] = response;
                answer[1] = Thread.currentThread();
            }

            public void onError(Exception e) {
                answer[0] = e;
            }
        });
        // Because the answer must arrive on the main thread, it can come only while idle() runs
        // queued main-looper work here; the loop gives up after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // On an error or a timeout answer[1] stays null, so this assertion fails before the cast
        // below could throw.
        assertSame(Looper.getMainLooper().getThread(), answer[1]);
        // The response key is the request name with its trailing Req replaced, for example
        // userLoginHXReq gives Body.userLoginHXRes.
        return ((JSONObject) answer[0]).optJSONObject("Body").optJSONObject(method.replaceAll("Req$", "Res"));
    }

    public static JSONObject login(String account, String password) {
        return call("userLoginHXReq", "Account", account, "Password", password, "Version", "1.0", "Imsi", "",
                "ClientType", "1", "ProductType", "5");
    }

    @Test
    public void loginAnswersByAccountAndPassword() {
        JSONObject good = login("13800000001", "abc12345");
        assertEquals("0", good.optString("Result"));
        assertEquals("13800000001", good.optString("Account"));
        assertEquals("13800000001", good.optString("Mobile"));
        assertEquals("小王", good.optString("AliasLoginName"));
        assertFalse(good.optString("LoginSession").isEmpty());
        // A known account with a wrong password answers 2 and an unknown account answers 1, so the
        // two failures can be told apart.
        assertEquals("2", login("13800000001", "wrong").optString("Result"));
        assertEquals("1", login("13900000000", "abc12345").optString("Result"));
    }

    @Test
    public void cameraListIsAnArrayForTwoAndAnObjectForOne() {
        // This account must have exactly two cameras, and they come back as a JSON array.
        JSONObject two = call("yueMeTerminalListReq", "Account", "13800000001", "LoginSession",
                login("13800000001", "abc12345").optString("LoginSession"), "PageSize", 100, "CurrPage", 0,
                "OrderFlag", "1", "DevName", "", "SortFlag", "desc");
        assertEquals("0", two.optString("Result"));
        assertEquals(2, two.optJSONObject("TerminalAll").optJSONArray("YueMeTerminal").length());
        // With a single camera YueMeTerminal holds an object, not a one-element array, so its
        // readers must handle both shapes.
        JSONObject one = call("yueMeTerminalListReq", "Account", "13800000002", "LoginSession",
                login("13800000002", "abc12345").optString("LoginSession"));
        JSONObject camera = one.optJSONObject("TerminalAll").optJSONObject("YueMeTerminal");
        assertNotNull(camera);
        assertEquals("100003", camera.optString("DevID"));
        assertEquals("卧室", camera.optString("DevName"));
    }

    @Test
    public void sessionEndsOnANewLoginAndOnLogout() {
        String first = login("13800000003", "abc12345").optString("LoginSession");
        // The second login replaces the first session: a logout with the first session then
        // answers 11, one with the current session answers 0, and repeating that logout answers 2.
        String second = login("13800000003", "abc12345").optString("LoginSession");
        assertEquals("11", call("userLogoutReq", "Account", "13800000003", "LoginSession", first).optString("Result"));
        assertEquals("0", call("userLogoutReq", "Account", "13800000003", "LoginSession", second).optString("Result"));
        assertEquals("2", call("userLogoutReq", "Account", "13800000003", "LoginSession", second).optString("Result"));
    }
}
