/*
 * Data holder for one camera: display name, device id, key, online flag, screenshot URL and
 * session, each kept as a string.
 */
package com.ralviria.tytv.bean;

public class CameraBean {
	private String devName;
	private String devID;
	private String key;
	/**
	 * The online state is held as text, not as a boolean, and this class does not interpret it.
	 */
	private String onlineFlag;
	/**
	 * Holds whatever URL string it is given, with no checks.
	 */
	private String printScreenUrl;
	private String session;

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOnlineFlag() {
		return onlineFlag;
	}

	public void setOnlineFlag(String onlineFlag) {
		this.onlineFlag = onlineFlag;
	}

	public String getPrintScreenUrl() {
		return printScreenUrl;
	}

	public void setPrintScreenUrl(String printScreenUrl) {
		this.printScreenUrl = printScreenUrl;
	}

	public void setSession(String session) {
		this.session = session;
	}
}
