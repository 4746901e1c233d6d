package com.evdadex.appfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evdadex.appfinder.ui.PasscodePanel;
import com.evdadex.appfinder.ui.SearchingPanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as main joins it, against the device stand-in in stubs/, with the hosts path
 * pointed at a temporary file.
 */
public class EvdaDexFinderTest {
	/**
	 * A class rule keeps one temporary folder for the whole class, so files made in
	 * startDeviceAndProgram and in the tests share it until all tests end.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static Process device;
	/**
	 * Found once in setup; if no showing frame has the title, this stays null and the cast below
	 * throws a NullPointerException.
	 */
	private static Frame frame;
	private static PasscodePanel panel;

	@BeforeClass
	public static void startDeviceAndProgram() throws Exception {
		device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/DeviceApp.java", "AB12", "mydevice", "8080", "9418")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// the stand-in prints one line once it listens.
		new BufferedReader(new InputStreamReader(device.getInputStream())).readLine();

		EvdaDexFinder.main(new String[0]);
		// Points the hosts path at an empty throwaway file until a test sets its own.
		EvdaDexFinder.hostsPath = temp.newFile("unused-hosts").getPath();
		// If more than one showing frame has this title, the last one found wins.
		for (Frame each : Frame.getFrames()) {
			if (each.isShowing() && "Git Drive Finder".equals(each.getTitle())) {
				frame = each;
			}
		}
		// The frame's content pane must be the PasscodePanel itself, or this cast throws.
		panel = (PasscodePanel) ((JFrame) frame).getContentPane();
	}

	@AfterClass
	public static void stopDevice() {
		device.destroy();
	}

	@Test
	public void startOpensThePasscodePanelWithTheController() {
		assertTrue(frame.isShowing());
		assertTrue(panel.startListener instanceof EvdaDexFinder);
		assertSame(frame, ((EvdaDexFinder) panel.startListener).frame);
	}

	@Test
	public void passcodeEntryKeepsFourUpperCaseCharacters() throws Exception {
		setText("");
		type("ab12x");
		// invokeAndWait is queued behind the key events that type posted with invokeLater, so the
		// check sees all five keys. The lower-case letters come out upper case and the fifth key
		// is dropped.
		SwingUtilities.invokeAndWait(() -> assertEquals("AB12", panel.passcodeField.getText()));
	}

	@Test
	public void startChecksThePasscode() throws Exception {
		setText("");
		pressStart();
		// pressStart does not wait, so closeMessage polls until the error dialog appears and
		// dismisses it before the next press.
		assertEquals("Please input passcode.", closeMessage());
		setText("AB");
		pressStart();
		assertEquals("Your Passcode should be 4 characters long.", closeMessage());
	}

	@Test
	public void foundDeviceGoesIntoTheHostsFileAndTheMessage() throws Exception {
		File hosts = temp.newFile("hosts");
		Files.write(hosts.toPath(), Arrays.asList("# hosts", "", "::1 localhost",
				"127.0.0.1 localhost"));
		EvdaDexFinder.hostsPath = hosts.getPath();
		setText("");
		// The trailing newline reaches the field as Enter and starts the search.
		type("ab12\n");

		String message = closeMessage();
		assertTrue(message, message.contains("http://mydevice:8080/<your repository name>"));
		assertTrue(message, message.contains("git://mydevice/<your repository name>"));
		assertEquals(Arrays.asList("# hosts", "", "::1 localhost", "127.0.0.1 localhost mydevice"),
				Files.readAllLines(hosts.toPath()));
	}

	@Test
	public void unwritableHostsFileShowsTheAddress() throws Exception {
		// The parent folder does not exist, so writing fails and the message falls back to the
		// numeric address instead of the hostname.
		EvdaDexFinder.hostsPath = new File(temp.getRoot(), "missing/hosts").getPath();
		setText("AB12");
		pressStart();

		String message = closeMessage();
		assertTrue(message, message.contains("failed to write the host file"));
		assertTrue(message, message.contains("http://127.0.0.1:8080/<your repository name>"));
	}

