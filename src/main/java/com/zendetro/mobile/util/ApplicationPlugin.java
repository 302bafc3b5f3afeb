/*
 * Exposes app-management actions to the Cordova page through one execute method that branches on
 * the action name. It lists user-installed packages, starts the system install, uninstall or
 * launch screens, and describes the APK files kept in an apk folder under baseDir, a value read
 * from the raw "local" properties resource. Each archive's label is read through a Resources
 * object built over that archive. Each branch that matches sets one PluginResult, and exceptions
 * become JSON_EXCEPTION or ERROR results instead of propagating.
 */
package com.zendetro.mobile.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：ApplicationPlugin
 * 类描述：应用程序扩展插件
 */
public class ApplicationPlugin extends Plugin{
	private static final String TAG = ApplicationPlugin.class.getCanonicalName(); 
	/**
	 * File names in the apk folder, refilled by each downloadApps call and read only within that
	 * same call.
	 */
	private String[] apkFileNames;
	
	@Override
	public PluginResult execute(String action, JSONArray data,
			String callbackId) {
		PluginResult result = null;
		try{
			if("findInstalledApps".equals(action)){
				// The icon thread runs alongside the package listing, and the result is returned
				// without waiting for it.
				GetInstallAppsIconThread iconThread = new GetInstallAppsIconThread(this.ctx.getActivity());
				iconThread.start();
				
				List<PackageInfo> tempPackages = this.ctx.getPackageManager().getInstalledPackages(0);
				JSONArray array = new JSONArray();
				
				for(int i = 0; i < tempPackages.size(); i++){
					PackageInfo packageInfo = tempPackages.get(i);
					// Packages with the FLAG_SYSTEM bit set are skipped, so only apps outside the
					// system image are reported, each as packageName, versionName, versionCode and
					// appName.
					if((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0){
						JSONObject obj = new JSONObject();
						obj.put("packageName", packageInfo.packageName);//包名
						obj.put("versionName", packageInfo.versionName);//版本名称
						obj.put("versionCode", packageInfo.versionCode);//版本号
						
						String appName = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
						obj.put("appName", appName);
						array.put(obj);
					}
				}
				
				result = new PluginResult(Status.OK, array);
			}else if("install".equals(action)){
				String apkFileName = data.getString(0);
				
				// A null or blank name is rejected before any file lookup, and the thrown message
				// becomes the ERROR text.
				if(apkFileName == null || "".equals(apkFileName.trim())){
					throw new Exception("文件名为空");
				}
				
				Properties props = new Properties();
			    try{
			    	// getIdentifier gives 0 when no raw resource named local exists, so
			    	// openRawResource throws; that is only logged and the action goes on with no
			    	// properties loaded.
			    	int id = this.ctx.getResources().getIdentifier("local", "raw", this.ctx.getActivity().getPackageName());
			        props.load(this.ctx.getResources().openRawResource(id));
			    }catch(Exception e){
			        Log.e(TAG, "Could not find the properties file.", e);
			    }
			    
			    File apkFile = null;
			    
			    // A name without a slash is taken as relative to the apk folder, so "demo.apk"
			    // with baseDir "/data/x" gives "/data/x/apk/demo.apk"; this matches the bare names
			    // downloadApps returns as apkUrl.
			    if(apkFileName.indexOf("/") == -1){
				    String path = props.getProperty("baseDir") + "/apk/";
				    apkFile = new File(path + apkFileName);
				    
				    if(!apkFile.exists()){
				    	throw new Exception("文件不存在");
				    }
			    }else{
			    	apkFile = new File(apkFileName);
			    	
			    	if(!apkFile.exists()){
				    	throw new Exception("文件不存在");
				    }
			    }
			    
				// The archive goes to the activity that views the package-archive MIME type, in a
				// new task; OK only means that screen was launched.
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, this.ctx.getActivity().getPackageName());
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				
				this.ctx.startActivity(intent);
				result = new PluginResult(Status.OK);
			}else if("uninstall".equals(action)){
				String packageName = data.getString(0);
				if(packageName == null || "".equals(packageName.trim())){
					throw new Exception("应用包名为空");
				}
				// A package: URI with ACTION_DELETE opens the system uninstall prompt; its outcome
				// is not reported back.
				Uri packageURI = Uri.parse("package:"+packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.ctx.startActivity(uninstallIntent);
				result = new PluginResult(Status.OK);
			}else if("open".equals(action)){
				// Arguments are package name, optional activity class and optional object of
				// extras; a third argument that is not an object gives JSON_EXCEPTION.
				String packageName = data.getString(0);
				String activityName = null;
				if(data.length() > 1){
					activityName = data.getString(1);
				}
				JSONObject json = null;
				if(data.length() > 2){
					json = data.getJSONObject(2);
				}
				if(packageName == null || "".equals(packageName.trim())){
					throw new Exception("应用包名为空");
				}
				
				Intent intent = null;
				// A non-blank activity name gives an explicit component intent; otherwise the
				// package's launch intent is used, and null there ends in ERROR.
				if(activityName != null && !"".equals(activityName.trim())){
					intent = new Intent();
					intent.setClassName(packageName, activityName);
				}else{
					intent = this.ctx.getPackageManager().getLaunchIntentForPackage(packageName);
					if(intent == null){
						throw new Exception("未找到应用");
					}
				}
				
				if(json != null && json.keys() != null){
					Iterator<String> keys = json.keys();
					while(keys.hasNext()){
						String key = keys.next();
						// Every extra is read with getString and stored as a String extra.
						String value = json.getString(key);
						
						intent.putExtra(key, value);
					}
				}
				
				this.ctx.startActivity(intent);
				result = new PluginResult(Status.OK);
			}else if("downloadApps".equals(action)){
				Properties props = new Properties();
			    try{
			    	int id = this.ctx.getResources().getIdentifier("local", "raw", this.ctx.getActivity().getPackageName());
			        props.load(this.ctx.getResources().openRawResource(id));
			    }catch(Exception e){
			        Log.e(TAG, "Could not find the properties file.", e);
			    }
			    
			    String path = props.getProperty("baseDir") + "/apk/";
			    
				// Listed on every call, so packages downloaded or deleted since show.
				File directory = new File(path);
				// The apk folder is created if absent so that list() has a directory to read.
				if(!directory.exists()) {
					directory.mkdirs();
				}
				apkFileNames = directory.list();
				
				GetDownloadAppsIconThread iconThread = new GetDownloadAppsIconThread(this.ctx.getActivity());
				iconThread.start();
				
				PackageManager pm = this.ctx.getPackageManager(); 
				
				
				String iconDir = props.getProperty("baseDir") + "/temp/";
				File f;
				f = new File(iconDir);
				if(!f.exists()) {
					f.mkdirs();
				}
				
				JSONArray array = new JSONArray();
				for (int i = 0; i < apkFileNames.length; i++) {
					// A file that cannot be parsed as an archive or whose label cannot be read
					// throws and is skipped silently, so the array may hold fewer entries than the
					// folder has files.
					try {
						 Resources res = getResources(path + apkFileNames[i]);  
				         PackageInfo info = pm.getPackageArchiveInfo(path + apkFileNames[i], PackageManager.GET_ACTIVITIES);  
				         // labelRes is an id inside the archive, so it is resolved through the
				         // archive's own Resources, not the app's.
				         String name = res.getString(info.applicationInfo.labelRes);  
				         
				         JSONObject obj = new JSONObject();
				         obj.put("packageName", info.packageName);
						 obj.put("versionName", info.versionName);
						 obj.put("versionCode", info.versionCode);
						 obj.put("isInstalled", this.checkApkExist(info.packageName));
						 obj.put("apkUrl", apkFileNames[i]);
						 obj.put("appName", name);
						 array.put(obj);
					} catch (Exception e) {
					}
				}
				result = new PluginResult(Status.OK, array);
			}else if("getApplicationInfo".equals(action)){
				// Each wanted name must be followed by a comma: "com.a.one,com.b.two," matches
				// both, while "com.a.one,com.b.two" matches only the first.
				String packageNames = data.getString(0);
				
				List<PackageInfo> tempPackages = this.ctx.getPackageManager().getInstalledPackages(0);
				JSONArray array = new JSONArray();
				
				for(int i = 0; i < tempPackages.size(); i++){
					PackageInfo packageInfo = tempPackages.get(i);
					if((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0){
						if(packageNames.contains(packageInfo.packageName + ",")){
							JSONObject obj = new JSONObject();
							obj.put("packageName", packageInfo.packageName);//包名
							obj.put("versionName", packageInfo.versionName);//版本名称
							obj.put("versionCode", packageInfo.versionCode);//版本号
							
							String appName = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
							obj.put("appName", appName);
							array.put(obj);
						}
					}
				}
				
				result = new PluginResult(Status.OK, array);
			}
		}catch(JSONException e){
			Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
            result = new PluginResult(Status.JSON_EXCEPTION);
		}catch(Exception e){
			Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
			result = new PluginResult(Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * Creates a fresh AssetManager by reflection, invokes addAssetPath with the archive path, then
	 * calls the Resources constructor taking AssetManager, DisplayMetrics and Configuration with
	 * the app's current metrics and configuration; any reflection failure propagates to the
	 * caller.
	 */
	private Resources getResources(String apkPath) throws Exception {
		String PATH_AssetManager = "android.content.res.AssetManager";
		Class assetMagCls = Class.forName(PATH_AssetManager); 
	
		Constructor assetMagCt = assetMagCls.getConstructor((Class[])null); 
	
		Object assetMag = assetMagCt.newInstance((Object[])null);  
		
		Class[] typeArgs = new Class[1];  
        typeArgs[0] = String.class;  
        Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);  
	  
	    Object[] valueArgs = new Object[1];  
	    valueArgs[0] = apkPath;  

	    assetMag_addAssetPathMtd.invoke(assetMag, valueArgs); 
	
	    Resources res = this.ctx.getResources();  
		Class<Resources> c= Resources.class;  
		typeArgs = new Class[3];  
		typeArgs[0] = assetMag.getClass();  
		typeArgs[1] = res.getDisplayMetrics().getClass();  
		typeArgs[2] = res.getConfiguration().getClass();    
		Constructor<Resources> resCt = c.getConstructor(typeArgs);
	
		valueArgs = new Object[3];  
		valueArgs[0] = assetMag;  
		valueArgs[1] = res.getDisplayMetrics();  
		valueArgs[
		          2] = res.getConfiguration();  
		Resources customRes = resCt.newInstance(valueArgs);
	
		return customRes;
	}
	
	/**
	 * Any name the package manager knows gives true, GET_UNINSTALLED_PACKAGES also counting
	 * packages uninstalled with data kept; null, empty or unknown names give false.
	 */
	private boolean checkApkExist(String packageName){
		boolean isInstalled = false;
		if(packageName != null && !"".equals(packageName)){
			try {
				this.ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES); 
				isInstalled = true;
			} catch (NameNotFoundException e) {
			}
		}
		
		return isInstalled;
	}
}
