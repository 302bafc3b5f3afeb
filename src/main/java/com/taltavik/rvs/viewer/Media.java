/*
 * Wraps the native monitor, media and channel singletons to play remote audio and video streams,
 * fetch JPEG snapshots, list and delete recordings on the device or in the cloud, and push locally
 * captured audio and video to a streamer. Each open call returns a stream id from native code,
 * which keys a StreamInfo in streamIdMap. Later read, decode, pause, seek and record calls look up
 * that entry to pass its new-streamer flag and decoder handles. getStreamDesc must run before
 * decoded reads, because it creates the decoders. Replies arrive asynchronously in onRecvMsg,
 * which routes them by source and message id to the callback fields. The push path keeps one video
 * and one audio write channel in fields, so each format setter must run before its start call.
 */
package com.taltavik.rvs.viewer;

import android.text.TextUtils;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.jni.NativeChannel;
import com.taltavik.rvs.jni.NativeCommand;
import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.jni.NativeMedia;
import com.taltavik.rvs.jni.NativeMonitor;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.ReadAudioInfo;
import com.taltavik.rvs.viewer.bean.ReadVideoInfo;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.bean.StreamInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.callback.CloudFileIconCallback;
import com.taltavik.rvs.viewer.callback.CloudFileListCallback;
import com.taltavik.rvs.viewer.callback.CloudFilePerdayCallback;
import com.taltavik.rvs.viewer.callback.LocalRecordStateCallback;
import com.taltavik.rvs.viewer.callback.MediaStreamStateCallback;
import com.taltavik.rvs.viewer.callback.RecordFileDeleteListener;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.callback.RevStreamStateCallback;
import com.taltavik.rvs.viewer.constant.CloudResultCode;
import com.taltavik.rvs.viewer.constant.LocalRecordState;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.RvsJpegType;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多媒体流控制类（视频、音频、图片）
 *
 */
public final class Media implements CbpSysCb
{
	private static final String TAG = "Media";
	/**
	 * Audio write channel from audioOpenWritenChannel; 0 means no channel is open, and both
	 * startRevAudioStream and stopRevAudioStream rely on that.
	 */
	private int revAudioChannelid = 0;
	/**
	 * Video write channel from videoOpenWritenChannel; 0 means no channel is open, and
	 * startRevVideoStream closes any non-zero channel before reopening.
	 */
	private int revVideoChannelid = 0;
	/**
	 * Set by setRevVideoStreamProperty and read by startRevVideoStream; it stays null until the
	 * setter is called.
	 */
	private MediaDataDesc revVideoFormat;
	private MediaDataDesc revAudioFormat;
	private boolean isInit = false;
	/**
	 * Target cid and its new-streamer flag, captured by startRevAudioStream and passed on every
	 * audio write until the next start.
	 */
	private long revAudioCid;
	private boolean revAudioStreamerIsNew;

	/**
	 * Used only by handleChannelMsg, which skips the message while this is null.
	 */
	private RevStreamStateCallback revStreamStateCallback;
	private MediaStreamStateCallback mediaStreamStateCallback;
	private LocalRecordStateCallback localRecordStateCallback;
	private RecordFileListCallback recordFileListCallback;
	private RecordFileDeleteListener recordFileDeleteListener;
	private CloudFilePerdayCallback cloudFilePerdayCallback;
	private CloudFileListCallback cloudFileListCallback;
	private CloudFileIconCallback cloudFileIconCallback;

	/**
	 * Keys are the ids returned by the native start calls. The concurrent map lets reader threads
	 * look up entries while closeStream removes one, without external locking.
	 */
	private Map<Long, StreamInfo> streamIdMap = new ConcurrentHashMap<Long, StreamInfo>();

	/**
	 * Per-thread two-slot array filled by getVideoRaw2: slot 0 holds the timestamp and slot 1 the
	 * data length, as copied into ReadVideoInfo below. Keeping one array per thread stops
	 * concurrent readers from overwriting each other's results.
	 */
	private ThreadLocal<long[]> jniVideoInfo = new ThreadLocal<long[]>() {
		@Override
		protected long[] initialValue()
		{
			return new long[2];
		}
	};
	/**
	 * Audio counterpart of jniVideoInfo, filled by getAudioRaw2 with the same slot layout.
	 */
	private ThreadLocal<long[]> jniAudioInfo = new ThreadLocal<long[]>() {
		@Override
		protected long[] initialValue()
		{
			return new long[2];
		}
	};

	/**
	 * getVideoData returns this same instance on every call from a thread, so a caller must copy
	 * its values before the next read on that thread.
	 */
	private ThreadLocal<ReadVideoInfo> readVideoInfo = new ThreadLocal<ReadVideoInfo>() {
		@Override
		protected ReadVideoInfo initialValue()
		{
			return new ReadVideoInfo();
		}
	};

	/**
	 * Per-thread reused result for getAudioData, with the same reuse rule as readVideoInfo.
	 */
	private ThreadLocal<ReadAudioInfo> readAudioInfo = new ThreadLocal<ReadAudioInfo>() {
		@Override
		protected ReadAudioInfo initialValue()
		{
			return new ReadAudioInfo();
		}
	};
	
