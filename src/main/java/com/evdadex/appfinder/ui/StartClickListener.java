/*
 * Calls the panel's startListener as soon as the mouse is pressed on the START button.
 */
package com.evdadex.appfinder.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StartClickListener extends MouseAdapter {
	private PasscodePanel panel;

	StartClickListener(PasscodePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		this.panel.startListener.onStart();
	}
}
