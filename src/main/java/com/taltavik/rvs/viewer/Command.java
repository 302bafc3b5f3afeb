/*
 * Sends device commands through the shared NativeCommand and relays the native side's replies to
 * the app. init installs three listeners on NativeCommand that post each reply to the main looper
 * and there call the app callback held in the matching field. Because the field is read only at
 * delivery, it can be set or changed at any time. destroy clears the listeners before tearing down
 * the native side. Most commands return the native request id unchanged, while the custom data and
 * internal command senders turn a 0 status into true.
 */
package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.jni.NativeCommand;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.taltavik.rvs.viewer.callback.CustomCommandListener;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.constant.CameraRotateType;

/**
 * Sends the device commands. Their answers come back from the native side and are handed to the
 * callbacks on the main looper.
 */
public final class Command {
    private final NativeCommand nativeCommand = NativeCommand.getInstance();
    /**
     * Every reply is posted through this handler, so the app callbacks run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only inside the posted runnables, so the callback in place when a reply is delivered is
     * the one called, not the one set when the command was sent.
     */
    private CommandCallback cmdCallback;
    private CustomDataRecvCallback customDataRecvCallback;
    private CustomCommandListener internalCommandListener;

    Command() {
    }

    boolean init() {
        // The listeners are installed before nativeCommand.init runs, so replies reported from
        // init onward already have a listener to reach.
        nativeCommand.setCommandCallback(new CommandCallback() {
            @Override
            public void onCmdRequestStatus(final long requestId, final int statusCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cmdCallback != null) {
                            cmdCallback.onCmdRequestStatus(requestId, statusCode);
                        }
                    }
                });
            }
        });
        nativeCommand.setCustomDataRecvCallback(new CustomDataRecvCallback() {
            @Override
            public void onReceiveCustomData(final long fromCid, final byte[] data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (customDataRecvCallback != null) {
                            customDataRecvCallback.onReceiveCustomData(fromCid, data);
                        }
                    }
                });
            }

            // The custom-command method of CustomDataRecvCallback is left empty here; internal
            // commands reach the app through the separate listener installed below.
            @Override
            public void onCustomCommandListener(long fromCid, int commandId, String data) {
            }
        });
        nativeCommand.setInternalCommandListener(new CustomCommandListener() {
            @Override
            public void onCustomCommandListener(final long remoteCID, final int commandId, final String command) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (internalCommandListener != null) {
                            internalCommandListener.onCustomCommandListener(remoteCID, commandId, command);
                        }
                    }
                });
            }
        });
        // Returns true only when the native init returns 0; the listeners stay installed even if
        // it fails.
        return nativeCommand.init() == 0;
    }

    void destroy() {
        // Clearing the listeners first means replies reported from here on are no longer posted;
        // runnables already posted still run and call the current field callbacks.
        nativeCommand.setCommandCallback(null);
        nativeCommand.setCustomDataRecvCallback(null);
        nativeCommand.setInternalCommandListener(null);
        nativeCommand.destroy();
    }

    public void setCmdCallback(CommandCallback callback) {
        cmdCallback = callback;
    }

    public void setCustomDataRecvCallback(CustomDataRecvCallback callback) {
        customDataRecvCallback = callback;
    }

    /**
     * Package-private, so only code in this package can receive internal commands.
     */
    void setInternalCommandListener(CustomCommandListener listener) {
        internalCommandListener = listener;
    }

    /**
     * @return request id, answered through CommandCallback
     */
    public long switchTorch(long streamerCid, int cameraIndex) {
        return nativeCommand.switchTorch(streamerCid, cameraIndex);
    }

    public long switchFrontRearCamemar(long streamerCid) {
        return nativeCommand.switchCamera(streamerCid);
    }

    public long cameraRotate(long streamerCid, int cameraIndex, CameraRotateType rotateType) {
        // The enum reaches native code as its intValue.
        return nativeCommand.rotateCamera(streamerCid, cameraIndex, rotateType.intValue());
    }

    public long ctrlPTZorMove(long streamerCid, int cameraIndex, int action, int x, int y, int speed) {
        return nativeCommand.ctrlPtz(streamerCid, cameraIndex, action, x, y, speed);
    }

    public long forceIFrame(long streamerCid, int cameraIndex, int streamIndex) {
        return nativeCommand.forceIFrame(streamerCid, cameraIndex, streamIndex);
    }

    public long changeStreamerEncoderQulity(long streamerCid, int cameraIndex, int streamIndex, int bitrate,
            int frameRate, int keyFrameInterval, int quality) {
        return nativeCommand.setEncoderQuality(streamerCid, cameraIndex, streamIndex, bitrate, frameRate,
                keyFrameInterval, quality);
    }

    /**
     * @return true when the data was sent; the answer comes through CustomDataRecvCallback
     */
    public boolean sendCustomData(long streamerCid, byte[] data) {
        // Any nonzero native status reads as false.
        return nativeCommand.sendCustomData(streamerCid, data) == 0;
    }

    /**
     * @return true when the command was sent; the answer comes to the internal command listener
     */
    public boolean sendInternalCommand(long streamerCid, int commandId, int flag, byte[] data, String extra) {
        return nativeCommand.sendInternalCommand(streamerCid, commandId, flag, data, extra) == 0;
    }
}
