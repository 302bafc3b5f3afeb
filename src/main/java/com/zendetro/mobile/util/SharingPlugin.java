package com.zendetro.mobile.util;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class SharingPlugin extends Plugin {
    /**
     * Static, so it outlives plugin instances and is overwritten by each sharing call; it holds
     * null until the first one.
     */
    private static String sharingType;
    
    @Override
    public PluginResult execute(String action, JSONArray json, String callbackId) {
        PluginResult result = null;
        if(action.equals("sharing")){
        	try{
        		
        		
        		// Arguments are positional: 0 title, 1 text, 2 MIME type, 3 optional attachment
        		// path. A missing one throws JSONException, reported as ERROR.
        		String type = json.getString(2);
        		sharingType = type;
                final String content = json.getString(1);
                final String title = json.getString(0);
                
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                	share_intent.setType(type); // 分享内容的类型
                	share_intent.putExtra(Intent.EXTRA_TEXT, content);
                
                
        		if(json.length()>3){
        			String imagePath = json.getString(3);
            		if(imagePath.startsWith("file:///android_asset/")){
            			String  fileName=imagePath.substring(imagePath.lastIndexOf("/")+1,imagePath.length());
            			String templatePath = imagePath.substring(22);
                		File folder=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/temp");	
                		// mkdir creates only the last level, so it needs the external storage root
                		// to exist.
                		if(!folder.exists()){
                			folder.mkdir();
                		}
                		// Assets with the same file name from different folders overwrite each
                		// other at this destination.
                		File dst=new File(folder.getAbsolutePath()+"/"+fileName);
                		try (InputStream in = this.ctx.getAssets().open(templatePath);
                				FileOutputStream fosto = new FileOutputStream(dst)) {
                			byte bt[] = new byte[1024];
                			int c;
                			while ((c = in.read(bt)) > 0) {
                				fosto.write(bt, 0, c);
                			}
                	   } catch (Exception ex) {
                		   Log.e("readfile", "Could not copy " + templatePath, ex);
                	   }
                	   share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dst));
                		
            		}else{
            			
            			share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
            		}
            			
            	}
        		
        		Intent chooser = Intent.createChooser(share_intent, title);
        		// Request code 1 routes the chooser's return to this plugin's onActivityResult.
        		this.ctx.startActivityForResult(this, chooser,1);
        		
                result = new PluginResult(PluginResult.Status.OK);
        	}catch(Exception e){
        		Log.d("SharingPlugin", e.getLocalizedMessage());
                result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
        	}
        }else if(action.equals("getSharingType")){
        	result = new PluginResult(PluginResult.Status.OK, sharingType);
        }
       
        return result;
    }
    
    /**
     * Runs when the chooser returns. It logs the package of each of up to 10 recent tasks' base
     * intents and leaves plugin state untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	ActivityManager activityManager = (ActivityManager)ctx.getSystemService(android.content.Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RecentTaskInfo> list = activityManager.getRecentTasks(10,  0); 
    	for(ActivityManager.RecentTaskInfo item : list){
    		// Tasks without a base intent are skipped, so getComponent is never called on a null
    		// intent.
    		if(item.baseIntent == null) continue;
	        Log.d("SharingPlugin","1212    "+item.baseIntent.getComponent().getPackageName());
    	}				
    }
    
}
