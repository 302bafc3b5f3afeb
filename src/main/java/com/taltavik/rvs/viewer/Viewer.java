/*
 * Wraps the native base, auth and device-info layers, plus Command, Media and StreamerInfoMgr,
 * behind one shared object that the app reaches through getViewer(). The app calls init() to start
 * the native system and watch connectivity, then setLoginInfo() once to pass credentials, start
 * the CBP message loop, initialize each module and register this object for messages from sources
 * 0 and 15, and then login(). Incoming messages reach onRecvMsg(), which dispatches them by source
 * and message id to the ViewerCallback, the StreamerStateListener or the symbol store. destroy()
 * unregisters the receiver and callbacks, stops the loop and native system, and clears isInit so
 * that setLoginInfo() can run again.
 */
package com.taltavik.rvs.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.jni.NativeAuth;
import com.taltavik.rvs.jni.NativeBase;
import com.taltavik.rvs.jni.NativeDeviceInfo;
import com.taltavik.rvs.viewer.callback.CustomCommandListener;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.callback.StreamerLocationListener;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.taltavik.rvs.viewer.util.AppUtil;
import com.taltavik.rvs.viewer.util.NetUtil;
import com.taltavik.rvs.viewer.util.SymbolPersistTool;

/**
 * taltaVik RVS viewer sdk, this is a singleton.
 */
public final class Viewer implements CbpSysCb {
    private static final String TAG = "Viewer";

    /**
     * Stored by init() and passed to native device info only when a login message reports
     * CONNECTED.
     */
    private String appVersion;
    private Context appContext;

    /**
     * Set by setLoginInfo() when setAuthInfo returns the WRONG_PACKAGE code, and read by login().
     */
    private boolean wrongPackage = false;
    private boolean isInit = false;    /* when <isInit> is true, it will not setLoginInfo again */
    /**
     * Tracks whether connectionChangeReceiver is registered, so repeated init() calls register it
     * only once and destroy() unregisters it only when it was registered.
     */
    private boolean registRecerver;

    /**
     * Created lazily by getViewer(); destroy() leaves it in place, so the same object is reused
     * after a destroy and re-init.
     */
    private static Viewer instance;
    private NativeBase nativeBase;
    private NativeAuth nativeAuth;
    private NativeDeviceInfo nativeDevice;
    private Command command;
    private Media media;
    private StreamerInfoMgr streamerInfoMgr;
    private ViewerCallback viewerCallback;
    private StreamerStateListener streamerStateListener;
    /**
     * Replaced on each getStreamerLocation() call, so only the most recent listener receives
     * location replies.
     */
    private StreamerLocationListener streamerLocationListener;

    /**
     * Routes internal command replies from Command to the listener passed to
     * getStreamerLocation(). The constructor and setLoginInfo() install it and destroy() clears it
     * before command.destroy().
     */
    private CustomCommandListener internalCommandLister = new CustomCommandListener() {
        @Override
        public void onCustomCommandListener(long remoteCID, int commandId, String command) {
            // command id 2 carries the streamer location reply
            if (2 == commandId) {
                // Parses the reply text into latitude and longitude and hands both to the listener
                // last stored by getStreamerLocation().
                InternalCommand.StreamerLocationCommand.StreamerLocation streamerLocation = InternalCommand.StreamerLocationCommand.Get.getLocation(command);
                streamerLocationListener.onGetStreamerLocation(streamerLocation.latitude, streamerLocation.longitude);
            }
        }
    };

