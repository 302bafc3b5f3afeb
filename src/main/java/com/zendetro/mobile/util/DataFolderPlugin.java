/*
 * Makes sure the data folder named by baseDir in the raw "local" properties exists, for any
 * action, returning OK if it exists or was created and ERROR otherwise.
 */
package com.zendetro.mobile.util;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

/**
 * 类名称：DataFolderPlugin
 * 类描述：数据保存文件夹扩展插件
 */
public class DataFolderPlugin extends Plugin{
	@Override
	public PluginResult execute(String action, JSONArray data,
			String callbackId) {
		Properties props = new Properties();
	    try{
	    	int id = this.ctx.getResources().getIdentifier("local", "raw", this.ctx.getActivity().getPackageName());
	        // try-with-resources closes the raw resource stream after loading.
	        try (InputStream in = this.ctx.getResources().openRawResource(id)) {
	            props.load(in);
	        }
	    }catch(Exception e){
	        Log.e("DataFolderPlugin", "Could not find the properties file.", e);
	    }
	    
	    boolean isSuccess = false;
	    String baseDir = props.getProperty("baseDir");
	    try{
	    	File f = new File(baseDir);
			if(!f.exists()) {
				// mkdir creates only the last path segment, so a missing parent gives false and
				// ERROR; a missing baseDir makes new File throw, which also ends in ERROR.
				isSuccess = f.mkdir();
			}else{
				isSuccess = true;
			}
	    }catch(Exception e){
	        Log.e("DataFolderPlugin", "Could not create the data folder.", e);
	    }
        
	    
	    PluginResult result;
        if(isSuccess) {
        	result = new PluginResult(PluginResult.Status.OK);
        } else {
        	result = new PluginResult(PluginResult.Status.ERROR, "创建数据文件夹失败，不能保存数据");
        }
		
        return result;
	}
}
