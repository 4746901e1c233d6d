/*
 * Checked wrapper that sendQuery throws around any failure while building or sending a query.
 */
package com.evdadex.appfinder.discovery;

public final class DiscoveryException extends Exception {
	public DiscoveryException(final Throwable cause) {
		super(cause);
	}
}
