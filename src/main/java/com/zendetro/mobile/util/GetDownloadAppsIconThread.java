/*
 * Runs on its own thread to pull the launcher icon out of each APK file in the configured download
 * folder and save it as a PNG. It reads baseDir from the raw resource "local" as a properties file
 * and lists baseDir/apk/. For each archive it builds a Resources object over the file, looks up
 * the icon id through PackageManager and writes the bitmap to baseDir/temp/<packageName>.png
 * through ImgUtil. An archive that fails at any step is skipped, so the rest are still processed.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 获取已下载的APP的图标
 * 
 */

public class GetDownloadAppsIconThread extends Thread {

	private Context ctx;

	public GetDownloadAppsIconThread(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void run() {
		// The raw resource named local is parsed as a Java properties file; a failure is only
		// printed, and props is left empty.
		Properties props = new Properties();
		try {
			int id = ctx.getResources().getIdentifier("local", "raw",
					ctx.getPackageName());
			props.load(ctx.getResources().openRawResource(id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String path = props.getProperty("baseDir") + "/apk/";  //用户已下载的apk文件的存放路径
		
		File apkDir = new File(path);
		
		// With no download folder there is nothing to scan, so the thread ends before creating the
		// icon folder.
		if(!apkDir.exists()){
			return;
		}
		
		String[] apkFileNames = apkDir.list();        //已下载的apk文件的文件名集合

		PackageManager pm = ctx.getPackageManager();
		
		String iconDir = props.getProperty("baseDir") + "/temp/"; //用来存放APP图标的文件夹路径
		
		File tempDir = new File(iconDir);
		    
		   // The installed-app icon thread uses the same temp folder and the same package-name
		   // file names, so an installed and a downloaded copy of one package write to the same
		   // PNG.
		   if(!tempDir.exists()){
			   tempDir.mkdirs();
		   }
		
         
		for (int i = 0; i < apkFileNames.length; i++) {
			try {
				// The icon id in the archive's PackageInfo only resolves against resources loaded
				// from that same archive, so both are built from the same path.
				Resources res = this.getResources(path+ apkFileNames[i]); 
				PackageInfo info = pm.getPackageArchiveInfo(path + apkFileNames[i],
								PackageManager.GET_ACTIVITIES);
				
							Bitmap bm = ImgUtil.drawableToBitmap(res
									.getDrawable(info.applicationInfo.icon));

							ImgUtil.saveBitmap2file(bm, iconDir + info.packageName
									+ ".png");
						      
			}catch(Exception e){
				// 跳过无法解析的apk文件
			}
			
		}
}


   /**
    * Builds Resources backed by the given APK file. A new AssetManager is created and the file is
    * added as an asset path through reflection, since the public SDK exposes neither that
    * constructor nor addAssetPath. It is then wrapped with the host's display metrics and
    * configuration, so drawables resolve for the current screen.
    */
   private Resources getResources(String dexPath) throws Exception {
		Resources res = null;
		String PATH_AssetManager = "android.content.res.AssetManager";
		Class<?> assetMagCls = Class.forName(PATH_AssetManager);
		Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[]) null);
		Object assetMag = assetMagCt.newInstance((Object[]) null);
		Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
				"addAssetPath", new Class[] { String.class });
		assetMag_addAssetPathMtd.invoke(assetMag, new Object[] { dexPath });
		Class<Resources> c = Resources.class;
		Resources ctxRes = ctx.getResources();
		Constructor<Resources> resCt = c.getConstructor(new Class[] {
				assetMag.getClass(), ctxRes.getDisplayMetrics().getClass(),
				ctxRes.getConfiguration().getClass() });
		res = resCt.newInstance(new Object[] { assetMag,
				ctxRes.getDisplayMetrics(), ctxRes.getConfiguration() });
		return res;
	}


}
