/*
 * Downloads one URL to a file on its own thread, streaming it in chunks while honouring pause and
 * cancel flags that other threads set. Each whole-percent change updates an optional progress
 * notification and calls the page's progress function through the plugin; on completion, failure
 * or cancel it reports, removes the partial file where needed, unregisters itself from the plugin
 * and closes the notification.
 */
package com.zendetro.mobile.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程：把 url 下载到 saveDir，可暂停、继续、取消；进度、完成和失败通过 callback 中的函数名通知页面
 * （callback 的 progress、success、error 三项）
 */
public class DownloadThread extends Thread {
	private static final String TAG = DownloadThread.class.getCanonicalName();
	private static final String CHANNEL_ID = "download";

	private Context context;
	private String title;
	private DownloadPlugin plugin;
	private String saveDir;
	private String url;
	private String downloadCode;
	private String content;
	private boolean isShow;
	private String filename;
	private int chunkSize;
	private JSONObject callback;
	/**
	 * Volatile so changes from the setters reach the loop in run.
	 */
	private volatile boolean isStoped = false;
	private volatile boolean isCanceled = false;
	private NotificationManager notificationManager;

	public DownloadThread(Context context, String title, DownloadPlugin plugin, String saveDir, String url,
			String downloadCode, String content, Boolean isShow, String filename, Integer chunkSize, JSONObject callback) {
		this.context = context;
		this.title = title;
		this.plugin = plugin;
		this.saveDir = saveDir;
		this.url = url;
		this.downloadCode = downloadCode;
		this.content = content;
		// A null choice means the notification is shown.
		this.isShow = isShow == null || isShow;
		// Without a name, everything after the last '/' is used, so "a/b.apk" gives "b.apk", query
		// string included.
		this.filename = filename != null ? filename : url.substring(url.lastIndexOf('/') + 1);
		// A null, zero or negative size falls back to 4096 bytes.
		this.chunkSize = chunkSize != null && chunkSize > 0 ? chunkSize : 4096;
		this.callback = callback;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setIsStoped(boolean isStoped) {
		this.isStoped = isStoped;
	}

	public void setIsCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	@Override
	public void run() {
		// saveDir is joined without a separator, so it must end with one.
		File file = new File(saveDir + filename);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// -1 when the server sends no length; progress then stays at 0.
			long total = conn.getContentLength();
			long done = 0;
			int lastPercent = -1;
			byte[] buffer = new byte[chunkSize];
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0; ) {
					// A pause waits in 50 ms steps, and a cancel ends the wait.
					while (isStoped && !isCanceled) {
						Thread.sleep(50);
					}
					// The chunk in hand is dropped and the file is deleted after the streams
					// close.
					if (isCanceled) {
						break;
					}
					out.write(buffer, 0, n);
					done += n;
					// For example, 500000 of 2000000 bytes gives 25; updates are sent only when
					// the whole percent changes.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						showNotification(percent);
						call("progress", String.valueOf(percent));
					}
				}
			}
			if (isCanceled) {
				// Both streams are already closed here, and a cancel sends no callback.
				file.delete();
			} else {
				call("success", JSONObject.quote(file.getAbsolutePath()));
			}
		} catch (Exception e) {
			Log.e(TAG, "download " + url + ": " + e);
			file.delete();
			// String.valueOf turns a null message into "null", so the argument stays a valid JSON
			// string.
			call("error", JSONObject.quote(String.valueOf(e.getLocalizedMessage())));
		} finally {
			// Runs on every path, so the plugin stops tracking this download and the notification
			// goes away.
			plugin.removeThread(downloadCode);
			closeNotification();
		}
	}

	/**
	 * 调用页面中 callback 指定的函数：函数名(下载编号, 参数)
	 */
	private void call(String name, String argument) {
		// A missing callback or function name gives "", and nothing is sent.
		String function = callback == null ? "" : callback.optString(name);
		if (function.length() > 0) {
			// Sends name("code", argument), where argument is already a JSON literal.
			plugin.sendJavascript(function + "(" + JSONObject.quote(downloadCode) + "," + argument + ")");
		}
	}

	private void showNotification(int percent) {
		if (!isShow) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists makes no change, so doing this on each update
			// is harmless.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent open = new Intent(context, DownloadActivity.class).putExtra("downloadCode", downloadCode);
		Intent delete = new Intent(context, DownloadActivity.class).putExtra("downloadCode", downloadCode)
				.putExtra("delete", true);
		// The hash is the notification id for notify and cancel; id+1 gives the cancel action its
		// own request code so the two pending intents do not replace each other.
		int id = downloadCode.hashCode();
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setContentText(content)
				.setProgress(100, percent, false)
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "取消",
						PendingIntent.getActivity(context, id + 1, delete, PendingIntent.FLAG_UPDATE_CURRENT));
		notificationManager.notify(id, builder.build());
	}

	public void closeNotification() {
		notificationManager.cancel(downloadCode.hashCode());
	}
}
