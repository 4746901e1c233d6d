/*
 * Filters typing in the passcode field: it caps typed characters at four, starts on Enter and
 * uppercases the text.
 */
package com.evdadex.appfinder.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PasscodeKeyListener extends KeyAdapter {
	private PasscodePanel panel;

	PasscodeKeyListener(PasscodePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void keyTyped(KeyEvent e) {
		// Once the field holds four characters, every further typed key except Enter is consumed.
		// Enter always reaches the start branch, whatever the length.
		if ((this.panel.passcodeField.getText().length() >= 4) && (e.getKeyChar() != '\n')) {
			e.consume();
		} else if (e.getKeyChar() == '\n') {
			this.panel.startListener.onStart();
		}
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		// The whole text is rewritten after each key release, so lowercase letters turn into
		// uppercase as soon as the key comes up.
		this.panel.passcodeField.setText(this.panel.passcodeField.getText().toUpperCase());
	}
}
