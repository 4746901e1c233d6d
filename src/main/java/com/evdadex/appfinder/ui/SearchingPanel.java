/*
 * Fixed-size waiting screen with a centred message and a progress bar that its owner exposes and
 * drives.
 */
package com.evdadex.appfinder.ui;

import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public final class SearchingPanel extends JPanel {
	/**
	 * Public so the code showing this panel can set progress or make it indeterminate; nothing
	 * here changes its state.
	 */
	public JProgressBar progressBar;

	public SearchingPanel() {
		setBounds(new Rectangle(0, 0, 453, 125));
		setLayout(null);

		JLabel label = new JLabel("We are searching,please wait for a while");
		label.setHorizontalAlignment(SwingConstants.CENTER);

		label.setBounds(88, 22, 282, 30);
		add(label);

		this.progressBar = new JProgressBar();
		this.progressBar.setBounds(98, 53, 260, 20);
		add(this.progressBar);
	}
}
