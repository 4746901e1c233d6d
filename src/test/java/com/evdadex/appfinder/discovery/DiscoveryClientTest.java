package com.evdadex.appfinder.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;

public class DiscoveryClientTest {
	private static final byte[] magic = { 1, 2, 1, 2 };

	/**
	 * getInstance hands every test the same client, which is why setPasscode runs before each test
	 * rather than once.
	 */
	private DiscoveryClient client = DiscoveryClient.getInstance();

	@Before
	public void setPasscode() {
		client.setPasscode("AB12");
	}

	// A packet as the device makes it: the magic, then the body sealed with the padded passcode.
	private static DatagramPacket devicePacket(byte[] header, String body) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// AB12 padded to 16 bytes gives a 128-bit AES key, the same one DeviceApp builds from its
		// passcode argument.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
				"AB12000000000000".getBytes(StandardCharsets.UTF_8), "AES"));
		byte[] content = cipher.doFinal(body.getBytes(StandardCharsets.UTF_8));
		byte[] data = new byte[header.length + content.length];
		System.arraycopy(header, 0, data, 0, header.length);
		System.arraycopy(content, 0, data, header.length, content.length);
		return new DatagramPacket(data, data.length);
	}

	@Test
	public void parsesTheDevicesAnswer() throws Exception {
		DeviceInfo device = client.parseResponse(devicePacket(magic, "10.1.2.3|box|8080|9418"));
		assertEquals("10.1.2.3|box|8080|9418", device.getAddress() + "|" + device.getHostname()
				+ "|" + device.getHttpPort() + "|" + device.getGitPort());
	}

	@Test
	public void rejectsMalformedAnswers() throws Exception {
		// Two bytes is shorter than the magic, and 1, 2, 1, 3 differs from it in the last byte.
		// Both fail on the header before any decryption.
		assertRejected("Invalid protocol header.", new DatagramPacket(new byte[] { 1, 2 }, 2));
		assertRejected("Invalid protocol header.",
				devicePacket(new byte[] { 1, 2, 1, 3 }, "10.1.2.3|box|8080|9418"));
		// A body with three fields instead of four fails as a bad message, and a non-numeric HTTP
		// port fails on its own check.
		assertRejected("Invalid protocol message.", devicePacket(magic, "10.1.2.3|box|8080"));
		assertRejected("Invalid http port.", devicePacket(magic, "10.1.2.3|box|web|9418"));
	}

	@Test
	public void parsesWhileQueriesGoOut() throws Exception {
		DatagramPacket packet = devicePacket(magic, "10.1.2.3|box|8080|9418");
		// One thread keeps calling sendQuery on the shared client while this thread parses the
		// same packet 2000 times. Every parse must still give the right hostname.
		Thread sender = new Thread(() -> {
			while (!Thread.interrupted()) {
				try {
					// DiscoveryException is ignored here, so a failed send does not stop the loop.
					client.sendQuery();
				} catch (DiscoveryException e) {
					// the parsing side shows the fault.
				}
			}
		});
		sender.start();
		try {
			for (int i = 0; i < 2000; i++) {
				assertEquals("box", client.parseResponse(packet).getHostname());
			}
		} finally {
			// The interrupt ends the loop at its next check. join keeps the sender from outliving
			// the test.
			sender.interrupt();
			sender.join();
		}
	}

	private void assertRejected(String message, DatagramPacket packet) {
		// assertThrows returns the exception it caught, so its message is compared exactly.
		assertEquals(message, assertThrows(IllegalArgumentException.class,
				() -> client.parseResponse(packet)).getMessage());
	}
}
