/*
 * Runs one device search as a SwingWorker. The background thread registers with DiscoveryClient,
 * sets the passcode and broadcasts a query every half second for up to five seconds. It stops
 * early once onDeviceFound, called from the receive thread, stores a device under this object's
 * lock. done then runs on the event thread: it hides the modal dialog that onStart is blocked on
 * and re-enables the start button. It then writes the device's address and hostname into the hosts
 * file with a backup and reports how to reach the device.
 */
package com.evdadex.appfinder;

import com.evdadex.appfinder.discovery.DeviceInfo;
import com.evdadex.appfinder.discovery.DeviceListener;
import com.evdadex.appfinder.discovery.DiscoveryClient;
import com.evdadex.appfinder.config.ConfigFile;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

final class SearchTask extends SwingWorker<Void, Void> implements DeviceListener {
	private String passcode;
	private DeviceInfo foundDevice;
	/**
	 * Holds any throwable from the background search; done shows its message and skips the hosts
	 * file entirely.
	 */
	private Throwable error;
	final EvdaDexFinder finder;

	public SearchTask(EvdaDexFinder controller, String passcode) {
		this.finder = controller;
		this.passcode = passcode;
	}

	/**
	 * Search in the background.
	 * 
	 * @return Void.
	 */
	private Void search() {
		// setPasscode must come before sendQuery, because the key that encrypts the query and
		// decrypts replies is derived from it; any failure here, including DiscoveryException, is
		// kept in error.
		try {
			// register as listener of device.
			DiscoveryClient.getInstance().addListener(this);

			// set the passcode.
			DiscoveryClient.getInstance().setPasscode(passcode);

			// send the first message.
			DiscoveryClient.getInstance().sendQuery();

			// send message in interval time.
			int intervalTime = 500;
			int totalTime = 5000;

			// The progress value is the elapsed share of totalTime: searchTimes 1 gives (1 -
			// 4500/5000) * 100, near 10, and searchTimes 10 gives exactly 100.
			int searchTimes = 1;

			// Runs for searchTimes 1 to 10, so the first query plus one after each sleep gives up
			// to eleven queries over about five seconds.
			while (searchTimes * intervalTime <= totalTime) {

				// invoke update the progress bar.
				SwingUtilities.invokeLater(new ProgressUpdater(this,
						(int) ((1 - (totalTime - intervalTime * searchTimes)
								/ (double) totalTime) * 100)));

				// check if find any device.
				synchronized (this) {
					// Checked before sleeping, so a device reported during the previous interval
					// ends the loop without sending another query.
					if (foundDevice != null) {
						break;
					}
				}
				// continue next search, sleep for interval time.
				Thread.sleep(intervalTime);
				DiscoveryClient.getInstance().sendQuery();
				searchTimes++;
			}
		} catch (Throwable e) {
			error = e;
		}
		return null;
	}

	@Override
	public final void onDeviceFound(DeviceInfo device) {
		synchronized (this) {
			foundDevice = device;
		}
	}

	@Override
	public final void done() {
		finder.searchDialog.setVisible(false);
		finder.panel.startButton.setText("START");
		finder.panel.startButton.setEnabled(true);

		if (error != null) {
			JOptionPane.showMessageDialog(finder.frame, error.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		String message = null;
		if (foundDevice != null) {
			boolean writeSuccess = false;
			try {
				// putValue pairs the device address with its hostname; only when it marks the file
				// modified is a backup taken and the file rewritten.
				ConfigFile hostsFile = new ConfigFile(EvdaDexFinder.hostsPath);
				hostsFile.putValue(foundDevice.getAddress(),
						foundDevice.getHostname());

				if (hostsFile.modified) {
					// create a temporary file as the backup file.
					Path backupFolder = hostsFile.path.getParent();
					// The backup is placed in the hosts file's own folder under a random UUID
					// name.
					Path backupPath = FileSystems.getDefault().getPath(
							backupFolder.toFile().getAbsolutePath(),
							UUID.randomUUID().toString());
					Files.copy(hostsFile.path, backupPath,
							StandardCopyOption.REPLACE_EXISTING);

					// try to save to host file, if any failed, restore the
					// hosts file and throw the exception.
					try {
						// If saving fails, the original is copied back from the backup, the backup
						// is removed, and the error is rethrown to the outer catch so writeSuccess
						// stays false.
						hostsFile.save(hostsFile.path.toFile().getAbsolutePath());
					} catch (Throwable e) {
						// restore the hosts file.
						try {
							Files.copy(backupPath, hostsFile.path,
									StandardCopyOption.REPLACE_EXISTING);
						} catch (Throwable be) {
							System.out
									.println("failed to restore the host file by error:"
											+ be.getMessage());
						}
						// delete temporary backup file.
						try {
							Files.deleteIfExists(backupPath);
						} catch (Throwable be) {
							System.out
									.println("failed to remove the backup file by error:"
											+ be.getMessage());
						}

						// re-throw the exception.
						throw e;
					}

					// successfully saved hosts file, delete the temporary
					// backup file.
					try {
						Files.deleteIfExists(backupPath);
					} catch (Throwable e) {
						System.out
								.println("failed to remove the backup file by error:"
										+ e.getMessage());
					}
					hostsFile.modified = false;
				}
				// Also reached when the file was not marked modified and nothing was written.
				writeSuccess = true;
			} catch (Throwable e) {
				// just left writeSuccess false.
			}

			message = "Found Git Drive App!\n";
			String host;
			// Without a written hosts entry the hostname may not resolve, so the raw address is
			// shown instead.
			if (!writeSuccess) {
				message += "but failed to write the host file, please make sure you are running this APP as administrator.\n";
				host = foundDevice.getAddress();
			} else {
				host = foundDevice.getHostname();
			}
			message += "You can access your device at:\n";
			message += "http://"
					+ host
					+ (foundDevice.getHttpPort() == 80 ? "" : ":"
							+ foundDevice.getHttpPort())
					+ "/<your repository name> OR\n";
			message += "git://"
					+ host
					+ (foundDevice.getGitPort() == 9418 ? "" : ":"
							+ foundDevice.getGitPort())
					+ "/<your repository name>";
		} else {
			message = "No device was found at this time,please try again.";
		}

		JOptionPane.showMessageDialog(finder.frame, message, "Message",
				JOptionPane.PLAIN_MESSAGE);
	}

	@Override
	protected final Void doInBackground() {
		// search runs here on the worker thread; SwingWorker calls done on the event thread once
		// it returns, whether or not a device was found.
		return search();
	}
}
