/*
 * Action listener that ignores its events, so the START button's own action does nothing; starting
 * only happens through its mouse and key listeners.
 */
package com.evdadex.appfinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoOpActionListener implements ActionListener {
	NoOpActionListener(PasscodePanel panel) {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
	}
}
