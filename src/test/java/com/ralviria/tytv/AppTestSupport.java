package com.ralviria.tytv;

import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralviria.tytv.activity.LoginActivity;
import com.ralviria.tytv.activity.MainActivity;
import com.ralviria.tytv.util.ToastUtils;
import com.taltavik.rvs.viewer.ViewerTestSupport;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

/** Test helpers: open screens as Android would, act on them and wait for what the app does. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** A fresh start: the backend stand-in running anew from its data; the viewer layer, toasts and the image loader
     *  (whose caches lie in an earlier test's folders) reset. */
    public static BackendServer reset() throws Exception {
        BackendServer.stop();
        ViewerTestSupport.resetViewerLayer();
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.setStaticField(ToastUtils.class, "oldMsg", null);
        return BackendServer.start();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits until the activity starts another one and opens it. */
    public static Activity openNext(Activity from) {
        Intent next = waitForStart(from);
        return open(AppStart.activityClass(next), next);
    }

    public static Intent waitForStart(Activity from) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    public static void waitForToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Lays a list out as on a phone, so that its rows exist. */
    public static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    public static MainActivity loginToMain(String account, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return (MainActivity) openNext(login);
    }
}
