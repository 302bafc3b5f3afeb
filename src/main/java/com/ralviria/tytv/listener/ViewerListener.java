/*
 * Callbacks for link success, login success and an online-state report.
 */
package com.ralviria.tytv.listener;

public interface ViewerListener {

	public void LinkSuccess();
	
	public void LoginSuccess();
	
	public void isOnline(long dwOnlineState,    boolean isDownload);

}
