/*
 * Declares the native command calls and receives their results. The native side calls the private
 * onCmdRequestStatus, onReceiveCustomData and onInternalCommand methods, and each forwards to its
 * listener field when one is set. Most sending calls return a request id that later comes back
 * with a status through onCmdRequestStatus, while sendCustomData and sendInternalCommand return an
 * int. Command installs all three listeners in its init and clears them before destroy.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.taltavik.rvs.viewer.callback.CustomCommandListener;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;

public class NativeCommand {

    /**
     * Created on the first getInstance call; Command keeps the instance returned.
     */
    private static NativeCommand instance = null;
    /**
     * Each of these three fields holds one listener; a setter replaces the old one, and null stops
     * forwarding.
     */
    private CommandCallback commandCallback = null;
    private CustomDataRecvCallback customDataRecvCallback = null;
    private CustomCommandListener internalCommandListener = null;

    private NativeCommand() {
    }

    public static NativeCommand getInstance() {
        if (instance == null) {
            instance = new NativeCommand();
        }
        return instance;
    }

    public native int init();
    public native int destroy();

    /**
     * @return 命令的 request id，0 失败
     */
    public native long searchRmtRecordFileList(long streamerCid, int channelId, int fromIndex, int count, String startTime, String endTime, int recordType);
    public native long delRmtRecordFileByName(long streamerCid, String fileName, int recordType);
    public native long delRmtRecordFileByTime(long streamerCid, int channelId, String startTime, String endTime, int recordType);
    public native RecordFileInfo[] getRecordFileByAddress(long address, int count);
    public native RecordFileInfo[] getRecordFileByAddress2(long address, int count);

    public native long switchTorch(long streamerCid, int cameraIndex);
    public native long switchCamera(long streamerCid);
    public native long rotateCamera(long streamerCid, int cameraIndex, int rotateType);
    public native long ctrlPtz(long streamerCid, int cameraIndex, int action, int x, int y, int speed);
    public native long forceIFrame(long streamerCid, int cameraIndex, int streamIndex);
    public native long setEncoderQuality(long streamerCid, int cameraIndex, int streamIndex, int bitrate, int frameRate, int keyFrameInterval, int quality);
    public native int sendCustomData(long streamerCid, byte[] data);
    public native int sendInternalCommand(long streamerCid, int commandId, int flag, byte[] data, String extra);

    public void setCommandCallback(CommandCallback callback) {
        commandCallback = callback;
    }

    public void setCustomDataRecvCallback(CustomDataRecvCallback callback) {
        customDataRecvCallback = callback;
    }

    public void setInternalCommandListener(CustomCommandListener listener) {
        internalCommandListener = listener;
    }

    /**
     * @brief native 侧命令执行结果回调：0 成功，30001-30005 失败
     */
    private void onCmdRequestStatus(long requestId, int statusCode) {
        // With no listener set, the status is dropped here and not kept for later.
        if (commandCallback != null) {
            commandCallback.onCmdRequestStatus(requestId, statusCode);
        }
    }

    /**
     * @brief native 侧收到采集端自定义数据时回调
     */
    private void onReceiveCustomData(long fromCid, byte[] data) {
        // The same rule applies: data arriving while no listener is set is dropped.
        if (customDataRecvCallback != null) {
            customDataRecvCallback.onReceiveCustomData(fromCid, data);
        }
    }

    /**
     * @brief native 侧收到采集端内部命令时回调
     */
    private void onInternalCommand(long fromCid, int commandId, String command) {
        // Forwards to onCustomCommandListener, the one method of CustomCommandListener, with the
        // arguments unchanged.
        if (internalCommandListener != null) {
            internalCommandListener.onCustomCommandListener(fromCid, commandId, command);
        }
    }
}
