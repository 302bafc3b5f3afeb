/*
 * Checks the update endpoints whose URLs UpdateUtil builds, after BackendServer.start() has run
 * once for the class. Whether an update is offered depends on the version_name stored in
 * preferences. The newest-version answer names an APK, which is then downloaded and checked
 * against its declared length. Answers are JSONP, so jsonp strips the wrapper before parsing, as
 * the app does.
 */
package com.ralviria.tytv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateUtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /**
     * length is an out-parameter: its first slot receives the Content-Length header, read before
     * the body, so callers can compare it with the number of bytes actually read; it is -1 when
     * the header is absent.
     */
    private static byte[] get(String url, int[] length) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        length[0] = connection.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    /** As SplashActivity reads a JSONP answer. */
    private static JSONObject jsonp(String url) throws Exception {
        // The regex deletes each '?', '(' and ')' anywhere in the body, which turns a wrapper such
        // as ?({...}) into plain JSON text.
        return new JSONObject(new String(get(url, new int[1]), "UTF-8").replaceAll("[?()]", ""));
    }

    @Test
    public void updateIsOfferedOnlyToAnOlderVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.saveData(app, "version_name", "1.0");
        assertEquals("true", jsonp(UpdateUtil.getUpdateUrl(app)).getString("result"));
        SharedPreferenceUtils.saveData(app, "version_name", "2.0");
        assertNotEquals("true", jsonp(UpdateUtil.getUpdateUrl(app)).getString("result"));
        // 10.0 must not be offered an update either, which shows the versions are compared as
        // numbers: as strings, "10.0" would sort before "2.0".
        SharedPreferenceUtils.saveData(app, "version_name", "10.0");
        assertNotEquals("true", jsonp(UpdateUtil.getUpdateUrl(app)).getString("result"));
    }

    @Test
    public void latestVersionNamesTheApkWhichIsServedWithItsLength() throws Exception {
        JSONObject latest = jsonp(UpdateUtil.getNewApkUrl());
        assertEquals(false, latest.getString("msg").isEmpty());
        int[] length = new int[1];
        // result holds a path that is joined to serverUrl by plain concatenation.
        byte[] apk = get(UpdateUtil.serverUrl + latest.getString("result"), length);
        assertEquals(length[0], apk.length);
        // 'P' as the first byte matches the PK signature that opens a zip-based APK.
        assertEquals('P', apk[0]);
    }
}
