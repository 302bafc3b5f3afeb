/*
 * Contract for an activity that exposes the handler that ToastPlugin posts toast messages to.
 */
package com.zendetro.mobile.util;

public interface ToastActivity {
	public ToastHandler getToastHandler();

}
