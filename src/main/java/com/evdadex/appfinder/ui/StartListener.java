package com.evdadex.appfinder.ui;

/**
 * Called by the passcode panel whenever the user asks to start.
 */
public abstract interface StartListener {
	public abstract void onStart();
}
