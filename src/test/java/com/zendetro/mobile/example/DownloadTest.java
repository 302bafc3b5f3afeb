/*
 * Runs DownloadPlugin through the plugin host against a local HTTP server, checking that a file
 * arrives whole with progress and a notification, the messages for a repeated or unknown code,
 * pausing, resuming and cancelling, and the route from the notification into DownloadActivity.
 * setUp serves /files/slow.bin as 64 KiB sent in 1 KiB chunks 5 ms apart, so a download lasts long
 * enough to be paused or cancelled partway through; any other path under /files/ gets 404. Results
 * reach the page as JavaScript calls collected in host.javascript, which done() searches by
 * prefix.
 */
package com.zendetro.mobile.example;

import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zendetro.mobile.download.DownloadActivity;
import com.zendetro.mobile.download.DownloadPlugin;
import com.zendetro.mobile.example.PluginHostExample.HostActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.zendetro.mobile.lbs.BMapApplication;

/**
 * BMapApplication is the application for this test, unlike the viewer tests, which use a plain
 * Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BMapApplication.class)
public class DownloadTest {
    /**
     * 64 × 1024 = 65,536 bytes, refilled in setUp from a Random seeded with 7, so every run serves
     * the same content.
     */
    static final byte[] DATA = new byte[64 * 1024];
    HostActivity host;
    HttpServer server;
    String base;
    final DownloadPlugin plugin = new DownloadPlugin();
    /**
     * Maps each callback kind to the JavaScript function name the plugin calls, such as
     * onSuccess("code1"...).
     */
    final JSONObject callback = new JSONObject();

    @Before
    public void setUp() throws Exception {
        host = PluginHostExample.start();
        new java.util.Random(7).nextBytes(DATA);
        callback.put("progress", "onProgress").put("success", "onSuccess").put("error", "onError");
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local;
        // base is built from the port actually chosen.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", exchange -> {
            if (!exchange.getRequestURI().getPath().endsWith("/slow.bin")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, DATA.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // 64 chunks, each flushed and followed by a 5 ms sleep, so a full transfer takes
                // at least about 320 ms.
                for (int i = 0; i < DATA.length; i += 1024) {
                    out.write(DATA, i, 1024);
                    out.flush();
                    Thread.sleep(5);
                }
            } catch (Exception e) {
                // If writing fails, for example after the client has stopped or cancelled, the
                // exchange is closed inside the handler instead of the exception escaping.
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    @After
    public void tearDown() throws Exception {
        // Stops at once without waiting for open exchanges, and unmounts the sdcard that the host
        // may have mounted.
        server.stop(0);
        PluginHostExample.mountSdcard(false);
    }

    PluginResult download(String file) throws Exception {
        // Always uses code1, the id that stop, restart and cancel take later and that each
        // callback carries as its first argument.
        return host.run(plugin, "download", "下载", base + file, "code1", "正在下载", true, file, "sdcard/zendetro/files", callback, 1024);
    }

    NotificationManager notifications() {
        return (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    boolean done(String call) {
        // Prefix matching lets a check ignore trailing arguments, so "onSuccess" matches any
        // success call.
        return host.javascript.stream().anyMatch(js -> js.startsWith(call));
    }

    @Test
    public void aFileArrivesWholeWithProgressAndNotification() throws Exception {
        assertEquals(PluginResult.Status.OK, download("slow.bin").getStatus());
        idleUntil(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        // A second request for the same code while the first is still running is answered with the
        // already-downloading message.
        PluginResult again = download("slow.bin");
        assertEquals("\"该文件正在下载\"", again.getMessage());
        idleUntil(() -> done("onSuccess(\"code1\""));
        assertArrayEquals(DATA, Files.readAllBytes(new File("sdcard/zendetro/files/slow.bin").toPath()));
        // A progress report of 50 must have been sent for code1 along the way.
        assertTrue(done("onProgress(\"code1\",50)"));
        idleUntil(() -> shadowOf(notifications()).getAllNotifications().isEmpty());

        // This call passes false and no target directory, and the file lands in
        // sdcard/zendetro/apk; the wait lasts until it is complete and code2 has left threadMap.
        host.run(plugin, "download", "下载", base + "slow.bin", "code2", "正在下载", false, "default.bin");
        File inDefault = new File("sdcard/zendetro/apk/default.bin");
        idleUntil(() -> inDefault.length() == DATA.length && !DownloadPlugin.threadMap.containsKey("code2"));

        // A 404 from the server ends in onError for code1, and its threadMap entry is then
        // removed.
        download("missing.bin");
        idleUntil(() -> done("onError(\"code1\""));
        idleUntil(() -> !DownloadPlugin.threadMap.containsKey("code1"));
    }

    @Test
    public void aDownloadPausesResumesAndCancels() throws Exception {
        download("slow.bin");
        // Stopping right after the start: two lengths taken 300 ms apart must be equal and short
        // of the full 65,536 bytes, which proves the download paused.
        host.run(plugin, "stopDownload", "code1");
        File file = new File("sdcard/zendetro/files/slow.bin");
        Thread.sleep(300);
        long paused = file.length();
        Thread.sleep(300);
        assertEquals(paused, file.length());
        assertTrue(paused < DATA.length);
        host.run(plugin, "restartDownload", "code1");
        idleUntil(() -> done("onSuccess"));
        assertEquals(DATA.length, file.length());

        // The second download is cancelled after progress 10 has been reported, and cancelling
        // removes both the partial file and the notification.
        download("slow.bin");
        idleUntil(() -> done("onProgress(\"code1\",10)"));
        host.run(plugin, "cancelDownload", "code1");
        idleUntil(() -> !file.exists() && shadowOf(notifications()).getAllNotifications().isEmpty());
        // A code with no download is an error for the page
        for (String action : new String[] {"stopDownload", "restartDownload", "cancelDownload"}) {
            assertEquals("\"没有该下载\"", host.run(plugin, action, "code9").getMessage());
        }
    }

    @Test
    public void theNotificationOpensDownloadActivityWhoseDeleteCancels() throws Exception {
        download("slow.bin");
        idleUntil(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // The notification's content intent opens DownloadActivity, which finishes at once and
        // tells the page through showDownload("code1").
        assertTrue(Robolectric.buildActivity(DownloadActivity.class, open).create().get().isFinishing());
        assertTrue(done("showDownload(\"code1\")"));

        // The first action of the notification carries the delete intent; opening it cancels the
        // download, the file disappears and onSuccess is never sent.
        PendingIntent delete = shown.actions[0].actionIntent;
        Robolectric.buildActivity(DownloadActivity.class, shadowOf(delete).getSavedIntent()).create();
        idleUntil(() -> !new File("sdcard/zendetro/files/slow.bin").exists());
        assertFalse(done("onSuccess"));
    }
}
