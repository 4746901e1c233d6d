/*
 * Immutable holder for one discovered device, built by parseResponse from a reply's four fields.
 * toString joins them with | in reply order, address|hostname|httpPort|gitPort, though the
 * constructor takes hostname before the ports.
 */
package com.evdadex.appfinder.discovery;

/**
 * The struct to contain device information.
 */
public final class DeviceInfo {
	private String address;
	private int gitPort;
	private int httpPort;
	private String hostname;

	public DeviceInfo(String address, String hostname, int httpPort, int gitPort) {
		this.address = address;
		this.httpPort = httpPort;
		this.gitPort = gitPort;
		this.hostname = hostname;
	}

	public final String getAddress() {
		return address;
	}

	public final int getHttpPort() {
		return httpPort;
	}

	public final int getGitPort() {
		return gitPort;
	}

	public final String getHostname() {
		return hostname;
	}

	@Override
	public final String toString() {
		return address + "|" + hostname + "|" + httpPort + "|" + gitPort;
	}
}
