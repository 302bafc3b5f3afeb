/*
 * Callbacks a dialog invokes when its confirm or cancel button is pressed.
 */
package com.ralviria.tytv.listener;

public interface DialogButtonClickListener {
	public void onConfirm();
	public void onCancel();
}
