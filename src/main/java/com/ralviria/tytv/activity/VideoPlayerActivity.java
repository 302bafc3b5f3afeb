/*
 * Plays the live stream of one camera picked from a list, with photo capture, video recording,
 * sound and quality toggles, traffic readouts and full screen driven by a button or by tilting the
 * device. onCreate reads the device extras and builds views, click handlers and two accelerometer
 * listeners. onStart then logs in, connects the streamer or rebuilds the player view, and the
 * ViewerListener and link callbacks finish by creating a GLMediaView, setting isPlay and starting
 * a once-per-second traffic loop. Worker threads and the first sensor listener change the UI only
 * by posting messages to actionHandler. Leaving through back first saves a still for the device
 * into the screenshot folder, then broadcasts a list refresh.
 */
package com.ralviria.tytv.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.ui.GLMediaView;
import com.ralviria.tytv.R;
import com.ralviria.tytv.constant.Constants;
import com.ralviria.tytv.listener.ViewerListener;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.DatabaseUtil;
import com.ralviria.tytv.util.DensityUtils;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.ToastUtils;
import com.ralviria.tytv.yueme.LoginStatus;
import com.ralviria.tytv.yueme.ViewerHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频播放Activity 功能：视频播放、拍照截屏、视频录制、音量控制、清晰度切换、全屏
 *
 */
@SuppressWarnings("deprecation")
@RequiresApi(api = Build.VERSION_CODES.N)
public class VideoPlayerActivity extends BaseActivity implements GLMediaView.LinkCameraStatusListener, ViewerListener, GLMediaView.ChangeQulityResultCallback {
    /**
     * Message codes for actionHandler: the traffic code refreshes the speed and total labels, the
     * print-screen code hides the capture banner, the rotate code carries a sensor angle in arg1,
     * and the click code toggles the control bars.
     */
    private static final int MSG_UPDATE_TRAFFIC = 161;
    private static final int MSG_PRINT_SCREEN_SUCCESS = 162;
    private static final int MSG_ROTATE_SCREEN = 163;
    private static final int MSG_VIDEO_CLICK = 164;
    private Handler actionHandler;// 视频头像以及其他控制显示/隐藏
    /**
     * The first listener only posts rotations. The second keeps sensorFlag current and
     * re-registers the first after the full-screen button removed it.
     */
    private OrientationSensorListener orientationSensorListener;
    private OrientationSensorListener2 orientationSensorListener2;
    /**
     * Set before setRequestedOrientation is called, so onConfigurationChanged can read from it
     * which layout to build for the new orientation.
     */
    private boolean isFullScreen = false;// 是否是全屏
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorManager sensorManager2;
    private Sensor sensor2;
    /**
     * True after the last tilted reading fell in a portrait range, false after a landscape one;
     * unchanged for a flat device or an angle on a range boundary. The first listener acts only
     * while it equals isFullScreen, that is, while the physical orientation disagrees with the
     * current layout.
     */
    private boolean sensorFlag = true;

    //头部
    private RelativeLayout rlHeader;
    private RelativeLayout rlBack;
    private TextView tvTitle;
    //视频渲染层
    private RelativeLayout rlVideo;
    //视频视频控制层
    private RelativeLayout rlVideoControl;
    private ImageButton btnResolution;//画面清晰度
    private ImageButton btnVolume;//打开/关闭音量
    private ImageButton btnFullScreen;//全屏
    //视频控制层
    private RelativeLayout rlAction;
    private TextView tvSpeed;//流量网速
    private TextView tvTotalDataFlow;//总流量
    private RelativeLayout rlActionFull;
    private ImageButton btnPrintScreenFull;//截屏
    private ImageButton btnRecordFull;//录制

    private RelativeLayout rlPrintInfo;
    private ImageView ivPrintIcon;
    private TextView tvPrintTip;
    private TextView tvPrintDate;

