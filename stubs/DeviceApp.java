// Stand-in for the app on the device, which answers the finder's UDP query. This machine has no
// such device, so this small program plays its part on 127.0.0.1, written from DiscoveryClient.
// Start: java stubs/DeviceApp.java PASSCODE HOSTNAME HTTP_PORT GIT_PORT

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceApp {
	private static final byte[] magic = new byte[] { 0x01, 0x02, 0x01, 0x02 };

	public static void main(String[] args) throws Exception {
		String passcode = args[0];
		StringBuilder key = new StringBuilder(passcode);
		while (key.length() < 16) {
			key.append('0');
		}
		SecretKeySpec keySpec = new SecretKeySpec(
				key.toString().getBytes(StandardCharsets.UTF_8), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

		DatagramSocket socket = new DatagramSocket(6789,
				InetAddress.getByName("127.0.0.1"));
		String answer = socket.getLocalAddress().getHostAddress() + "|"
				+ args[1] + "|" + args[2] + "|" + args[3];
		System.out.println("listening on 127.0.0.1:6789");

		byte[] buffer = new byte[1024];
		while (true) {
			DatagramPacket query = new DatagramPacket(buffer, buffer.length);
			socket.receive(query);
			byte[] data = Arrays.copyOf(query.getData(), query.getLength());
			if (data.length <= magic.length
					|| !Arrays.equals(magic, Arrays.copyOf(data, magic.length))) {
				continue;
			}
			String[] items;
			try {
				cipher.init(Cipher.DECRYPT_MODE, keySpec);
				items = new String(cipher.doFinal(Arrays.copyOfRange(data,
						magic.length, data.length)), StandardCharsets.UTF_8)
						.split("[|]");
			} catch (Exception e) {
				continue; // sealed with another passcode
			}
			if (items.length != 3 || !items[0].equals(passcode)
					|| !items[1].equals("NA")) {
				continue;
			}

			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] content = cipher.doFinal(answer.getBytes(StandardCharsets.UTF_8));
			byte[] reply = new byte[magic.length + content.length];
			System.arraycopy(magic, 0, reply, 0, magic.length);
			System.arraycopy(content, 0, reply, magic.length, content.length);
			socket.send(new DatagramPacket(reply, reply.length,
					query.getAddress(), Integer.parseInt(items[2])));
		}
	}
}
