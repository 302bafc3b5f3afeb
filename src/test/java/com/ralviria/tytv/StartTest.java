/*
 * Runs the app under Robolectric to check its start-up screens. One test compares, in order, the
 * screens AppStart reports for a first use and checks the guide's pager. The other builds every
 * activity the package declares, each from the same intent of extras, and checks it shows a
 * layout. Layer state and the stored first_login flag are set before that loop, so results do not
 * depend on what an earlier test left behind.
 */
package com.ralviria.tytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ralviria.tytv.activity.GuideActivity;
import com.ralviria.tytv.activity.LocalPlayerActivityBack;
import com.ralviria.tytv.activity.LoginPreActivity;
import com.ralviria.tytv.activity.SplashActivity;
import com.ralviria.tytv.util.SharedPreferenceUtils;
import com.taltavik.rvs.viewer.ViewerTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherLeadsThroughLoginPreToTheGuideOnFirstUse() throws Exception {
        List<Activity> screens = new AppStart(false).run(5);
        List<Class<?>> reached = new ArrayList<>();
        for (Activity screen : screens) {
            reached.add(screen.getClass());
        }
        assertEquals(List.of(SplashActivity.class, LoginPreActivity.class, GuideActivity.class), reached);
        // Index 2 is valid only because the equality above has already proved that the third
        // screen is the GuideActivity.
        ViewPager pager = screens.get(2).findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void everyActivityOfTheManifestOpensOnItsLayout() throws Exception {
        ViewerTestSupport.resetViewerLayer();
        // Storing first_login as false before the loop means every activity is built against the
        // same stored preference, not whatever an earlier run saved.
        SharedPreferenceUtils.saveData(RuntimeEnvironment.getApplication(), "first_login", false);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo("com.ralviria.tytv", PackageManager.GET_ACTIVITIES).activities;
        // The count pins the manifest: adding or removing an activity fails here until the
        // expected 19 is changed.
        assertEquals(19, activities.length);
        for (ActivityInfo info : activities) {
            // One intent carries every extra any screen may read, so the same builder call can
            // open each activity by its manifest name.
            Intent intent = new Intent().setClassName("com.ralviria.tytv", info.name)
                    .putExtra("camera_device_id", "100001").putExtra("camera_device_name", "客厅")
                    .putExtra("camera_device_key", "k100001").putExtra("index", 0)
                    .putExtra("filepath", "/missing.mp4").putExtra("videoTitle", "客厅").putExtra("did", "100001");
            Activity activity = Robolectric.buildActivity(AppStart.activityClass(intent), intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity name is the assertion message, so a failure names the screen; names
            // ending in PlayVideoActivity or DownloadActivity may leave the content view empty.
            assertTrue(info.name, content.getChildCount() > 0 || info.name.endsWith("PlayVideoActivity")
                    || info.name.endsWith("DownloadActivity"));
            if (activity instanceof LocalPlayerActivityBack) {
                // the player closes by itself on a file it cannot play: let it, so no later test sees it
                com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil(activity::isFinishing);
            }
        }
    }
}
