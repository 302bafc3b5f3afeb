/*
 * Builds the update-check and latest-package URLs from a server base taken from the tytv.server
 * system property, or a default, tagging both with platform type "16".
 */
package com.ralviria.tytv.util;

import android.content.Context;

public class UpdateUtil {
	public static final String serverUrl = System.getProperty("tytv.server", "http://www.update.example:9000"); 
	public static final String updateVersionType = "16"; 
	/**
	 * Description:获取更新Url
	 * 
	 * @param context
	 * @return String
	 */
	public static String getUpdateUrl(Context context) {

		// Uses "" if no version was stored, giving an empty versionNumber parameter.
		String versionName = (String) SharedPreferenceUtils.getData(context, "version_name", "");
		return serverUrl + "/jsp/version/checkUpdate.action?callback=?&versionNumber=" + versionName + "&versionPlatform=" + updateVersionType;
	}

	/**
	 * Description:获取最新安装包Url
	 * 
	 * @return String
	 */
	public static String getNewApkUrl() {
		return serverUrl +"/jsp/version/getLatestVersionUrl.action?callback=?&versionPlatform=" + updateVersionType;
	}

}
