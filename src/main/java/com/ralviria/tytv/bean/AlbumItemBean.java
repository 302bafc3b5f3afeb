/*
 * Plain data holder for one album entry: creation and other time strings, file name and path,
 * device id and name, and a type, each stored as a string.
 */
package com.ralviria.tytv.bean;

public class AlbumItemBean {
	/**
	 * Times are kept as strings in whatever format the caller supplies; this class does no parsing
	 * or checking.
	 */
	private String createTime;
	private String fileName;
	private String filePath;
	private String devID;
	private String devName;
	private String myTime;
	private String recordTime;
	/**
	 * The type is a free string, and no values are checked or interpreted here.
	 */
	private String type;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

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

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getMyTime() {
		return myTime;
	}

	public void setMyTime(String myTime) {
		this.myTime = myTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