	/**
	 * Singletons fetched once, when the object is constructed.
	 */
	private NativeCommand nativeCommand = NativeCommand.getInstance();
	private NativeMonitor nativeMonitor = NativeMonitor.getInstance();
	private NativeMedia nativeMedia = NativeMedia.getInstance();
	private NativeChannel nativeChannel = NativeChannel.getInstance();

	Media()
	{
	}

	/**
	 * Runs at most once. If isInit is set it returns true, otherwise it initialises media, monitor
	 * and channel in that order and stops at the first non-zero return. Message callbacks are
	 * registered only after all three succeed. On failure it returns false and leaves isInit
	 * false, so the next call retries the whole sequence.
	 */
	boolean init()
	{
		boolean ret = false;
		
		// The do/while(false) block lets each failed step break to the shared return.
		do {
			if (isInit) {
				ret = true;
				break;
			}
			
			if (nativeMedia.init() != 0) {
				break;
			}
			if (nativeMonitor.init() != 0) {
				break;
			}
			if (nativeChannel.init() != 0) {
				break;
			}
			
			// Registers this object for the four source ids that onRecvMsg switches on.
			CbpSys.registerCallBack(12, this);
			CbpSys.registerCallBack(26, this);
			CbpSys.registerCallBack(28, this);
			CbpSys.registerCallBack(13, this);

			isInit = true;
			ret = true;
		} while (false);
		
		return ret;
	}

	/**
	 * Unregisters the message callbacks before destroying the native modules, in the reverse of
	 * init order. It runs even if init never succeeded, and clearing isInit lets init run again.
	 */
	void destroy()
	{
		CbpSys.unregisterCallBack(12, this);
		CbpSys.unregisterCallBack(26, this);
		CbpSys.unregisterCallBack(28, this);
		CbpSys.unregisterCallBack(13, this);

		nativeChannel.destroy();
		nativeMonitor.destroy();
		nativeMedia.destroy();
		isInit = false;
	}

	/**
	 * 请求打开Avsever实时视音频流
	 *
	 * @param streamerCID 编码端cid
	 * @param cameraIndex 摄像头索引
	 * @param streamId 码流ID
	 * @param micId 麦克风ID
	 * @return 流ID,获取流相关操作使用他进行操作
	 */
	public long openLiveStream(long streamerCID, int cameraIndex, int streamId, int micId)
	{
		// The new-streamer flag is worked out once from the streamer's SDK version and stored.
		// Every later call on this stream id passes the stored flag to native code.
		StreamInfo streamInfo = new StreamInfo(streamerCID, isNewStreamer(streamerCID));
		long streamid = nativeMonitor.startLiveStream(streamerCID, streamInfo.isNewStreamer(), micId, cameraIndex, streamId);
		// If native code returns an id that is already in the map, put replaces the old entry.
		streamIdMap.put(streamid, streamInfo);
		return streamid;
	}

	/**
	 * 请求打开Avsever存储文件视音频流（该文件位于存储设备上，如sd卡、硬盘等）
	 *
	 * @param streamerCID 编码端cid
	 * @param fileName 文件名称
	 * @return 流ID,获取流相关操作使用他进行操作
	 */
	public long openRemoteRecordFileStream(long streamerCID, String fileName)
	{
		// Same bookkeeping as openLiveStream, but native code starts playback of a named file.
		StreamInfo streamInfo = new StreamInfo(streamerCID, isNewStreamer(streamerCID));
		long streamid = nativeMonitor.startRecordStream(streamerCID, streamInfo.isNewStreamer(), fileName);
		streamIdMap.put(streamid, streamInfo);
		return streamid;
	}

	/**
	 * 请求打开Avsever存储文件视音频流（该文件上传到了云）
	 *
	 * @param streamerCID 编码端cid
	 * @param eid 文件EID
	 * @return 流ID,获取流相关操作使用他进行操作
	 */
	public long openCloudRecordFileStream(long streamerCID, String eid)
	{
		// Unlike the other open calls, this one gets the id first and reuses any existing entry,
		// updating only its cid. A new entry is always flagged as a new streamer, with no version
		// check.
		long streamid = nativeMonitor.startCloudStream(streamerCID, eid);
		StreamInfo streamInfo = streamIdMap.get(streamid);
		if(streamInfo==null){
			streamInfo = new StreamInfo(streamerCID, true);
			streamIdMap.put(streamid, streamInfo);
		}else{
			streamInfo.setAvscid(streamerCID);//更新为新的cid
		}
		return streamid;
	}

