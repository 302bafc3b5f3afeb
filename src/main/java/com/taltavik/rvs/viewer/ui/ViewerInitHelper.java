/*
 * Loads the native libraries, obtains the shared Viewer and drives its setup and login, leaving
 * subclasses to supply credentials and handle the callbacks. Static flags are shared by all
 * instances. The first constructor loads the libraries. login() validates paths and credentials,
 * initializes the viewer, registers this object for all three callback interfaces and starts the
 * login. logout() logs out, destroys the viewer and resets the init and login flags, so the next
 * instance runs the whole sequence again. The expected order is construct, then login, then
 * logout.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.StreamerInfoUpdateCallback;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

/**
 * 辅助初始化类，根据实际情况选择修改。{@link #login()}
 *
 */
public abstract class ViewerInitHelper implements ViewerCallback, StreamerStateListener, StreamerInfoUpdateCallback {

    private static final String TAG = ViewerInitHelper.class.getSimpleName();
    
	protected Context context;
	protected Viewer viewer;
	
	/**
	 * Static, so these guards apply across all instances in the process rather than per object.
	 */
	private static boolean hasLogin = false;
	private static boolean hasInit = false;
	private static boolean hasLogout = false;
	
	/**
	 * 初始化{@link Viewer}.
	 * @param applicationContext 应用程序上下文
	 */
	public ViewerInitHelper(Context applicationContext) {
        // Only the first instance runs init(). Later instances skip it and take the same viewer.
        this.context = applicationContext;
        
        if(hasInit) {
        	Log.w(TAG, "Has init, should init once.");
        	viewer = Viewer.getViewer();
        } else {
        	init();
            // Reset only on a fresh init, so one logout is allowed after each init.
            hasLogout = false;
        }
	}
	
	/**
	 * 加载相关库并获取{@link Viewer}
	 */
    private void init() {
    	loadLibs();
		viewer = Viewer.getViewer();
		hasInit = true;
	}
	
    /**
     * 与{@link #login()}相反 <br/>
     */
	public void logout() {
        // A second logout is ignored until a new instance runs init() and clears this flag.
        if(hasLogout) {
        	Log.w(TAG, "Has logout.");
        } else {
		    viewer.logout();
		    viewer.destroy();
		    hasLogout = true;
		    hasInit = false;
	    	hasLogin = false;
        }
	}
	
	/**
	 * 启动SDK初始化，使用{@link #onLoginResult(LoginState, int, LoginError)}接收结果
	 */
	public void login() {
		// A repeat call only logs a warning; logout() clears hasLogin again.
		if(hasLogin) {
		    Log.w(TAG, "Has login, should login once.");
		} else {
			// init
			String configPath = getConfigPath();
			if(configPath == null) {
				throw new NullPointerException("getConfigPath() can not return null.");
			}
			// Empty strings are rejected too, with the same exception type as null.
			if("".equals(configPath)) {
				throw new NullPointerException("getConfigPath() can not return \"\".");
			}
			
			String cachePath = getCachePath();
			if(cachePath == null) {
				throw new NullPointerException("getCachePath() can not return null.");
			}
			if("".equals(cachePath)) {
				throw new NullPointerException("getCachePath() can not return \"\".");
			}
			// The viewer is initialized before login info and callbacks are set; getAppVersion
			// passes null if the package lookup fails.
			viewer.init(context, getAppVersion(), configPath, cachePath);
	
			Log.i(TAG, "configPath = " + configPath + ", cachePath = " + cachePath);
			
			viewer.setDebugEnable(true);
			
			// set info
			
			String companyID = getCompanyID();
			if(companyID == null) {
				throw new NullPointerException("getCompanyID() can not return null.");
			}
			if("".equals(companyID)) {
				throw new NullPointerException("getCompanyID() can not return \"\".");
			}
			
			String appID = getAppID();
			if(appID == null) {
				throw new NullPointerException("getAppID() can not return null.");
			}
			if("".equals(appID)) {
				throw new NullPointerException("getAppID() can not return \"\".");
			}
			
			// Unlike the other values, the license may be empty, and the company key is passed
			// without any check.
			String license = getLicense();
			if(license == null) {
				throw new NullPointerException("getLicense() can not return null.");
			}
			viewer.setLoginInfo(companyID, getCompanyKey(), appID, license);
	
			Log.i(TAG, "companyID = " + companyID + ", appID = " + appID);
			
			viewer.setCallBack(this);
			viewer.setStreamerStateListener(this);
			// Listeners are in place before viewer.login(), so login results reach this object's
			// onLoginResult.
			Viewer.getViewer().getStreamerInfoMgr().setStreamerInfoUpdateCallback(this);
			
			// login
			viewer.login();
		
			// Set only after every check passed; a thrown exception leaves hasLogin false so
			// login() can be called again.
			hasLogin = true;
			
			Log.i(TAG, "start to login.");
		}
	}

	private void loadLibs() {
	    	Log.i(TAG, "start load libs.");
	    	
			try {
			    System.loadLibrary("gnustl_shared");
			    System.loadLibrary("ffmpeg");
			    System.loadLibrary("sdk30");
			    System.loadLibrary("viewer30");
			    System.loadLibrary("ichaudio");
			    Log.i(TAG, "load taltavik library.");
	        } catch (Exception | UnsatisfiedLinkError ex) {
	            ex.printStackTrace();
	            Process.killProcess(Process.myPid());
	        }
	
			Log.i(TAG, "load libs success!");
		}
	
	private String getAppVersion() {
		String appVersion = null;
		PackageManager manager;

		try {
			manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
			Log.i(TAG, "Developer's app version = " + appVersion);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}
	
	/**
	 * Subclasses may override this; login() rejects a null or empty result.
	 */
	public String getConfigPath() {
		String configPath = context.getFilesDir().getAbsolutePath();
		return configPath;
	}
	
	public String getCachePath() {
		String cachePath = null;
		String packgeName = context.getPackageName();
		// For a package named a.b, the external path is the storage root plus /Viewer_a.b; without
		// mounted storage, the files directory is reused.
		String cd = "/Viewer_" + packgeName;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + cd;
		} else {
			cachePath = getConfigPath();
		}
		return cachePath;
	}
	
	public abstract String getCompanyID();
	
	public abstract long getCompanyKey();
	
	public abstract String getAppID();
	
	public abstract String getLicense();

	@Override
	public abstract void onLoginResult(LoginState loginState, int progressRate, LoginError errorCode);

	@Override
	public abstract void onSessionStateChange(long streamerCid, RvsSessionState sessionState);

	@Override
	public abstract void onStreamerConfigState(long streamerCid, StreamerConfigState configState);

	@Override
	public abstract void onStreamerInfoUpdate(long streamerCid, StreamerInfoType infoType);

	@Override
	public abstract void onStreamerPresenceState(long streamerCid, StreamerPresenceState presenceState);

	@Override
	public abstract void onUpdateCID(long cid);

}
