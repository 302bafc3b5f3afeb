/*
 * Sets up process-wide state when the app starts. onCreate records this object as the static
 * instance, starts the JMessage client, and writes device identifiers, screen size and version
 * info into shared preferences under fixed keys. Activities register and unregister through
 * addActivity and removeActivity, and exit finishes each one still registered before ending the
 * process. getAppResources returns null while no instance is set.
 */
package com.ralviria.tytv;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.jpush.im.android.api.JMessageClient;

import com.ralviria.tytv.activity.BaseActivity;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.GetMacUtil;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.ralviria.tytv.util.ToastUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Application subclass that keeps a static handle to itself and a list of registered activities
 * that are not yet destroyed, so exit() can finish them all.
 */
public class TVApplication extends Application {
    private static TVApplication instance;
    /**
     * Filled only by addActivity and trimmed by removeActivity; exit walks it in registration
     * order.
     */
    private List<BaseActivity> activityList;

    public TVApplication() {
        this.activityList = new LinkedList<>();
    }

    public static TVApplication getInstance() {
        // If called before onCreate has run, a new object from the constructor is stored and
        // returned, and onCreate later replaces it.
        if (instance == null) {
            instance = new TVApplication();
        }
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        if (instance == null) {
            return null;
        }
        return instance.getResources();
    }

    public void addActivity(BaseActivity activity) {
        this.activityList.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        // Removes the first equal entry; an activity that was never added leaves the list
        // unchanged.
        this.activityList.remove(activity);
    }

    public void exit() {
        for (BaseActivity activity : this.activityList) {
            activity.finish();
        }
        // Ends the whole process with status 0 right after asking each activity to finish.
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the static getters return this object for everything that runs during
        // the rest of startup.
        instance = this;
        LogUtils.isDebug = true;
        JMessageClient.init(this);
        JMessageClient.setNotificationMode(0);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The value saved under the key imsi is whatever getDeviceId returns.
        String imsi = tm.getDeviceId();
        String mac = GetMacUtil.getInterfaceMac("wlan");
        // Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null MAC is stored
        // as an empty string.
        String deviceID = mac == null ? "" : mac.replaceAll(":", "");
        SharedPreferenceUtils.saveData(this, "device_id", deviceID);
        SharedPreferenceUtils.saveData(this, "imsi", imsi);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        SharedPreferenceUtils.saveData(this, "screen_width", width);
        SharedPreferenceUtils.saveData(this, "screen_height", height);
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            SharedPreferenceUtils.saveData(this, "version_name", info.versionName);
            SharedPreferenceUtils.saveData(this, "version_code", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Setting scaledDensity equal to density makes sp sizes resolve like dp, so the system
        // font-size setting does not enlarge text.
        dm.scaledDensity = dm.density;
        if (!AppUtils.isNetWorkAccess(this)) {
            ToastUtils.showToast(this, getString(R.string.app_network_not_access));
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.d("onTerminate", "onTerminate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