	/**
	 * 请求停止Avsever视音频流
	 *
	 * @param streamId 流ID
	 */
	public void closeStream(long streamId)
	{
		// Unknown ids are ignored. The stream is stopped before both decoders are destroyed; their
		// handles are still 0 if getStreamDesc never created them. The entry is removed last, so
		// later reads on this id return null or 0.
		StreamInfo streamInfo = streamIdMap.get(streamId);
		if (streamInfo != null) {
			nativeMonitor.stopStream(streamInfo.isNewStreamer(), streamId);
			nativeMonitor.destroyVideoDecoder(streamInfo.getVideoDecoder());
			nativeMonitor.destroyAudioDecoder(streamInfo.getAudioDecoder());
			streamIdMap.remove(streamId);
		}
	}

	/**
	 * 仅请求停止Avsever视频流，音频流保留
	 *
	 * @param streamId 流ID
	 */
	public void closeVideoStream(long streamId)
	{
		// Only stops the video. The map entry and both decoders stay, so closeStream is still
		// needed to release them.
		StreamInfo streamInfo = streamIdMap.get(streamId);
		if (streamInfo != null) {
			nativeMonitor.stopVideoStream(streamInfo.isNewStreamer(), streamId);
		}
	}

	/**
	 * 设置多媒体流状态回调
	 *
	 * @param cb @see MediaStreamStateCallback
	 */
	public void setMediaStreamStateCallback(MediaStreamStateCallback cb)
	{
		this.mediaStreamStateCallback = cb;
	}

	/**
	 * 设置本地录像状态回调
	 *
	 * @param cb @see LocalRecordStateCallback
	 */
	public void setLocalRecordStateCallback(LocalRecordStateCallback cb)
	{
		this.localRecordStateCallback = cb;
	}

	/**
	 * 获取视音频流参数信息
	 *
	 * @param streamdId 流ID
	 * @return 参数信息 @see MediaDataDesc
	 */
	public MediaDataDesc getStreamDesc(long streamdId)
	{
		// Returns null for an unknown id. getMediaDes fills a fresh MediaDataDesc and returns a
		// video decoder handle, given the current one. The description is cached for resampleAudio
		// and startLocalRecord. For example, a first poll reporting 0x0 creates no decoder, and a
		// later poll reporting 1280x720 creates one for the reported video type.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		MediaDataDesc mediaProperties = null;
		if (streamInfo != null) {
			mediaProperties = new MediaDataDesc();
			long videoDecoder = nativeMonitor.getMediaDes(mediaProperties, streamInfo.isNewStreamer(), streamdId, streamInfo.getVideoDecoder());
			// Stores whatever handle native code returned, which may replace the previous one
			// before the zero check below.
			streamInfo.setVideoDecoder(videoDecoder);
			streamInfo.setDesc(mediaProperties);
			// Each decoder is created only while its handle is 0, so repeated polls do not create
			// it again. Video needs both width and height above 0; audio needs a sample rate above
			// 0.
			if (streamInfo.getVideoDecoder() == 0 && mediaProperties.getVideoWidth() > 0 && mediaProperties.getVideoHeight() > 0)	{
				streamInfo.setVideoDecoder(nativeMonitor.initVideoDecoder(mediaProperties.getVideoType().intValue())); //获取参数封装成mediaProperties后初始化视频解码器
			}

			if (streamInfo.getAudioDecoder() == 0 && mediaProperties.getSampRate() > 0) {
				streamInfo.setAudioDecoder(nativeMonitor.initAudioDecoder(mediaProperties.getAudioType().intValue())); //获取参数封装成mediaProperties后初始化音频解码器
			}
		}
		return mediaProperties;
	}

