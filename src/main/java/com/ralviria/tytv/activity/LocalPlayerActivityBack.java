/*
 * Plays a local video file through LibVLC on a SurfaceView, with portrait and landscape sets of
 * controls for seeking, 10-second skips, mute, pause, snapshots and a double-tap pause toggle.
 * onCreate reads the intent extras and wires the views, and onStart obtains the LibVLC instance,
 * registers VideoEventHandler and loads the media. Player events reach VideoEventHandler, which
 * hands UI work to the main `handler` as integer message codes. setSurfaceSize posts code 118 on
 * mHandler to resize the surface. stop() releases the player on a worker thread, holding the
 * activity lock that onDestroy also takes, and finishes the activity through code 84.
 */
package com.ralviria.tytv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tytv.R;
import com.ralviria.tytv.constant.Constants;
import com.ralviria.tytv.util.DatabaseUtil;
import com.zendetro.mobile.util.DensityUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat", "HandlerLeak", "NewApi" })
public class LocalPlayerActivityBack extends Activity implements
		SurfaceHolder.Callback, OnClickListener, IVideoPlayer,
		OnTouchListener {
	// Log tag used by the player callbacks and lifecycle methods.
	private final static String TAG = LocalPlayerActivityBack.class
			.getCanonicalName();

	/**
	 * 大标题部份
	 */
	private RelativeLayout bigTitleRl; // 大标题栏
	private TextView bigTitleTv; // 大标题
	private ImageButton btnBck;// 返回

	/**
	 * 进度部份
	 */
	private LinearLayout progressRl2;// 横屏进度区域
	private RelativeLayout progressRl;// 竖屏进度区域
	private TextView progressTv;// 竖屏播放时间
	private TextView progressTv2;// 横屏播放时间
	private SeekBar progressBar;// 竖屏进度条
	private SeekBar progressBar2;// 横屏进度条
	private FrameLayout videoRl;// 视频区域
	private RelativeLayout bottomRl1;// 基本播放功能区域

	/**
	 * 视频抓拍
	 */
	private ImageButton btnPhoto1;// 竖屏抓拍
	private ImageButton btnPhoto2;// 横屏抓拍

	/**
	 * 播放控制
	 */
	private ImageButton btnVolume1;// 声音开关
	private ImageButton btnVolume2;
	private ImageButton btnPause;// 暂停与开始竖屏
	private ImageButton btnPause2;// 暂停与开始横屏
	private ImageButton btnPlayOrPause;

	private ImageButton btnFf;// 快进
	private ImageButton btnFf2;

	private ImageButton btnRew;// 回放
	private ImageButton btnRew2;

	// Double-tap state for the portrait surface: lastClickTime stays -1 until the first tap and
	// clickCount counts taps inside the 500 ms window.
	public int clickCount = 0;
	public long lastClickTime = -1;

	/**
	 * 功能变量
	 */
	private String mVideoTitle;
	// URI form of filePath, built by LibVLC.nativeToURI in onStart and handed to readMedia.
	private String pathUri;
	// Starts as the "filepath" extra, but a snapshot or a finished recording (event 276)
	// overwrites it with the saved file's path, and onStart reads it again to build the media URI.
	private String filePath;// 播放文件路径或图片保存路径
	private ProgressDialog mProgressDialog;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView playSurface;
	// Starts true; the pause controls and the end-of-media event change it. MediaPlayerVout is
	// acted on only while it is true, and onResume resumes playback only while it is true.
	private boolean isPlaying = true;// 播放状态
	private boolean isMute = false; // 是否静音
	// Kept as a Boolean, so every read is null-checked before unboxing.
	private Boolean isFullScreen = false;// 是否全屏
	// Decoded video size from setSurfaceSize, 0 until the first nonzero report; changeSurfaceSize
	// and snapshots use these values.
	private Integer mVideoHeight = 0;
	private Integer mVideoWidth = 0;
	private Integer mVideoVisibleHeight;
	private Integer mVideoVisibleWidth;
	// Last music-stream volume read by getVolume; unmute and onStop restore from it.
	private Integer mVolume = 0;
	// Time of the last back press that showed the "press again" toast; a second press within 2000
	// ms exits.
	private long exitTime;// 退出时间
	private RelativeLayout overlayH;
	private RelativeLayout overlayV;
	private RelativeLayout rlMain;
	private SharedPreferences sharedPrefs;
	private ImageButton noShowBtn2;
	private String did;
	private String devName;
	// Flipped by message 82 and read nowhere else in this class.
	private boolean onoff = false;
	// Percentage carried by the last buffering event, shown by message 130.
	private float buffering = 0.0f;// 缓冲百分比
	// True while a buffering event reports strictly between 0 and 75 percent; stop() will not
	// release the player while it is set.
	private boolean isBuffering = false;// 是否在缓冲
	// Timestamp pattern for snapshot file names; "hh" is the 12-hour clock.
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
	// Counts MediaPlayerVout events seen while playing; only the first one posts 87 to size the
	// seek bars.
	private int playTimes;// 视频输出次数
	// Counts end-reached events so the end dialog and delayed stop happen only once.
	private int endTimes;
	// Created on the main thread, so every UI change requested from player events runs here,
	// selected by the message code.
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Sets both seek bar maxima to the media length in milliseconds, so a bar's progress
			// can be passed straight to setTime; it does nothing if the player is not playing yet.
			case 87:// 播放状态
				if (mLibVLC != null && mLibVLC.isPlaying()) {
					progressBar.setProgress(0);
					progressBar.setMax((int) mLibVLC.getLength());
					progressBar2.setProgress(0);
					progressBar2.setMax((int) mLibVLC.getLength());
				}
				break;
			// Shows the end-of-playback dialog, then after 3 seconds on a background thread runs
			// stop().
			case 89:
				showProgressDialog("本地录像播放完毕");
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							LocalPlayerActivityBack.this.stop();
						} catch (Exception e) {
						}
					}
				}.start();
				break;
			// A position change means playback moved, so the buffering flag is cleared. For
			// example, t=65000 and l=3600000 show "00:01:05/01:00:00" on both labels.
			case 88:
				isBuffering = false;
				if (mLibVLC != null && mLibVLC.isPlaying()) {
					try {
						int t = (int) mLibVLC.getTime();
						int l = (int) mLibVLC.getLength();
						progressBar.setProgress(t);
						progressBar2.setProgress(t);
						showVideoTime(t, l);
					} catch (Exception e) {
					}
				}
				break;
			// Playback error: shows the message, then stops after 1.5 seconds, as with code 89 but
			// with a shorter delay.
			case 119:// 不能播放该文件
				showProgressDialog("不能播放该文件");
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(1500);
							LocalPlayerActivityBack.this.stop();
						} catch (Exception e) {
						}
					}
				}.start();
				break;
			case 121:
				overlayV.setVisibility(View.GONE);
				break;
			// Same resize that VideoPlayerHandler performs for code 118.
			case 118:// 改变播放大小
				changeSurfaceSize();
				break;
			// Sent by stop() just before the player is released, replacing any dialog with the
			// "closing" one.
			case 83:
				hideProgressDialog();
				showProgressDialog(getString(R.string.closing));
				break;

			// Sent by stop() after release; finish() then leads to onDestroy, which finds mLibVLC
			// already null.
			case 84:
				hideProgressDialog();
				finish();
				break;

			case 82:
				if (onoff) {
					onoff = false;
				} else {
					onoff = true;
				}
				break;
			// Posted after a successful snapshot; filePath now holds the image path, and the
			// broadcast asks the album list to refresh.
			case 100:// 图片截屏保存成功
				Toast.makeText(LocalPlayerActivityBack.this, "图片保存在"+filePath, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent("broadcast_album_list_refresh");
				sendBroadcast(intent);
				break;
			// For example, buffering=42.5 shows "数据缓冲中，42.5%".
			case 130:// 缓冲
				showProgressDialog("数据缓冲中，" + buffering + "%");
				break;
			case 131:
				hideProgressDialog();
				break;
			// Posted by stop() instead of releasing when isBuffering is set; the user must try to
			// leave again.
			case 132:// 缓冲中，提示稍候再退出
				Toast.makeText(LocalPlayerActivityBack.this, "数据缓冲中，请稍候退出", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	// Set in onStart and set to null by stop() or onDestroy while the activity lock is held.
	private LibVLC mLibVLC;
	// Registered with the EventHandler singleton in onStart and removed before the player is
	// destroyed, so no events reach a released player.
	private final VideoEventHandler mEventHandler = new VideoEventHandler(this);
	private final Handler mHandler = new VideoPlayerHandler(this);

	// Holds the activity only through WeakHandler, and handles only code 118, which setSurfaceSize
	// sends.
	private static class VideoPlayerHandler extends
			WeakHandler<LocalPlayerActivityBack> {
		public VideoPlayerHandler(LocalPlayerActivityBack owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			LocalPlayerActivityBack activity = getOwner();

			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
			case 118:
				activity.changeSurfaceSize();
				break;

			}
		}
	};

	// Inner class, so it reads and writes the activity's fields and `handler` directly; the event
	// id is read from the message Bundle under "event".
	private class VideoEventHandler extends
			WeakHandler<LocalPlayerActivityBack> {

		public VideoEventHandler(LocalPlayerActivityBack owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			LocalPlayerActivityBack activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.getData().getInt("event")) {
			case EventHandler.MediaPlayerPlaying:
				Log.i(TAG, "MediaPlayerPlaying");
				break;
			case EventHandler.MediaPlayerPaused:
				Log.i(TAG, "MediaPlayerPaused");
				break;
			// Marks playback as stopped; only the first end event posts 89.
			case EventHandler.MediaPlayerEndReached:
				isPlaying = false;
				Log.i(TAG, "MediaPlayerEndReached");
				endTimes++;
				if(endTimes == 1){
					handler.sendEmptyMessage(89);
				}
				break;
			// Video output is ready: drops the loading dialog and, the first time only, posts 87
			// to set the seek bar range.
			case EventHandler.MediaPlayerVout:
				if (isPlaying) {
					hideProgressDialog();// 隐藏对话框
					playTimes++;
					if (playTimes == 1) {
						handler.sendEmptyMessage(87);// 设置进度条
					}
					Log.i(TAG, "MediaPlayerVout");
				}
				break;
			case EventHandler.MediaPlayerPositionChanged:
				Log.i(TAG, "MediaPlayerPositionChanged");
				handler.sendEmptyMessage(88);
				break;
			case EventHandler.MediaPlayerEncounteredError:
				Log.i(TAG, "MediaPlayerEncounteredError");
				handler.sendEmptyMessage(119);
				break;
			// Values strictly between 0 and 75 show the buffering dialog; anything else, including
			// 0 and 100, hides it. For example, 30 posts 130 and 100 posts 131.
			case EventHandler.MediaPlayerBuffering:
				Bundle b = msg.getData();
				buffering = b.getFloat("data");
				Log.e(TAG, "MediaPlayerBuffering " + buffering);
				if (buffering > 0 && buffering < 75) {
					handler.sendEmptyMessage(130);
					isBuffering = true;
				} else {
					handler.sendEmptyMessage(131);
					isBuffering = false;
				}
				break;
			// Recording finished: the Bundle's "data" is the saved path. The stored name is the
			// text after the last '/', so "/x/rec/a.mp4" is recorded as "a.mp4" with type 1, while
			// snapshots use type 0.
			case 276: // 录像完毕，返回视频文件路径
				b = msg.getData();
				filePath = b.getString("data");
				Toast.makeText(getApplicationContext(), "录像完毕，视频文件保存在" + filePath,
						Toast.LENGTH_SHORT).show();
				DatabaseUtil.insertRecord(did, 1, filePath.substring(filePath
						.lastIndexOf("/") + 1), filePath, devName, "");
				Intent intent = new Intent("broadcast_nick_name_update");
				sendBroadcast(intent);// 刷新视频录制
				break;
			default:
				Log.e(TAG, String.format("Event not handled (0x%x)",
						msg.getData().getInt("event")));
				break;
			}
			// Passes every event on to WeakHandler after local handling.
			super.handleMessage(msg);
		}
	};

	// Order matters: getValue must run before initLocalComponents, which puts mVideoTitle in the
	// title, and mSurfaceHolder is only assigned inside initLocalComponents, so setFormat has to
	// come after it. getVolume records the starting volume for later unmute.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		showProgressDialog(null);
		setContentView(R.layout.activity_local_record_player_back);
		getVolume();
		getValue();// 获取传递的值
		initLocalComponents();// 初始化views

		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		PixelFormat pf = new PixelFormat();
		PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, pf);
	}

	// Reuses the current dialog or creates one; a null message selects the loadvideo string
	// resource, and any exception while showing is ignored.
	private void showProgressDialog(String msg) {
		try {
			if (mProgressDialog == null)
				mProgressDialog = new ProgressDialog(this);

			if (msg == null)
				mProgressDialog.setMessage(getResources().getString(
						R.string.loadvideo));
			else
				mProgressDialog.setMessage(msg);
			mProgressDialog.show();
		} catch (Exception e) {
		}
	}

	// Dropping the reference makes the next showProgressDialog create a new dialog.
	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	// Reads the music stream volume, stores it in mVolume and returns it.
	private int getVolume() {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;
	}

	// Flag 0 changes the music stream volume without showing the system volume UI.
	private void setVolume(int volume) {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * stop: 停止播放并退出视频播放页
	 */
	private void stop() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isBuffering) {
					handler.sendEmptyMessage(132);
				} else {
					hideProgressDialog();
					handler.sendEmptyMessage(83);
					synchronized (LocalPlayerActivityBack.this) {
					if (mLibVLC != null) {
						try {
							EventHandler.getInstance().removeHandler(
									mEventHandler);
							mLibVLC.detachSurface();
							mLibVLC.stop();// 停止播放
							mLibVLC.destroy();// 并销毁
							mLibVLC = null;

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					}
					handler.sendEmptyMessage(84);
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// stop() releases the player; one it left while buffering is released here.
		synchronized (this) {
			if (mLibVLC != null) {
				EventHandler.getInstance().removeHandler(mEventHandler);
				mLibVLC.stop();
				mLibVLC.destroy();
			}
			mLibVLC = null;
		}
	}

	/**
	 * changeSurfaceSize: 修改播放画面的大小
	 */

	private void changeSurfaceSize() {
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		Log.i("LSIE", "mVideoWidth = " + mVideoWidth + ",mVideoHeight = "
				+ mVideoHeight);
		if (isFullScreen != null && !isFullScreen) {
		}
	}

	/**
	 * playForFullScreen: 切换视频播放的全屏与竖屏显示
	 */
	private void playForFullScreen() {
		if (isFullScreen != null && isFullScreen) {
			isFullScreen = false;
			progressRl2.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			rlMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int deviceHeight = dm.heightPixels;
			// 播放画面可用高度=屏幕高度-大标题栏高度-进度区域高度-底部功能键高度
			int videoHeight = deviceHeight - bigTitleRl.getLayoutParams().height
					- progressRl.getLayoutParams().height
					- bottomRl1.getLayoutParams().height;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels,
					DensityUtil.dip2px(getApplicationContext(), 250));
			params.topMargin = bigTitleRl.getLayoutParams().height;
			videoRl.setLayoutParams(params);
			videoRl.invalidate();

		} else {
			isFullScreen = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			rlMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			progressRl2.setVisibility(View.VISIBLE);
			bigTitleRl.setVisibility(View.GONE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoRl
					.getLayoutParams();
			params.topMargin = 0;
			params.bottomMargin = 0;
			params.leftMargin = 0;
			params.rightMargin = 0;
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			videoRl.setLayoutParams(params);
			videoRl.invalidate();
			
			// 第一次横屏时显示提示框层
			sharedPrefs = getSharedPreferences("189tykj", MODE_PRIVATE);
			boolean noShow2 = sharedPrefs.getBoolean("noShow2", false);
			if (!noShow2) {
				overlayH = (RelativeLayout) findViewById(R.id.overlay_h);
				noShowBtn2 = (ImageButton) findViewById(R.id.no_show2);
				noShowBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putBoolean("noShow2", true);
						editor.commit();
					}
				});
				Thread autoHideThread = new Thread() {
					@Override
					public void run() {
						handler.sendEmptyMessage(128);
					}
				};
				handler.postDelayed(autoHideThread, 5000);
			}
		}
	}

	/**
	 * initLocalComponents: 初始化界面控件
	 */
	private void initLocalComponents() {
		rlMain = (RelativeLayout) findViewById(R.id.rlMain);
		btnPlayOrPause = (ImageButton) findViewById(R.id.play_or_pause);

		/**
		 * 大标题部份
		 */
		bigTitleRl = (RelativeLayout) findViewById(R.id.big_title_rl);
		progressRl2 = (LinearLayout) findViewById(R.id.process_rl2);
		progressRl2.setVisibility(View.GONE);
		bigTitleTv = (TextView) findViewById(R.id.big_title_tv);
		bigTitleTv.setText(mVideoTitle);
		bigTitleTv.setTextSize(20);
		bigTitleTv.setVisibility(View.VISIBLE);
		bigTitleRl.setVisibility(View.VISIBLE);
		bigTitleRl.setOnClickListener(this);
		btnBck = (ImageButton) findViewById(R.id.btn_bck);
		btnBck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});

		/**
		 * 进度部份
		 */
		progressRl = (RelativeLayout) findViewById(R.id.process_rl);
		progressTv = (TextView) findViewById(R.id.progress_tv);
		progressTv2 = (TextView) findViewById(R.id.progress_tv2);
		progressBar = (SeekBar) findViewById(R.id.play_progressbar);
		progressBar2 = (SeekBar) findViewById(R.id.play_progressbar2);
		// Only drags by the user seek; the progress that message 88 sets arrives with fromUser
		// false, so it never feeds back into setTime.
		progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (!fromUser || mLibVLC == null) {
					return;
				}
				mLibVLC.setTime(progress);
				showVideoTime(progress, (int) mLibVLC.getLength());
			}
		});

		progressBar2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (!fromUser || mLibVLC == null) {
					return;
				}
				mLibVLC.setTime(progress);
				showVideoTime(progress, (int) mLibVLC.getLength());
			}
		});
		/**
		 * 基本功能
		 */
		bottomRl1 = (RelativeLayout) findViewById(R.id.bottom1_rl);
		btnPhoto1 = (ImageButton) findViewById(R.id.btn_photo1);
		btnPhoto2 = (ImageButton) findViewById(R.id.btn_photo2);
		// 图片抓拍
		btnPhoto2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "视频抓拍中……", Toast.LENGTH_SHORT).show();
				File destDir = new File(Constants.IMG_PATH);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				String filename = mVideoTitle + "-" + sdf.format(new Date())
						+ ".png";
				filePath = destDir.getAbsolutePath() + "/" + filename;
				boolean bRet = mLibVLC.takeSnapShot(filePath, mVideoWidth,
						mVideoHeight);
				if (bRet) {
					DatabaseUtil.insertRecord(did, 0, filename, filePath,
							devName, "");
					handler.sendEmptyMessage(100);
				} else {
					Toast.makeText(getApplicationContext(), "视频抓拍失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnPhoto1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "视频抓拍中……", Toast.LENGTH_SHORT).show();
				File destDir = new File(Constants.IMG_PATH);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				String filename = mVideoTitle + "-" + sdf.format(new Date())
						+ ".png";
				filePath = destDir.getAbsolutePath() + "/" + filename;
				boolean bRet = mLibVLC.takeSnapShot(filePath, mVideoWidth,
						mVideoHeight);
				if (bRet) {
					DatabaseUtil.insertRecord(did, 0, filename, filePath,
							devName, "");
					handler.sendEmptyMessage(100);
				} else {
					Toast.makeText(getApplicationContext(), "视频抓拍失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 增加触摸点击
		btnPhoto1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.mipmap.btn_local_player_capture_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.mipmap.btn_local_player_capture);
				}
				return false;
			}
		});

		progressRl.setVisibility(View.VISIBLE);
		btnVolume1 = (ImageButton) findViewById(R.id.btn_volume1);
		btnVolume2 = (ImageButton) findViewById(R.id.btn_volume2);
		// 设置静音
		btnVolume1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMute) {// 点击静默
					isMute = true;
					getVolume();
					btnVolume1
							.setBackgroundResource(R.mipmap.btn_local_player_volume_off);
					btnVolume2
							.setBackgroundResource(R.drawable.btn_local_player_volume_off_full);
					setVolume(0);
				} else {// 再次点击恢复原声
					isMute = false;
					btnVolume1
							.setBackgroundResource(R.mipmap.btn_local_player_volume_on);
					btnVolume2
							.setBackgroundResource(R.drawable.btn_local_player_volume_on_full);
					setVolume(mVolume);
				}
			}
		});
		btnVolume2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMute) {// 点击静默
					isMute = true;
					getVolume();
					btnVolume1
							.setBackgroundResource(R.mipmap.btn_local_player_volume_off);
					btnVolume2
							.setBackgroundResource(R.drawable.btn_local_player_volume_off_full);
					setVolume(0);
				} else {// 再次点击恢复原声
					isMute = false;
					btnVolume1.setBackgroundResource(R.mipmap.btn_local_player_volume_on);
					btnVolume2
							.setBackgroundResource(R.drawable.btn_local_player_volume_on_full);
					setVolume(mVolume);
				}
			}
		});

		btnPause = (ImageButton) findViewById(R.id.btn_pause);
		btnPause2 = (ImageButton) findViewById(R.id.btn_pause2);
		// 暂停与播放
		btnPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying) {
					isPlaying = false;
					mLibVLC.pause();
					playSurface.setKeepScreenOn(false);
					btnPause.setBackgroundResource(R.mipmap.btn_local_player_play);
					btnPause2
							.setBackgroundResource(R.drawable.btn_local_player_play_full);
					btnPlayOrPause.setVisibility(View.VISIBLE);

				} else {
					isPlaying = true;
					mLibVLC.play();
					playSurface.setKeepScreenOn(true);

					btnPause.setBackgroundResource(R.mipmap.btn_local_player_pause);
					btnPause2
							.setBackgroundResource(R.drawable.btn_local_player_pause_full);
					btnPlayOrPause.setVisibility(View.GONE);
				}
			}
		});

		btnPause2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying) {
					isPlaying = false;
					mLibVLC.pause();
					playSurface.setKeepScreenOn(false);
					btnPause.setBackgroundResource(R.mipmap.btn_local_player_play);
					btnPause2
							.setBackgroundResource(R.drawable.btn_local_player_play_full);
					btnPlayOrPause.setVisibility(View.VISIBLE);
				} else {
					isPlaying = true;
					mLibVLC.play();
					playSurface.setKeepScreenOn(true);
					btnPause.setBackgroundResource(R.mipmap.btn_local_player_pause);
					btnPause2
							.setBackgroundResource(R.drawable.btn_local_player_pause_full);
					btnPlayOrPause.setVisibility(View.GONE);
				}
			}
		});

		btnFf = (ImageButton) findViewById(R.id.btn_ff);
		btnFf2 = (ImageButton) findViewById(R.id.btn_ff2);
		// 快进
		btnFf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "快进10秒", Toast.LENGTH_SHORT).show();
				long currentTime = mLibVLC.getTime();
				long maxTime = mLibVLC.getLength();
				currentTime += 10000;
				currentTime = currentTime > maxTime ? maxTime : currentTime;
				mLibVLC.setTime(currentTime);
				showVideoTime((int) currentTime, (int) maxTime);
			}
		});
		btnFf2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "快进10秒", Toast.LENGTH_SHORT).show();
				long currentTime = mLibVLC.getTime();
				long maxTime = mLibVLC.getLength();
				currentTime += 10000;
				currentTime = currentTime > maxTime ? maxTime : currentTime;
				mLibVLC.setTime(currentTime);
				showVideoTime((int) currentTime, (int) maxTime);
			}
		});

		btnRew = (ImageButton) findViewById(R.id.btn_rew);
		btnRew2 = (ImageButton) findViewById(R.id.btn_rew2);
		// 回放
		btnRew.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "回放10秒", Toast.LENGTH_SHORT).show();
				long currentTime = mLibVLC.getTime();
				long maxTime = mLibVLC.getLength();
				currentTime -= 10000;
				currentTime = currentTime < 0 ? 0 : currentTime;
				mLibVLC.setTime(currentTime);
				showVideoTime((int) currentTime, (int) maxTime);
			}
		});
		btnRew2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "回放10秒", Toast.LENGTH_SHORT).show();
				long currentTime = mLibVLC.getTime();
				long maxTime = mLibVLC.getLength();
				currentTime -= 10000;
				currentTime = currentTime < 0 ? 0 : currentTime;
				mLibVLC.setTime(currentTime);
				showVideoTime((int) currentTime, (int) maxTime);
			}
		});

		// Both the portrait and the landscape button run the same toggle.
		ImageButton fulScrnBtn = (ImageButton) findViewById(R.id.btn_fulScrn);
		ImageButton fulScrnBtn2 = (ImageButton) findViewById(R.id.btn_fulScrn2);
		fulScrnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				playForFullScreen();
			}
		});
		fulScrnBtn2.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				playForFullScreen();
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int deviceHeight = dm.heightPixels;
		// 手机屏幕的高度－大标题栏高度-进度区域高度-底部播放暂停等按钮高度
		int videoHeight = deviceHeight - bigTitleRl.getLayoutParams().height
				- progressRl.getLayoutParams().height
				- bottomRl1.getLayoutParams().height;

		// This activity receives the surface's holder callbacks, touches and clicks;
		// surfaceChanged is where LibVLC gets the surface.
		playSurface = (SurfaceView) findViewById(R.id.playSurface);
		playSurface.getHolder().addCallback(this);
		mSurfaceHolder = playSurface.getHolder();
		mSurfaceHolder.addCallback(this);
		playSurface.setOnTouchListener(this);
		playSurface.setKeepScreenOn(true);
		playSurface.setOnClickListener(this);

		// Full width, 250 dp tall, placed below the title bar through a top margin equal to the
		// title's height, matching the portrait branch of playForFullScreen.
		videoRl = (FrameLayout) findViewById(R.id.video_rl);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				dm.widthPixels, DensityUtil.dip2px(getApplicationContext(), 250));
		params.topMargin = bigTitleRl.getLayoutParams().height;
		videoRl.setLayoutParams(params);
		videoRl.setVisibility(View.VISIBLE);
		videoRl.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Logs the pixel format, then attaches the surface with this activity as the IVideoPlayer,
	// which is how setSurfaceSize gets called.
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (format == PixelFormat.RGBX_8888)
			Log.d(TAG, "Pixel format is RGBX_8888");
		else if (format == PixelFormat.RGB_565)
			Log.d(TAG, "Pixel format is RGB_565");
		else if (format == ImageFormat.YV12)
			Log.d(TAG, "Pixel format is YV12");
		else
			Log.d(TAG, "Pixel format is other/unknown");
		mLibVLC.attachSurface(holder.getSurface(), this);
	}

	// Writes the same "elapsed/total" text to the portrait and landscape labels.
	private void showVideoTime(int t, int l) {
		progressTv.setText(millisToString(t) + "/" + millisToString(l));
		progressTv2.setText(millisToString(t) + "/" + millisToString(l));
	}

	// Truncates to whole seconds and formats H:M:S with two-digit fields using Locale.US digits.
	// For example, 3725000 gives 3725 s and "01:02:05", and -5000 gives "-00:00:05"; hours are not
	// wrapped, so 100 hours shows as "100".
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		String time;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		time = (negative ? "-" : "") + format.format(hours) + ":"
				+ format.format(min) + ":" + format.format(sec);

		return time;
	}

	/**
	 * getValue: 获取包含的数据
	 */
	private void getValue() {
		mVideoTitle = getIntent().getStringExtra("videoTitle");
		filePath = getIntent().getStringExtra("filepath");
		did = getIntent().getStringExtra("did");
		devName = getIntent().getStringExtra("devName");
	}

	// Ignores reports with a zero dimension, for example 1280x0. It stores the sizes and posts
	// code 118 through mHandler, so the resize runs on that handler's thread.
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		if (width * height == 0)
			return;
		Log.i("LSIE", "-----setSurfaceSize---------");
		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		Log.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: "
				+ mVideoWidth + "  mVideoVisibleHeight: "
				+ mVideoVisibleHeight + "   mVideoVisibleWidth: "
				+ mVideoVisibleWidth);
		Message msg = mHandler.obtainMessage(118);
		mHandler.sendMessage(msg);
	}

	// On LibVlcException it returns before registering the event handler or loading media, leaving
	// mLibVLC as it was. Otherwise the file path is turned into a URI and queued with readMedia.
	@Override
	protected void onStart() {
		super.onStart();
		try {
			mLibVLC = Util.getLibVlcInstance();
			mLibVLC.setIomx(false);
		} catch (LibVlcException e) {
			Log.i(TAG, "LibVLC.getInstance() error:" + e.toString());
			e.printStackTrace();
			return;
		}

		EventHandler em = EventHandler.getInstance();
		em.addHandler(mEventHandler);
		if (mLibVLC != null) {
			try {
				pathUri = LibVLC.nativeToURI(filePath);

				mLibVLC.readMedia(pathUri, false, null, null, true);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	// Pauses without clearing isPlaying, so onResume resumes only what was playing before.
	@Override
	public void onPause() {
		super.onPause();
		if (mLibVLC != null) {
			try {
				mLibVLC.pause();
				playSurface.setKeepScreenOn(false);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	// Resumes only if the user had not paused; otherwise the player stays paused.
	@Override
	protected void onResume() {
		super.onResume();
		if (mLibVLC != null && isPlaying) {
			try {
				mLibVLC.play();
				playSurface.setKeepScreenOn(true);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	// Only taps on the surface are handled; the title bar and the video box register this listener
	// but fall through the switch. In full screen a tap fades the landscape controls in or out
	// over 1000 ms.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playSurface:
			if (isFullScreen != null && isFullScreen) {
				if (progressRl2.getVisibility() == View.GONE) {
					AlphaAnimation showAnimation = new AlphaAnimation(0.0f,
							1.0f);
					showAnimation.setDuration(1000);
					progressRl2.startAnimation(showAnimation);
					progressRl2.setVisibility(View.VISIBLE);
				} else {
					AlphaAnimation hideAnimation = new AlphaAnimation(1.0f,
							0.0f);
					hideAnimation.setDuration(1000);
					progressRl2.startAnimation(hideAnimation);
					progressRl2.setVisibility(View.GONE);
				}
			} else {
				// The very first tap records its time and counts 1. After that, a tap more than
				// 500 ms after the previous one starts a new count at 1, and a second tap within
				// 500 ms toggles play/pause and resets the count. For example, taps at 0 and 300
				// ms toggle at 300.
				if (lastClickTime == -1) {
					lastClickTime = System.currentTimeMillis();
					clickCount = 1;
				} else {
					if ((System.currentTimeMillis() - lastClickTime) > 500) {
						clickCount = 0;
					}
					clickCount++;
					if (clickCount == 2) {
						// 在竖屏状态双击表视频暂停与播放
						if (isPlaying) {
							isPlaying = false;
							mLibVLC.pause();
							playSurface.setKeepScreenOn(false);
							btnPause.setBackgroundResource(R.mipmap.btn_local_player_play);
							btnPause2.setBackgroundResource(R.drawable.btn_local_player_play_full);
							btnPlayOrPause.setVisibility(View.VISIBLE);
						} else {
							isPlaying = true;
							mLibVLC.play();
							playSurface.setKeepScreenOn(true);
							btnPause.setBackgroundResource(R.mipmap.btn_local_player_pause);
							btnPause2.setBackgroundResource(R.drawable.btn_local_player_pause_full);
							btnPlayOrPause.setVisibility(View.GONE);
						}
						clickCount = 0;
					}
					lastClickTime = System.currentTimeMillis();
				}
			}
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	// Detaches the player from the surface; surfaceChanged attaches it again when the surface
	// comes back.
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mLibVLC != null) {
			mLibVLC.detachSurface();
		}
	}

	// Back is consumed. A press more than 2000 ms after the last toast shows the toast again, and
	// a press within that window calls stop(). For example, presses at 0 and 1500 ms exit;
	// exitTime starts at 0, so the first press always shows the toast.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次返回", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				stop();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// savedVolume is taken before getVolume overwrites mVolume. For example, muting saved 8 and
	// set 0; here getVolume returns 0, so 8 is restored. Then stop() releases the player and
	// finishes the activity.
	@Override
	protected void onStop() {
		int savedVolume = mVolume;
		if (getVolume() == 0) {// 静音时恢复原声
			setVolume(savedVolume);
		}
		stop();
		super.onStop();
	}

	// Returning false lets the surface's click listener handle the tap.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
