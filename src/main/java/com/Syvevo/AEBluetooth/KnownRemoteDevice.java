/*
 * Carries a stored address so BTClient can search a device without an inquiry.
 */
package com.Syvevo.AEBluetooth;

import javax.bluetooth.RemoteDevice;

final class KnownRemoteDevice extends RemoteDevice {

	public KnownRemoteDevice(String bluetoothAddress, String friendlyName) {
		super(bluetoothAddress);
	}		
}
