/*
 * Calls the panel's startListener when Enter is typed on the component it is attached to, here the
 * START button.
 */
package com.evdadex.appfinder.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EnterKeyListener extends KeyAdapter {
	private PasscodePanel panel;

	EnterKeyListener(PasscodePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void keyTyped(KeyEvent e) {
		if (e.getKeyChar() == '\n') {
			// startListener must be assigned before Enter is pressed, because this line
			// dereferences it without a check.
			this.panel.startListener.onStart();
		}
	}
}
