package com.Syvevo.AEBluetooth;

import javax.bluetooth.L2CAPConnection;

/**
 * State shared by server and client: one L2CAP connection, a reusable receive buffer and a status
 * byte from the FLBluetooth constants.
 */
public abstract class BTMain {
	public boolean m_connected;
	protected boolean securityQuestion;
	protected L2CAPConnection connection; // connection vom Host.
	protected byte[] receiveBuffer; // Puffer für die empfangenen Daten.
	protected volatile byte status; // Status des Objekts (siehe die Konstanten in FLBluetooth)
	
	public boolean m_syncronized;
	public boolean m_restart;
	public boolean m_EndConnection;
	public boolean initDataFlag;

	private boolean dataReceivedFlag;

	public String debug = "";

	public BTMain() {
		super();
		dataReceivedFlag = false;
		m_connected = false;
		securityQuestion = false;
		connection = null;
	}

	// Gibt true aus wenn Daten empfangen wurden, false wenn nicht. Um
	// Mehrfachempfang desselben Puffers zu unterbinden.
	public boolean dataReceived() {
		return dataReceivedFlag;
	}

	// Gibt den empfangenen Puffer und false-dataReceived zurück.
	public byte[] getReceivedData() {
		dataReceivedFlag = false;
		return receiveBuffer;
	}

	//connect is implemented different for server and client
	public abstract void connect();

	/**
	 * Polled from the game loop; ready() keeps receive from blocking.
	 */
	public void update() {
		if (!m_connected)
			return;

		try {
			// Prüfen, ob Daten vorhanden sind
			if (connection.ready()) {
				// Empfangen der Daten; kommt genau ein Byte mit -1, dann trennen.
				int ret = connection.receive(receiveBuffer);
				// A single byte -1 means the peer closed; -2 is the sync marker and only switches
				// status to CONNECTED.
				if (ret == 1 && receiveBuffer[0] == -1) {
					receiveBuffer = null;
					dataReceivedFlag = false;
					disconnect(false);
				} else if (ret == 1 && receiveBuffer[0] == -2) {
					dataReceivedFlag = false;
					status = FLBluetooth.CONNECTED;
				} else
					dataReceivedFlag = true;
			}
		} catch (Exception e) {
			disconnect(false);
		}
	}

	//Disconnect is implemented different for server and client
	public abstract void disconnect(boolean accepted);
	
	/**
	 * Any send failure drops the connection; a null buffer is ignored.
	 */
	public void send(byte[] buffer) 
	{
		if (!m_connected)
			return;
		try 
		{
			if(buffer != null)
				connection.send(buffer);
		} 
		catch (Exception e) 
		{
			disconnect(false);
		}
	}

	public boolean isConnected() {
		if (status == FLBluetooth.CONNECTED)
			return true;
		else
			return false;
	}

	//is implemented different for server and client
	public abstract boolean isDisconnected();
	
	public byte getStatus() {
		return status;
	}

	public boolean isSyncronized(){
		return m_syncronized;
	}
	
	public boolean restartRace() {
		return m_restart;
	}

	public boolean IsConnectionEnd() {
		return m_EndConnection;
	}
	
	public boolean initDataReceived() {
		return initDataFlag;
	}
	
	// True while the connection is being opened and the user may be asked for Bluetooth access
	public boolean isSecurityQuestion() {
		return securityQuestion;
	}	

	public abstract void close();
}
