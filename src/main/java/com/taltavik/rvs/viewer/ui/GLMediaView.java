/*
 * Plays a camera's live stream in an OpenGL ES 2.0 surface, along with its two-way audio and
 * camera control commands. init registers this view as the listener on the shared Media and
 * Command objects, the renderer and the audio handler. bindCid chooses a stream, sizes the layout
 * and stores the binding. surfaceCreated, or a bindCid made after it, opens the stream and retries
 * through mHandlerGL. When the stream reports CREATED, a worker thread polls for its description
 * and passes it to mDisplayHandler, which sets up the renderer's decoder and starts audio. The
 * renderer then pulls frames through onRenderData. Command results come back through
 * onCmdRequestStatus and are matched to the stored request ids.
 */
package com.taltavik.rvs.viewer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taltavik.rvs.audio.AudioIOHandler;
import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.StreamerInfoMgr;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.ReadVideoInfo;
import com.taltavik.rvs.viewer.bean.RvsCameraInfo;
import com.taltavik.rvs.viewer.bean.RvsCameraStreamInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.callback.MediaStreamStateCallback;
import com.taltavik.rvs.viewer.codec.AudioType;
import com.taltavik.rvs.viewer.constant.CameraRotateType;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.StreamerType;
import com.taltavik.rvs.viewer.exception.IllegalCameraIndexException;
import com.taltavik.rvs.viewer.exception.IllegalCidException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * GLSurfaceView that plays a camera's live stream.
 */
