/*
 * Cordova plugin whose byDate action lists the regular files directly inside the folder named by
 * the first argument and groups them by last-modified day. The result is a JSON object keyed by
 * yyyy-MM-dd strings; each value is an array of objects holding filePath and fileName. Subfolders
 * are neither listed nor descended into. A bad argument returns JSON_EXCEPTION, and a missing or
 * non-folder path returns ERROR with its message.
 */
package com.zendetro.mobile.util;

import com.phonegap.api.Plugin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取指定文件夹中的文件
 * 
 */
public class GetFilesInDirPlugin extends Plugin {
	/**
	 * Day keys are formatted in the device's default time zone, so a file lands on the local
	 * calendar day it was modified.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		try {
			String dirPath = data.getString(0);
			if ("byDate".equals(action)) {
				JSONObject results = new JSONObject();
				File dir = new File(dirPath);
				if (!dir.exists()) {
					throw new Exception("文件夹"+dirPath+"不存在");
				}
				
				if (!dir.isDirectory()) {
					throw new Exception("路径"+dirPath+"不是文件夹");
				}
				
				File[] files = dir.listFiles();
				for (File file : files) {
					if(file.isFile()){
						JSONObject fileInfo = new JSONObject();
						String createdDate = sdf.format(new Date(file.lastModified()));
						fileInfo.put("filePath", file.getAbsolutePath());
						fileInfo.put("fileName", file.getName());
						JSONArray array = null;
						// getJSONArray throws when the key is absent, so the first file of a day
						// starts a new array; later files append to it and the put stores the same
						// array again under the key.
						try {
							array = results.getJSONArray(createdDate);
						} catch (Exception e) {
							// 该日期尚无记录
						}
						if(array == null)
							array = new JSONArray();
						array.put(fileInfo);
						results.put(createdDate, array);
					}
				}
				result = new PluginResult(PluginResult.Status.OK,results);
			} else {
				result = new PluginResult(PluginResult.Status.INVALID_ACTION);
			}
		} catch (JSONException jsonEx) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION,"输入参数错误");
		} catch (Exception e) {
			result = new PluginResult(PluginResult.Status.ERROR,e.getLocalizedMessage());
		}
		return result;
	}
	
	class FileInfo{
		String fileName;
		String filePath;
		
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		
	}
}