    private ImageButton btnPrintScreen;//截屏
    private ImageButton btnRecord;//录制
    private ProgressDialog progressDialog;
    /**
     * Tracks recording for the resolution button and the exit dialog; set and cleared only in
     * record().
     */
    private boolean isRecording;
    /**
     * Epoch milliseconds; on stop, end minus start is the duration stored with the video row.
     */
    private long recordStartTime = 0;
    private long recordEndTime = 0;
    /**
     * Loop condition of the thread started in linkSucces. onStop clears it, so that loop ends
     * after its current one-second sleep.
     */
    private boolean isUpdateTraffic = false;//是否更新流量信息
    /**
     * Always two decimals with at least one integer digit, e.g. 2.384 becomes "2.38".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    //用于计算实时流量信息
    private double speed;
    /**
     * Baseline taken when the activity is constructed. It counts received bytes for the whole
     * device, not only this stream.
     */
    private long initDataFlow = TrafficStats.getTotalRxBytes();
    /**
     * Reading from the previous tick, so the difference over one tick gives the bytes received in
     * roughly one second.
     */
    private long lastDataFlow = initDataFlow;
    private long currDataFlow;
    /**
     * Bytes received since the baseline, recomputed on every tick rather than accumulated.
     */
    private double totalDataFlow = 0;
    private GLMediaView mediaView;
    /**
     * Set only in LinkSuccess; volume, quality, capture and record do nothing but toast until it
     * is true.
     */
    private boolean isPlay;
    /**
     * Set in LinkSuccess, so a later onStart skips login and connect and only rebuilds the player
     * view.
     */
    private boolean isConn;
    private Viewer viewer;
    private ViewerHelper helper;
    private String devName;
    private String devID;

