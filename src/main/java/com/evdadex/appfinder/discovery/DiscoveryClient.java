/*
 * Sends encrypted discovery queries by UDP broadcast and parses encrypted replies, through one
 * shared instance. setPasscode derives the AES key that both sendQuery and parseResponse use, so
 * it has to be called before either. start launches a ReceiveLoop thread that reads replies on the
 * same socket the queries leave from. That thread passes each reply through parseResponse and
 * hands the DeviceInfo to every registered DeviceListener while holding this client's lock. The
 * single cipher is shared by the sending and receiving threads, and crypt serializes their use of
 * it.
 */
package com.evdadex.appfinder.discovery;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public class DiscoveryClient {
	private static final int port = 6789;
	static final int bufferSize = 1024;
	private static byte[] magic = new byte[] { 0x01, 0x02, 0x01, 0x02 };
	private static String separator = "|";
	private static int maxBodyLength = bufferSize;
	/**
	 * Positions of the four fields in a decrypted reply, address|hostname|httpPort|gitPort;
	 * gitPortIndex + 1 is the field count a reply must have.
	 */
	private static int addressIndex = 0;
	private static int hostnameIndex = 1;
	private static int httpPortIndex = 2;
	private static int gitPortIndex = 3;
	private static String charset = "utf-8";
	private static String padding = "0";

	private static DiscoveryClient instance;

	DatagramSocket socket;
	private InetAddress broadcastAddress;
	private Cipher cipher;
	private byte[] key;
	private String passcode;
	ArrayList<DeviceListener> listeners;
	/**
	 * Set by start and read by ReceiveLoop as its loop condition.
	 */
	boolean running;
	private int localPort;
	private Thread receiver;

	/**
	 * Get the single instance of client.
	 * 
	 * @return DiscoveryClient instance.
	 */
	public static DiscoveryClient getInstance() {
		// The class lock makes concurrent first calls, such as from the DiscoveryStarter thread
		// and the search worker, create just one instance.
		synchronized (DiscoveryClient.class) {
			if (instance == null) {
				instance = new DiscoveryClient();
			}
		}
		return instance;
	}

	private DiscoveryClient() {
		// init cipher.
		try {
			// A failure here, in resolving the broadcast address, or in opening the socket becomes
			// a RuntimeException thrown out of getInstance.
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}

		// init All listeners.
		listeners = new ArrayList<>();

		// init broadcast address.
		try {
			// Can be overridden with the appfinder.broadcastAddress system property; the default
			// is the limited broadcast address.
			broadcastAddress = InetAddress.getByName(System.getProperty("appfinder.broadcastAddress", "255.255.255.255"));
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}

		// init socket.
		try {
			// init the client.
			socket = new DatagramSocket();
			// The no-argument socket binds an ephemeral port; its number goes into every query
			// body, and ReceiveLoop listens on this same socket.
			localPort = socket.getLocalPort();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Set the passcode.
	 * 
	 * @param passcode
	 *            The 4 characters long secret,
	 */
	public final void setPasscode(String passcode) {
		synchronized (this) {
			// if the passcode is less 16 characters long, pad it to 16
			// characters long.
			StringBuffer sBuilder = new StringBuffer(passcode);
			// Example: passcode 1234 becomes 1234000000000000, 16 UTF-8 bytes and so an AES-128
			// key; a passcode of 16 or more characters is used unpadded, and crypt rejects any
			// byte length AES does not accept.
			if (sBuilder.length() < 16) {
				for (int i = 0; i < 16 - passcode.length(); i++) {
					sBuilder.append(padding);
				}
			}

			// The unpadded passcode is what sendQuery puts at the front of the query body.
			this.passcode = passcode;

			// save the key, the key maybe some characters more than 16.
			try {
				this.key = sBuilder.toString().getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Add a DeviceListener as a listener to listen device event.
	 * 
	 * @param listener
	 *            The DeviceListener to add.
	 */
	public final void addListener(DeviceListener listener) {
		synchronized (this) {
			listeners.add(listener);
		}
	}

	/**
	 * Start the client to wait for server.
	 */
	public final void start() {
		synchronized (this) {
			// Repeated calls return here, so a second receive thread is not started.
			if (running) {
				return;
			}
			running = true;
			receiver = new Thread(new ReceiveLoop(this));
			receiver.start();
		}
	}

	/**
	 * Send package to network.
	 * 
	 * @throws DiscoveryException
	 *             if the package could not be built or sent.
	 */
	public final void sendQuery() throws DiscoveryException {
		try {
			synchronized (this) {
				// With passcode 1234 and local port 50000 the body is 1234|NA|50000; it is
				// encrypted with the key and then prefixed with the magic bytes.
				String body = passcode + separator
						+ "NA" + separator + localPort;

				byte[] content = crypt(Cipher.ENCRYPT_MODE,
						body.getBytes(charset), key);

				byte[] data = new byte[magic.length + content.length];
				System.arraycopy(magic, 0, data, 0, magic.length);
				System.arraycopy(content, 0, data, magic.length, content.length);

				DatagramPacket packet = new DatagramPacket(data, data.length,
						broadcastAddress, port);
				// Goes to the broadcast address on the fixed port; holding the lock keeps passcode
				// and key consistent against a concurrent setPasscode.
				socket.send(packet);
			}
		} catch (Throwable e) {
			// Any failure, including having no key because setPasscode was never called, reaches
			// the caller as DiscoveryException.
			throw new DiscoveryException(e);
		}
	}

	// parse the coming message.
	DeviceInfo parseResponse(DatagramPacket packet)
			throws UnsupportedEncodingException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
		// get the data.
		int packageLength = packet.getLength();
		// Copies only the received length, because ReceiveLoop reuses one buffer and bytes past
		// that length may belong to an earlier packet.
		byte[] packageData = new byte[packageLength];
		System.arraycopy(packet.getData(), 0, packageData, 0, packageLength);

		// check package length.
		if (packageLength < magic.length) {
			throw new IllegalArgumentException("Invalid protocol header.");
		}

		// check magic.
		for (int i = 0; i < magic.length; i++) {
			if (packageData[i] != magic[i]) {
				throw new IllegalArgumentException("Invalid protocol header.");
			}
		}

		// read the message body.
		byte[] body = new byte[packageLength - magic.length];
		System.arraycopy(packageData, magic.length, body, 0, packageLength
				- magic.length);
		if (body.length > maxBodyLength) {
			throw new IllegalArgumentException(
					"Invalid protocol message body length.");
		}

		// decrypt body.
		byte[] content = crypt(Cipher.DECRYPT_MODE, body, key);

		String singleMessage = new String(content, charset);
		// The separator sits in a character class because a bare | is regex alternation; split
		// also drops trailing empty fields, so a reply with an empty git port has fewer than four
		// items and is rejected.
		String[] items = singleMessage.split("[" + separator + "]");
		if (items.length != gitPortIndex + 1) {
			throw new IllegalArgumentException("Invalid protocol message.");
		}
		String address = items[addressIndex];
		String hostname = items[hostnameIndex];
		int httpPort;
		int gitPort;

		try {
			// A non-numeric port becomes IllegalArgumentException, which ReceiveLoop logs before
			// waiting for the next packet.
			httpPort = Integer.parseInt(items[httpPortIndex]);
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Invalid http port.");
		}
		try {
			gitPort = Integer.parseInt(items[gitPortIndex]);
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Invalid git port.");
		}

		DeviceInfo deviceInfo = new DeviceInfo(address, hostname, httpPort,
				gitPort);
		return deviceInfo;
	}

	private synchronized byte[] crypt(int mode, byte[] input, byte[] key)
			throws InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException {
		// Reinitialized on every call with the given mode and key, because one Cipher serves both
		// encrypting queries and decrypting replies.
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		byte[] output = cipher.doFinal(input);
		if (output == null || output.length == 0) {
			throw new IllegalArgumentException("failed to do encrypt data.");
		}
		return output;
	}
}
