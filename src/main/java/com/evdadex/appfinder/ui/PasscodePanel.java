/*
 * Passcode entry screen laid out with absolute coordinates: a text field, two instruction labels
 * and a START button. Starting is driven by three listeners that all call the public
 * startListener: Enter in the field, Enter typed on the button, and a mouse press on the button.
 * The code using this panel must set startListener before any of those events, because none of
 * them check for null.
 */
package com.evdadex.appfinder.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class PasscodePanel extends JPanel {
	public JTextField passcodeField;
	public JButton startButton;
	public StartListener startListener;

	public PasscodePanel() {
		setBounds(new Rectangle(0, 0, 550, 305));
		// With no layout manager, every child needs explicit bounds to be visible.
		setLayout(null);

		this.passcodeField = new JTextField();
		this.passcodeField.addKeyListener(new PasscodeKeyListener(this));

		this.passcodeField.setHorizontalAlignment(SwingConstants.CENTER);
		this.passcodeField.setFont(new Font("Lucida Grande", Font.PLAIN, 17));
		this.passcodeField.setText("");
		this.passcodeField.setBounds(148, 95, 268, 47);
		add(this.passcodeField);
		this.passcodeField.setColumns(10);

		JLabel label1 = new JLabel("Please input your device's passcode");
		label1.setHorizontalAlignment(SwingConstants.CENTER);
		label1.setBounds(137, 43, 276, 16);
		add(label1);

		// label1's bounds are read back so the wider hint label can be centred under it.
		Rectangle rc = label1.getBounds();
		JLabel label2 = new JLabel("Passcode --> App --> Side Menu --> Right Side of IP Address");
		label2.setHorizontalAlignment(SwingConstants.CENTER);
		// Example: label1 is 276 wide at x 137, so x = 137 + (276 - 400) / 2 = 75, and y = 43 + 16
		// + 5 = 64.
		label2.setBounds(137 + (int) ((rc.getWidth() - 400.0D) / 2.0D), (int) rc.getMaxY() + 5, 400, 16);

		label2.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
		label2.setForeground(Color.darkGray);
		add(label2);

		this.startButton = new JButton("START");
		startButton.addKeyListener(new EnterKeyListener(this));

		// Starting fires on mouse press, not release or click, so pressing and dragging off the
		// button still starts.
		this.startButton.addMouseListener(new StartClickListener(this));
		this.startButton.addActionListener(new NoOpActionListener(this));
		this.startButton.setBounds(216, 176, 127, 47);
		add(this.startButton);
	}
}
