/*
 * Reacts to a launch intent that carries a download code. It asks the plugin's web page to show
 * that download and, when the delete flag is set, cancels the matching thread and drops it from
 * the shared map. It then finishes at once.
 */
package com.zendetro.mobile.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class DownloadActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		if(intent != null) {
			Bundle b = intent.getExtras();

			if(b != null) {
				String downloadCode = intent.getStringExtra("downloadCode");
				Boolean delete = intent.getBooleanExtra("delete", false);

				if(DownloadPlugin.p != null) {
					// quote the code so it cannot break out of the JavaScript string literal
					DownloadPlugin.p.sendJavascript("showDownload(" + JSONObject.quote(String.valueOf(downloadCode)) + ")");
				}

				// The map is created only by the plugin's first download action, so it can still
				// be null here.
				if(delete && DownloadPlugin.threadMap != null) {
					DownloadThread tempThread = DownloadPlugin.threadMap.get(downloadCode);

					if(tempThread != null) {
						Log.d(DownloadActivity.class.getCanonicalName(), "Cancel download " + downloadCode);

						tempThread.setIsCanceled(true);
						DownloadPlugin.threadMap.remove(downloadCode);
					}

				}
			}

			// Runs whether or not extras were present.
			finish();
		}
	}

}
