package com.evdadex.appfinder;

import com.evdadex.appfinder.ui.PasscodePanel;
import com.evdadex.appfinder.ui.SearchingPanel;
import com.evdadex.appfinder.ui.StartListener;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The main entry of the APP.
 */
public class EvdaDexFinder implements StartListener {
	JFrame frame;
	PasscodePanel panel;
	JDialog searchDialog;
	private static int passcodeLength = 4;
	static String hostsPath;

	public static void main(String[] args) {
		// start the discovery client in new thread.
		new Thread(new DiscoveryStarter()).start();

		// check the os type and set the path of the hosts file.
		String osName = System.getProperty("os.name").toLowerCase();
		// Windows keeps hosts under SystemRoot; every other OS is assumed to use /etc/hosts.
		if (osName.indexOf("win") != -1) {
			String rootPath = System.getenv().get("SystemRoot");
			hostsPath = rootPath + "/System32/drivers/etc/hosts";
		} else {
			hostsPath = "/etc/hosts";
		}

		final EvdaDexFinder controller = new EvdaDexFinder();

		// init the UI.
		JFrame frame = new JFrame("Git Drive Finder");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);

		PasscodePanel passcodePanel = new PasscodePanel();
		passcodePanel.startListener = controller;
		// Frame size comes from the panel's current bounds, so a zero-sized panel gives a
		// zero-sized frame.
		frame.setBounds(centerInScreen(passcodePanel));
		frame.setContentPane(passcodePanel);
		controller.panel = passcodePanel;
		controller.frame = frame;

		frame.setVisible(true);
	}

	// This util method is used to position the panel to the center of screen.
	private static Rectangle centerInScreen(JPanel panel) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double screenWidth = screenSize.getWidth();
		double screenHeight = screenSize.getHeight();
		double panelWidth = panel.getBounds().width;
		double panelHeight = panel.getBounds().height;

		// Example: a 1920x1080 screen and a 400x300 panel give an origin of (760, 390).
		return new Rectangle((int) (screenWidth / 2 - panelWidth / 2),
				(int) (screenHeight / 2 - panelHeight / 2), (int) panelWidth,
				(int) panelHeight);
	}

	@Override
	public final void onStart() {
		String errorMessage = null;

		// get passcode.
		String passcode = panel.passcodeField.getText();

		// check passcode.
		if (passcode.trim().length() == 0) {
			errorMessage = "Please input passcode.";
		} else if (passcode.trim().length() != passcodeLength) {
			errorMessage = "Your Passcode should be " + passcodeLength
					+ " characters long.";
		}

		// show errors.
		if (errorMessage != null) {
			JOptionPane.showMessageDialog(frame, errorMessage, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// start searching.
		searchDialog = new JDialog(frame, "Searching", true);
		SearchingPanel searchingPanel = new SearchingPanel();
		searchDialog.setContentPane(searchingPanel);
		searchDialog.setBounds(centerInScreen(searchingPanel));
		searchDialog.setResizable(false);

		// The user cannot close the dialog; only done() dismisses it.
		searchDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		panel.startButton.setText("Searching");
		panel.startButton.setEnabled(false);

		// start search background.
		SearchTask searchTask = new SearchTask(this, passcode);
		searchTask.execute();

		// show dialog, this method will block the current thread.
		searchDialog.setVisible(true);
	}
}
