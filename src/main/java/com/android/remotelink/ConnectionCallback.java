package com.android.remotelink;

/**
 * What RemoteHost reports to its owner: the phone link coming up or going down, and each data
 * packet from the connected phone.
 */
public interface ConnectionCallback {
	void onConnectionChanged(boolean connected);

	/**
	 * data is one packet as received, and DeviceCallback passes it to the driver unchanged.
	 */
	void onDataReceived(byte data[]);
}
