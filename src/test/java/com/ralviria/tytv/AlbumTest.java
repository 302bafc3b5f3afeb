/*
 * Robolectric tests of the album screen and the local player it opens, each starting from the
 * reset done in setUp. album() logs in, writes two photos and one recording into the files dir,
 * records them through DatabaseUtil, moves one camera's rows to yesterday directly in SQLite, and
 * opens the album. The tests read the list through rows(), drive the filter wheels with choose(),
 * and follow started activities with openNext. Time moves only when advance or idleUntil runs the
 * main looper, so every assertion depends on that idling having happened.
 */
package com.ralviria.tytv;

import static com.ralviria.tytv.AppTestSupport.advance;
import static com.ralviria.tytv.AppTestSupport.click;
import static com.ralviria.tytv.AppTestSupport.loginToMain;
import static com.ralviria.tytv.AppTestSupport.openNext;
import static com.ralviria.tytv.AppTestSupport.waitForToast;
import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralviria.tytv.activity.ImageBrowserActivity;
import com.ralviria.tytv.activity.LocalPlayerActivityBack;
import com.ralviria.tytv.activity.MainActivity;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.DatabaseUtil;
import com.ralviria.tytv.widget.loopview.LoopView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.EventHandler;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    /**
     * The application's files dir, set per test in setUp; every image and recording the tests
     * create is written here.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        // The reset has to come first, so that each test starts on fresh backend data and not on
        // toasts or image-loader state left by an earlier test.
        AppTestSupport.reset();
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * Writes a blank 64×36 bitmap as a quality-90 JPEG under the given name and returns the file,
     * giving the album and the browser a real image file to load.
     */
    File jpeg(String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** An MP4-named recording as the camera stand-in writes it: an 'ftyp' box and 32 KB (2 s at the player's rate). */
    File video(String name, boolean media) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // media chooses between the 'ftyp' header and eight zero bytes; the zero form is what
            // the cannot-open test uses to get a file the player rejects.
            out.write(media ? new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p'} : new byte[8]);
            out.write(new byte[32 * 1024]);
        }
        return file;
    }

    /** Logs in, stores a photo of each camera (the older one yesterday) and a recording, as the live view does, and opens the album. */
    MainActivity album(String account, boolean playable) throws Exception {
        MainActivity main = loginToMain(account, "abc12345");
        // The second argument is 0 for the photos and 1 for the recording, which the list shows as
        // 照片 and 录像. The third is a display name for photos but a JPEG path for the recording, and
        // "00:02" matches the 2 s file.
        DatabaseUtil.insertRecord("100002", 0, "门口.jpg", jpeg("door.jpg").getPath(), "门口", "");
        DatabaseUtil.insertRecord("100001", 0, "客厅.jpg", jpeg("room.jpg").getPath(), "客厅", "");
        DatabaseUtil.insertRecord("100001", 1, jpeg("rec.jpg").getPath(), video("rec.mp4", playable).getPath(), "客厅", "00:02");
        // Yesterday's date as yyyy-MM-dd, taken 86,400,000 ms before the current time.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(AppUtils.getDBPath(main), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Only the rows of camera 100002 (the door photo) move to yesterday, which gives the
            // list one group for today and one for yesterday.
            db.execSQL("update device_file set createdtime = ? where deviceid = ?", new Object[] {yesterday, "100002"});
        }
        click(main, R.id.rl_album);
        return main;
    }

    /**
     * Waits until the adapter holds exactly count items, lays the list out at 1080×4000, and
     * returns the first count children in display order.
     */
    static List<View> rows(Activity main, int count) {
        RecyclerView list = main.findViewById(R.id.recycle_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        AppTestSupport.layOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Looks in the window's decor view, so any view on the screen can be found, not only views
     * inside the content layout.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Drags the dialog's wheel slowly (no fling) to an item and confirms. */
    static void choose(int index) {
        LoopView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.loop_view);
        // Drag distance per item is 40 dp, so choose(n) moves the finger up by n × 40 dp. Example:
        // index 2 at density 2 drags 160 px, from y 500 to 340.
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves one second apart keep the finger slow, so the wheel settles on the dragged
            // offset instead of flinging past it.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 100, 500 - index * step * i / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 100, 500 - index * step, 0));
        // The selection takes effect only after the dialog's confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
    }

    @Test
    public void theAlbumListsNewestFirstWithDaysTypesAndPlayMarks() throws Exception {
        // The album is opened for an account before any records exist, so it shows its empty tip;
        // album() then stores records under the same account.
        MainActivity empty = loginToMain("13800000001", "abc12345");
        click(empty, R.id.rl_album);
        idleUntil(() -> empty.findViewById(R.id.tv_no_data_tip).getVisibility() == View.VISIBLE);

        List<View> rows = rows(album("13800000001", true), 3);
        // Newest first: today's photo and recording from 客厅, then yesterday's photo from 门口.
        String[][] expected = {{"今天", "客厅", "照片"}, {"今天", "客厅", "录像"},
                {"昨天", "门口", "照片"}};
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(expected[i], new String[] {text(rows.get(i), R.id.tv_date),
                    text(rows.get(i), R.id.tv_device_name), text(rows.get(i), R.id.tv_album_type)});
        }
        // Only the recording row shows its play mark.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.btn_play).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.btn_play).getVisibility());
        // The query by day gives each day its files as a plain array
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        assertEquals("门口", DatabaseUtil.query("0", "100001,100002").getJSONArray(yesterday).getJSONObject(0).getString("devname"));
    }

    @Test
    public void filtersNarrowTheListByCameraAndType() throws Exception {
        MainActivity main = album("13800000001", true);
        rows(main, 3);
        click(main, R.id.tv_all_camera);
        // On the camera filter, item 2 is 门口, leaving its single row. choose(0) below restores all
        // cameras before item 2 on the type filter leaves only the recording.
        choose(2);
        assertEquals("门口", text(main.findViewById(R.id.rl_select), R.id.tv_all_camera));
        assertEquals("门口", text(rows(main, 1).get(0), R.id.tv_device_name));
        click(main, R.id.tv_all_camera);
        choose(0);
        click(main, R.id.tv_all_file);
        choose(2);
        assertEquals("录像", text(rows(main, 1).get(0), R.id.tv_album_type));
    }

    @Test
    public void editChecksRowsAndDeletesThem() throws Exception {
        MainActivity main = album("13800000001", true);
        click(main, R.id.rl_album_edit);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_action).getVisibility());
        // In edit mode, tapping a row checks it instead of opening it, and the delete label shows
        // how many rows are checked.
        rows(main, 3).get(2).findViewById(R.id.rl_album_item).performClick();
        assertEquals("删除（1）", text(main, R.id.tv_delete));
        click(main, R.id.tv_select_all);
        assertEquals("删除（3）", text(main, R.id.tv_delete));
        // Leaving and re-entering edit mode clears the checks; only the one row checked afterwards
        // is deleted, as the count of 2 below confirms.
        click(main, R.id.rl_album_edit);
        click(main, R.id.rl_album_edit);
        rows(main, 3).get(2).findViewById(R.id.rl_album_item).performClick();
        click(main, R.id.tv_delete);
        assertEquals("相册文件删除成功！", ShadowToast.getTextOfLatestToast());
        // queryAlbum reads the database, so this checks that the record was removed from storage
        // and not only from the list.
        assertEquals(2, DatabaseUtil.queryAlbum().length());

        // Outside edit mode, tapping a photo row opens the image browser.
        rows(main, 2).get(0).findViewById(R.id.rl_album_item).performClick();
        assertEquals(ImageBrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.rl_album_edit);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_action).getVisibility());
    }

    @Test
    public void thePhotoBrowserOpensOnTheTappedPhotoAndFlings() throws Exception {
        // choose(1) on the type filter keeps only the two photos; tapping the second opens the
        // browser at 2/2.
        MainActivity main = album("13800000003", true);
        click(main, R.id.tv_all_file);
        choose(1);
        rows(main, 2).get(1).findViewById(R.id.rl_album_item).performClick();
        ImageBrowserActivity browser = (ImageBrowserActivity) openNext(main);
        assertEquals("2/2", text(browser, R.id.tv_title));
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0);
        // A leftward fling (x 500 to 100, velocity -2000) goes to the previous photo, and the
        // rightward fling after it comes back.
        browser.onFling(from, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0), -2000, 0);
        assertEquals("1/2", text(browser, R.id.tv_title));
        browser.onFling(from, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 900, 300, 0), 2000, 0);
        assertEquals("2/2", text(browser, R.id.tv_title));
        click(browser, R.id.rl_back);
        assertTrue(browser.isFinishing());
    }

    /** Taps the recording's play mark, as a user does, and opens the player, its surface ready. */
    LocalPlayerActivityBack player(MainActivity main) {
        // The touch goes to the row at the mark's centre in the row's coordinates, so the row
        // routes it to the play mark, as a finger would.
        View row = rows(main, 3).get(1).findViewById(R.id.rl_album_item), mark = row.findViewById(R.id.btn_play);
        float x = mark.getLeft() + mark.getWidth() / 2f, y = mark.getTop() + mark.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        LocalPlayerActivityBack player = (LocalPlayerActivityBack) openNext(main);
        // The surface size is reported by hand; the capture test shows that a snapshot taken
        // before this call fails.
        player.surfaceChanged(((android.view.SurfaceView) player.findViewById(R.id.playSurface)).getHolder(), 0, 640, 360);
        return player;
    }

    @Test
    public void theLocalPlayerPlaysSeeksMutesSnapsAndEnds() throws Exception {
        MainActivity main = album("13800000001", true);
        LocalPlayerActivityBack player = player(main);
        assertEquals("客厅录像", text(player, R.id.big_title_tv));
        advance(1000);
        // The second bar counts milliseconds: the 2 s recording gives a maximum of 2000.
        assertEquals(2000, ((SeekBar) player.findViewById(R.id.play_progressbar2)).getMax());
        assertEquals("00:00:01/00:00:02", text(player, R.id.progress_tv2));
        assertTrue(((SeekBar) player.findViewById(R.id.play_progressbar)).getProgress() >= 750);

        click(player, R.id.btn_pause);
        int paused = ((SeekBar) player.findViewById(R.id.play_progressbar)).getProgress();
        advance(500);
        // While paused, 500 ms of looper time leaves the progress unchanged.
        assertEquals(paused, ((SeekBar) player.findViewById(R.id.play_progressbar)).getProgress());
        click(player, R.id.btn_pause);
        click(player, R.id.btn_rew);
        SeekBar seek = player.findViewById(R.id.play_progressbar);
        // Calls the listener directly with fromUser true, as a drag would; a progress of 500 on
        // this bar falls within the first second, so the label reads 00:00:00.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
        assertEquals("00:00:00/00:00:02", text(player, R.id.progress_tv));

        AudioManager audio = (AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The volume button toggles mute: the first press drops the music stream from 5 to 0, and
        // the second restores 5.
        click(player, R.id.btn_volume1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(player, R.id.btn_volume1);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The snapshot stores a third photo record, and the album list, still open behind the
        // player, grows to four rows.
        click(player, R.id.btn_photo1);
        idleUntil(() -> DatabaseUtil.queryAlbum("0").length() == 3);
        idleUntil(() -> rows(main, 4).size() == 4);

        click(player, R.id.btn_fulScrn);
        // Full screen requests landscape and shows the second control bar; btn_fulScrn2 goes back
        // to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(View.VISIBLE, player.findViewById(R.id.process_rl2).getVisibility());
        click(player, R.id.btn_fulScrn2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        // Three more seconds run past the end of the 2 s file; the player shows its end message in
        // a progress dialog and then finishes itself.
        advance(3000);
        assertEquals("本地录像播放完毕", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        idleUntil(player::isFinishing);
    }

    @Test
    public void aCaptureBeforeTheSizeFailsAndLeavingWhileBufferingReleasesThePlayerAtDestroy() throws Exception {
        MainActivity main = album("13800000001", true);
        rows(main, 3).get(1).findViewById(R.id.rl_album_item).performClick();
        // Builds the player from the started intent without reporting a surface size, so the first
        // capture fails with a toast.
        ActivityController<LocalPlayerActivityBack> controller = Robolectric.buildActivity(LocalPlayerActivityBack.class, AppTestSupport.waitForStart(main)).setup();
        LocalPlayerActivityBack player = controller.get();
        click(player, R.id.btn_photo1);
        assertEquals("视频抓拍失败", ShadowToast.getTextOfLatestToast());
        player.surfaceChanged(((android.view.SurfaceView) player.findViewById(R.id.playSurface)).getHolder(), 0, 640, 360);
        advance(500);
        // The player library reports buffering at 50 %
        ReflectionHelpers.callInstanceMethod(EventHandler.getInstance(), "callback",
                ReflectionHelpers.ClassParameter.from(int.class, EventHandler.MediaPlayerBuffering),
                ReflectionHelpers.ClassParameter.from(float.class, 50f));
        // One millisecond lets the buffering event posted to the main looper reach the activity.
        advance(1);
        // Pausing and stopping during buffering shows a wait toast. Destroy must still remove the
        // activity's handler from the shared EventHandler, checked through its private handlers
        // list.
        controller.pause().stop();
        waitForToast("数据缓冲中，请稍候退出");
        controller.destroy();
        assertTrue(ReflectionHelpers.<List<?>>getField(EventHandler.getInstance(), "handlers").isEmpty());
    }

    @Test
    public void aFileThePlayerCannotOpenClosesAndBackTwiceLeaves() throws Exception {
        // With the zero-byte header, the player shows that it cannot play the file and finishes.
        MainActivity main = album("13800000001", false);
        LocalPlayerActivityBack broken = player(main);
        assertEquals("不能播放该文件", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        idleUntil(broken::isFinishing);

        // Rewrites rec.mp4 with the media header, so the same album row now opens a playable file.
        video("rec.mp4", true);
        LocalPlayerActivityBack player = player(main);
        advance(500);
        // The first Back only shows a toast and keeps the player open; the second Back finishes
        // it.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil(player::isFinishing);
    }
}