    /**
     * Refreshes the local IP held by the native layer on every connectivity broadcast after init()
     * registers it.
     */
    private BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "network changed...");
            setLocalIp(context);
        }
    };

    /**
     * Builds the wrappers but starts nothing native; that happens in init() and setLoginInfo().
     */
    private Viewer() {
        nativeBase = new NativeBase();
        nativeAuth = new NativeAuth();
        nativeDevice = NativeDeviceInfo.getInstance();
        command = new Command();
        media = new Media();
        streamerInfoMgr = new StreamerInfoMgr();
        command.setInternalCommandListener(internalCommandLister);
    }

    public static Viewer getViewer() {
        if (instance == null) {
            instance = new Viewer();
        }
        return instance;
    }

    public Command getCommand() {
        return command;
    }

    public Media getMedia() {
        return media;
    }

    public StreamerInfoMgr getStreamerInfoMgr() {
        return streamerInfoMgr;
    }

    /**
     * Stores the context and app version and prepares symbol persistence before starting the
     * native system with the given paths. Returns false when sysInit gives a non-zero result; the
     * connectivity receiver is registered only after a zero result, and only once.
     */
    public boolean init(Context context, String appVersion, String configPath, String cachePath) {
        boolean success = true;

        this.appContext = context;
        this.appVersion = appVersion;
        SymbolPersistTool.init(context);

        int ret = nativeBase.sysInit(context, configPath, cachePath);
        if (0 != ret) {
            success = false;
        } else {
            if (!registRecerver) {
                // Registers on the application context, the same context destroy() unregisters
                // from.
                appContext.getApplicationContext().registerReceiver(connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                registRecerver = true;
            }

            Log.d(TAG, "sdk init success");
        }

        return success;
    }

    /**
     * Unregister failures are logged and ignored. The internal listener is cleared before
     * command.destroy(), and the callbacks are removed before the message loop is destroyed.
     */
    public void destroy() {
        if (registRecerver) {
            try {
                appContext.getApplicationContext().unregisterReceiver(connectionChangeReceiver);
            } catch (Exception e) {
                Log.e(TAG, "unregisterReceiver fail");
            }
            registRecerver = false;
        }

        command.setInternalCommandListener(null);
        command.destroy();
        media.destroy();
        nativeAuth.destroy();
        CbpSys.unregisterCallBack(0, this);
        CbpSys.unregisterCallBack(15, this);
        CbpSys.destroyMsgLoop();
        nativeBase.sysDestroy();
        isInit = false;
    }


    /**
     * Set the account details to SDK.
     * <p/>
     * <p>Notice:
     * <p>This method only takes effect once until {@link #destroy()} is called.
     *
     * @param companyid  The company model ID.
     * @param comapnykey the company key
     * @param appid      The application ID.
     * @param license    the license
     */
    public void setLoginInfo(String companyid, long comapnykey, String appid, String license) {
        // Makes repeated calls do nothing until destroy() resets isInit.
        if (!isInit) {
            // get the avs symbol
            String pucSymbol = SymbolPersistTool.getAvsSymbol();
            // Null arguments become empty strings before they reach the native call.
            companyid = companyid == null ? "" : companyid;
            appid = appid == null ? "" : appid;
            license = license == null ? "" : license;

            // The company key is passed as its decimal text, for example 12345L becomes "12345";
            // of all possible results, only WRONG_PACKAGE changes any state here.
            int ret = nativeAuth.setAuthInfo(companyid, String.valueOf(comapnykey), appid, license, pucSymbol);
            if (LoginError.WRONG_PACKAGE.intValue() == ret) {
                wrongPackage = true;
            }

            // The loop is started first, then each module is initialized, then this object is
            // registered for sources 0 and 15, whose messages onRecvMsg() handles.
            CbpSys.initMsgLoop();
            nativeAuth.init();
            command.init();
            // Reinstalls the internal listener, which destroy() clears.
            command.setInternalCommandListener(internalCommandLister);
            media.init();
            streamerInfoMgr.init();
            CbpSys.registerCallBack(0, this);
            CbpSys.registerCallBack(15, this);
            // Sends the current local IP before login so that the native layer already has it.
            setLocalIp(appContext);

            nativeDevice.setLanguage(AppUtil.getDefaultRvsLanguage());
            nativeDevice.setOsVersion("Android-" + Build.VERSION.RELEASE);
            isInit = true;
        }
    }

    /**
     * get the rvs sdk version string
     *
     * @return sdk version
     */
    public String getRvsVersion() {
        return nativeBase.getSDKVersion();
    }

    /**
     * Get the system cid.
     *
     * @return system cid
     */
    public long getCID() {
        // Returns 0 when the native cid is null, empty or contains anything other than digits.
        return (!TextUtils.isEmpty(nativeDevice.getCid()) && TextUtils.isDigitsOnly(nativeDevice.getCid())) ? Long.parseLong(nativeDevice.getCid()) : 0L;
    }


    public void setCallBack(ViewerCallback viewerCallback) {
        this.viewerCallback = viewerCallback;
    }

    /**
     * Set the push token.
     *
     * @param pushToken push token
     */
    public void setPushToken(String pushToken) {
        nativeDevice.setPushToken(pushToken);
    }

    /**
     * Set StreamerStateListener.
     */
    public void setStreamerStateListener(StreamerStateListener streamerStateListener) {
        this.streamerStateListener = streamerStateListener;
    }

    /**
     * Login to taltaVik RVS system.
     */
    public void login() {
        // After a WRONG_PACKAGE result in setLoginInfo(), the callback first receives DISCONNECT
        // with code 0; authentication is started afterwards in either case.
        if (wrongPackage && null != viewerCallback) {
            viewerCallback.onLoginResult(LoginState.DISCONNECT, 0, LoginError.WRONG_PACKAGE);
        }

        nativeAuth.start();
    }

    /**
     * Logout from taltaVik RVS system.
     */
    public void logout() {
        nativeAuth.stop();
    }

    /**
     * Connect to streamer with the CID and username/password.
     *
     * @param streamerCID CID
     * @param userName    user name
     * @param password    password
     * @return <b>true</b>  connect run success;<br/><b>false</b>  otherwise
     */
    public boolean connectStreamer(long streamerCID, String userName, String password) {
        int ret = nativeAuth.setAvsCid(streamerCID, userName, password);

        return 0 == ret;
    }

    /**
     * Disconnect streamer with the CID.
     *
     * @param streamerCID CID
     * @return <b>true</b>  disconnect run success;<br/><b>false</b>  otherwise
     */
    public boolean disconnectStreamer(long streamerCID) {
        return (0 == nativeAuth.delAvsCid(streamerCID));
    }

    /**
     * The callback is set before the search starts so that results are routed to it.
     */
    public void lanSearchStreamer(LanSearchCallback lanSearchCallback) {
        nativeAuth.setLanSearchResultCallback(lanSearchCallback);
        nativeAuth.startLansearch();
    }

    public boolean checkSameLanNetwork(long streamerCID) {
        return nativeAuth.checkSameLanNetWork(streamerCID);
    }

    /**
     * Request the location of a streamer.
     *
     * @param streamerCid              Cid
     * @param streamerLocationListener see {@link StreamerLocationListener}
     * @return <b>true</b>  command send run success;<br/><b>false</b>  otherwise
     */
    public boolean getStreamerLocation(long streamerCid, StreamerLocationListener streamerLocationListener) {
        // The listener is stored before the command is sent, so a reply arriving through
        // internalCommandLister finds it.
        this.streamerLocationListener = streamerLocationListener;
        // Sends the request text as bytes in the platform default charset under internal command
        // id 1; the reply comes back as command id 2.
        return command.sendInternalCommand(streamerCid, 1, 0,
                "GET_STREAMER_LOCATION".getBytes(), null);
    }

    /**
     * True only when setCloudBegin returns 0.
     */
    public boolean activateCloudService(long streamerCID) {
        return (0 == nativeAuth.setCloudBegin(streamerCID));
    }

    public void setDebugEnable(boolean debugEnable) {
        nativeBase.enableDebug(debugEnable);
    }

    /**
     * Turn off the taltaVik sdk log output.
     */
    public void closeLog() {
        nativeBase.closeLog();
    }

    /**
     * Messages from any source other than 0 or 15 are ignored, and 0 is returned in every case.
     */
    @Override
    public int onRecvMsg(CbpMessage uspMsg) {
        switch (uspMsg.getSrcPid()) {
            case 0:
                handleBaseMsg(uspMsg);
                break;
            case 15:
                handleLoginMsg(uspMsg);
                break;
        }

        return 0;
    }

    private void handleBaseMsg(CbpMessage uspMsg) {
        switch (uspMsg.getMsgID()) {
            case 6:
                if (viewerCallback != null) {
                    // The new cid arrives as a decimal string in field 6 and is parsed with
                    // Long.parseLong.
                    viewerCallback.onUpdateCID(Long.parseLong(uspMsg.getStr(6)));
                }
                break;
        }
    }

    private void handleLoginMsg(CbpMessage uspMsg) {
        switch (uspMsg.getMsgID()) {
            case 0:
                if (viewerCallback != null) {
                    // The second getUI argument is the value used when a field is missing, here 0
                    // for state, code and error.
                    LoginState linkState = LoginState.valueOfInt(uspMsg.getUI(0, 0));


                    // Only a CONNECTED result forwards the app version from init() to native
                    // device info, and this happens before the callback runs.
                    if (linkState == LoginState.CONNECTED) {
                        if (null != appVersion) {
                            nativeDevice.setVersion(appVersion);
                        }
                    }

                    viewerCallback.onLoginResult(linkState, uspMsg.getUI(1, 0),
                            LoginError.valueOfInt(uspMsg.getUI(2, 0)));
                }
                break;

            case 1:
                if (viewerCallback != null) {
                    // Field 1 defaults to -1 here, unlike the 0 default used for the other state
                    // fields.
                    viewerCallback.onSessionStateChange(uspMsg.getXXLSIZE(0, 0L),
                            RvsSessionState.vauleOfInt(uspMsg.getUI(1, -1)));
                }
                break;
            case 3:
                // Persists the symbol string from field 0, which setLoginInfo() reads back through
                // getAvsSymbol() on the next initialization.
                SymbolPersistTool.saveAvsSymbol(uspMsg.getStr(0));
                break;
            case 4:
                // Messages 4 and 5 share a layout: the streamer id is in field 0 and a state code
                // in field 1, converted to a config or a presence enum respectively.
                if (streamerStateListener != null) {
                    long streamerId = uspMsg.getXXLSIZE(0, 0L);
                    int streamerState = uspMsg.getUI(1, 0);
                    streamerStateListener.onStreamerConfigState(streamerId, StreamerConfigState.valueOfInt(streamerState));
                }
                break;
            case 5:
                if (streamerStateListener != null) {
                    long streamerId = uspMsg.getXXLSIZE(0, 0L);
                    int streamerState = uspMsg.getUI(1, 0);
                    streamerStateListener.onStreamerPresenceState(streamerId, StreamerPresenceState.valueOfInt(streamerState));
                }
                break;
        }
    }

    /**
     * Reads the device's local IP from NetUtil and passes it to native auth; it runs during login
     * setup and on each connectivity change.
     */
    public void setLocalIp(Context context) {
        nativeAuth.setLoacalIp(NetUtil.getLocalIp());
    }
}
