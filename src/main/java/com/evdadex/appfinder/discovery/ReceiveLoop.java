/*
 * Receive thread body for DiscoveryClient: it blocks on the client's socket, parses each datagram
 * and notifies every listener under the client's lock, so addListener waits while a notification
 * is running.
 */
package com.evdadex.appfinder.discovery;

import java.net.DatagramPacket;

final class ReceiveLoop implements Runnable {
	private DiscoveryClient client;

	ReceiveLoop(DiscoveryClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		byte[] buffer = new byte[DiscoveryClient.bufferSize];
		synchronized (this) {
			while (client.running) {
				// A new packet on each pass restores the full buffer length, which the previous
				// receive shrank.
				DatagramPacket packet = new DatagramPacket(buffer,
						DiscoveryClient.bufferSize);

				try {
					client.socket.receive(packet);

					// parse message.
					DeviceInfo deviceInfo = client.parseResponse(packet);

					// notify all listeners.
					synchronized (client) {
						for (DeviceListener listener : client.listeners) {
							listener.onDeviceFound(deviceInfo);
						}
					}
				} catch (Throwable e) {
					// Any bad packet or listener failure is logged, and the loop goes on
					// receiving.
					e.printStackTrace();
					System.out
							.println("failed to receive package with exception:"
									+ e.getMessage());
				}
			}
		}
	}
}
