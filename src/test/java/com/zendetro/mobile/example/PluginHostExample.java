package com.zendetro.mobile.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.baidu.mapapi.MapActivity;
import com.zendetro.mobile.lbs.BMapApplication;
import com.zendetro.mobile.map.MapHandler;
import com.zendetro.mobile.util.ContactActivity;
import com.zendetro.mobile.util.ContactHandler;
import com.zendetro.mobile.util.StringPlugin;
import com.zendetro.mobile.util.ToastActivity;
import com.zendetro.mobile.util.ToastHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.contacts.ContactsStandIn;

/**
 * The plug-in library's example (README): a host of the web-view kind doing its part, no more. It gives each plug-in
 * its context and view, runs actions off the main thread as the host does, and prints each result and each line of
 * JavaScript the page would receive. Run with: mvn test -Dtest=PluginHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BMapApplication.class)
public class PluginHostExample {

    /** The host page: a web view in a customised layout that can show a map, with the handlers the plug-ins ask it for. */
    public static class HostActivity extends MapActivity implements ContactActivity, ToastActivity {
        public final List<String> javascript = new CopyOnWriteArrayList<>();
        private ContactHandler contactHandler;
        private ToastHandler toastHandler;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            contactHandler = new ContactHandler(this);
            toastHandler = new ToastHandler(this);
        }

        @Override
        public ContactHandler getContactHandler() {
            return contactHandler;
        }

        @Override
        public ToastHandler getToastHandler() {
            return toastHandler;
        }

        @Override
        public void sendJavascript(String statement) {
            javascript.add(statement);
            System.out.println("js: " + statement);
            super.sendJavascript(statement);
        }

        /** Makes a map call as the page does: through the MapHandler, run on the main thread. */
        public void map(int call, Object... args) throws Exception {
            getMapHandler().obtainMessage(call, new JSONArray(args)).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Runs an action as the host does: off the main thread; OK and NO_RESULT to success, the rest to error. */
        public PluginResult run(Plugin plugin, String action, Object... args) throws Exception {
            plugin.setContext(this);
            plugin.setView(appView);
            PluginResult[] result = new PluginResult[1];
            JSONArray json = new JSONArray(args);
            Thread worker = new Thread(() -> result[0] = plugin.execute(action, json, "cb1"));
            worker.start();
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            PluginResult r = result[0];
            String status = r == null ? "NO_RESULT" : r.getStatus().name();
            String callback = status.equals("OK") || status.equals("NO_RESULT") ? "callbackSuccess" : "callbackError";
            System.out.println(plugin.getClass().getSimpleName() + "." + action + " -> " + status + " " + (r == null ? "" : r.getMessage()));
            sendJavascript("cordova." + callback + "('cb1', " + (r == null ? null : r.getMessage()) + ")");
            return r;
        }
    }

    /**
     * The phone's external storage: mounted, or not. The library keeps its data folder under sdcard/ relative to the
     * working folder (the root on a phone, the project here), so the example links sdcard to Robolectric's.
     */
    public static void mountSdcard(boolean mounted) throws IOException {
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        Path sdcard = Paths.get("sdcard");
        if (Files.isSymbolicLink(sdcard)) {
            Files.delete(sdcard);
        } else if (Files.exists(sdcard)) {
            try (Stream<Path> files = Files.walk(sdcard)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        if (mounted) {
            Environment.getExternalStorageDirectory().mkdirs();
            Files.createSymbolicLink(sdcard, Environment.getExternalStorageDirectory().toPath());
        }
    }

    public static HostActivity start() throws IOException {
        ContactsStandIn.register();
        mountSdcard(true);
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void example() throws Exception {
        HostActivity host = start();
        try {
            host.run(new StringPlugin(), "get", "app_name");
            host.run(new com.zendetro.mobile.util.SdCardPlugin(), "getPath");
            host.run(new com.zendetro.mobile.util.DataFolderPlugin(), "make");
            host.run(new com.zendetro.mobile.util.ApplicationPlugin(), "findInstalledApps");
            host.run(new com.zendetro.mobile.util.ToastPlugin(), "show", "你好");
            host.map(MapHandler.SHOW_MAP, 0, 100, 320, 240, 12, "onPoint",
                    new org.json.JSONObject("{latitude:31.2304,longitude:121.4737,title:'上海',des:'东方明珠'}"), "");
            host.map(MapHandler.SEARCH_CITY_ID, "杭州");
            host.map(MapHandler.CLOSE_MAP);
        } finally {
            mountSdcard(false);
        }
    }
}