	@Test
	public void searchShowsProgressThenNotFound() throws Exception {
		setText("ZZ99");
		// Enter typed on the focused START button.
		SwingUtilities.invokeLater(() -> panel.startButton.dispatchEvent(new KeyEvent(
				panel.startButton, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
				KeyEvent.VK_UNDEFINED, '\n')));

		JDialog searching = null;
		// Polls for up to about 4 seconds, 40 times 100 ms, for the progress dialog.
		for (int i = 0; i < 40 && searching == null; i++) {
			Thread.sleep(100);
			searching = showingDialog("Searching");
		}
		assertNotNull("no Searching dialog", searching);
		assertEquals("Searching", panel.startButton.getText());
		assertFalse(panel.startButton.isEnabled());
		// After 1.2 seconds more of searching, the progress bar must be past 10.
		Thread.sleep(1200);
		assertTrue(((SearchingPanel) searching.getContentPane()).progressBar.getValue() > 10);

		assertEquals("No device was found at this time,please try again.", closeMessage());
		// The button is enabled again once the not-found message is gone.
		assertTrue(panel.startButton.isEnabled());
	}

	private static void setText(String text) throws Exception {
		// invokeAndWait makes the new text land before any event queued after this call.
		SwingUtilities.invokeAndWait(() -> panel.passcodeField.setText(text));
	}

	// Types as the keyboard does; Enter may start a search, so nothing here waits for it.
	private static void type(String keys) {
		// Each character becomes a KEY_TYPED event and then a KEY_RELEASED event carrying the
		// character's extended key code, both posted without waiting.
		for (char c : keys.toCharArray()) {
			SwingUtilities.invokeLater(() -> {
				panel.passcodeField.dispatchEvent(new KeyEvent(panel.passcodeField,
						KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
						KeyEvent.VK_UNDEFINED, c));
				panel.passcodeField.dispatchEvent(new KeyEvent(panel.passcodeField,
						KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
						KeyEvent.getExtendedKeyCodeForChar(c), c));
			});
		}
	}

	private static void pressStart() {
		// Only a MOUSE_PRESSED at (5, 5) with button 1 is sent, with no release or click, so the
		// button must act on the press.
		SwingUtilities.invokeLater(() -> panel.startButton.dispatchEvent(new MouseEvent(
				panel.startButton, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	private static JDialog showingDialog(String title) {
		// Returns the first showing JDialog whose title matches exactly, or null.
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()
					&& title.equals(((JDialog) window).getTitle())) {
				return (JDialog) window;
			}
		}
		return null;
	}

	// Waits for the message dialog, reads its text and presses its OK.
	private static String closeMessage() throws Exception {
		// Waits up to about 15 seconds, 150 times 100 ms, which leaves room for a whole search to
		// finish.
		for (int i = 0; i < 150; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				// A message dialog is recognised by a JOptionPane as the first child of its
				// content pane.
				Container content = window instanceof JDialog && window.isShowing()
						? ((JDialog) window).getContentPane() : null;
				if (content != null && content.getComponentCount() > 0
						&& content.getComponent(0) instanceof JOptionPane) {
					JOptionPane pane = (JOptionPane) content.getComponent(0);
					// Setting the value on the event thread makes the option pane's dialog close,
					// as pressing OK would.
					SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
					// Waits up to 2.5 seconds for the dialog to hide, so a later call does not
					// find the same dialog again.
					for (int j = 0; j < 50 && window.isShowing(); j++) {
						Thread.sleep(50);
					}
					// String.valueOf turns a null message into the text "null" rather than
					// throwing.
					return String.valueOf(pane.getMessage());
				}
			}
		}
		throw new AssertionError("no message dialog was shown");
	}
}