    /**
     * Numeric form of devID, used for connectStreamer and bindCid; the string devID is used for
     * database rows and file names.
     */
    private long deviceID;
    /**
     * The camera's key from the list's camera_device_key extra, passed as both credential arguments
     * of connectStreamer.
     */
    private String key;
    /**
     * Uses only digits and dashes, so formatted times go straight into file names; resolution is
     * one second, so names built within the same second are identical.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * The .mp4 path of the recording in progress: assigned when recording starts and read again
     * when it stops.
     */
    private String filePath;
    /**
     * Still taken when a recording stops; it becomes the banner image and the image column of the
     * video row.
     */
    private String recordFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window flags are set before setContentView: the status bar is hidden and the screen
        // stays on while the stream plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_player);
        Intent intent = getIntent();
        devID = intent.getStringExtra("camera_device_id");
        // Long.parseLong throws NumberFormatException when the extra is missing or not a decimal
        // number, so the caller must pass a numeric id string.
        deviceID = Long.parseLong(devID);
        devName = intent.getStringExtra("camera_device_name");
        key = intent.getStringExtra("camera_device_key");
        viewer = Viewer.getViewer();
        // The listener is registered here, before onStart can call login or connectStreamer, so
        // LoginSuccess and LinkSuccess reach this activity.
        helper = ViewerHelper.getHelper(getApplicationContext());
        helper.setViewerListener(this);
        // Order matters: initView creates the views and actionHandler, initListener attaches
        // handlers to those views, and initSensor hands actionHandler to the first sensor
        // listener.
        initView();
        initListener();
        //初始化sensor
        initSensor();
    }


    @SuppressWarnings({"WrongConstant", "ResourceType"})
    private void initView() {

        // 1 标题
        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        // 2 视频显示层
        rlVideo = (RelativeLayout) findViewById(R.id.rl_video);

        // 3 视频控制层
        rlVideoControl = (RelativeLayout) findViewById(R.id.rl_video_control);
        //3.1  清晰度
        btnResolution = (ImageButton) findViewById(R.id.btn_video_control_resolution);
        //-----------------声音控制---------------------
        btnVolume = (ImageButton) findViewById(R.id.btn_video_control_volume);
        btnFullScreen = (ImageButton) findViewById(R.id.btn_video_control_full_screen);
        rlAction = (RelativeLayout) findViewById(R.id.rl_action);
        tvSpeed = (TextView) findViewById(R.id.tv_speed_traffic);
        tvTotalDataFlow = (TextView) findViewById(R.id.tv_traffic_total);
        rlActionFull = (RelativeLayout) findViewById(R.id.rl_action_full);
        btnPrintScreenFull = (ImageButton) findViewById(R.id.btn_print_screen_full);
        btnRecordFull = (ImageButton) findViewById(R.id.btn_record_full);
        btnPrintScreen = (ImageButton) findViewById(R.id.btn_video_action_print_screen);
        btnRecord = (ImageButton) findViewById(R.id.btn_video_action_record);
        rlPrintInfo = (RelativeLayout) findViewById(R.id.rl_print_info);
        ivPrintIcon = (ImageView) findViewById(R.id.iv_print_icon);
        tvPrintTip = (TextView) findViewById(R.id.tv_print_tip);
        tvPrintDate = (TextView) findViewById(R.id.tv_print_date);

        //大小调整
        tvTitle.setText(devName);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // In portrait the video area is always 220dp high and as wide as the screen.
        int height = DensityUtils.dp2px(this, 220);
        ViewGroup.LayoutParams params = rlVideo.getLayoutParams();
        params.height = height;
        params.width = dm.widthPixels;
        rlVideo.setLayoutParams(params);
        // Built in onCreate on the main thread, so this no-argument Handler uses the main looper;
        // messages posted from worker threads are handled here where views may be touched.
        actionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //更新流量信息
                    case MSG_UPDATE_TRAFFIC:
                        // Worked tick: baseline 1,000,000, last 1,010,000, now 1,015,000 gives a
                        // total of 15,000 bytes, shown as "14.65KB", and speed (5,000)/1024 in
                        // long division = 4, shown as "4.0KB/S".
                        currDataFlow = TrafficStats.getTotalRxBytes();
                        totalDataFlow = currDataFlow - initDataFlow;
                        speed = (currDataFlow - lastDataFlow) / 1024;
                        lastDataFlow = currDataFlow;
                        StringBuffer dataFlow = new StringBuffer("");
                        // Units switch at 1024 bytes and 1048576 (1024 squared); below 1024 the
                        // raw double is printed, e.g. "512.0B".
                        if (totalDataFlow < 1024) {
                            dataFlow.append(totalDataFlow).append("B");
                        } else if (totalDataFlow >= 1024 && totalDataFlow < 1048576) {
                            float flow = (float) (totalDataFlow / 1024F);
                            dataFlow.append(decimalFormat.format(flow)).append("KB");
                        } else {
                            float flow = (float) (totalDataFlow / 1048576F);
                            dataFlow.append(decimalFormat.format(flow)).append("MB");
                        }
                        tvSpeed.setText("网速：" + speed + "KB/S");
                        tvTotalDataFlow.setText("流量：" + dataFlow.toString());
                        break;
                    case MSG_PRINT_SCREEN_SUCCESS:
                        // 隐藏3秒后提示框：已截图
                        AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.0f);
                        // Arrives 3 seconds after the banner was shown, posted by the threads in
                        // printScreen and refreshByVideo.
                        hideAnim.setDuration(1000);
                        rlPrintInfo.startAnimation(hideAnim);
                        rlPrintInfo.setVisibility(View.GONE);
                        break;
                    //屏幕翻转
                    case MSG_ROTATE_SCREEN:
                        // arg1 is the first listener's angle in 0..359, or -1 for a flat device.
                        // Angles in 60..150 or 210..300 (exclusive) go landscape; 300..360 or
                        // 0..60 go portrait; -1, 0, 60, 150..210 and 300 change nothing. Updating
                        // sensorFlag here makes it disagree with isFullScreen again, which
                        // silences the first listener until the device turns.
                        int orientation = msg.arg1;
                        if ((orientation > 60 && orientation < 150) ||//do the fullscreen
                                (orientation > 210 && orientation < 300)) {
                            // SENSOR_LANDSCAPE lets the system choose either landscape side from
                            // the sensor, while the portrait request is fixed upright.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            sensorFlag = false;
                            isFullScreen = true;
                        } else if ((orientation > 300 && orientation < 360) ||//回到竖屏
                                (orientation > 0 && orientation < 60)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            sensorFlag = true;
                            isFullScreen = false;
                        }
                        break;
                    case MSG_VIDEO_CLICK:
                        // In full screen both bars toggle together: they are shown only when both
                        // are gone, so a mixed state resolves to hiding both.
                        if (isFullScreen) {
                            if ((rlActionFull.getVisibility() == View.GONE) && (rlVideoControl.getVisibility() == View.GONE)) {//显示
                                AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
                                showAnimation.setDuration(1000);
                                rlVideoControl.startAnimation(showAnimation);
                                rlVideoControl.setVisibility(View.VISIBLE);
                                rlActionFull.startAnimation(showAnimation);
                                rlActionFull.setVisibility(View.VISIBLE);
                            } else {
                                AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
                                hideAnimation.setDuration(1000);
                                rlVideoControl.startAnimation(hideAnimation);
                                rlVideoControl.setVisibility(View.GONE);
                                rlActionFull.startAnimation(hideAnimation);
                                rlActionFull.setVisibility(View.GONE);
                            }
                        } else {
                            // Outside full screen the overlay action bar is forced hidden and only
                            // the control bar toggles.
                            rlActionFull.setVisibility(View.GONE);
                            if (rlVideoControl.getVisibility() == View.GONE) {
                                AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
                                showAnimation.setDuration(1000);
                                rlVideoControl.startAnimation(showAnimation);
                                rlVideoControl.setVisibility(View.VISIBLE);
                            } else {
                                AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
                                hideAnimation.setDuration(1000);
                                rlVideoControl.startAnimation(hideAnimation);
                                rlVideoControl.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * 初始化sensor
     */
    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Both managers come from the same system service; each of the two listeners is registered
        // separately on the accelerometer at UI rate.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationSensorListener = new OrientationSensorListener(actionHandler);
        sensorManager.registerListener(orientationSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);

        sensorManager2 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor2 = sensorManager2.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Needs no handler because it only writes sensorFlag and re-registers the first listener.
        orientationSensorListener2 = new OrientationSensorListener2();
        sensorManager2.registerListener(orientationSensorListener2, sensor2, SensorManager.SENSOR_DELAY_UI);
    }

    private void initListener() {
        //返回
        rlBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backDetail();
            }
        });
        //声音控制
        btnVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon set here is the state the click switches to: the closed icon when sound
                // is turned off.
                if (isPlay) {
                    LogUtils.e("-----------", "click sound");
                    if (mediaView.isSoundOn()) {
                        btnVolume.setBackgroundResource(R.mipmap.icon_video_control_volume_close);
                        mediaView.soundOff();
                    } else {
                        btnVolume.setBackgroundResource(R.mipmap.icon_video_control_volume_open);
                        mediaView.soundOn();
                    }
                }
            }
        });
        //视频清晰度切换
        btnResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlay) {
                    //录制时无法切换分辨率
                    if (isRecording) {
                        ToastUtils.showToast(context, "正在录像中，无法切换分辨率");
                    } else {
                        // The current quality flag is passed to changeQulity, which reports back
                        // through onResult on this activity.
                        if (mediaView.isHighQuality()) {
                            mediaView.changeQulity(true, VideoPlayerActivity.this);
                        } else {
                            mediaView.changeQulity(false, VideoPlayerActivity.this);
                        }
                    }
                }
            }
        });
        //全屏
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual toggle removes auto-rotation so the sensor cannot undo it. The second
                // listener re-registers it once the device matches the new layout: pressed in
                // portrait, isFullScreen becomes true, and the first listener stays off until the
                // device is turned sideways and sensorFlag becomes false.
                sensorManager.unregisterListener(orientationSensorListener);
                if (isFullScreen == false) {
                    isFullScreen = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    isFullScreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        //截屏
        btnPrintScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printScreen();
            }
        });
        //录制
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                record();
            }
        });
        //全屏截屏
        btnPrintScreenFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printScreen();
            }
        });
        //全屏录制
        btnRecordFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                record();
            }
        });
        //视频单击
        rlVideo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 按下
                        // Only ACTION_DOWN posts the toggle. Returning false leaves the touch
                        // unconsumed, so a single press toggles the bars once.
                        actionHandler.sendEmptyMessage(MSG_VIDEO_CLICK);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 拍照截屏
     */
    private void printScreen() {
        // Capture needs a bound, playing view, which exists only after LinkSuccess.
        if (!isPlay) {
            ToastUtils.showToast(context, "待视频播放正常播放时再截图");
            return;
        } else {
            LogUtils.e("--------------", "cut picture");
            ToastUtils.showToast(context, "视频抓拍中");
            File dir = new File(Constants.IMG_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // filename is what the database stores as the name; filePath is the full path under
            // IMG_PATH given to takeCapture.
            String filename = devName + "-" + sdf.format(new Date()) + ".jpg";
            String filePath = dir.getAbsolutePath() + "/" + devName + "-" + sdf.format(new Date()) + ".jpg";
            boolean ret;
            try {
                // Any exception from takeCapture is caught below and reported with a toast, with
                // no database row and no banner.
                ret = mediaView.takeCapture(filePath);
                if (ret) {
                    //截图保存路径插入数据库
                    DatabaseUtil.insertRecord(devID, 0, filename, filePath, devName, "");
                    ToastUtils.showToast(context, "拍照成功");
                    refreshPhotoInListView(filePath, new File(filePath));
                    // Worker thread that sleeps 3 seconds and then asks the main thread to hide
                    // the banner.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            actionHandler.sendEmptyMessage(MSG_PRINT_SCREEN_SUCCESS);
                        }
                    }.start();
                } else {
                    ToastUtils.showToast(context, "拍照失败");
                }
            } catch (Exception e) {
                ToastUtils.showToast(context, "待视频播放正常播放时再拍照");
                return;
            }
        }
    }

    /**
     * 录制视频
     */
    private void record() {
        if (!isPlay) {
            ToastUtils.showToast(context, "待视频播放正常播放时再录制");
            return;
        } else {
            LogUtils.e("--------------", "take video");
            // Start or stop is chosen by the view's own recording state, not by isRecording.
            if (mediaView.isRecordingVideo()) {//停止录像
                btnRecord.setBackgroundResource(R.mipmap.icon_video_action_record_taltavik_false);
                btnRecordFull.setBackgroundResource(R.mipmap.icon_video_action_record_taltavik_false);
                // The buttons already show the idle icon; if stopping fails, isRecording is
                // cleared and no row is written.
                boolean ret = mediaView.stopRecordVideo();
                if (ret) {
                    try {
                        File dir = new File(Constants.IMG_PATH);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // The still is named by devID and kept in the image folder, apart from
                        // photos, which are named by devName. A failed capture is ignored and the
                        // row is still written.
                        recordFilePath = dir.getAbsolutePath() + "/" + devID + "-" + sdf.format(new Date()) + ".jpg";
                        mediaView.takeCapture(recordFilePath);
                    } catch (Exception e) {

                    }
                    ToastUtils.showToast(context, "视频录制成功");
                    isRecording = false;
                    recordEndTime = new Date().getTime();
                    // Example: start 10,000 ms and end 75,000 ms give 65,000 ms, which
                    // AppUtils.getTime formats for the row.
                    long recordTime = recordEndTime - recordStartTime;
                    // Type 1 marks a video entry, while screenshots use 0. filePath is the .mp4
                    // path assigned when recording started.
                    DatabaseUtil.insertRecord(devID, 1, recordFilePath, filePath, devName, AppUtils.getTime(recordTime));
                    refreshByVideo(filePath, recordFilePath);
                } else {
                    ToastUtils.showToast(context, "视频录制失败");
                    isRecording = false;
                }
            } else {//开始录像
                btnRecord.setBackgroundResource(R.mipmap.icon_video_action_record_stop);
                btnRecordFull.setBackgroundResource(R.mipmap.icon_video_action_record_stop);
                File dir = new File(Constants.VIDEO_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filename = devName + "-" + sdf.format(new Date());
                // Stored in the field so the later stop call can insert the row and scan the same
                // file.
                filePath = dir.getAbsolutePath() + "/" + filename + ".mp4";
                mediaView.startRecordVideo(filePath);
                recordStartTime = new Date().getTime();
                ToastUtils.showToast(context, "开始录制视频");
                isRecording = true;

            }
        }
    }

    /**
     * Shows the shared banner for a photo; the second argument is the file announced to the media
     * scanner.
     */
    private void refreshPhotoInListView(String filePath2, File dir) {
        // 显示提示框：已截图
        AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(1000);
        rlPrintInfo.startAnimation(showAnimation);
        rlPrintInfo.setVisibility(View.VISIBLE);
        // 提示框显示截图图标
        Bitmap bm = BitmapFactory.decodeFile(filePath2);
        ivPrintIcon.setImageBitmap(bm);
        // 提示框显示提示信息
        String date = sdf.format(new Date());
        tvPrintDate.setText(date);
        tvPrintTip.setText("已将照片保存至相册中");

        // 在相册和照片列表刷新图片
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(dir);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * dir receives the .mp4 path and filePathImg the still taken at stop; the banner hides itself
     * after 3 seconds like the photo one.
     */
    private void refreshByVideo(String dir, String filePathImg) {
        // 显示提示框，3秒后隐藏
        AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(1000);
        Bitmap bm = BitmapFactory.decodeFile(filePathImg);
        rlPrintInfo.startAnimation(showAnimation);
        rlPrintInfo.setVisibility(View.VISIBLE);
        // 提示框显示截图图标
        ivPrintIcon.setImageBitmap(bm);
        // 提示框显示提示信息
        String date = sdf.format(new Date());
        tvPrintDate.setText(date);
        tvPrintTip.setText("已将录像保存至相册中");

        // 在相册和录像列表刷新录像
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(dir));
        // The video MIME type goes with the URI because the scanned file is the recording, not the
        // still.
        intent.setDataAndType(uri, "video/*");
        sendBroadcast(intent);
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                actionHandler.sendEmptyMessage(MSG_PRINT_SCREEN_SUCCESS);
            }
        }.start();
    }

    /**
     * 返回摄像头列表，将截屏保存到指定文件夹
     */
    private void backPrintScreen() {
        // flag tells whether this device already has an exit-still row; only one such row per
        // device is kept, updated in place.
        boolean flag = DatabaseUtil.queryPrintScreenByDeviceId(devID);
        File dire = new File(Constants.PRINTSCREEN_PATH);
        if (!dire.exists()) {
            dire.mkdirs();
        }
        String filePathPrint = dire.getAbsolutePath() + "/" + devID + "截图-" + sdf.format(new Date()) + ".jpg";

        boolean isCapture;
        try {
            // If capture throws, this returns without a toast or a database change, and backDetail
            // still goes on to leave.
            isCapture = mediaView.takeCapture(filePathPrint);
        } catch (Exception e) {
            return;
        }
        // Old file deleted before the row is repointed, so the folder keeps one still per device.
        if (flag && isCapture) {
            // The previous file is removed only when the new capture is saved, a row exists and
            // its path is non-null.
            String pathString = DatabaseUtil.queryFilePathByDeviceId(devID);
            if (pathString != null) {
                LogUtils.d("hcy", "a");
                delFile(pathString);
            }
        }
        // A first capture inserts a row with "0"; later ones only replace the path.
        if (isCapture) {
            if (!flag) {
                DatabaseUtil.insertPrintScreen(devID, "0", filePathPrint);
            } else {
                DatabaseUtil.updatePrintScreenByDeviced(devID, filePathPrint);
            }
            // 在相册和照片列表刷新图片
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(filePathPrint));
            intent.setData(uri);
            sendBroadcast(intent);
        } else {
            // Reached when takeCapture returned false.
            ToastUtils.showToast(context, "视频抓拍失败");
        }
    }

    /**
     * 退出视频播放界面
     */
    private void backDetail() {
        //监控截图
        backPrintScreen();
        // The exit still is taken before this check, so cancelling the dialog keeps playing but
        // the still has already been saved.
        if (isRecording) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("正在录像中，是否继续退出?")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Finishing then broadcasting this action lets any registered receiver
                            // reload the camera list with the new still.
                            finish();
                            Intent intent = new Intent("broadcast_camera_list_refresh");
                            sendBroadcast(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            finish();
            Intent intent = new Intent("broadcast_camera_list_refresh");
            sendBroadcast(intent);
        }
    }

    // 定义删除单个文件的方法
    private void delFile(String filePath) {
        // Deletes only files directly inside PRINTSCREEN_PATH whose absolute path equals the
        // argument; a stored path elsewhere is left alone.
        File ff = new File(Constants.PRINTSCREEN_PATH);
        if (ff != null) {
            //得到指定文件夹里的文件
            File[] files = ff.listFiles();
            //循环删除
            for (int i = 0; i < files.length; i++) {
                if (files[i].getAbsolutePath().equals(filePath)) {
                    //删除指定图片文件
                    files[i].delete();
                }
            }
        }

    }

    /**
     * Built once and reused; the isShowing check keeps repeated calls from onStart and startToLink
     * from stacking dialogs. Being cancelable, back dismisses only the dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("视频连接中......");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        //接入前判断
        if (!LoginStatus.isLogin) {
            LogUtils.e("do not login", "--------------");
            showProgressDialog();
            helper.login();
        } else if (!isConn) {
            LogUtils.e("do not Connect", "--------------");
            showProgressDialog();
            // The key is given as both credential arguments.
            viewer.connectStreamer(deviceID, key, key);
        } else {//重新开始播放视频
            LogUtils.e("------------", "onStart play");
            // Rebuild after a stop: quality is not set here, so the view's own default applies,
            // and isPlay keeps its earlier value.
            rlVideo.removeAllViews();
            mediaView = new GLMediaView(this);
            rlVideo.addView(mediaView);
            mediaView.setVideoRenderType(GLMediaView.VideoRenderType.FIT_XY);
            mediaView.bindCid(deviceID, 0);
            mediaView.soundOn();
            mediaView.setOnLinkCameraStatusListener(VideoPlayerActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //停止播放视频
        if (rlVideo.getChildCount() > 0) {
            // Only removes when a view was added; before the first LinkSuccess the container is
            // empty.
            rlVideo.removeView(mediaView);
            mediaView = null;
        }
        //停止更新流量信息
        isUpdateTraffic = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed; otherwise the second could keep re-registering the first
        // after the activity is gone.
        sensorManager.unregisterListener(orientationSensorListener);
        sensorManager2.unregisterListener(orientationSensorListener2);
    }

    @Override
    public void onResult(int result) {
        // 0 means the switch succeeded; the label is chosen from the quality the view reports
        // after switching.
        if (result == 0) {
            if (mediaView.isHighQuality()) {//切换高清成功
                ToastUtils.showToast(context, "已切换到高清");
                btnResolution.setBackgroundResource(R.drawable.btn_resolution_high_selector);
            } else {//切换标清成功
                ToastUtils.showToast(context, "已切换到标清");
                btnResolution.setBackgroundResource(R.drawable.btn_resolution_low_selector);
            }
        } else {
            ToastUtils.showToast(context, "切换失败");
        }
    }

    @Override
    public void startToLink() {
        LogUtils.e("----------", "startToLink");
        // GLMediaView reports that it started linking, so the connect dialog is shown again until
        // linkSucces or linkFailed.
        showProgressDialog();
    }

    @Override
    public void linkSucces() {
        LogUtils.e("----------", "linkSucces");
        progressDialog.dismiss();
        //更新流量信息
        isUpdateTraffic = true;
        // Each successful link starts its own loop thread, posting one traffic update and then
        // sleeping 1 second; interruptions are swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isUpdateTraffic) {
                    actionHandler.sendEmptyMessage(MSG_UPDATE_TRAFFIC);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    @Override
    public void linkFailed(final String reason) {
        LogUtils.e("----------", "linkFailed");
        progressDialog.dismiss();
        // The "TIME_UP" reason maps to a timeout message; any other reason string is shown as is.
        if ("TIME_UP".equals(reason)) {
            ToastUtils.showToast(context, "连接超时");
        } else {
            ToastUtils.showToast(context, reason);
        }
    }


    @Override
    public void LoginSuccess() {
        //登录成功，则连接流流量
        viewer.connectStreamer(deviceID, key, key);
    }

    @Override
    public void LinkSuccess() {
        LogUtils.e("start play", "-------------------");
        // First playable state: the view starts in standard quality, binds channel 0 of the device
        // with sound on, and reports link progress to this activity.
        isConn = true;
        rlVideo.removeAllViews();
        mediaView = new GLMediaView(this);
        rlVideo.addView(mediaView);
        mediaView.setVideoRenderType(GLMediaView.VideoRenderType.FIT_XY);
        //默认播放标清
        mediaView.setQualityHigh(false);
        //绑定视频流
        mediaView.bindCid(deviceID, 0);
        mediaView.soundOn();
        mediaView.setOnLinkCameraStatusListener(VideoPlayerActivity.this);
        isPlay = true;

    }

    @Override
    public void isOnline(long cid, boolean isOnline) {
        //无需进行任何处理
    }

    @Override
    public void onBackPressed() {
        backDetail();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait layout: header, bottom actions and control bar shown, overlay actions hidden,
        // and the video area back to full width by 220dp.
        if (isFullScreen == false) {
            btnFullScreen.setImageResource(R.mipmap.icon_video_control_full_screen);
            rlHeader.setVisibility(View.VISIBLE);
            rlActionFull.setVisibility(View.GONE);

            rlAction.setVisibility(View.VISIBLE);
            rlVideoControl.setVisibility(View.VISIBLE);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = DensityUtils.dp2px(this, 220);
            ViewGroup.LayoutParams params = rlVideo.getLayoutParams();
            params.height = height;
            params.width = dm.widthPixels;
            rlVideo.setLayoutParams(params);
        } else {
            // 视频显示全屏
            btnFullScreen.setImageResource(R.mipmap.icon_video_control_full_screen_exit);

            rlVideoControl.setVisibility(View.VISIBLE);

            rlHeader.setVisibility(View.GONE);
            rlAction.setVisibility(View.GONE);
            rlActionFull.setVisibility(View.VISIBLE);


            // Metrics are read after the rotation, so width and height are those of the landscape
            // display; zeroed margins let the video fill it.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlVideo.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.height = dm.heightPixels;
            params.width = dm.widthPixels;
            rlVideo.setLayoutParams(params);
        }
    }

    /**
     * 根据重力方向发送屏幕旋转消息
     */
    class OrientationSensorListener implements SensorEventListener {

        /**
         * Kept when the device lies too flat to tell which edge is down.
         */
        public static final int ORIENTATION_UNKNOWN = -1;
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;
        private Handler rotateHandler;

        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Acts only while sensorFlag equals isFullScreen, i.e. the device is held in the
            // orientation the layout is not in; in agreement it posts nothing.
            if (sensorFlag != !isFullScreen) {
                float[] values = event.values;
                int orientation = ORIENTATION_UNKNOWN;
                // Raw accelerometer axes negated. Example: values (-1, 9.8, 0) give X 1 and Y
                // -9.8, atan2(9.8, 1) about 84 degrees, so orientation 90 - 84 = 6, a portrait
                // angle.
                float X = -values[_DATA_X];
                float Y = -values[_DATA_Y];
                float Z = -values[_DATA_Z];
                float magnitude = X * X + Y * Y;
                // Tilt test: 4(X²+Y²) ≥ Z² holds when the in-screen gravity is at least half the
                // through-screen part; a flatter device keeps -1.
                if (magnitude * 4 >= Z * Z) {
                    // 180/pi, turning atan2 radians into degrees.
                    float OneEightyOverPi = 57.29577957855f;
                    float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                    // Example: values (9.8, 1, 0) give atan2(1, -9.8) about 174 degrees, so 90 -
                    // 174 = -84, wrapped to 276, a landscape angle.
                    orientation = 90 - (int) Math.round(angle);
                    while (orientation >= 360) {
                        orientation -= 360;
                    }
                    while (orientation < 0) {
                        orientation += 360;
                    }
                }
                if (rotateHandler != null) {
                    // The angle travels in arg1 to MSG_ROTATE_SCREEN on the main thread.
                    rotateHandler.obtainMessage(MSG_ROTATE_SCREEN, orientation, 0).sendToTarget();
                }
            }
        }
    }

    /**
     * 根据重力方向更新sensorFlag，必要时重新注册旋转监听
     */
    class OrientationSensorListener2 implements SensorEventListener {

        /**
         * Same constants and angle math as the first listener, so both classify a reading
         * identically.
         */
        public static final int ORIENTATION_UNKNOWN = -1;
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];

            float magnitude = X * X + Y * Y;
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                orientation = 90 - (int) Math.round(angle);
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            LogUtils.i("orientation", "" + orientation);

            // Same ranges as MSG_ROTATE_SCREEN, but only sensorFlag changes here; boundary angles
            // and -1 leave it as it was.
            if ((orientation > 210 && orientation < 300) ||//do the fullscreen
                    (orientation > 60 && orientation < 150)) {
                sensorFlag = false;
            } else if ((orientation > 300 && orientation < 360) ||//回到竖屏
                    (orientation > 0 && orientation < 60)) {
                sensorFlag = true;
            }

            // When the device matches the layout, the first listener is registered again; this
            // runs on every such reading, which restores auto-rotation after a button toggle.
            if (!isFullScreen == sensorFlag) {//状态一致时重新注册旋转监听
                sensorManager.registerListener(orientationSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

}