	/**
	 * 音频重采样
	 *
	 * @param streamdId 流ID
	 * @param sample 重采样后的采样率
	 */
	public void resampleAudio(long streamdId, int sample)
	{
		// Does nothing until getStreamDesc has cached a description for this id. It uses the
		// cached channel count, depth and source rate; for example, a cached rate of 8000 with
		// sample 16000 asks the decoder to convert 8000 Hz to 16000 Hz.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		if (streamInfo != null) {
			if (streamInfo.getDesc() != null) {
				nativeMonitor.resampleAudio(streamInfo.getAudioDecoder(), streamInfo.getDesc().getChannel(), streamInfo.getDesc().getDepth(),
						streamInfo.getDesc().getSampRate(), sample);
			}
		}
	}

	/**
	 * 获取视频流数据
	 *
	 * @param streamdId 流ID
	 * @param data 缓冲区，不能为null
	 * @return 视频帧参数信息 @see ReadVideoInfo
	 */
	public ReadVideoInfo getVideoData(long streamdId, byte[] data)
	{
		// Returns null for an unknown id. Otherwise native code fills data with a raw frame, and
		// the timestamp and length from the out array are copied into this thread's shared
		// ReadVideoInfo.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		ReadVideoInfo readVideoInfo = null;
		if (streamInfo != null) {
			nativeMonitor.getVideoRaw2(streamInfo.isNewStreamer(), streamdId, data, jniVideoInfo.get());
			this.readVideoInfo.get().setTimestamp(jniVideoInfo.get()[0]);
			this.readVideoInfo.get().setDataLength(jniVideoInfo.get()[1]);
			readVideoInfo = this.readVideoInfo.get();
		}

		return readVideoInfo;
	}

	/**
	 * 获取视频流解码后的yuv数据
	 *
	 * @param streamdId 流ID
	 * @param buffY 缓冲区，不能为null
	 * @param buffU 缓冲区，不能为null
	 * @param buffV 缓冲区，不能为null
	 * @return 成功返回解码后的数据长度，失败返回0
	 */
	public int getVideoDecodedData(long streamdId, byte[] buffY, byte[] buffU, byte[] buffV)
	{
		// Returns 0 for an unknown id. Decoding uses the handle created by getStreamDesc, and null
		// is passed for the size output.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		int length = 0;
		if (streamInfo != null) {
			length = nativeMedia.getYUVFrame(streamInfo.isNewStreamer(), streamdId, streamInfo.getVideoDecoder(), buffY, buffU, buffV, null);
		}

		return length;
	}

	/**
	 * 获取视频流解码后的yuv数据
	 *
	 * @param streamdId 流ID
	 * @param buffY 缓冲区，不能为null
	 * @param buffU 缓冲区，不能为null
	 * @param buffV 缓冲区，不能为null
	 * @param size 由SDK填充的输出数组
	 * @return 成功返回解码后的yuv数据长度，失败返回0
	 */
	public int getVideoDecodedData(long streamdId, byte[] buffY, byte[] buffU, byte[] buffV, int[] size)
	{
		// Differs from the four-argument overload only by passing size through to getYUVFrame
		// instead of null.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		int length = 0;
		if (streamInfo != null) {
			length = nativeMedia.getYUVFrame(streamInfo.isNewStreamer(), streamdId, streamInfo.getVideoDecoder(), buffY, buffU, buffV, size);
		}

		return length;
	}

	/**
	 * 获取音频裸数据
	 *
	 * @param streamdId 流ID
	 * @param data 缓冲区，不能为null
	 * @return 音频帧参数信息 @see ReadAudioInfo
	 */
	public ReadAudioInfo getAudioData(long streamdId, byte[] data)
	{
		// Mirrors getVideoData for audio: returns null for an unknown id, and otherwise fills this
		// thread's shared ReadAudioInfo from jniAudioInfo.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		ReadAudioInfo readAudioInfo = null;
		if (streamInfo != null) {
			nativeMonitor.getAudioRaw2(streamInfo.isNewStreamer(), streamdId, data, jniAudioInfo.get());
			this.readAudioInfo.get().setTimestamp(jniAudioInfo.get()[0]);
			this.readAudioInfo.get().setDataLength(jniAudioInfo.get()[1]);
			readAudioInfo = this.readAudioInfo.get();
		}
		return readAudioInfo;
	}

	/**
	 * 获取解码后的音频pcm数据
	 *
	 * @param streamdId 流ID
	 * @param audioData 缓冲区，不能为null
	 * @return 成功返回解码后的数据长度，失败返回0
	 */
	public int getAudioDecodedData(long streamdId, byte[] audioData)
	{
		// Decodes through the audio decoder that getStreamDesc created, writing bytes via
		// getPcmFrame; returns 0 for an unknown id.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		int length = 0;
		if (streamInfo != null) {
			length = nativeMedia.getPcmFrame(streamInfo.isNewStreamer(), streamdId, streamInfo.getAudioDecoder(), audioData);
		}
		return length;
	}

	/**
	 * 获取解码后的音频pcm数据
	 *
	 * @param streamdId 流ID
	 * @param audioData 缓冲区，不能为null
	 * @return 成功返回解码后的数据长度，失败返回0
	 */
	public int getAudioDecodedData(long streamdId, short[] audioData)
	{
		// Short-sample variant that calls getPcmFrame2 instead of getPcmFrame.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		int length = 0;
		if (streamInfo != null) {
			length = nativeMedia.getPcmFrame2(streamInfo.isNewStreamer(), streamdId, streamInfo.getAudioDecoder(), audioData);
		}
		return length;
	}

	/**
	 * 请求暂停视音频流
	 *
	 * @param streamdId 流ID
	 */
	public void pauseStream(long streamdId)
	{
		// Requires an id from an open call that is still in the map, because its new-streamer flag
		// is read here.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		nativeMonitor.pauseStream(streamInfo.isNewStreamer(), streamdId);
	}

	/**
	 * 请求继续播放视音频流
	 *
	 * @param streamdId 流ID
	 */
	public void resumeStream(long streamdId)
	{
		// Has the same precondition as pauseStream and forwards the resume with the stream's flag.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		nativeMonitor.resumeStream(streamInfo.isNewStreamer(), streamdId);
	}

	/**
	 * 跳转到指定播放进度继续播放
	 *
	 * @param streamdId 流ID
	 * @param launchTime 进度时间
	 */
	public void seekStream(long streamdId, int launchTime)
	{
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		// Forwards launchTime unchanged, with the stream's flag; it has the same precondition as
		// pauseStream.
		nativeMonitor.setPlayTime(streamInfo.isNewStreamer(), streamdId, launchTime);
	}

	/**
	 * 开始本地录像
	 *
	 * @param streamdId 流ID
	 * @param fileName 录像文件名
	 * @return true表示开始成功，否则失败
	 */
	public boolean startLocalRecord(long streamdId, String fileName)
	{
		// Width and height come from the description cached by getStreamDesc, so that must have
		// run for this id first. The result is true only when native code returns 0.
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		return nativeMonitor.startLocalRecord(streamInfo.isNewStreamer(), streamdId, fileName, streamInfo.getDesc().getVideoWidth(),
				streamInfo.getDesc().getVideoHeight()) == 0;
	}

	/**
	 * 结束本地录像
	 *
	 * @param streamdId 流ID
	 * @return true表示结束成功，否则失败
	 */
	public boolean stopLocalRecord(long streamdId)
	{
		StreamInfo streamInfo = streamIdMap.get(streamdId);
		// True only when native code returns 0.
		return nativeMonitor.stopLocalRecord(streamInfo.isNewStreamer(), streamdId) == 0;
	}

	/**
	 * 请求Jpeg图片(实时图片)
	 *
	 * @param streamerCID 编码端cid
	 * @param cameraId 摄像头ID
	 * @param streamId 码流ID
	 * @param jpegType 图片类型 @see RvsJpegType
	 * @param recvListener	@see RecvJpegListener
	 * @return 请求ID,唯一标识一次拍照请求
	 */
	public long requestJpeg(long streamerCID, int cameraId, int streamId, RvsJpegType jpegType, RecvJpegListener recvListener)
	{
		// The listener is stored in nativeMonitor and replaced on every request, including
		// requestJpegFile, so only the most recently set listener is held.
		nativeMonitor.setRecvJpegListener(recvListener);
		return nativeMonitor.getJpegLive(streamerCID, cameraId, streamId, jpegType.intValue());
	}
	
	/**
	 * 按文件名请求Jpeg图片
	 * 
	 * @param streamerCID 编码端cid
	 * @param fileName 文件名
	 * @param recvListener @see RecvJpegListener
	 * @return 请求ID
	 */
	public long requestJpegFile(long streamerCID, String fileName, RecvJpegListener recvListener)
	{
		// Shares the listener slot with requestJpeg.
		nativeMonitor.setRecvJpegListener(recvListener);
		return nativeMonitor.getJpegFile(streamerCID, fileName);
	}
	
	/**
	 * 设置录像请求回调，请求返回录像列表时调用
	 * 
	 * @param fileListCallabck @see RecordFileListCallback
	 * @param fileDeleteListener @see RecordFileDeleteListener
	 */
	public void setRecordFilesCallback(RecordFileListCallback fileListCallabck, RecordFileDeleteListener fileDeleteListener)
	{
		// Both handleCmdMsg and handleOldCmdMsg deliver list results and delete results to these
		// two fields.
		recordFileListCallback = fileListCallabck;
		recordFileDeleteListener = fileDeleteListener;
	}

	/**
	 * 请求编码端的存储设备上（如sd卡，硬盘上，而非云端）上录像文件列表
	 * 
	 * @param streamerCID 编码端cid
	 * @param channelId 摄像头ID
	 * @param fromIndex 索引起点
	 * @param numbers 一次请求返回的数量
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param type 文件类型 @see RvsRecordType
	 * @return 请求ID
	 */
	public long requestStreamerRecordFiles(long streamerCID, int channelId, int fromIndex, int numbers, String startTime, String endTime, RvsRecordType type)
	{
		// The list reply arrives as message 30 in handleCmdMsg or handleOldCmdMsg, carrying this
		// returned id as requestid.
		return nativeCommand.searchRmtRecordFileList(streamerCID, channelId, fromIndex, numbers, startTime, endTime, type.intValue());
	}

	/**
	 * 请求删除编码端的存储设备上（如sd卡，硬盘上，而非云端）上的文件
	 * 
	 * @param streamerCID 编码端cid
	 * @param filename 录像文件名
	 * @param type	@see RvsRecordType
	 * @return 请求ID
	 */
	public long removeRecordFileByName(long streamerCID, String filename, RvsRecordType type)
	{
		// The outcome arrives as message 20, carrying this id, at recordFileDeleteListener.
		return nativeCommand.delRmtRecordFileByName(streamerCID, filename, type.intValue());
	}

	/**
	 * 根据存储日期段删除文件
	 * 
	 * @param streamerCID - 编码设备的CID
	 * @param channelid - 摄像机ID
	 * @param startTime - 起始时间字符串
	 * @param endTime - 结束时间字符串
	 * @param type - 录像文件类型
	 * @return - 用于接收编码端响应，标识此消息，回调对象：@see RecordFileDeleteListener
	 */
	public long removeRecordFilesByTime(long streamerCID, int channelid, String startTime, String endTime, RvsRecordType type)
	{
		// Reported in the same way as removeRecordFileByName: message 20 to
		// recordFileDeleteListener.
		return nativeCommand.delRmtRecordFileByTime(streamerCID, channelid, startTime, endTime, type.intValue());
	}
	
	/**
	 * 设置云端录像每天文件个数请求回调
	 * 
	 * @param cloudFilePerdayCallback @see CloudFilePerdayCallback
	 */
	public void setCloudFilePerdayCallback(CloudFilePerdayCallback cloudFilePerdayCallback)
	{
		this.cloudFilePerdayCallback = cloudFilePerdayCallback;
	}
	
	/**
	 * 设置云端录像列表请求回调
	 * 
	 * @param cloudFileListCallback @see CloudFileListCallback
	 */
	public void setCloudFileListCallback(CloudFileListCallback cloudFileListCallback)
	{
		this.cloudFileListCallback = cloudFileListCallback;
	}
	
	/**
	 * 设置云端录像缩略图请求回调
	 * 
	 * @param cloudFileIconCallback @see CloudFileIconCallback
	 */
	public void setCloudFileIconCallback(CloudFileIconCallback cloudFileIconCallback)
	{
		this.cloudFileIconCallback = cloudFileIconCallback;
	}

	/**
	 * 请求编码端云存储录像每天有多少个文件
	 * 
	 * @param streamerCID 编码端cid
	 * @return 请求ID
	 */
	public long requestCloudFileCountPerDay(long streamerCID)
	{
		// The reply arrives as monitor message 4 at cloudFilePerdayCallback, with one count per
		// entry.
		return nativeMonitor.getFileNumPerDay(streamerCID);
	}

	/**
	 * 请求云端录像文件列表
	 * 
	 * @param streamerCID 编码端cid
	 * @param channelId 摄像头ID
	 * @param count_f 开始索引
	 * @param count_n 请求个数
	 * @param startTime 日期
	 * @param type 文件类型	@see RvsRecordType
	 * @return 请求ID
	 */
	public long requestCloudRecordFiles(long streamerCID, int channelId, int count_f, int count_n, String startTime, RvsRecordType type)
	{
		// The native call takes type before channelId, in a different order from this method's
		// parameters. The reply arrives as monitor message 2.
		return nativeMonitor.searchFileInfoList(streamerCID, type.intValue(), channelId, count_f, count_n, startTime);
	}

	/**
	 * 请求云端录像文件缩略图
	 * 
	 * @param streamerCID
	 *            编码端cid
	 * @param eid
	 *            (文件特征字符串)
	 * @return 请求ID
	 */
	public long requestCloudFileIcon(long streamerCID, String eid)
	{
		// The icon bytes arrive as monitor message 3 at cloudFileIconCallback.
		return nativeMonitor.getFileIcon(streamerCID, eid);
	}
	
	/**
	 * 设置写入SDK的视频流参数
	 * 
	 * @param mediaProperty @see MediaDataDesc
	 */
	public void setRevVideoStreamProperty(MediaDataDesc mediaProperty)
	{
		revVideoFormat = mediaProperty;
	}
	
	/**
	 * 将采集到视频流数送写入SDK
	 * 
	 * @param videoData	视频裸流
	 */
	public void writeRevVideoStreamData(byte[] videoData)
	{
		// Writes to the channel opened by startRevVideoStream; if none is open, 0 is passed as the
		// channel.
		nativeMedia.videoWriteData(revVideoChannelid, videoData);
	}
	
	/**
	 * 打开视频写入通道，可写入视频数据
	 * 
	 * @param streamerCID 编码端cid
	 * @return 通道ID
	 */
	public long startRevVideoStream(long streamerCID)
	{
		// A channel left open by an earlier start is closed before a new one is opened.
		if(revVideoChannelid != 0)
			nativeMedia.videoCloseWritenChannel(revVideoChannelid);
		
		// revVideoFormat must already be set, because its type, width and height size the new
		// channel.
		revVideoChannelid = nativeMedia.videoOpenWritenChannel(0, 0, revVideoFormat.getVideoType().intValue(), revVideoFormat.getVideoWidth(), revVideoFormat.getVideoHeight());

		// The returned id is the one stopRevVideoStream expects; it is separate from
		// revVideoChannelid.
		return nativeChannel.pushVideoStart(streamerCID, 0, 0);
	}
	
	/**
	 * 关闭视频写入通道
	 * 
	 *  @param cid 通道ID
	 */
	public void stopRevVideoStream(long cid)
	{
		// Stops the push before closing the write channel, then resets the channel id to 0 so a
		// later start does not close it again.
		nativeChannel.pushVideoStop(cid);
		nativeMedia.videoCloseWritenChannel(revVideoChannelid);
		revVideoChannelid = 0;
	}

	/**
	 * 设置写入SDK的音频流参数
	 * 
	 * @param mediaProperty	@see MediaDataDesc
	 */
	public void setRevAudioStreamProperty(MediaDataDesc mediaProperty)
	{
		revAudioFormat = mediaProperty;
	}
	
	/**
	 * 将采集到音频pcm数送写入SDK
	 * 
	 * @param audioData
	 *            音频裸流
	 * @param length
	 *            音频长度
	 */
	public void writeRevAudioStreamData(short[] audioData, int length)
	{
		// A null array or a length of 0 or less is ignored. The cid and flag come from the last
		// startRevAudioStream call.
		if ((audioData != null) && length > 0) {
			nativeMedia.audioWriteData(revAudioCid, revAudioStreamerIsNew, revAudioChannelid, audioData, length);
		}
	}

	/**
	 * 将音频数据写入SDK
	 * 
	 * @param audioData
	 *            音频数据
	 * @param length
	 *            长度
	 */
	public void writeRevAudioStreamData(byte[] audioData, int length)
	{
		// Byte variant of the call above, using audioWriteData2 with the same guard and the same
		// captured cid and flag.
		if ((audioData != null) && length > 0) {
			nativeMedia.audioWriteData2(revAudioCid, revAudioStreamerIsNew, revAudioChannelid, audioData, length);
		}
	}

	/**
	 * 打开音频写入通道，可写入音频数据
	 * 
	 * @param streamerCID 编码端cid
	 * @return 通道ID
	 */
	public long startRevAudioStream(long streamerCID)
	{
		// setRevAudioStreamProperty must have been called first. Type, sample rate, channel count
		// and depth all come from revAudioFormat. A channel still open is closed first.
		if (revAudioChannelid != 0) {
			nativeMedia.audioCloseWritenChannel(revAudioChannelid);
		}
		revAudioChannelid = nativeMedia.audioOpenWritenChannel(0, revAudioFormat.getAudioType().intValue(), revAudioFormat.getSampRate(), revAudioFormat.getChannel(), revAudioFormat.getDepth());

		// Captured here so every later audio write targets this streamer.
		revAudioCid = streamerCID;
		revAudioStreamerIsNew = isNewStreamer(streamerCID);
		return nativeChannel.pushAudioStart(streamerCID, 0);
	}
	
	/**
	 * 关闭音频写入通道
	 * 
	 *  @param cid 通道ID
	 */
	public void stopRevAudioStream(long cid)
	{
		// Stops the push before closing the write channel, then resets the channel id to 0.
		nativeChannel.pushAudioStop(cid);
		nativeMedia.audioCloseWritenChannel(revAudioChannelid);
		revAudioChannelid = 0;
	}
	
	/**
	 * 获取音频写入通道id
	 * 
	 * @return 通道id
	 */
	public int getAudioWriteChannel()
	{
		return revAudioChannelid;
	}
	
	/**
	 * 获取视频写入通道id
	 * 
	 * @return 通道id
	 */
	public int getVideoWriteChannel()
	{
		return revVideoChannelid;
	}

	// 编码端SDK版本不低于3.0.0时视为新版本
	private boolean isNewStreamer(long cid)
	{
		// Returns false when no streamer info or version is known. String.compareTo compares
		// character by character: "3.0.1" and "3.0.0" give true, and "2.9.9" gives false.
		boolean bRet = false;
		StreamerInfo info = NativeConfig.getInstance().getStreamerInfo(cid);
		if(info != null)
		{
			String sdkVersion = info.getSdkVersion();
			if(!TextUtils.isEmpty(sdkVersion))
			{
				bRet = sdkVersion.compareTo("3.0.0") >= 0;
			}
		}
		return bRet;
	}
	
	@Override
	public int onRecvMsg(CbpMessage uspMsg)
	{
		int ret = 0;

		// Dispatches on the four source ids registered in init and always returns 0, whether or
		// not a handler ran.
		switch (uspMsg.getSrcPid()) {
		case 12: {
			handleChannelMsg(uspMsg);
		}
			break;
		case 28: {
			handleOldCmdMsg(uspMsg);
		}
			break;
		case 26: {
			handleCmdMsg(uspMsg);
		}
			break;
		case 13: {
			handleMonitorMsg(uspMsg);
		}
			break;
		default:
			break;
		}

		return ret;
	}

	private void handleChannelMsg(final CbpMessage uspMsg)
	{
		// Only message 0 is handled. The cid and state are read from the message, and the state is
		// mapped through MediaStreamState.valueOfInt before the callback runs.
		switch (uspMsg.getMsgID()) {
		case 0: {
			if (revStreamStateCallback != null) {
				long cid = uspMsg.getXXLSIZE(1, 0);
				int value = uspMsg.getUI(0, -1);
				MediaStreamState state = MediaStreamState.valueOfInt(value);
				revStreamStateCallback.onRevStreamState(cid, state);
			}
		}
			break;
		default:
			break;
		}
	}

	private void handleMonitorMsg(final CbpMessage uspMsg)
	{
		// Each case does nothing while its callback is null, so a reply that arrives with no
		// callback set is dropped.
		switch (uspMsg.getMsgID()) {
		case 1: {
			if (mediaStreamStateCallback != null) {
				long streamid = uspMsg.getHandle(3);
				int value = uspMsg.getUI(0, -1);
				MediaStreamState state = MediaStreamState.valueOfInt(value);
				mediaStreamStateCallback.onMediaStreamState(streamid, state);
			}
		}
			break;
		case 5: {
			if (localRecordStateCallback != null) {
				int value = uspMsg.getUI(12, -1);
				LocalRecordState state = LocalRecordState.valueOfInt(value);
				localRecordStateCallback.onLocalRecordState(state);
			}
		}
			break;
		case 3: {
			if (cloudFileIconCallback != null) {
				String eid = uspMsg.getStr(6);
				long cid = uspMsg.getXXLSIZE(3, 0);
				int buffLen = uspMsg.getUI(8, 0);
				long buff = uspMsg.getHandle(7);
				// Copies buffLen bytes from the native buffer handle into a Java array before
				// calling the callback.
				byte[] iconData = nativeMonitor.getCloudIconData(buff, buffLen);
				cloudFileIconCallback.onRecvCloudFileIcon(cid, eid, iconData);
			}
		}
			break;
		case 4: {
			if (cloudFilePerdayCallback != null) {
				long requestid = uspMsg.getXXLSIZE(2, 0);
				long cid = uspMsg.getXXLSIZE(3, 0);
				int num = uspMsg.getUI(9, 0);
				long buffAdress = uspMsg.getHandle(10);
				int errorCode = uspMsg.getUI(12, 0);
				String date = uspMsg.getStr(11);
				// Reads num per-day counts from the native buffer; num is also passed to the
				// callback alongside the array.
				int[] fileCountPerday = nativeMonitor.getCloudFileCountPerdayArray(buffAdress, num);
				cloudFilePerdayCallback.onCloudFilePerday(requestid, cid, fileCountPerday, num, date, CloudResultCode.valueOfInt(errorCode));
			}
		}
			break;
		case 2: {
			if (cloudFileListCallback != null) {
				long requestid = uspMsg.getXXLSIZE(2, 0);
				long cid = uspMsg.getXXLSIZE(3, 0);
				int totalCount = uspMsg.getUI(4, 0);
				long buffAdress = uspMsg.getHandle(5);
				int errorCode = uspMsg.getUI(12, 0);

				// Converts totalCount entries from the native buffer into CloudFileInfo objects.
				CloudFileInfo[] cloudFileInfos = nativeMonitor.getCloudFileArray(buffAdress, totalCount);
				cloudFileListCallback.onCloudFileList(requestid, cid, cloudFileInfos, CloudResultCode.valueOfInt(errorCode));
			}
		}
			break;
		default:
			break;
		}
	}

	private void handleCmdMsg(final CbpMessage uspMsg)
	{
		// On a non-zero error code the list callback gets counts of 0 and a null array, so
		// implementations must handle null.
		switch (uspMsg.getMsgID()) {
		case 30: {
			if (recordFileListCallback != null) {
				long requestid = uspMsg.getXXLSIZE(0, 0);
				int errorCode = uspMsg.getUI(1, -1);
				if (errorCode == 0) {
					int totalCount = uspMsg.getUI(202, 0);
					int newCount = uspMsg.getUI(203, 0);
					long dataAddr = uspMsg.getHandle(200);
					// Converts newCount records starting at dataAddr; totalCount is passed through
					// as reported.
					RecordFileInfo[] fileList = nativeCommand.getRecordFileByAddress(dataAddr, newCount);
					recordFileListCallback.onRecordFileList(requestid, totalCount, newCount, fileList);
				} else {
					recordFileListCallback.onRecordFileList(requestid, 0, 0, null);
				}
			}
		}
			break;
		case 20: {
			if (recordFileDeleteListener != null) {
				long requestid = uspMsg.getXXLSIZE(0, 0);
				int errorCode = uspMsg.getUI(1, -1);
				boolean ret = errorCode == 0;
				recordFileDeleteListener.onFileDeleteStatus(requestid, ret);
			}
		}
			break;
		default:
			break;
		}
	}

	private void handleOldCmdMsg(final CbpMessage uspMsg)
	{
		// Differs from handleCmdMsg only in list replies: the record count is read from field 202
		// and converted by getRecordFileByAddress2, and the total passed on is always 0.
		switch (uspMsg.getMsgID()) {
		case 30: {
			if (recordFileListCallback != null) {
				long requestid = uspMsg.getXXLSIZE(0, 0);
				int errorCode = uspMsg.getUI(1, -1);
				if (errorCode == 0) {
					int nowCount = uspMsg.getUI(202, 0);
					long dataAddr = uspMsg.getHandle(200);
					RecordFileInfo[] fileList = nativeCommand.getRecordFileByAddress2(dataAddr, nowCount);
					recordFileListCallback.onRecordFileList(requestid, 0, nowCount, fileList);
				} else {
					recordFileListCallback.onRecordFileList(requestid, 0, 0, null);
				}
			}
		}
			break;
		case 20: {
			if (recordFileDeleteListener != null) {
				long requestid = uspMsg.getXXLSIZE(0, 0);
				int errorCode = uspMsg.getUI(1, -1);
				boolean ret = errorCode == 0;
				recordFileDeleteListener.onFileDeleteStatus(requestid, ret);
			}
		}
			break;
		default:
			break;
		}
	}
}
