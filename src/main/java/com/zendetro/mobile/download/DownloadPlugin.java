/*
 * Exposes download control to the Cordova web page. The download action starts one DownloadThread
 * per download code, and the stop, restart and cancel actions look that thread up by code and
 * change its flags. The static instance and thread map are shared with DownloadActivity and the
 * threads, so they are set only after execute has run at least once. Failures are caught and
 * returned as a PluginResult rather than thrown.
 */
package com.zendetro.mobile.download;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPlugin extends Plugin {
	public static DownloadPlugin p;
	public static Map<String, DownloadThread> threadMap;
	private static final String TAG = DownloadPlugin.class.getCanonicalName();

	@SuppressWarnings("deprecation")
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		// Set on every call so other classes reach the current plugin instance; onDestroy clears
		// it.
		p = this;

		try {
			if ("download".equals(action)) {
				if (threadMap == null) {
					threadMap = new HashMap<String, DownloadThread>();
				}

				String title = data.getString(0);
				String url = data.getString(1);
				String downloadCode = data.getString(2);
				String content = null;
				Boolean isShow = true;
				String filename = null;
				String saveFilePath = null;
				Integer chuckSize = null;
				JSONObject callBcak = null;

				// Arguments after the third are optional and positional. For example, an array of
				// length 6 fills content, isShow and filename and leaves saveFilePath, callBcak
				// and chuckSize at their defaults.
				if (data.length() >= 4) {
					content = data.getString(3);
				}

				if (data.length() >= 5) {
					isShow = data.getBoolean(4);
				}

				if (data.length() >= 6) {
					filename = data.getString(5);
				}

				if (data.length() >= 7) {
					saveFilePath = data.getString(6);
				}

				if (data.length() >= 8) {
					callBcak = data.getJSONObject(7);
				}

				if (data.length() >= 9) {
					chuckSize = data.getInt(8);
				}

				DownloadThread tempThread = threadMap.get(downloadCode);

				// A code still in the map means that download is registered, so a second request
				// for it ends in an error result rather than a duplicate thread.
				if(tempThread == null) {
					Properties pro = new Properties();
					try {
						int id = this.ctx.getResources().getIdentifier(
								"local", "raw",
								this.ctx.getActivity().getPackageName());
						pro.load(this.ctx.getResources().openRawResource(id));
					} catch (Exception e) {
						// A missing or unreadable raw resource is only logged, so a
						// caller-supplied saveFilePath still works.
						Log.e(TAG, "Could not find the properties file.", e);
					}

					// 存放下载好的文件的目录
					if(saveFilePath == null) {
						saveFilePath = pro.getProperty("baseDir") + "/apk";
					}

					File file = new File(saveFilePath);
					if (!file.exists()) {
						file.mkdirs();
					}

					// The directory is passed with a trailing slash, so "x/apk" becomes "x/apk/".
					tempThread = new DownloadThread(this.ctx.getContext(), title, this, saveFilePath + "/", url, downloadCode, content, isShow, filename, chuckSize, callBcak);

					threadMap.put(downloadCode, tempThread);
					tempThread.start();
					result = new PluginResult(PluginResult.Status.OK);
				} else {
					throw new Exception("该文件正在下载");
				}
			} else if ("stopDownload".equals(action)) {
				String downloadCode = data.getString(0);
				DownloadThread tempThread = threadMap.get(downloadCode);
				if (tempThread == null) {
					throw new Exception("没有该下载");
				}
				// Stopping only sets the flag; the thread stays registered so restartDownload can
				// clear it again.
				tempThread.setIsStoped(true);

				result = new PluginResult(PluginResult.Status.OK);
			} else if ("restartDownload".equals(action)) {
				String downloadCode = data.getString(0);
				DownloadThread tempThread = threadMap.get(downloadCode);
				if (tempThread == null) {
					throw new Exception("没有该下载");
				}
				tempThread.setIsStoped(false);

				result = new PluginResult(PluginResult.Status.OK);
			} else if("cancelDownload".equals(action)) {
				String downloadCode = data.getString(0);
				DownloadThread tempThread = threadMap.get(downloadCode);
				if (tempThread == null) {
					throw new Exception("没有该下载");
				}

				// Canceling also unregisters the code, so the same code can be downloaded again.
				tempThread.setIsCanceled(true);
				tempThread.closeNotification();
				threadMap.remove(downloadCode);

				result = new PluginResult(PluginResult.Status.OK);
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getLocalizedMessage()));

			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getLocalizedMessage()));

			result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}

		// An unknown action matches no branch and returns null.
		return result;
	}

	public void onDestroy() {
		// Cleared so DownloadActivity stops sending JavaScript through a destroyed plugin.
		p = null;

		super.onDestroy();
	}

	/**
	 * Frees the code so a new download with it can be started.
	 */
	public void removeThread(String downloadCode) {
		threadMap.remove(downloadCode);
	}
}
