package com.evdadex.appfinder.discovery;

/**
 * The interface of the listener for device info changed.
 */
public interface DeviceListener {
	/**
	 * A device is found.
	 * 
	 * @param device
	 *            The device information.
	 */
	void onDeviceFound(final DeviceInfo device);
}
