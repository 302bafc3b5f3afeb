/*
 * Runs on its own thread to save the icon of each installed non-system package as a PNG named
 * after the package, in baseDir/temp/. baseDir comes from the raw properties resource local. Icons
 * come from PackageManager.loadIcon and are converted and written through ImgUtil.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * 获取已安装的APP的图标
 * 
 */

public class GetInstallAppsIconThread extends Thread {

	private Context ctx;

	public GetInstallAppsIconThread(Context ctx) {
		this.ctx = ctx;
	}

	public void run() {

		List<PackageInfo> tempPackages;

		tempPackages = ctx.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < tempPackages.size(); i++) {
			PackageInfo packageInfo = tempPackages.get(i);
			// A clear FLAG_SYSTEM bit means the package is not part of the system image, so only
			// user-installed apps get icons.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) // 说明是第三方应用程序
			{

				Drawable drawable = packageInfo.applicationInfo
						.loadIcon(ctx.getPackageManager());

				Bitmap bm = ImgUtil.drawableToBitmap(drawable);

				// The properties and the temp folder are re-read for every qualifying package, and
				// each pass gives the same path.
				Properties props = new Properties();
				try {
					int id = ctx.getResources().getIdentifier("local", "raw",
							ctx.getPackageName());
					props.load(ctx.getResources().openRawResource(id));
				} catch (Exception e) {
					e.printStackTrace();
				}
				String path = props.getProperty("baseDir") + "/temp/";

				File tempDir = new File(path);

				if (!tempDir.exists()) {
					tempDir.mkdirs();
				}

				ImgUtil.saveBitmap2file(bm, path + packageInfo.packageName
						+ ".png");

			}
		}

	}

}
