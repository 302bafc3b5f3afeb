/*
 * Drives the viewer layer end to end under Robolectric. Each test starts from a reset layer with
 * streamers NEW and OLD connected. It then checks snapshots, record file listing and deletion,
 * cloud files, playback, raw reads, talk-back, commands, and location and connection calls.
 * Answers come back through callbacks, so each test waits with idleUntil until a callback has
 * filled a collection before asserting. Record file answers share one queue, answers, which
 * answer() takes in arrival order and matches to the request id the call returned.
 */
package com.taltavik.rvs.viewer;

import static com.taltavik.rvs.viewer.ViewerTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralviria.tytv.listener.ViewerListener;
import com.ralviria.tytv.yueme.ViewerHelper;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.callback.RecordFileDeleteListener;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.codec.AudioType;
import com.taltavik.rvs.viewer.codec.VideoType;
import com.taltavik.rvs.viewer.constant.CameraRotateType;
import com.taltavik.rvs.viewer.constant.CloudResultCode;
import com.taltavik.rvs.viewer.constant.RvsJpegType;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.viewer.CloudCameraStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewerCallsTest {
    /**
     * UNKNOWN is an id that no streamer was connected for, and it is used to reach the failure
     * paths.
     */
    static final long NEW = 100001L, OLD = 100003L, UNKNOWN = 555L;
    static final String DAY = "2026-12-01 00:00:00", NEXT_DAY = "2026-12-02 00:00:00";
    /**
     * JPEG holds the two-byte start marker that JPEG data begins with; head() cuts a reply to that
     * length so the two can be compared.
     */
    static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8};

    Viewer viewer;
    Media media;
    /**
     * Filled by the record file callbacks registered in setup, one array per answer: {requestId,
     * total, count, files} for a list and {requestId, success} for a delete.
     */
    final List<Object[]> answers = new ArrayList<>();

    @Before
    public void connectBehindTheCheck() {
        ViewerTestSupport.resetViewerLayer();
        // Counted by LinkSuccess; setup waits for two links, one for each streamer that
        // LoginSuccess connects.
        final int[] links = new int[1];
        ViewerHelper helper = ViewerHelper.getHelper(RuntimeEnvironment.getApplication());
        // The listener is set before login, so LoginSuccess is seen for this login and connects
        // both streamers.
        helper.setViewerListener(new ViewerListener() {
            public void LinkSuccess() {
                links[0]++;
            }

            public void LoginSuccess() {
                Viewer.getViewer().connectStreamer(NEW, "k100001", "k100001");
                Viewer.getViewer().connectStreamer(OLD, "k100003", "k100003");
            }

            public void isOnline(long cid, boolean online) {
            }
        });
        helper.login();
        ViewerTestSupport.beginBehindTheCheck(helper);
        idleUntil(() -> links[0] == 2);
        viewer = Viewer.getViewer();
        media = viewer.getMedia();
        // Callbacks are registered only after both links are up, and each record file request is
        // then awaited through answer().
        media.setRecordFilesCallback(new RecordFileListCallback() {
            public void onRecordFileList(long requestId, int total, int count, RecordFileInfo[] files) {
                answers.add(new Object[] {requestId, total, count, files});
            }
        }, new RecordFileDeleteListener() {
            public void onFileDeleteStatus(long requestId, boolean success) {
                answers.add(new Object[] {requestId, success});
            }
        });
    }

    /**
     * Takes the oldest queued answer, so requests must be awaited in the order they were sent; a
     * different id fails the assertion.
     */
    private Object[] answer(long requestId) {
        idleUntil(() -> !answers.isEmpty());
        Object[] answer = answers.remove(0);
        assertEquals(requestId, answer[0]);
        return answer;
    }

    private static byte[] head(byte[] bytes) {
        // Throws when bytes is null or shorter than two.
        return new byte[] {bytes[0], bytes[1]};
    }

    @Test
    public void snapshotsArriveAsJpegUnderTheirRequestId() {
        final Map<Long, byte[]> jpegs = new HashMap<>();
        long live = media.requestJpeg(NEW, 0, 0, RvsJpegType.LARGE, (id, data) -> jpegs.put(id, data));
        long file = media.requestJpegFile(NEW, "rec_100001_20261201_080000.mp4", (id, data) -> jpegs.put(id, data));
        idleUntil(() -> jpegs.size() == 2);
        assertArrayEquals(JPEG, head(jpegs.get(live)));
        assertArrayEquals(JPEG, head(jpegs.get(file)));
        // A missing file gives request id 0 and no callback, so 0 marks a refused request.
        assertEquals(0L, media.requestJpegFile(NEW, "missing.mp4", (id, data) -> jpegs.put(id, data)));
    }

    @Test
    public void recordFilesAreListedAndDeletedOnNewAndOldStreamers() {
        // total is the number of matching files, 6, while count is the size of the returned page,
        // 3.
        Object[] list = answer(media.requestStreamerRecordFiles(NEW, 0, 2, 3, DAY, NEXT_DAY, RvsRecordType.ALL));
        assertEquals(6, list[1]);
        assertEquals(3, list[2]);
        assertEquals("rec_100001_20261201_100000.mp4", ((RecordFileInfo[]) list[3])[0].getFileName());
        // For OLD, total comes back 0 while the array still holds all 6 files, so for that
        // streamer the array length gives the count.
        Object[] old = answer(media.requestStreamerRecordFiles(OLD, 0, 0, 10, DAY, NEXT_DAY, RvsRecordType.ALL));
        assertEquals(0, old[1]);
        assertEquals(6, ((RecordFileInfo[]) old[3]).length);

        // One file is deleted by name, then a time range is deleted; the listing after that leaves
        // 3 of 6, so the range removed two files, and the file that starts at the range's end
        // time, 110000, is kept and listed first.
        assertEquals(true, answer(media.removeRecordFileByName(NEW, "rec_100001_20261201_080000.mp4", RvsRecordType.ALL))[1]);
        assertEquals(true, answer(media.removeRecordFilesByTime(NEW, 0, "2026-12-01 09:00:00", "2026-12-01 11:00:00",
                RvsRecordType.ALL))[1]);
        Object[] rest = answer(media.requestStreamerRecordFiles(NEW, 0, 0, 10, DAY, NEXT_DAY, RvsRecordType.ALL));
        assertEquals(3, rest[1]);
        assertEquals("rec_100001_20261201_110000.mp4", ((RecordFileInfo[]) rest[3])[0].getFileName());
    }

    @Test
    public void recordFileErrorsReachTheErrorPaths() {
        // An unknown streamer still answers through the list callback, with count 0 and null files
        // rather than an empty array.
        Object[] unknown = answer(media.requestStreamerRecordFiles(UNKNOWN, 0, 0, 10, DAY, NEXT_DAY, RvsRecordType.ALL));
        assertEquals(0, unknown[2]);
        assertEquals(null, unknown[3]);
        assertEquals(false, answer(media.removeRecordFileByName(NEW, "missing.mp4", RvsRecordType.ALL))[1]);
    }

    @Test
    public void cloudFilesAreCountedListedAndGiveIcons() {
        final List<Object> got = new ArrayList<>();
        // The three callbacks share got, so its order is the order of the answers: per-day counts,
        // the file list, the icon, then the failed per-day request for UNKNOWN.
        media.setCloudFilePerdayCallback((id, cid, counts, num, date, code) -> got.add(new Object[] {counts, date, code}));
        media.setCloudFileListCallback((id, cid, files, code) -> got.add(files));
        media.setCloudFileIconCallback((cid, eid, icon) -> got.add(icon));
        // The cloud service is activated before any cloud request, and activateCloudService
        // returns false for UNKNOWN.
        assertTrue(viewer.activateCloudService(NEW));
        assertFalse(viewer.activateCloudService(UNKNOWN));

        media.requestCloudFileCountPerDay(NEW);
        media.requestCloudRecordFiles(NEW, 0, 1, 10, DAY, RvsRecordType.ALL);
        media.requestCloudFileIcon(NEW, "eid_100001_0");
        media.requestCloudFileCountPerDay(UNKNOWN);
        idleUntil(() -> got.size() == 4);
        Object[] perDay = (Object[]) got.get(0);
        // counts is compared as a whole int array, and the date is a day string without a time.
        assertArrayEquals(new int[] {2, 1}, (int[]) perDay[0]);
        assertEquals("2026-12-01", perDay[1]);
        assertEquals(CloudResultCode.SUCCESS, perDay[2]);
        assertEquals("eid_100001_1", ((CloudFileInfo[]) got.get(1))[0].getEid());
        assertArrayEquals(JPEG, head((byte[]) got.get(2)));
        assertEquals(CloudResultCode.FAILED, ((Object[]) got.get(3))[2]);
    }

    @Test
    public void recordedFilesPlayPauseSeekAndClose() {
        // A handle above 0 means the stream opened; 0 means it was refused, as for the missing
        // file at the end.
        long stream = media.openRemoteRecordFileStream(NEW, "rec_100001_20261201_080000.mp4");
        assertTrue(stream > 0);
        assertEquals(640, media.getStreamDesc(stream).getVideoWidth());
        // The buffers match 4:2:0 planes of a 640 by 360 frame: y holds 640*360 bytes, and u and v
        // hold a quarter of that each, 640*90.
        byte[] y = new byte[640 * 360], u = new byte[640 * 90], v = new byte[640 * 90];
        assertTrue(media.getVideoDecodedData(stream, y, u, v) > 0);
        media.pauseStream(stream);
        // While a stream is paused, decoded reads return 0.
        assertEquals(0, media.getVideoDecodedData(stream, y, u, v));
        media.resumeStream(stream);
        media.seekStream(stream, 2000);
        assertTrue(media.getVideoDecodedData(stream, y, u, v) > 0);
        // After the seek to 2000 the first luma byte is 200, written as 50 * 4 and cast to a byte,
        // which is -56 when signed.
        assertEquals((byte) (50 * 4), y[0]);
        media.closeStream(stream);
        // After close, the same handle reads 0 rather than failing.
        assertEquals(0, media.getVideoDecodedData(stream, y, u, v));

        assertTrue(media.openCloudRecordFileStream(NEW, "eid_100001_2") > 0);
        assertEquals(0L, media.openRemoteRecordFileStream(NEW, "missing.mp4"));
    }

    @Test
    public void rawReadsGiveFramesAndAudioAndClosingTheVideoLeavesTheAudio() throws Exception {
        long stream = media.openLiveStream(NEW, 0, 0, 0);
        media.getStreamDesc(stream);
        byte[] data = new byte[4096];
        // The first raw frame is 9 bytes and begins with 0, 0, 0, 1 followed by 0x65; the next
        // read returns the frame at timestamp 40.
        assertEquals(9, media.getVideoData(stream, data).getDataLength());
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x65}, Arrays.copyOf(data, 5));
        assertEquals(40, media.getVideoData(stream, data).getTimestamp());
        // Closing only the video leaves the audio open; the short sleep gives audio data time to
        // arrive before it is read.
        media.closeVideoStream(stream);
        assertEquals(0, media.getVideoData(stream, data).getDataLength());
        Thread.sleep(50);
        assertTrue(media.getAudioData(stream, data).getDataLength() > 0);
    }

    @Test
    public void talkBackReachesTheCamera() {
        // The format, PCM16 at 8000 Hz, one channel and 16 bits, is set before the audio stream
        // starts.
        media.setRevAudioStreamProperty(new MediaDataDesc(AudioType.PCM16, 8000, 1, 16));
        long audio = media.startRevAudioStream(NEW);
        assertTrue(audio > 0);
        media.writeRevAudioStreamData(new short[160], 160);
        media.writeRevAudioStreamData(new byte[320], 320);
        // The write after stopRevAudioStream must leave the recorded audio total unchanged at 320.
        media.stopRevAudioStream(audio);
        media.writeRevAudioStreamData(new short[160], 160);
        assertEquals(320, (int) CloudCameraStandIn.heard.get("audio"));

        MediaDataDesc video = new MediaDataDesc();
        video.setVideoType(VideoType.H264);
        video.setVideoWidth(320);
        video.setVideoHeight(180);
        media.setRevVideoStreamProperty(video);
        long push = media.startRevVideoStream(NEW);
        assertTrue(push > 0);
        media.writeRevVideoStreamData(new byte[1000]);
        // The write after stopRevVideoStream must leave the recorded video total at the 1000 bytes
        // written while the stream was open.
        media.stopRevVideoStream(push);
        media.writeRevVideoStreamData(new byte[1000]);
        assertEquals(1000, (int) CloudCameraStandIn.heard.get("video"));
    }

    @Test
    public void commandsAreAnsweredWithTheirStatus() {
        final Map<Long, Integer> statuses = new HashMap<>();
        final List<String> data = new ArrayList<>();
        Command command = viewer.getCommand();
        // Statuses are keyed by the id each command call returns, so ids keeps those ids in call
        // order, with the UNKNOWN command last.
        command.setCmdCallback((id, status) -> statuses.put(id, status));
        command.setCustomDataRecvCallback(new CustomDataRecvCallback() {
            public void onReceiveCustomData(long fromCid, byte[] bytes) {
                data.add(fromCid + " " + new String(bytes));
            }

            public void onCustomCommandListener(long fromCid, int commandId, String text) {
            }
        });
        long[] ids = {command.switchTorch(NEW, 0), command.switchFrontRearCamemar(NEW),
                command.cameraRotate(NEW, 0, CameraRotateType.BOTH), command.ctrlPTZorMove(NEW, 0, 0, 10, 0, 0),
                command.forceIFrame(NEW, 0, 0), command.switchTorch(UNKNOWN, 0)};
        assertTrue(command.sendCustomData(NEW, "{\"light\":1}".getBytes()));
        assertFalse(command.sendCustomData(UNKNOWN, "x".getBytes()));
        // Waits until every command, including the failing one, has a status and the custom data
        // has come back once.
        idleUntil(() -> statuses.size() == ids.length && data.size() == 1);
        for (int i = 0; i < 5; i++) {
            assertEquals(0, (int) statuses.get(ids[i]));
        }
        // The five commands for NEW report 0, while the command for UNKNOWN reports 30001.
        assertEquals(30001, (int) statuses.get(ids[5]));
        // The custom data comes back tagged with NEW and with its bytes unchanged.
        assertEquals(NEW + " {\"light\":1}", data.get(0));
    }

    @Test
    public void locationLanSearchDisconnectAndIds() {
        final double[] location = new double[2];
        // getStreamerLocation returns true when the request is accepted and answers later, so the
        // wait checks for a nonzero latitude.
        assertTrue(viewer.getStreamerLocation(NEW, (lat, lon) -> {
            location[0] = lat;
            location[1] = lon;
        }));
        idleUntil(() -> location[0] != 0);
        assertEquals(31.2304, location[0], 1e-9);
        assertEquals(121.4737, location[1], 1e-9);

        // After a logout and a new login the location reaches the caller again
        ViewerHelper helper = ViewerHelper.getHelper(RuntimeEnvironment.getApplication());
        helper.logout();
        helper.login();
        ViewerTestSupport.beginBehindTheCheck(helper);
        location[0] = 0;
        // After the new login the request can be refused at first, so the call itself is repeated
        // inside the wait until it is accepted and has answered.
        idleUntil(() -> viewer.getStreamerLocation(NEW, (lat, lon) -> location[0] = lat) && location[0] != 0);

        final List<Long> found = new ArrayList<>();
        viewer.lanSearchStreamer((cid, ip) -> found.add(cid));
        assertFalse(viewer.checkSameLanNetwork(NEW));

        // The first disconnect succeeds and a second returns false; after that, opening a live
        // stream for NEW gives 0.
        assertTrue(viewer.disconnectStreamer(NEW));
        assertFalse(viewer.disconnectStreamer(NEW));
        assertEquals(0L, media.openLiveStream(NEW, 0, 0, 0));
        assertTrue(viewer.getCID() > 0);
        assertFalse(viewer.getRvsVersion().isEmpty());
        // Checked last, so any LAN search answer that arrived during the calls above would be
        // counted; none is expected.
        assertTrue(found.isEmpty());
    }
}