public class GLMediaView extends GLSurfaceView implements MediaStreamStateCallback,
        GestureDetector.OnGestureListener, CommandCallback, CustomDataRecvCallback,
        GLMediaViewRender.RenderYUVFrame, AudioIOHandler.AuidoCallback {

    /**
     * Status codes reported to the result callbacks. changeQulity reports SUCCESS itself for the
     * multi-stream type; onCmdRequestStatus passes the command layer's statusCode through
     * unchanged.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 30001;
    public static final int WRONG_PARAMETER = 30002;
    public static final int UNKNOWN_ERROR = 30003;
    public static final int NOT_SUPPORT = 30004;
    public static final int NO_FILES = 30005;

    /**
     * Error string passed to linkFailed when the software decode path returns 999.
     */
    private static final String TIME_UP_ERROR = "TIME_UP";
    /**
     * Both sizes are passed to the audio handler in init, together with this view as its PCM input
     * and output callback.
     */
    private static final int PCM_INPUT_SIZE = 1024 * 2;
    private static final int PCM_OUTPUT_SIZE = 320;

    private static final String TAG = GLMediaView.class.getSimpleName();
    /**
     * Message code that the stream-description thread posts to mDisplayHandler.
     */
    private static final int GET_MEDIA_DATA = 8003;

    /**
     * Set by the private bindCid. It stays zero until a binding exists, and onConfigurationChanged
     * does nothing while it is not positive.
     */
    protected long cid;
    protected int cameraIndex;
    protected int videoWidth;
    protected int videoHeight;
    protected Media media;
    /**
     * Handle returned by media.openLiveStream, where 0 means the open failed. Every frame, audio,
     * record and close call uses this handle, not streamId.
     */
    protected long liveStreamId;
    protected GLMediaViewRender glMediaViewRender;
    protected Command command;
    protected StreamerInfoMgr streamerInfoMgr;
    protected int streamerType;

    /**
     * Index of the stream within the camera that is passed to openLiveStream. It is compared
     * against mLowStreamId when the matching stream info is chosen.
     */
    protected int streamId;
    /**
     * These three values and the sample rate make up the PCM16 format set for the return-audio
     * stream once the stream description arrives.
     */
    protected int channelConfig = 1;
    protected int bitsPerSample = 16;
    public int audioSampleRateInHz = 8000;

    /**
     * Handle from startRevAudioStream. It is 0 whenever no return audio is being sent, which is
     * why the stop paths check it first.
     */
    private long revStreamId;

    // for video
    private int mStreamCount;
    /**
     * Chooses the high or low stream for the multi-stream type. For other types bindCid sets it
     * from the first stream's quality.
     */
    private boolean mIsHighQuality;
    private boolean mSoundOut;
    /**
     * When true, onRenderData decodes H.264 itself through HardwareDecoder. startHardwareDecoder
     * clears it if the decoder fails to start or reports colour format -1.
     */
    private boolean mEnableHardwareDecoder;

    private boolean mIsRecordingVideo;
    private String mRecordVideoPath = "";

    /**
     * onDown returns this flag. When it is false, the down event goes unhandled, so the view gets
     * no further events of that gesture and no tap callback or move command follows.
     */
    private boolean mEnableGestureMoveIPCamera = false;

    // request ids of the commands whose results are awaited
    private long mFlipCameraCommand = 0;
    /**
     * Each id stays 0 until its command is first sent, and each new request overwrites the
     * previous id.
     */
    private long mChangeQulityCommand = 0;
    private long mSwitchFontRearCameraCommand = 0;
    private long mToggleCameraFlashCommand = 0;

    private Display mDisplay;

    /**
     * Number of retry attempts made by the current open. Each retry message increments it; it is
     * reset when the open succeeds, when it gives up, and when the surface is destroyed.
     */
    private int mLinkCount = 0;

    private GestureDetector mGestureDetector;

    private HardwareDecoder mHardwareDecoder;
    /**
     * Receives one compressed frame from media.getVideoData and is sized width*height in bindCid.
     * mYUVBuffer holds one YUV 4:2:0 frame of width*height*3/2 bytes; for 640x480 that is 307200
     * and 460800 bytes.
     */
    private byte[] mFrameData;
    private byte[] mYUVBuffer;

    /**
     * Each callback field holds only the most recent caller's callback; a new request replaces the
     * previous one.
     */
    private CustomCommandResultCallback mCustomCommandResultCallback;

    private SwitchFrontRearCameraResultCallback mSwitchFrontRearCameraResultCallback;

    private ChangeQulityResultCallback mChangeQulityResultCallback;

    private FlipCammeraResultCallback mFlipCammeraResultCallback;

    private ToggleCameraFlashResultCallback mToggleCameraFlashResultCallback;

    /**
     * bindCid opens the stream at once only when this is true. Otherwise surfaceCreated opens it.
     */
    private boolean mSurfaceCreated;

    private Context mContext;
    private String mCidLogStr;
    /**
     * Stream indices taken from the last and first entries of the camera's stream list. They are
     * set only when the camera has more than one stream.
     */
    private int mLowStreamId;
    private int mHightStreamId;
    /**
     * Runs on the main looper. Message 0 is a retry of a failed open: it counts the attempt and
     * opens again. Pending retries are dropped when the surface is destroyed or the view is
     * rebound.
     */
    private Handler mHandlerGL = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                mLinkCount++;
                openLiveStream();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * view. On GET_MEDIA_DATA it sizes the renderer's decoder from the description, sets the
     * return-audio format and resampling for the live stream, and only then starts audio with the
     * current play and record flags.
     */
    private Handler mDisplayHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if ((GET_MEDIA_DATA == msg.what)) {
                MediaDataDesc desc = (MediaDataDesc) msg.obj;
                glMediaViewRender.setStreamDecoder(desc.getVideoWidth(), desc.getVideoHeight());
                media.setRevAudioStreamProperty(new MediaDataDesc(AudioType.PCM16,
                        audioSampleRateInHz, channelConfig, bitsPerSample));
                media.resampleAudio(liveStreamId, audioSampleRateInHz);
                audioHanlder.startAudio(mIsPlayAudio, mIsRecordAudio);
            }
        }
    };
    /**
     * Shared instance from AudioIOHandler.getInstance; this view is set as its PCM callback in
     * init.
     */
    private AudioIOHandler audioHanlder;
    /**
     * Audio plays by default when the stream starts unless soundOff was called before then.
     */
    private boolean mIsPlayAudio = true;
    private boolean mIsRecordAudio;
    /**
     * These flags make linkSucces and linkFailed notify the listener at most once each until
     * startLink resets them.
     */
    private boolean haveCallLinkSucces = false;
    private boolean haveCallLinkFailed = false;
    /**
     * Set by setSufaceViewSize. bindCid and onConfigurationChanged then keep the caller's size
     * instead of deriving one from the display.
     */
    private boolean mUserCustomLp = false;
    private LinkCameraStatusListener mLinkCameraStatusListener;
    private RenderPostionCallBack mRenderPostionCallBack;

    /**
     * constructor
     * 
     * @param context
     */
    public GLMediaView(Context context) {
        super(context);
        init(context);
    }

    public GLMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Initialize
     */
    private void init(Context context) {
        mContext = context;
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // The version has to be set before setRenderer, because it selects the EGL context the
        // render thread creates.
        setEGLContextClientVersion(2); // set OpenGL ES 2.0

        media = Viewer.getViewer().getMedia();
        // With these registrations, stream state changes, command results and custom data from the
        // shared Viewer objects are delivered to this view.
        media.setMediaStreamStateCallback(this);

        command = Viewer.getViewer().getCommand();
        command.setCmdCallback(this);
        command.setCustomDataRecvCallback(this);
        streamerInfoMgr = Viewer.getViewer().getStreamerInfoMgr();

        mHardwareDecoder = new HardwareDecoder();

        // The renderer gets mDisplayHandler for posting back to this view. With this view set as
        // its YUV source, the GL thread pulls every frame through onRenderData.
        glMediaViewRender = new GLMediaViewRender(context, 0, media, mDisplayHandler);
        glMediaViewRender.setYuvDataRender(this);
        setRenderer(glMediaViewRender);

        mGestureDetector = new GestureDetector(context, this);

        audioHanlder = AudioIOHandler.getInstance(context);
        // From here on, the audio handler pulls playback PCM through onPcmInput and pushes
        // microphone PCM through onPcmOutput.
        audioHanlder.setAuidoCallback(this, PCM_INPUT_SIZE, PCM_OUTPUT_SIZE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // super runs first so the GL thread has its surface. mSurfaceCreated is set only after the
        // open, so any bindCid from then on reopens the stream with the new binding.
        super.surfaceCreated(holder);
        startLink();
        openLiveStream();
        mSurfaceCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Teardown order: stop return audio, release audio, close the live stream, then stop the
        // hardware decoder. The retry count and queued retries are cleared so that no retry
        // reopens a stream after the surface is gone.
        super.surfaceDestroyed(holder);

        if (revStreamId != 0) {
            media.stopRevAudioStream(revStreamId);
            revStreamId = 0;
        }

        audioHanlder.releaseAudio();

        if (liveStreamId > 0) {
            media.closeStream(liveStreamId);
        }

        if (mEnableHardwareDecoder) {
            mHardwareDecoder.stop();
        }

        mLinkCount = 0;
        mHandlerGL.removeMessages(0);
        mSurfaceCreated = false;
    }

    /**
     * Bind cid to render
     * 
     * @param cid
     * @param camera_index
     * @param streamerInfo
     */
    public void bindCid(long cid, int camera_index, StreamerInfo streamerInfo) {
        // Validates the ids, chooses the stream and its info, sizes the layout, allocates the
        // frame buffers and optionally starts the hardware decoder. The private overload then
        // stores the binding and opens the stream. camera_index must be within the camera array.
        checkCid(cid, camera_index);
        
        // A null camera or stream list reports failure and leaves the previous binding in place.
        RvsCameraInfo[] cameras = streamerInfo.getCameraInfo();
        if(cameras == null || cameras[camera_index].getCameraStreams() == null) {
            linkFailed("link fail.");
        } else {
            if(cameras[camera_index].getCameraStreams() != null) {
                mStreamCount = cameras[camera_index].getCameraStreams().length;
            }

            streamerType = streamerInfo.getStreamerType();

            // For types other than the multi-stream one, the first stream's quality sets the flag:
            // 31 and above count as high, so 25 selects the low stream. For the multi-stream type
            // the flag keeps its value from setQualityHigh or changeQulity.
            int quality = cameras[camera_index].getCameraStreams()[0].getQuality();
            if(streamerType != StreamerType.MULTI_STREAM_IPC.intValue()) {
                mIsHighQuality = (quality > 30);
            }
            
            int streamId = 0;
            // With several streams, the first entry is taken as the high stream and the last as
            // the low one. For three streams with indices 0, 1 and 2, high is 0 and low is 2.
            if(mStreamCount > 1) {
                mLowStreamId = cameras[camera_index].getCameraStreams()[mStreamCount-1].getStreamIndex();
                mHightStreamId = cameras[camera_index].getCameraStreams()[0].getStreamIndex();
                Log.i("DebugGL","mHightStreamId:"+mHightStreamId+"   mLowStreamId:"+mLowStreamId);
                if(mIsHighQuality){
                    streamId = mHightStreamId;
                    Log.i("DebugGL","mHightStreamId:"+mHightStreamId);
                }else{
                    streamId = mLowStreamId;
                    Log.i("DebugGL","mLowStreamId:"+mLowStreamId);
                }
            } else {
                streamId = cameras[camera_index].getCameraStreams()[0].getStreamIndex();
            }

            RvsCameraStreamInfo cameraStreamInfo;
            // Type 5 takes stream 0 for high quality and stream 1 for low, so it needs at least
            // two streams. Other types take the stream that is opened: the last when it is the low
            // stream, else the first.
            if(streamerType == StreamerType.MULTI_STREAM_IPC.intValue()) {
                if(mIsHighQuality) {
                    cameraStreamInfo = cameras[camera_index].getCameraStreams()[0];
                } else {
                    cameraStreamInfo = cameras[camera_index].getCameraStreams()[1];
                }
            } else {
                cameraStreamInfo = cameras[camera_index].getCameraStreams()[mStreamCount > 1 && streamId == mLowStreamId ? mStreamCount - 1 : 0];
            }

            int view_w, view_h;
            
            // With a custom size, the values given to setSufaceViewSize are used as the view size,
            // and also as the video size for the buffers below.
            if(mUserCustomLp) {
                view_w = videoWidth;
                view_h = videoHeight;
            } else {
                videoWidth = cameraStreamInfo.getWidth();
                videoHeight = cameraStreamInfo.getHeight();
                // Landscape fills the whole display. Portrait uses the display width and scales
                // the height by the video aspect. A 1080-pixel-wide display with 1280x720 video
                // gives 1080*720/1280 = 607 after integer division.
                if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (videoWidth >= videoHeight) {
                        view_w = getPixelsWidth(mContext);
                        view_h = getPixelsHeigh(mContext);
                    } else {
                        view_w = getPixelsWidth(mContext);
                        view_h = getPixelsHeigh(mContext);
                    }
                } else {
                    if (videoWidth >= videoHeight) {
                        view_w = getPixelsWidth(mContext);
                        view_h = view_w * videoHeight / videoWidth;
                    } else {
                        view_w = getPixelsWidth(mContext);
                        view_h = view_w * videoHeight / videoWidth;
                    }
                }
            }

            // The view must already have layout params; only their width and height are replaced.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = view_w;
            lp.height = view_h;
            setLayoutParams(lp);
            
            // The buffers follow videoWidth and videoHeight as they stand here. They are not
            // reallocated when onConfigurationChanged later updates those sizes.
            mFrameData = new byte[videoWidth * videoHeight];
            mYUVBuffer = new byte[videoWidth * videoHeight * 3 / 2];

            // The decoder is started only if the flag is already set, and a failed start clears
            // it.
            if(mEnableHardwareDecoder) {
                startHardwareDecoder();
            }
            
            Log.e(TAG, mCidLogStr + "mStreamerType = " + StreamerType.convertStreamerTypeToString(streamerType));
            
            bindCid(cid, camera_index, streamId);
        }
    }

    /**
     * Call before bindCid. For cameras with several streams the flag chooses the high or low
     * stream there; for other types bindCid recomputes it from the first stream's quality.
     */
    public void setQualityHigh(boolean isHigh){
    	mIsHighQuality = isHigh;
    }
    
    /**
     * Looks up the camera's StreamerInfo through the manager and binds with it; the ids are
     * checked again in that overload.
     */
    public void bindCid(long cid, int camera_index) {
        checkCid(cid, camera_index);
        StreamerInfo streamerInfo = streamerInfoMgr.getStreamerInfo(cid);
        bindCid(cid, camera_index, streamerInfo);
    }

    /**
     * Throws before any state is touched, so an invalid call leaves the current binding intact.
     */
    private void checkCid(long cid, int camera_index) throws IllegalCidException,
            IllegalCameraIndexException {
        if (cid <= 0) {
            throw new IllegalCidException("please check your cid, it must be numbers and > 0!");
        }
        if (camera_index < 0) {
            throw new IllegalCameraIndexException("cameraIndex must >= 0");
        }
    }

    /**
     * Stores the binding. The stream is opened here only if the surface already exists; otherwise
     * surfaceCreated opens it later with these values.
     */
    private void bindCid(long cid, int camera_index, int _streamId) {
        this.cid = cid;
        mCidLogStr = "[CID:" + cid + "]";
        this.cameraIndex = camera_index;
        this.streamId = _streamId;
        Log.i("DebugGL","bindCid.streamId:"+streamId+"---mIsHighQuality:"+mIsHighQuality);
        if (mSurfaceCreated) {
            // Retries queued by an earlier open would open a second stream.
            mHandlerGL.removeMessages(0);
            startLink();
            openLiveStream();
        }
    }

    /**
     * Worked trace: the first open runs with mLinkCount 0. Each failure schedules message 0 after
     * 5 s, and that message increments the count before it opens again. When an open fails with
     * the count at 10, the view gives up: 11 attempts over about 50 seconds. Giving up reports
     * linkFailed and resets the count.
     */
    private void openLiveStream() {
        liveStreamId = 
                media.openLiveStream(cid, cameraIndex, streamId, 0);
        Log.e(TAG, mCidLogStr + "get liveStreamId = " + liveStreamId);
        
        Log.i("DebugGL","openLiveStream liveStreamId:"+liveStreamId);
        if (0L != liveStreamId || mLinkCount >= 10) {
            if (0L == liveStreamId) {
                linkFailed("link fail.");
            }
            mLinkCount = 0;
            // The renderer always receives the handle, including 0 when the opens gave up.
            glMediaViewRender.setLiveStreamId(liveStreamId);
        } else {
            // retry after 5 seconds, up to 10 times
            Log.w("DebugGL","openLiveStream liveStreamId:"+liveStreamId+"--mLinkCount:"+mLinkCount);
            mHandlerGL.sendEmptyMessageDelayed(0, 5000);
        }
    }

    @Override
    public void onMediaStreamState(long streamId, MediaStreamState streamState) {
        // Only the CREATED state of the current live stream is handled; states of other streams
        // are ignored.
        if ((streamId == liveStreamId) && (streamState == MediaStreamState.CREATED)) {
            // A worker thread polls getStreamDesc every 10 ms and hands the first non-null
            // description to the main thread. It reads liveStreamId on each pass, so after a
            // reopen it polls the new handle. The loop ends only when a description arrives; an
            // interrupt is logged and polling continues.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaDataDesc mMediaDataDesc = null;
                    Log.e(TAG, mCidLogStr + "start to get media data desc...");
                    while(mMediaDataDesc == null) {
                        if(media != null) {
                            mMediaDataDesc = media.getStreamDesc(liveStreamId);
                        }
                        if (mMediaDataDesc == null) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                Log.e(TAG, mCidLogStr + e.toString());
                            }
                        } else {
                            Log.e(TAG, mCidLogStr + "get media data desc.");
                            Message msg = Message.obtain();
                            msg.obj = mMediaDataDesc;
                            msg.what = GET_MEDIA_DATA;
                            mDisplayHandler.sendMessage(msg);
                            break;
                        }
                    }
                }
            }).start();
        }
    }

    private boolean enableHardwareDecoder() {
        // Requires API 16 or higher; on older releases the flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mEnableHardwareDecoder = true;
        } else {
            mEnableHardwareDecoder = false;
        }
        return mEnableHardwareDecoder;
    }

    private void startHardwareDecoder() {
        try {
            mHardwareDecoder.start(videoWidth, videoHeight);
            // A colour format of -1 from the decoder sends onRenderData to the software path, and
            // so does an IOException on start.
            if(-1 == mHardwareDecoder.getCurrentColorFormat()){
                mEnableHardwareDecoder = false;
            }else{
                mEnableHardwareDecoder = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            mEnableHardwareDecoder = false;
        }
    }

    /**
     * set background color of the render
     * 
     * @param r
     * @param g
     * @param b
     * @param a
     */
    public void setBackgroundColor(int r, int g, int b, int a) {
        // Channel values from 0 to 255 are scaled to 0–1 floats; 128, for example, becomes about
        // 0.502.
        glMediaViewRender.setBackgroundColor((float) r / 255, (float) g / 255, (float) b / 255,
                (float) a / 255);
    }

    /**
     * open audio output
     */
    public void soundOn() {
        // The flag is also what mDisplayHandler passes to startAudio, so calling this before the
        // stream starts decides whether playback begins.
        audioHanlder.resumeAudioPlay();
        mIsPlayAudio = true;
    }

    /**
     * close audio output
     */
    public void soundOff() {
        audioHanlder.pauseAudioPlay();
        mIsPlayAudio = false;
    }

    /**
     * Check if audio output is on
     * 
     * @return
     */
    public boolean isSoundOn() {
        return mIsPlayAudio;
    }

    /**
     * start to record audio and send it to the streamer
     */
    public void startSendRevAudio() {
        // Resumes microphone capture and opens the return stream for this cid. Captured PCM
        // reaches it through onPcmOutput, and the handle is kept for stopSendRevAudio and
        // surfaceDestroyed.
        audioHanlder.resumeAudioRecord();
        revStreamId = media.startRevAudioStream(cid);
        mIsRecordAudio = true;
    }

    /**
     * stop to record audio
     */
    public void stopSendRevAudio() {
        // Pauses capture and closes the return stream if one is open; this is safe to call
        // repeatedly because revStreamId is cleared.
        audioHanlder.pauseAudioRecord();
        if (revStreamId != 0) {
            media.stopRevAudioStream(revStreamId);
            revStreamId = 0;
        }
        mIsRecordAudio = false;
    }

    /**
     * Check if it is recording audio
     * 
     * @return
     */
    public boolean isSendRevAudio() {
        return mIsRecordAudio;
    }

    /**
     * Check if it is recording video
     * 
     * @return
     */
    public boolean isRecordingVideo() {
        return mIsRecordingVideo;
    }

    /**
     * toggle camera flash
     * 
     * @param callback
     */
    public void toggleCameraFlash(ToggleCameraFlashResultCallback callback) {
        // Stores the callback and the request id. The result arrives in onCmdRequestStatus,
        // matched by that id, and a second call before then replaces both.
        mToggleCameraFlashResultCallback = callback;
        mToggleCameraFlashCommand = command.switchTorch(cid, cameraIndex);
    }

    /**
     * switch front camera and rear camera
     * 
     * @param callback
     */
    public void switchFrontRearCamera(SwitchFrontRearCameraResultCallback callback) {
        mSwitchFrontRearCameraResultCallback = callback;
        // Same pattern as toggleCameraFlash: the callback and request id are stored for
        // onCmdRequestStatus. This command takes only the cid.
        mSwitchFontRearCameraCommand = command.switchFrontRearCamemar(cid);
    }

    /**
     * flip camera
     * 
     * @param callback
     */
    public void flipCamera(FlipCammeraResultCallback callback) {
        mFlipCammeraResultCallback = callback;
        // Rotates in both directions for the bound camera; the result is routed through
        // onCmdRequestStatus by request id.
        mFlipCameraCommand = command.cameraRotate(cid, cameraIndex, CameraRotateType.BOTH);
    }

    /**
     * start recording to save your video to local path
     * 
     * @param path
     *            eg. /sdcard/1.mp4
     * @return result of start to record: true(success),false(failed)
     */
    public boolean startRecordVideo(String path) {
        boolean ret = false;
        // A null path and an empty path both throw NullPointerException. An existing file at the
        // path is deleted before recording starts.
        if (path == null) {
            throw new NullPointerException("path should not be null!");
        }
        if ("".equals(path)) {
            throw new NullPointerException("invalid path!");
        }

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // The flag is set before the attempt and then overwritten with its result. Any exception
        // from startLocalRecord is logged and leaves the result false.
        mIsRecordingVideo = true;
        mRecordVideoPath = path;
        try {
            ret = media.startLocalRecord(liveStreamId, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A recording that did not start is not reported as running.
        mIsRecordingVideo = ret;

        // A key frame is requested from the camera after the attempt, whether it succeeded or not.
        command.forceIFrame(this.cid, cameraIndex, this.streamId);

        return ret;
    }

    /**
     * update album Content
     * @param path
     */
    private void refreshContent(String path) {
        // Broadcasts a media-scanner request for the file URI so the system media library indexes
        // the new file.
        Uri data = Uri.parse("file://" + path);
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    /**
     * stop recording the video
     * 
     * @return result of stop to record: true(success),false(failed)
     */
    public boolean stopRecordVideo() {
        // The scanner is notified only when stopping succeeds, but the recording flag is cleared
        // either way.
        boolean stopResult = media.stopLocalRecord(liveStreamId);

        if (stopResult) {
            refreshContent(mRecordVideoPath);
        }

        mIsRecordingVideo = false;
        return stopResult;
    }

    /**
     * take capture
     * 
     * @param picturePath
     * @throws NullPointerException
     *             if picturePath is null
     * @return result of capture: true(success),false(failed)
     */
    public boolean takeCapture(String picturePath) {
        // Null, empty, or a name not ending in .jpg (checked case-insensitively, so photo.JPG
        // passes) each throw NullPointerException.
        if (picturePath == null) {
            throw new NullPointerException("picturePath should not be null!");
        }
        if ("".equals(picturePath)) {
            throw new NullPointerException("invalid picturePath!");
        }
        if (!picturePath.toLowerCase().endsWith(".jpg")) {
            throw new NullPointerException("picturePath should end with .jpg !");
        }

        // With no rendered frame yet, it returns false without creating the file.
        if (!glMediaViewRender.hasFrame()) {
            return false;
        }
        boolean sucess = false;
        File jpg = new File(picturePath);
        FileOutputStream b = null;
        try {
            b = new FileOutputStream(jpg);
            // The renderer writes the image into the stream, which is flushed and closed in the
            // finally block. Only FileNotFoundException is caught here.
            glMediaViewRender.rawByteArray2RGBABitmap2(b);
            refreshContent(picturePath);
            sucess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (b != null) {
                try {
                    b.flush();
                    b.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sucess;
    }

    public void changeQulity(boolean isVGA, ChangeQulityResultCallback callback) {
        // The flag takes the requested quality (VGA is the low one) before the request is sent,
        // so isHighQuality reports it while the result is pending.
        mIsHighQuality = !isVGA;

        mChangeQulityResultCallback = callback;
        
        // For the multi-stream type, quality is changed by switching streams. The current stream
        // is closed, the renderer's decoder size and first-frame state are reset, and the view
        // rebinds to the other stream index. The callback gets SUCCESS at once without waiting for
        // the new stream.
        if(streamerType == StreamerType.MULTI_STREAM_IPC.intValue()) {
            // reopen the stream with the other stream index
            if(liveStreamId > 0){
                Log.i("DebugGL","changeQulity close liveStreamId"+liveStreamId);
                media.closeStream(liveStreamId);
            }
            glMediaViewRender.setStreamDecoder(-1, -1);
            glMediaViewRender.isFirst = true;
            Log.i("DebugGL","mIsHighQuality:"+mIsHighQuality);
            // The rebind reopens the stream only when the surface exists.
            bindCid(cid, cameraIndex,(mIsHighQuality ? mHightStreamId : mLowStreamId));
            if(callback != null) {
                callback.onResult(SUCCESS);
            }
        } else {
            // For other types, the same stream stays open and the encoder is reconfigured with one
            // of two fixed parameter sets. The result comes back through onCmdRequestStatus.
            if(mIsHighQuality) {
                mChangeQulityCommand = command
                        .changeStreamerEncoderQulity(this.cid, cameraIndex, streamId, 768, 25, 30, 50);
            } else {
                mChangeQulityCommand = command
                        .changeStreamerEncoderQulity(cid, cameraIndex, streamId, 128, 15, 20, 25);
            }
        }

    }

    public boolean isHighQuality() {
        return mIsHighQuality;
    }

    /**
     * The parameter hides the command field, so this.command is needed. The reply arrives as bytes
     * in onReceiveCustomData and is decoded there. Sending uses the platform's default charset.
     */
    public boolean sendUserCommand(String command, CustomCommandResultCallback callback) {
        if (command == null) {
            throw new NullPointerException("command can not be null!");
        }
        if ("".equals(command)) {
            throw new NullPointerException("command can not be \"\"!");
        }
        mCustomCommandResultCallback = callback;
        return this.command.sendCustomData(cid, command.getBytes());
    }

    public void enableGestureMoveIPCamera(boolean enable) {
        mEnableGestureMoveIPCamera = enable;
    }

    public void setVideoRenderType(VideoRenderType type){
        glMediaViewRender.setVideoRenderType(type);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("DebugView", "onTouchEvent");
        if (mGestureDetector.onTouchEvent(event)) {
            Log.i("DebugView", "onTouchEvent1111");
            return true;
        } else {
            Log.i("DebugView", "onTouchEvent222");
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return mEnableGestureMoveIPCamera;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Always consumes the tap, whether or not a callback is set.
        if(mRenderPostionCallBack!=null){
            mRenderPostionCallBack.onTapup();
        }
        return true;
    }

    public void setRenderPostionCallBack(RenderPostionCallBack l){
        mRenderPostionCallBack = l;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls are consumed without sending any command; only flings move the camera.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.i("DebugView", "onFling");
        // Only the axis with the larger displacement is sent, in pixels truncated to int with its
        // sign kept. For a fling with dx=-150 and dy=40, only x = -150 is sent.
        float dintanceX = e2.getX() - e1.getX();
        float dintanceY = e2.getY() - e1.getY();
        if (Math.abs(dintanceX) > Math.abs(dintanceY)) {
            command.ctrlPTZorMove(cid, cameraIndex, 0, (int) dintanceX, 0, 0);
        } else {
            command.ctrlPTZorMove(cid, cameraIndex, 0, 0, (int) dintanceY, 0);
        }
        return true;
    }
    
    /**
     * startToLink is called on every startLink. linkSucces and linkFailed each reach the listener
     * at most once between two startLink calls.
     */
    public interface LinkCameraStatusListener{
        public void startToLink();
        public void linkSucces();
        public void linkFailed(String error);
    }
    
    public interface RenderPostionCallBack{
        public void setRenderPos(int gl_w,int gl_h,int display_w,int display_h);
        public void onTapup();
    }
    
    /**
     * The renderer is given this view only when a listener is set.
     */
    public void setOnLinkCameraStatusListener(LinkCameraStatusListener l) {
        mLinkCameraStatusListener = l;
        if(glMediaViewRender != null) {
            glMediaViewRender.setGLMediaView(this);
        }
    }
    
    /**
     * The once-only flags are reset only when a listener is present.
     */
    private void startLink() {
        if(mLinkCameraStatusListener!=null) {
            mLinkCameraStatusListener.startToLink();
            haveCallLinkSucces = false;
            haveCallLinkFailed = false;
        }
    }

    /**
     * Package-level, so other classes in this package can report success; repeat calls before the
     * next startLink are ignored.
     */
    void linkSucces() {
        if(mLinkCameraStatusListener!=null && !haveCallLinkSucces) {
            mLinkCameraStatusListener.linkSucces();
            haveCallLinkSucces = true;
        }
    }

    void linkFailed(String error) {
        // Repeat failures before the next startLink are dropped; the first error string is the one
        // the listener sees.
        if(mLinkCameraStatusListener!=null&& !haveCallLinkFailed) {
            mLinkCameraStatusListener.linkFailed(error);
            haveCallLinkFailed = true;
        }
    }

    @Override
    public void onCmdRequestStatus(long requestId, int statusCode) {
        // Ids are compared in the order flip, quality, switch, flash, and the first match with a
        // non-null callback wins.
        if(requestId == mFlipCameraCommand && mFlipCammeraResultCallback != null) {
            mFlipCammeraResultCallback.onResult(statusCode);
        } else if(requestId == mChangeQulityCommand && mChangeQulityResultCallback != null) {
            mChangeQulityResultCallback.onResult(statusCode);
        } else if(requestId == mSwitchFontRearCameraCommand && mSwitchFrontRearCameraResultCallback != null) {
            mSwitchFrontRearCameraResultCallback.onResult(statusCode);
        } else if(requestId == mToggleCameraFlashCommand && mToggleCameraFlashResultCallback != null) {
            mToggleCameraFlashResultCallback.onResult(statusCode);
        }
        
    }

    @Override
    public void onReceiveCustomData(long fromCid, byte[] data) {
        if(mCustomCommandResultCallback != null) {
            // Bytes are decoded with the platform default charset and passed to the most recent
            // sendUserCommand callback. The sender's cid is not checked.
            String jsonString = new String(data);
            mCustomCommandResultCallback.onResult(jsonString);
        }
        
    }

    @Override
    public void onCustomCommandListener(long streamId, int grpID, String data) {
    }

    @Override
    public int onRenderData(byte[] y, byte[] u, byte[] v, int[] getWH) {
        int ret = 0;
        
        if(mEnableHardwareDecoder) {
            ReadVideoInfo videoInfo = media.getVideoData(liveStreamId, mFrameData);
            if (videoInfo.getDataLength() > 0) {
                int outputLen = mHardwareDecoder.decodeH264Frame(mFrameData,
                        (int) videoInfo.getDataLength(), videoInfo.getTimestamp(), mYUVBuffer);
                if (outputLen > 0) {
                    // The decoded output is YUV 4:2:0: Y takes 2/3 of it and each chroma plane
                    // 1/6. For 640x480, outputLen 460800 gives ylen 307200 and uvlen 76800.
                    int ylen = outputLen * 2 / 3;
                    int uvlen = outputLen / 6;
                    System.arraycopy(mYUVBuffer, 0, y, 0, ylen);
                    if (mHardwareDecoder.getCurrentColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                        // interleaved UV plane
                        for (int i = 0; i < uvlen; i++) {
                            u[i] = mYUVBuffer[i * 2 + ylen];
                            v[i] = mYUVBuffer[i * 2 + ylen + 1];
                        }
                    } else {
                        System.arraycopy(mYUVBuffer, ylen, u, 0, uvlen);
                        System.arraycopy(mYUVBuffer, ylen + uvlen, v, 0, uvlen);
                    }
                    // The size is reported only when a frame was decoded; otherwise getWH is left
                    // as the renderer passed it.
                    getWH[0] = videoWidth;
                    getWH[1] = videoHeight;
                }
            }
            ret = (int) videoInfo.getTimestamp();
        } else {
            ret = media.getVideoDecodedData(liveStreamId, y, u, v, getWH);
            
            if(999 == ret){
                linkFailed(TIME_UP_ERROR);
            }
        }
        return ret;
        
    }

    @Override
    public int onPcmInput(short[] pcmBuff, int size) {
        // Fills the playback buffer with decoded audio of the live stream and returns the media
        // layer's result; size is not used.
        return media.getAudioDecodedData(liveStreamId, pcmBuff);
    }

    @Override
    public void onPcmOutput(short[] pcmBuff,int size) {
        // Forwards captured microphone samples to the open return-audio stream.
        media.writeRevAudioStreamData(pcmBuff,size);
    }

    /**
     * Forwards the render and display sizes to the position callback, if one is set.
     */
    public void setRenderPostion(int glw,int glh,int displayw,int displayh) {
        if(mRenderPostionCallBack!=null){
            mRenderPostionCallBack.setRenderPos(glw,glh,displayw,displayh);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private int getPixelsWidth(Context context) {
        // Takes the larger of the application display width and the real display width. The real
        // width, available from API 17, includes system decorations.
        DisplayMetrics dm1 = new DisplayMetrics();
        DisplayMetrics dm2 = new DisplayMetrics();
        mDisplay.getMetrics(dm1);
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDisplay.getRealMetrics(dm2);
            width = (dm2.widthPixels >= dm1.widthPixels) ? dm2.widthPixels : dm1.widthPixels;
        } else {
            width = dm1.widthPixels;
        }
        return width;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private int getPixelsHeigh(Context context) {
        // Same rule as getPixelsWidth, applied to the height.
        DisplayMetrics dm1 = new DisplayMetrics();
        DisplayMetrics dm2 = new DisplayMetrics();
        mDisplay.getMetrics(dm1);
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDisplay.getRealMetrics(dm2);
            height = (dm2.heightPixels >= dm1.heightPixels) ? dm2.heightPixels : dm1.heightPixels;
        } else {
            height = dm1.heightPixels;
        }
        return height;
    }

    public enum VideoRenderType {
        /**
         * Passed unchanged to the renderer by setVideoRenderType.
         */
        FIT_CENTER, FIT_XY
    }
    
    public interface ChangeQulityResultCallback {
        
        /**
         * 
         * @param statusCode return status code: SUCCESS(0), FAILED(30001),
         *            WRONG_PARAMETER(30002), UNKNOWN_ERROR(30003)
         */
        public void onResult(int statusCode);
    }
    
    public interface FlipCammeraResultCallback {
        
        /**
         * 
         * @param statusCode return status code: SUCCESS(0), FAILED(30001),
         *            WRONG_PARAMETER(30002), UNKNOWN_ERROR(30003)
         */
        void onResult(int statusCode);
    }
    
    public interface SwitchFrontRearCameraResultCallback {
        
        /**
         * 
         * @param statusCode return status code: SUCCESS(0), FAILED(30001),
         *            WRONG_PARAMETER(30002), UNKNOWN_ERROR(30003), NOT_SUPPORT(30004)
         */
        public void onResult(int statusCode);
    }
    
    public interface ToggleCameraFlashResultCallback {
        
        /**
         * 
         * @param statusCode return status code: SUCCESS(0), FAILED(30001),
         *            WRONG_PARAMETER(30002), UNKNOWN_ERROR(30003), NOT_SUPPORT(30004)
         */
        public void onResult(int statusCode);
    }
    
    public interface CustomCommandResultCallback {
        
        void onResult(String jsonString);
    }

    /**
     * Call before bindCid. The given size then becomes both the layout size and the frame-buffer
     * size, and onConfigurationChanged stops resizing the view.
     */
    public void setSufaceViewSize(int w,int h) {
        videoWidth = w;
        videoHeight = h;
        mUserCustomLp = true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same sizing rules as bindCid: landscape fills the display, portrait scales height by the
        // video aspect. Does nothing until a cid is bound.
        if(!mUserCustomLp && cid > 0) {
            // Stream info is read again from the manager using the stored cid and cameraIndex, and
            // the same stream-selection rules as bindCid are applied.
            StreamerInfo streamerInfo = streamerInfoMgr.getStreamerInfo(cid);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RvsCameraStreamInfo cameraStreamInfo;
                if(streamerType == StreamerType.MULTI_STREAM_IPC.intValue()) {
                    if(mIsHighQuality) {
                        cameraStreamInfo = streamerInfo.getCameraInfo()[cameraIndex].getCameraStreams()[0];
                    } else {
                        cameraStreamInfo = streamerInfo.getCameraInfo()[cameraIndex].getCameraStreams()[1];
                    }
                } else {
                    cameraStreamInfo = streamerInfo.getCameraInfo()[cameraIndex].getCameraStreams()[mStreamCount > 1 && streamId == mLowStreamId ? mStreamCount - 1 : 0];
                }
                // In landscape the view takes the full display size. videoWidth and videoHeight
                // are refreshed from the stream info, but the frame buffers keep their size from
                // bindCid.
                int view_w = getPixelsWidth(mContext);
                int view_h = getPixelsHeigh(mContext);
                videoWidth = cameraStreamInfo.getWidth();
                videoHeight = cameraStreamInfo.getHeight();
                if (videoWidth >= videoHeight) {
                    view_w = getPixelsWidth(mContext);
                } else {
                    view_w = getPixelsWidth(mContext);
                }
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = view_w;
                lp.height = view_h;
                setLayoutParams(lp);
            } else {
                RvsCameraStreamInfo cameraStreamInfo;
                if(streamerType == StreamerType.MULTI_STREAM_IPC.intValue()) {
                    if(mIsHighQuality) {
                        cameraStreamInfo = streamerInfo.getCameraInfo()[cameraIndex].getCameraStreams()[0];
                    } else {
                        cameraStreamInfo = streamerInfo.getCameraInfo()[cameraIndex].getCameraStreams()[1];
                    }
                } else {
                    cameraStreamInfo = streamerInfo.getCameraInfo()[cameraIndex].getCameraStreams()[mStreamCount > 1 && streamId == mLowStreamId ? mStreamCount - 1 : 0];
                }
                videoWidth = cameraStreamInfo.getWidth();
                videoHeight = cameraStreamInfo.getHeight();
                int view_w;
                int view_h;
                // In portrait the height is scaled from the display width: a 720-pixel-wide
                // display with 640x480 video gives 720*480/640 = 540.
                if (videoWidth >= videoHeight) {
                    view_w = getPixelsWidth(mContext);
                    view_h = view_w * videoHeight / videoWidth;
                } else {
                    view_w = getPixelsWidth(mContext);
                    view_h = view_w * videoHeight / videoWidth;
                }
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = view_w;
                lp.height = view_h;
                setLayoutParams(lp);
            }
        }
    }
}
