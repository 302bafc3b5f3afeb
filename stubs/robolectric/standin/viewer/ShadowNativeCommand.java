/*
 * Robolectric shadow of com.taltavik.rvs.jni.NativeCommand (a native library): hands each call to CloudCameraStandIn.
 */
package standin.viewer;

import com.taltavik.rvs.jni.NativeCommand;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCommand.class)
public class ShadowNativeCommand {
    @Implementation
    protected int init() {
        return 0;
    }

    @Implementation
    protected int destroy() {
        return 0;
    }

    @Implementation
    protected long forceIFrame(long cid, int cameraIndex, int streamIndex) {
        return CloudCameraStandIn.command(NativeCommand.getInstance(), cid, "forceIFrame");
    }

    @Implementation
    protected long setEncoderQuality(long cid, int cameraIndex, int streamIndex, int bitrate, int frameRate, int keyFrameInterval, int quality) {
        return CloudCameraStandIn.command(NativeCommand.getInstance(), cid, "quality");
    }

    @Implementation
    protected long switchTorch(long cid, int cameraIndex) {
        return CloudCameraStandIn.command(NativeCommand.getInstance(), cid, "torch");
    }

    @Implementation
    protected long switchCamera(long cid) {
        return CloudCameraStandIn.command(NativeCommand.getInstance(), cid, "frontRear");
    }

    @Implementation
    protected long rotateCamera(long cid, int cameraIndex, int rotateType) {
        return CloudCameraStandIn.command(NativeCommand.getInstance(), cid, "rotate");
    }

    @Implementation
    protected long ctrlPtz(long cid, int cameraIndex, int action, int x, int y, int speed) {
        return CloudCameraStandIn.command(NativeCommand.getInstance(), cid, "ptz");
    }

    @Implementation
    protected int sendCustomData(long cid, byte[] data) {
        return CloudCameraStandIn.sendData(NativeCommand.getInstance(), cid, -1, data);
    }

    @Implementation
    protected int sendInternalCommand(long cid, int commandId, int flag, byte[] data, String extra) {
        return CloudCameraStandIn.sendData(NativeCommand.getInstance(), cid, commandId, data);
    }

    @Implementation
    protected long searchRmtRecordFileList(long cid, int channelId, int fromIndex, int count, String startTime, String endTime, int recordType) {
        return CloudCameraStandIn.searchRecordFiles(cid, fromIndex, count, startTime, endTime);
    }

    @Implementation
    protected long delRmtRecordFileByName(long cid, String fileName, int recordType) {
        return CloudCameraStandIn.deleteRecordFiles(cid, fileName, null, null);
    }

    @Implementation
    protected long delRmtRecordFileByTime(long cid, int channelId, String startTime, String endTime, int recordType) {
        return CloudCameraStandIn.deleteRecordFiles(cid, null, startTime, endTime);
    }

    @Implementation
    protected RecordFileInfo[] getRecordFileByAddress(long address, int count) {
        return CloudCameraStandIn.fromHandle(address, count, new RecordFileInfo[0]);
    }

    @Implementation
    protected RecordFileInfo[] getRecordFileByAddress2(long address, int count) {
        return CloudCameraStandIn.fromHandle(address, count, new RecordFileInfo[0]);
    }
}
