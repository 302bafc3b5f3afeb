/*
 * Single callback signalling that a link completed successfully.
 */
package com.ralviria.tytv.listener;

public interface LinkListener {
	public void linkSuccess();
}
