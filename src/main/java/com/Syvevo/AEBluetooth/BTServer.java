package com.Syvevo.AEBluetooth;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * Server side: publishes an L2CAP service under uuid and accepts one client on its own thread.
 */
public class BTServer extends BTMain implements Runnable {
	// UUID for this server.  Client and Server have to use the same UUID!
	public static final UUID uuid = new UUID("DA4C08F7D04E4691B5BBAE63AA8DBDB3", false);

	private LocalDevice localDevice; // Das lokale Gerät.
	private L2CAPConnectionNotifier notifier; // Verbindungscenter.
	private Thread serverThread; // Server-Thread.
	private boolean stopped; // Stop flag

	private int maxMtu;

	public BTServer() {
		super();
		status = FLBluetooth.DISCONNECTED;
		notifier = null;
		serverThread = null;
	}

	public void connect() {
		// notifier nur erzeugen, wenn benötigt.
		if (notifier == null) {
			try {
				localDevice = LocalDevice.getLocalDevice();
				localDevice.setDiscoverable(DiscoveryAgent.GIAC);

				String name = "L2CAPServerExample";
				String recmtu = LocalDevice
						.getProperty("bluetooth.l2cap.receiveMTU.max");
				if (recmtu == null) {
					// Fallback used when the device reports no maximum receive MTU.
					maxMtu = 512;
				} else
					maxMtu = Integer.parseInt(recmtu);

				// Create the URL for the connection
				// (btl2cap://localhost:<uuid>;name=<name>;receiveMTU=<maxMtu>)
				String url = "btl2cap://localhost:" + uuid.toString()
						+ ";name=" + name + ";receiveMTU=" + maxMtu;

				securityQuestion = true;
				// Create the server-side connection notifier for
				// receiving client connections
				notifier = (L2CAPConnectionNotifier) Connector.open(url);
				securityQuestion = false;
				
				ServiceRecord record = localDevice.getRecord(notifier);
				// Mark the service as fully available (ServiceAvailability attribute)
				record.setAttributeValue(0x0008,
						new DataElement(DataElement.U_INT_1, 0xff));
				// Sets a device service class bit in the advertised class of device.
				record.setDeviceServiceClasses(0x400000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		stopped = false;
		status = FLBluetooth.CONNECTING;
		if (serverThread == null)
			serverThread = new Thread(this);
		
		// A finished thread cannot be restarted, so a failed start is retried with a new Thread.
		if (!serverThread.isAlive()) {

			try {
				serverThread.start();
			} catch (Exception ex) {
				serverThread = new Thread(this);
				serverThread.start();
			}
		}
	}

	public int GetMaxMTU() {
		return maxMtu;
	}

	public void run() {

		while (!stopped) {
			// Wait for an incoming connection while in CONNECTING state.
			if (status == FLBluetooth.CONNECTING) {
				try {

					// Blocks until a client connects or the notifier is closed, which ends here
					// via the catch.
					connection = this.notifier.acceptAndOpen();

					// Look up the remote device of the accepted connection
					RemoteDevice.getRemoteDevice(connection);

					// Sized to the receive MTU of this link so one packet fits.
					receiveBuffer = new byte[connection.getReceiveMTU()];
					
					m_connected = true;
					stopped = true; // Stop thread only if connection is
									// created!
					// Send a special package, so the client knows it's synced.
					byte[] buffer = new byte[1];
					buffer[0] = -2;
					send(buffer);
				} catch (Exception ex) {
					ex.printStackTrace();
					disconnect(false);
					return;
				}
			}
		}
	}

	public boolean isDisconnected()
	{
		if( status == FLBluetooth.DISCONNECTED)
			return true;
		else
			return false;
	}
	/**
	 * Unlike the client, it neither cancels anything nor sets stopped, and keeps connection set.
	 */
	public void disconnect(boolean accepted) {
		if (connection != null && !accepted) {
			try {

				connection.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		m_connected = false;
		status = FLBluetooth.DISCONNECTED;
	}

	/**
	 * Closing the notifier also unblocks a pending acceptAndOpen.
	 */
	public void close() {
		try {
			if (connection != null) {
				connection.close();
			}
			if (notifier != null) {
				notifier.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		m_connected = false;
		stopped = true;
		status = FLBluetooth.CLOSED;
	}
}
