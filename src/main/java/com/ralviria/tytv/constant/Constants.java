/*
 * Storage paths built from the external storage root: one app folder with image, video and
 * screenshot subfolders. Each path ends in a separator, so a file name can be appended directly.
 */
package com.ralviria.tytv.constant;

import android.os.Environment;

import java.io.File;

/**
 * The paths are computed when the class is first used, so the storage root is read at that moment.
 */
public class Constants {
	// 外部存储上的应用目录（与升级包目录 hxtv 同级）
	private static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "hxtv_album" + File.separator;
	// 拍照保存目录
	public static final String IMG_PATH = BASE_PATH + "image" + File.separator;
	// 录像保存目录
	public static final String VIDEO_PATH = BASE_PATH + "video" + File.separator;
	// 退出截图（摄像机缩略图）保存目录
	public static final String PRINTSCREEN_PATH = BASE_PATH + "printscreen" + File.separator;
}
