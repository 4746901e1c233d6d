/*
 * Starts the shared DiscoveryClient's receive thread, creating the client on first use.
 */
package com.evdadex.appfinder;

import com.evdadex.appfinder.discovery.DiscoveryClient;

final class DiscoveryStarter implements Runnable {
	@Override
	public final void run() {
		DiscoveryClient.getInstance().start();
	}
}
