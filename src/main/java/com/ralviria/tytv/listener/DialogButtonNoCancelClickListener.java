/*
 * Single confirm callback for dialogs that offer no cancel button.
 */
package com.ralviria.tytv.listener;

public interface DialogButtonNoCancelClickListener {
	public void onConfirm();
}
