/*
 * Implemented by the host activity so ContactDialogPlugin can reach its ContactHandler.
 */
package com.zendetro.mobile.util;

public interface ContactActivity {
	public ContactHandler getContactHandler();
}
