/*
 * Callback that PasscodePanel's listeners invoke when the user asks to start.
 */
package com.evdadex.appfinder.ui;

public interface StartListener {
	void onStart();
}
