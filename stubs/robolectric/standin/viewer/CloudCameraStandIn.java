/*
 * Stand-in for the viewer layer's native libraries, the cloud and the cameras (a device and a server that cannot be
 * had here). The Robolectric shadows of com.taltavik.rvs.jni hand every native call to this class, which keeps the
 * state and answers the way the native side would: messages through CbpSys's native entry, up-calls into the jni
 * classes. It knows the cameras of the backend stand-in's data file (stubs/server/standin/backend.json). The licence
 * check always refuses: setAuthInfo gives 999 and login ends in DISCONNECT with error 999, never CONNECTED; until the
 * viewer's login has reached CONNECTED (here: never) no camera is present, connected or streamed and the cloud answers
 * nothing.
 * See shared/VIEWER.md.
 */
package standin.viewer;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.bean.RvsCameraInfo;
import com.taltavik.rvs.viewer.bean.RvsCameraStreamInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.codec.AudioType;
import com.taltavik.rvs.viewer.codec.VideoType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class CloudCameraStandIn {
    public static final int NOT_LICENSED = 999;
    /** the two streams of each camera: index, width, height, quality */
    static final int[][] STREAMS = {{0, 640, 360, 50}, {1, 320, 180, 25}};
    static final int SAMPLE_RATE = 8000;

    /** a camera of the data file */
    static final class Camera {
        String DevID, OnlineFlag, Key, SdkVersion = "3.1.0";
        double Latitude, Longitude;
        final List<RecordFileInfo> recordFiles = new ArrayList<>();
        final List<CloudFileInfo> cloudFiles = new ArrayList<>();
    }

    static final class Stream {
        final long cid;
        final int width, height;
        int frameNo;
        boolean paused, videoStopped;
        long startedAt = System.currentTimeMillis();
        long samplesGiven;
        OutputStream record;

        Stream(long cid, int width, int height) {
            this.cid = cid;
            this.width = width;
            this.height = height;
        }
    }

    static final Map<Long, Camera> cameras = new HashMap<>();
    static final Map<Long, Boolean> sessions = new ConcurrentHashMap<>();
    static final Map<Long, Stream> streams = new ConcurrentHashMap<>();
    static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    /** push id → "audio:cid" or "video:cid" */
    static final Map<Long, String> pushes = new ConcurrentHashMap<>();
    static final AtomicLong nextId = new AtomicLong(1);
    /** what the cameras were told: command name → count */
    public static final Map<String, Integer> heard = new ConcurrentHashMap<>();
    static String ownCid = "";
    /** whether the viewer's login reached CONNECTED: never, since the licence check refuses */
    private static boolean loginConnected;

    static {
        reset();
    }

    private CloudCameraStandIn() {
    }

    /** Forgets every session and stream; reloads the cameras. */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        cameras.clear();
        sessions.clear();
        streams.clear();
        heard.clear();
        handles.clear();
        pushes.clear();
        loginConnected = false;
        ownCid = "";
        Map<String, Object> data = new Gson().fromJson(new InputStreamReader(
                CloudCameraStandIn.class.getResourceAsStream("/standin/backend.json"), StandardCharsets.UTF_8), Map.class);
        Gson gson = new Gson();
        for (Map<String, Object> account : (List<Map<String, Object>>) data.get("accounts")) {
            for (Object camera : (List<Object>) account.get("cameras")) {
                Camera c = gson.fromJson(gson.toJson(camera), Camera.class);
                for (int hour = 8; hour < 14; hour++) {
                    RecordFileInfo file = new RecordFileInfo();
                    file.setFileName(String.format("rec_%s_20261201_%02d0000.mp4", c.DevID, hour));
                    file.setStartTime(String.format("2026-12-01 %02d:00:00", hour));
                    file.setEndTime(String.format("2026-12-01 %02d:10:00", hour));
                    c.recordFiles.add(file);
                }
                for (int n = 0; n < 3; n++) {
                    CloudFileInfo file = new CloudFileInfo();
                    file.setEid("eid_" + c.DevID + "_" + n);
                    file.setStartTime(String.format("2026-12-%02d 09:00:00", 1 + n / 2));
                    c.cloudFiles.add(file);
                }
                cameras.put(Long.valueOf(c.DevID), c);
            }
        }
    }

    static long newId() {
        return nextId.getAndIncrement();
    }

    static void heard(String what) {
        heard.merge(what, 1, Integer::sum);
    }

    // ---- up-calls, the way native code makes them ----

    static void post(CbpMessage msg) {
        ReflectionHelpers.callStaticMethod(CbpSys.class, "onNativeMsg", ClassParameter.from(CbpMessage.class, msg));
    }

    static void upCall(final Object target, final String method, final ClassParameter<?>... args) {
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(target, method, args));
    }

    // ---- base, auth, device ----

    static int sysInit() {
        ownCid = String.valueOf(300000000L + newId());
        return 0;
    }

    static String ownCid() {
        return ownCid;
    }

    /** The licence check: this package is never licensed. */
    static int setAuthInfo() {
        return NOT_LICENSED;
    }

    static int start() {
        post(new CbpMessage(15, 0).put(0, 1).put(1, 50).put(2, 0));
        post(new CbpMessage(15, 0).put(0, 3).put(1, 0).put(2, NOT_LICENSED));
        return 0;
    }

    /** Presence and session of a camera: online with a session for a known, online camera and its key. */
    static int setAvsCid(long cid, String user, String password) {
        if (!loginConnected) {
            return 0;
        }
        Camera camera = cameras.get(cid);
        int presence;
        boolean session = false;
        if (camera == null || !"1".equals(camera.OnlineFlag)) {
            presence = 2;
        } else if (!camera.Key.equals(user) || !camera.Key.equals(password)) {
            presence = 3;
        } else {
            presence = 1;
            session = true;
        }
        if (session) {
            sessions.put(cid, true);
        }
        post(new CbpMessage(15, 5).put(0, cid).put(1, presence));
        post(new CbpMessage(15, 1).put(0, cid).put(1, session ? 2 : 0));
        return 0;
    }

    /** A camera of the data file comes online: the cloud tells the viewer, which asked for it before. */
    public static void cameraComesOnline(long cid) {
        cameras.get(cid).OnlineFlag = "1";
        if (loginConnected) {
            post(new CbpMessage(15, 5).put(0, cid).put(1, 1));
        }
    }

    static int delAvsCid(long cid) {
        if (sessions.remove(cid) == null) {
            return -1;
        }
        post(new CbpMessage(15, 1).put(0, cid).put(1, 0));
        return 0;
    }

    static boolean connected(long cid) {
        return loginConnected && sessions.containsKey(cid);
    }

    static StreamerInfo streamerInfo(long cid) {
        if (!connected(cid)) {
            return null;
        }
        RvsCameraStreamInfo[] infos = new RvsCameraStreamInfo[STREAMS.length];
        for (int i = 0; i < STREAMS.length; i++) {
            infos[i] = new RvsCameraStreamInfo();
            infos[i].setStreamIndex(STREAMS[i][0]);
            infos[i].setWidth(STREAMS[i][1]);
            infos[i].setHeight(STREAMS[i][2]);
            infos[i].setQuality(STREAMS[i][3]);
        }
        RvsCameraInfo camera = new RvsCameraInfo();
        camera.setCameraStreams(infos);
        StreamerInfo info = new StreamerInfo();
        info.setSdkVersion(cameras.get(cid).SdkVersion);
        info.setStreamerType(4);
        info.setCamCount(1);
        info.setCameraInfo(new RvsCameraInfo[] {camera});
        return info;
    }

    static boolean isNew(long cid) {
        return connected(cid) && cameras.get(cid).SdkVersion.compareTo("3.0.0") >= 0;
    }

    static long handle(Object data) {
        long id = newId();
        handles.put(id, data);
        return id;
    }

    @SuppressWarnings("unchecked")
    static <T> T[] fromHandle(long handle, int count, T[] empty) {
        Object data = handles.remove(handle);
        return data == null ? null : ((List<T>) data).subList(0, Math.min(count, ((List<T>) data).size())).toArray(empty);
    }

    /** A camera as the cloud knows it: null when unknown or before the viewer's login. */
    static Camera cloudCamera(long cid) {
        return loginConnected ? cameras.get(cid) : null;
    }

    static int setCloudBegin(long cid) {
        return cloudCamera(cid) != null ? 0 : -1;
    }

    // ---- media ----

    /** A stream of a connected camera: live, from a record file on the camera, or from a cloud file. */
    static long startLiveStream(long cid, int streamIndex) {
        if (!connected(cid)) {
            return 0;
        }
        int[] stream = STREAMS[streamIndex >= 0 && streamIndex < STREAMS.length ? streamIndex : 0];
        long id = newId();
        streams.put(id, new Stream(cid, stream[1], stream[2]));
        post(new CbpMessage(13, 1).put(3, id).put(0, 0));
        return id;
    }

    static long startRecordStream(long cid, String fileName) {
        boolean known = connected(cid) && cameras.get(cid).recordFiles.stream().anyMatch(f -> f.getFileName().equals(fileName));
        return known ? startLiveStream(cid, 0) : 0;
    }

    static long startCloudStream(long cid, String eid) {
        boolean known = connected(cid) && cameras.get(cid).cloudFiles.stream().anyMatch(f -> f.getEid().equals(eid));
        return known ? startLiveStream(cid, 0) : 0;
    }

    /** Pause, resume or seek (to a time in ms, at 25 frames a second). */
    static int control(long streamId, Boolean pause, int seekMs) {
        Stream s = streams.get(streamId);
        if (s == null) {
            return -1;
        }
        if (pause != null) {
            s.paused = pause;
        } else {
            s.frameNo = seekMs * 25 / 1000;
        }
        return 0;
    }

    static long getMediaDes(MediaDataDesc desc, long streamId, long videoDecoder) {
        Stream stream = streams.get(streamId);
        if (stream != null) {
            desc.setVideoWidth(stream.width);
            desc.setVideoHeight(stream.height);
            desc.setVideoType(VideoType.H264);
            desc.setSampRate(SAMPLE_RATE);
            desc.setAudioType(AudioType.PCM16);
            desc.setChannel(1);
            desc.setDepth(16);
        }
        return videoDecoder;
    }

    /** Stops the video of a stream; its audio goes on. */
    static int stopVideo(long streamId) {
        Stream s = streams.get(streamId);
        if (s == null) {
            return -1;
        }
        s.videoStopped = true;
        return 0;
    }

    /**
     * The next encoded frame, H.264 in Annex B form: a start code, a NAL header (an IDR picture each second) and the
     * frame number; header gets its time in ms (25 frames a second) and its length, 0 when no frame comes.
     */
    static void getVideoRaw(long streamId, byte[] data, long[] header) {
        Stream s = streams.get(streamId);
        header[0] = header[1] = 0;
        if (s == null || s.paused || s.videoStopped) {
            return;
        }
        int n = s.frameNo++;
        byte[] frame = {0, 0, 0, 1, (byte) (n % 25 == 0 ? 0x65 : 0x41), (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
        header[0] = n * 40L;
        header[1] = Math.min(frame.length, data.length);
        System.arraycopy(frame, 0, data, 0, (int) header[1]);
    }

    /** The stream's audio as it comes (PCM16, see getMediaDes): header gets its time in ms and its length. */
    static void getAudioRaw(long streamId, byte[] data, long[] header) {
        Stream s = streams.get(streamId);
        header[0] = s == null ? 0 : s.samplesGiven * 1000 / SAMPLE_RATE;
        header[1] = getPcm(streamId, null, data);
    }

    static int stopStream(long streamId) {
        Stream stream = streams.remove(streamId);
        if (stream == null) {
            return -1;
        }
        closeRecord(stream);
        return 0;
    }

    /** A synthetic I420 frame that moves from frame to frame; it is also written to a running record. */
    static int getYUVFrame(long streamId, byte[] y, byte[] u, byte[] v, int[] size) {
        Stream s = streams.get(streamId);
        if (s == null || s.paused || s.videoStopped) {
            return 0;
        }
        int w = s.width, h = s.height;
        frame(w, h, s.frameNo++, y, u, v);
        if (size != null) {
            size[0] = w;
            size[1] = h;
        }
        synchronized (s) {
            if (s.record != null) {
                try {
                    s.record.write(y, 0, w * h);
                } catch (IOException e) {
                    closeRecord(s);
                }
            }
        }
        return w * h * 3 / 2;
    }

    static void frame(int w, int h, int n, byte[] y, byte[] u, byte[] v) {
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                y[row * w + col] = (byte) (col + row + n * 4);
            }
        }
        for (int i = 0; i < w * h / 4; i++) {
            u[i] = (byte) (128 + n % 64);
            v[i] = (byte) (192 - n % 64);
        }
    }

    /** The camera's picture as JPEG bytes (a synthetic frame of the stream's size). */
    static byte[] jpeg(long cid, int streamIndex) {
        int[] stream = STREAMS[streamIndex >= 0 && streamIndex < STREAMS.length ? streamIndex : 0];
        int w = stream[1], h = stream[2];
        byte[] y = new byte[w * h], u = new byte[w * h / 4], v = new byte[w * h / 4];
        frame(w, h, (int) (cid % 64), y, u, v);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int luma = y[row * w + col] & 0xff;
                image.setRGB(col, row, luma << 16 | luma << 8 | luma);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A snapshot request: answered later through NativeMonitor's onJpegResponse; 0 for a camera not connected. */
    static long getJpeg(Object nativeMonitor, long cid, int streamIndex, String fileName) {
        if (!connected(cid) || (fileName != null
                && cameras.get(cid).recordFiles.stream().noneMatch(f -> f.getFileName().equals(fileName)))) {
            return 0;
        }
        long id = newId();
        upCall(nativeMonitor, "onJpegResponse", ClassParameter.from(long.class, id),
                ClassParameter.from(byte[].class, jpeg(cid, streamIndex)));
        return id;
    }

    // ---- files on the camera (source 26 for new streamers, 28 for old ones) ----

    /** The record files in [start, end), from index from, count at most; error 1 for a camera not connected. */
    static long searchRecordFiles(long cid, int from, int count, String start, String end) {
        long id = newId();
        int source = isNew(cid) ? 26 : 28;
        if (!connected(cid)) {
            post(new CbpMessage(source, 30).put(0, id).put(1, 1));
            return id;
        }
        List<RecordFileInfo> span = new ArrayList<>();
        for (RecordFileInfo f : cameras.get(cid).recordFiles) {
            if (f.getStartTime().compareTo(start) >= 0 && f.getStartTime().compareTo(end) < 0) {
                span.add(f);
            }
        }
        List<RecordFileInfo> page = span.subList(Math.min(from, span.size()), Math.min(from + count, span.size()));
        CbpMessage msg = new CbpMessage(source, 30).put(0, id).put(1, 0).put(200, handle(new ArrayList<>(page)));
        post(source == 26 ? msg.put(202, span.size()).put(203, page.size()) : msg.put(202, page.size()));
        return id;
    }

    /** Deletes by name (start == null) or the files starting in [start, end); error 1 when none goes. */
    static long deleteRecordFiles(long cid, String name, String start, String end) {
        long id = newId();
        boolean removed = connected(cid) && cameras.get(cid).recordFiles.removeIf(f -> start == null
                ? f.getFileName().equals(name)
                : f.getStartTime().compareTo(start) >= 0 && f.getStartTime().compareTo(end) < 0);
        post(new CbpMessage(isNew(cid) ? 26 : 28, 20).put(0, id).put(1, removed ? 0 : 1));
        return id;
    }

    // ---- cloud files (source 13) ----

    /** Files per day from the first day that has any: UI12 is 0, or 1 for an unknown camera or before login. */
    static long cloudFilesPerDay(long cid) {
        long id = newId();
        Camera camera = cloudCamera(cid);
        CbpMessage msg = new CbpMessage(13, 4).put(2, id).put(3, cid);
        if (camera == null) {
            post(msg.put(9, 0).put(12, 1));
            return id;
        }
        List<Integer> counts = new ArrayList<>();
        String first = camera.cloudFiles.isEmpty() ? "" : camera.cloudFiles.get(0).getStartTime().substring(0, 10);
        for (CloudFileInfo f : camera.cloudFiles) {
            int day = Integer.parseInt(f.getStartTime().substring(8, 10)) - Integer.parseInt(first.substring(8, 10));
            while (counts.size() <= day) {
                counts.add(0);
            }
            counts.set(day, counts.get(day) + 1);
        }
        post(msg.put(9, counts.size()).put(10, handle(counts)).put(11, first).put(12, 0));
        return id;
    }

    static long searchCloudFiles(long cid, int from, int count, String start) {
        long id = newId();
        Camera camera = cloudCamera(cid);
        CbpMessage msg = new CbpMessage(13, 2).put(2, id).put(3, cid);
        if (camera == null) {
            post(msg.put(4, 0).put(12, 1));
            return id;
        }
        List<CloudFileInfo> after = new ArrayList<>();
        for (CloudFileInfo f : camera.cloudFiles) {
            if (f.getStartTime().compareTo(start) >= 0) {
                after.add(f);
            }
        }
        List<CloudFileInfo> page = new ArrayList<>(after.subList(Math.min(from, after.size()), Math.min(from + count, after.size())));
        post(msg.put(4, page.size()).put(5, handle(page)).put(12, 0));
        return id;
    }

    static long cloudFileIcon(long cid, String eid) {
        long id = newId();
        Camera camera = cloudCamera(cid);
        byte[] icon = camera != null && camera.cloudFiles.stream().anyMatch(f -> f.getEid().equals(eid))
                ? jpeg(cid, 1) : new byte[0];
        post(new CbpMessage(13, 3).put(6, eid).put(3, cid).put(8, icon.length).put(7, handle(icon)));
        return id;
    }

    static int[] counts(long handle, int num) {
        Integer[] counts = fromHandle(handle, num, new Integer[0]);
        return counts == null ? null : Arrays.stream(counts).mapToInt(Integer::intValue).toArray();
    }

    static byte[] bytes(long handle) {
        return (byte[]) handles.remove(handle);
    }

    // ---- talk-back (source 12) ----

    /** Starts pushing audio or video to a connected camera: a push id, 0 when not connected. */
    static long pushStart(long cid, String kind) {
        if (!connected(cid)) {
            return 0;
        }
        long id = newId();
        pushes.put(id, kind + ":" + cid);
        heard.putIfAbsent(kind, 0);
        post(new CbpMessage(12, 0).put(0, 0).put(1, cid));
        return id;
    }

    /** Stops the push with that id. */
    static int pushStop(long pushId, String kind) {
        String push = pushes.get(pushId);
        if (push == null || !push.startsWith(kind + ":")) {
            return -1;
        }
        pushes.remove(pushId);
        post(new CbpMessage(12, 0).put(0, 1).put(1, Long.parseLong(push.substring(kind.length() + 1))));
        return 0;
    }

    /** What a camera being pushed to hears: audio samples for its cid, video bytes on the one video channel. */
    static int hear(long cid, String kind, int amount) {
        boolean pushing = kind.equals("audio") ? pushes.containsValue("audio:" + cid)
                : pushes.values().stream().anyMatch(k -> k.startsWith("video:"));
        if (!pushing) {
            return -1;
        }
        heard.merge(kind, amount, Integer::sum);
        return 0;
    }

    /** A 440 Hz tone, as much as the time since the stream opened calls for. */
    static int getPcm(long streamId, short[] pcm, byte[] bytes) {
        Stream s = streams.get(streamId);
        if (s == null) {
            return 0;
        }
        long due = (System.currentTimeMillis() - s.startedAt) * SAMPLE_RATE / 1000 - s.samplesGiven;
        int count = (int) Math.min(due, pcm != null ? pcm.length : bytes.length / 2);
        for (int i = 0; i < count; i++) {
            short sample = (short) (3000 * Math.sin(2 * Math.PI * 440 * (s.samplesGiven + i) / SAMPLE_RATE));
            if (pcm != null) {
                pcm[i] = sample;
            } else {
                bytes[2 * i] = (byte) sample;
                bytes[2 * i + 1] = (byte) (sample >> 8);
            }
        }
        s.samplesGiven += Math.max(count, 0);
        return Math.max(count, 0) * (pcm != null ? 1 : 2);
    }

    /** Starts writing the stream to an MP4-named file: an ISO 'ftyp' box, then the frames' luma. */
    static int startLocalRecord(long streamId, String file) {
        Stream s = streams.get(streamId);
        if (s == null) {
            return -1;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'});
            synchronized (s) {
                s.record = out;
            }
        } catch (IOException e) {
            post(new CbpMessage(13, 5).put(12, 2));
            return -1;
        }
        post(new CbpMessage(13, 5).put(12, 0));
        return 0;
    }

    static int stopLocalRecord(long streamId) {
        Stream s = streams.get(streamId);
        if (s == null || s.record == null) {
            return -1;
        }
        closeRecord(s);
        post(new CbpMessage(13, 5).put(12, 1));
        return 0;
    }

    private static void closeRecord(Stream s) {
        synchronized (s) {
            if (s.record != null) {
                try {
                    s.record.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                s.record = null;
            }
        }
    }

    // ---- commands ----

    /** Custom data is echoed by the camera; the location request is answered with command id 2. */
    static int sendData(Object nativeCommand, long cid, int commandId, byte[] data) {
        if (!connected(cid)) {
            return -1;
        }
        heard(commandId < 0 ? "custom" : "internal");
        if (commandId < 0) {
            upCall(nativeCommand, "onReceiveCustomData", ClassParameter.from(long.class, cid),
                    ClassParameter.from(byte[].class, data));
        } else if (commandId == 1 && "GET_STREAMER_LOCATION".equals(new String(data))) {
            Camera camera = cameras.get(cid);
            upCall(nativeCommand, "onInternalCommand", ClassParameter.from(long.class, cid),
                    ClassParameter.from(int.class, 2), ClassParameter.from(String.class,
                            "{\"latitude\":" + camera.Latitude + ",\"longitude\":" + camera.Longitude + "}"));
        } else {
            return -1;
        }
        return 0;
    }

    /** A command to a connected camera: counted, then answered with status 0 (30001 for one not connected). */
    static long command(Object nativeCommand, long cid, String what) {
        long id = newId();
        heard(what);
        upCall(nativeCommand, "onCmdRequestStatus", ClassParameter.from(long.class, id),
                ClassParameter.from(int.class, connected(cid) ? 0 : 30001));
        return id;
    }
}
