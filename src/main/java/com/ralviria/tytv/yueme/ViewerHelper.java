/*
 * Single shared instance that supplies the video SDK's account details from string resources and
 * turns the SDK's callbacks into app events. State callbacks are moved onto the main thread.
 * There, login success sets LoginStatus and notifies the listener. Camera presence and session
 * changes are broadcast as intents and also passed to the one registered ViewerListener.
 * Configuration, info and CID updates are only logged.
 */
package com.ralviria.tytv.yueme;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralviria.tytv.R;
import com.ralviria.tytv.listener.ViewerListener;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.taltavik.rvs.viewer.ui.ViewerInitHelper;

/**
 * 视频 sdk 的初始化和登录，把登录、在线和会话状态交给 ViewerListener 并广播出去
 */
public class ViewerHelper extends ViewerInitHelper {
	private static final String TAG = "ViewerHelper";
	// 摄像机在线状态广播：streamerCid、online
	public static final String ACTION_STREAMER_STATE = "broadcast_streamer_state";
	// 摄像机会话状态广播：streamerCid、session
	public static final String ACTION_SESSION_STATE = "broadcast_session_state";

	/**
	 * Created once by getHelper with the application context, so it does not keep an activity
	 * alive.
	 */
	private static ViewerHelper helper;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only one listener is held: setting another replaces it, and null stops listener calls while
	 * the broadcasts still go out.
	 */
	private ViewerListener viewerListener;

	private ViewerHelper(Context applicationContext) {
		super(applicationContext);
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized ViewerHelper getHelper(Context context) {
		if (helper == null) {
			helper = new ViewerHelper(context.getApplicationContext());
		}
		return helper;
	}

	public void setViewerListener(ViewerListener listener) {
		this.viewerListener = listener;
	}

	@Override
	public String getCompanyID() {
		return context.getString(R.string.viewer_company_id);
	}

	@Override
	public long getCompanyKey() {
		// The key resource must be decimal text that fits in a long; anything else throws
		// NumberFormatException.
		return Long.parseLong(context.getString(R.string.viewer_company_key));
	}

	@Override
	public String getAppID() {
		return context.getString(R.string.viewer_app_id);
	}

	@Override
	public String getLicense() {
		return context.getString(R.string.viewer_license);
	}

	@Override
	public void onLoginResult(final LoginState loginState, int progressRate, LoginError errorCode) {
		Log.i(TAG, "onLoginResult " + loginState + " " + errorCode);
		// States other than CONNECTED, failures included, are only logged; this class never sets
		// LoginStatus back to false.
		if (loginState == LoginState.CONNECTED) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					LoginStatus.isLogin = true;
					if (viewerListener != null) {
						viewerListener.LoginSuccess();
					}
				}
			});
		}
	}

	@Override
	public void onSessionStateChange(final long streamerCid, final RvsSessionState sessionState) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Every session state other than CONNECTED is sent as session = false, and
				// LinkSuccess fires only on connect.
				boolean connected = sessionState == RvsSessionState.CONNECTED;
				// The camera id goes out as a long extra, so receivers must read it with
				// getLongExtra.
				context.sendBroadcast(new Intent(ACTION_SESSION_STATE).putExtra("streamerCid", streamerCid)
						.putExtra("session", connected));
				if (connected && viewerListener != null) {
					viewerListener.LinkSuccess();
				}
			}
		});
	}

	@Override
	public void onStreamerPresenceState(final long streamerCid, final StreamerPresenceState presenceState) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Only ONLINE counts as online; every other presence state is reported as offline.
				boolean online = presenceState == StreamerPresenceState.ONLINE;
				context.sendBroadcast(new Intent(ACTION_STREAMER_STATE).putExtra("streamerCid", streamerCid)
						.putExtra("online", online));
				if (viewerListener != null) {
					viewerListener.isOnline(streamerCid, online);
				}
			}
		});
	}

	@Override
	public void onStreamerConfigState(long streamerCid, StreamerConfigState configState) {
		Log.i(TAG, "onStreamerConfigState " + streamerCid + " " + configState);
	}

	@Override
	public void onStreamerInfoUpdate(long streamerCid, StreamerInfoType infoType) {
		Log.i(TAG, "onStreamerInfoUpdate " + streamerCid + " " + infoType);
	}

	@Override
	public void onUpdateCID(long cid) {
		Log.i(TAG, "onUpdateCID " + cid);
	}

	private void runOnMain(Runnable runnable) {
		// Work that is already on the main thread runs at once; from any other thread it is posted
		// to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}
}
