/*
 * Stand-in for the viewer layer's native libraries, the cloud and the cameras (a device and a server that cannot be
 * had here). The Robolectric shadows of com.taltavik.rvs.jni hand every native call to this class, which keeps the
 * state and answers the way the native side would: messages through CbpSys's native entry, up-calls into the jni
 * classes. It knows the cameras of the backend stand-in's data file (stubs/server/standin/backend.json). The licence
 * check always refuses: setAuthInfo gives 999 and login ends in DISCONNECT with error 999, never CONNECTED.
 * See shared/VIEWER.md.
 */
package standin.viewer;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.RvsCameraInfo;
import com.taltavik.rvs.viewer.bean.RvsCameraStreamInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.codec.AudioType;
import com.taltavik.rvs.viewer.codec.VideoType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class CloudCameraStandIn {
    public static final int NOT_LICENSED = 999;
    /** the two streams of each camera: index, width, height, quality */
    static final int[][] STREAMS = {{0, 640, 360, 50}, {1, 320, 180, 25}};
    static final int SAMPLE_RATE = 8000;

    /** a camera of the data file */
    static final class Camera {
        String DevID, OnlineFlag, Key;
    }

    static final class Stream {
        final long cid;
        final int width, height;
        int frameNo;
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
    static final AtomicLong nextId = new AtomicLong(1);
    /** what the cameras were told: command name → count */
    public static final Map<String, Integer> heard = new ConcurrentHashMap<>();
    static String ownCid = "";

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
        Map<String, Object> data = new Gson().fromJson(new InputStreamReader(
                CloudCameraStandIn.class.getResourceAsStream("/standin/backend.json"), StandardCharsets.UTF_8), Map.class);
        Gson gson = new Gson();
        for (Map<String, Object> account : (List<Map<String, Object>>) data.get("accounts")) {
            for (Object camera : (List<Object>) account.get("cameras")) {
                Camera c = gson.fromJson(gson.toJson(camera), Camera.class);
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

    static int delAvsCid(long cid) {
        if (sessions.remove(cid) == null) {
            return -1;
        }
        post(new CbpMessage(15, 1).put(0, cid).put(1, 0));
        return 0;
    }

    static boolean connected(long cid) {
        return sessions.containsKey(cid);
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
        info.setSdkVersion("3.1.0");
        info.setStreamerType(4);
        info.setCamCount(1);
        info.setCameraInfo(new RvsCameraInfo[] {camera});
        return info;
    }

    // ---- media ----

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
        if (s == null) {
            return 0;
        }
        int w = s.width, h = s.height, n = s.frameNo++;
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                y[row * w + col] = (byte) (col + row + n * 4);
            }
        }
        for (int i = 0; i < w * h / 4; i++) {
            u[i] = (byte) (128 + n % 64);
            v[i] = (byte) (192 - n % 64);
        }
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

    /** A command to a connected camera: counted, then answered with status 0 (30001 for an unknown camera). */
    static long command(Object nativeCommand, long cid, String what) {
        long id = newId();
        heard(what);
        upCall(nativeCommand, "onCmdRequestStatus", ClassParameter.from(long.class, id),
                ClassParameter.from(int.class, connected(cid) ? 0 : 30001));
        return id;
    }
}
