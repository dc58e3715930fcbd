/*
 * Provides a static facade over one BTServer and one BTClient, with active pointing at whichever
 * createServer() or createClient() chose. init() must run first: it loads a most-recent-first list
 * of past servers (parallel address and name arrays) from the record store. After that, create a
 * unit, then call update() repeatedly. The first update() after a create performs the actual
 * connect; each update() also polls incoming data. Every status, send and receive call is
 * forwarded to active. release() writes the list back and closes both units.
 */
package com.Syvevo.AEBluetooth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class FLBluetooth{

	//--------------- GLOBAL STUFF ----------------------------------------------
	/**
	 *  Erzeugt ein Server Objekt und Zeigt die Variable active darauf
	 */
	public static boolean createServer(){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		
		// The unit is reused across calls, keeping its state from earlier connections.
		if (server == null) server = new BTServer();
		active = server;
		mode = MODE_SERVER;
		connectToLastServer = false;
		// Defers the connect to the next update() so this method returns at once.
		pendingConnect = true;
		
		return true;
	}
	
	/**
	 *  Erzeugt ein Client Objekt und Zeigt die Variable active darauf
	 */
	public static boolean createClient(int index){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		
		if (client == null) client = new BTClient();
		active = client;
		mode = MODE_CLIENT;
		
		//Swap between index and first entry in list of last servers.
		String tempString = lastServerAddresses[index];
		lastServerAddresses[index] = lastServerAddresses[0];
		lastServerAddresses[0] = tempString;
		
		tempString = lastServerNames[index];
		lastServerNames[index] = lastServerNames[0];
		lastServerNames[0] = tempString;		
		
		// Makes connect() use connectLastServer and clientGetServerName() return slot 0.
		connectToLastServer = true;
		pendingConnect = true;
		return true;
	}	
	public static boolean createClient(){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		
		if (client == null) client = new BTClient();
		active = client;
		mode = MODE_CLIENT;
		
		connectToLastServer = false;
		pendingConnect = true;
		return true;
	}
	
	/**
	 * Set up bluetooth
	 */
	public static void init(int maxLastServers){
		// maxLastServers must not be negative, or array creation throws.
		lastServerAddresses = new String[maxLastServers];
		lastServerNames = new String[maxLastServers];
		reset();
	}
	public static void init(){
		lastServerAddresses = new String[5];
		lastServerNames = new String[5];
		reset();
	}

	/**
	 * Reset variables. Called when initialized. 
	 */
	private static void reset(){	
		for (int i = 0; i < lastServerAddresses.length; i++){
			// Each slot gets a non-null string so later equals and writeUTF calls have an object;
			// loadLastServers overwrites the slots it can read.
			lastServerAddresses[i] = new String();
			lastServerNames[i] = new String();
		}    	
		
		// Earlier units are dropped without being closed.
		server = null;
		client = null;
		active = null;
		connectToLastServer = false;
		pendingConnect = false;
		mode = MODE_NONE;
		
		loadLastServers();

        try{
        	// Any Throwable while loading the JSR-82 class marks Bluetooth unsupported.
        	Class.forName("javax.bluetooth.LocalDevice");
        	bluetoothSupported = true;
        } 
        catch (Throwable t){
        	bluetoothSupported = false;
        }
		
		initialized = true;
	}
	
	/**
	 * Closes connection and frees memory. Bluetooth could be re-inited! 
	 */
	public static void release(){
		// Cleared first so facade calls fail their guard during teardown.
		initialized = false;
		
		if (lastServerAddresses != null && lastServerNames != null){
			RecordStore recordStore = null;
			try{
				recordStore = RecordStore.openRecordStore("FLBluetooth", true);
			} catch (Exception e){
				e.printStackTrace();
			}
			
			ByteArrayOutputStream baos = null;
			DataOutputStream dos = null;
			
			try{
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);				
				// Record layout: one UTF address then one UTF name per slot, in list order,
				// matching the read order in loadLastServers.
				for (int i = 0; i < lastServerAddresses.length; i++){
					dos.writeUTF(lastServerAddresses[i]);
					dos.writeUTF(lastServerNames[i]);
				}  
				
				dos.close();
				baos.close();
			 
				try{
					// Updates record 1, or adds it when the store does not have it yet; the first
					// record added to a new store gets ID 1.
					recordStore.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);	
				} catch (Exception e){
					recordStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
				}
				
				recordStore.closeRecordStore();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		if (lastServerAddresses != null){
			for (int i = 0; i < lastServerAddresses.length; i++){
				lastServerAddresses[i] = null;
				lastServerNames[i] = null;
			}
		}
		lastServerAddresses = null;
		lastServerNames = null;
		
		mode = MODE_NONE;
		
		// Units are closed without the -1 notice that close() sends.
		if (server != null){
			server.close();
		}
		server = null;
		
		if (client != null){
			client.close();
		}
		client = null;
		
		active = null;
		connectToLastServer = false;
	}

	/**
	 * Returns whether the Bluetooth API is available on the device
	 */
	public static boolean hasDeviceBluetoothSupport(){
		return bluetoothSupported;
	}
		
	/**
	 * Returns whether the status is CONNECTING
	 */
	public static boolean statusIsConnecting(){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return false;
		}
		else if (active.getStatus() == CONNECTING){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns whether a security question is asked (user must klick to bt access question)
	 */
	public static boolean statusSecurityQuestion(){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return false;
		}
		
		return active.isSecurityQuestion();
	}
	
	/**
	 * Returns whether the service search is finished
	 */
	public static boolean statusFindServicesReady(){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return false;
		}
		else if (active.getStatus() == FIND_SERVICES_READY){
			return true;
		}
		return false;
	}
	
	/**
	 * Starts a pending connection and updates the active unit
	 */
	public static boolean update(){
		// Called each frame-like cycle by the host; it returns false only when a guard fails.
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return false;
		}
		
		// Cleared after use, so connect runs once per create call.
		if (pendingConnect){
			connect();
			pendingConnect = false;
		}
		
		active.update();
		
		return true;
	}
	
	/**
	 * Close the active bluetooth unit 
	 */
	public static boolean close(){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return false;
		}
		else{
			// Only a connected unit notifies the peer; a lone -1 makes the peer's BTMain.update()
			// disconnect.
			if (active.getStatus() == CONNECTED){
				// Send a special package, so the server/client know he is disconnected
				byte[] buffer = new byte[1];      
				buffer[0] = -1;
				active.send(buffer);
			}
			active.close();
		}
		
		return true;
	}
	
	/**
	 * Disconnect the active bluetooth unit
	 * @param keepOpen True -> do not close the connection
	 */
	public static boolean disconnect(boolean keepOpen){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return false;
		}
		else{
			if (active.getStatus() == CONNECTED){
				// Send a special package, so the server/client know he is disconnected
				byte[] buffer = new byte[1];      
				buffer[0] = -1;
				active.send(buffer);
			}
			// keepOpen is passed as accepted, so true skips closing the L2CAP connection.
			active.disconnect(keepOpen);
		}
		
		return true;
	}
	
	/**
	 * Get the status of the connection
	 */
	public static boolean isDisconnected(){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			// Without a usable unit the facade reports disconnected.
			return true;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return true;
		}
		else
			return active.isDisconnected();
	}
	
	
	/**
	 * Get the status of the connection
	 */
	public static boolean isConnected(){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return false;
		}
		else
			return active.isConnected();		
	}
	
	/**
	 * Send bluetooth message
	 */
	public static boolean send(byte[] data){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return false;
		}
		else {	
			// Returns true even when unconnected, since BTMain.send() then ignores the data.
			active.send(data);			
		}
		
		return true;
	}
		
	/**
	 * Returns whether bluetooth data is received
	 */
	public static boolean dataReceived() {
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return false;
		}
		
		return active.dataReceived();
	}
	
	/**
	 * Returns received data
	 */
	public static byte[] getReceivedData(){

		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return null;
		}
		else if (mode == MODE_NONE){
			log("Error: no active server or client!");
			return null;
		}
		
		return active.getReceivedData();
	}
	
	
	
	
	//--------------- ONLY FOR SERVER ----------------------------------------------
	
	/**
	 * Returns whether server is used
	 */
	public static boolean isServer(){
		if (mode == MODE_SERVER)
			return true;
		return false;
	}
	
	
	
	
	
	
	//--------------- ONLY FOR CLIENT ----------------------------------------------
	
	/**
	 * Returns how much servers are found
	 */
	public static int clientGetServerCount(){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return 0;
		}
		else if (mode != MODE_CLIENT){
			log("Error: client not active!");
			return 0;
		}
		else 
			return client.GetServerCount();
	}	
	
	/**
	 * Returns one specific server name 
	 */
	public static String clientGetServerName(int index){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return null;
		}
		else if (mode != MODE_CLIENT){
			log("Error: client not active!");
			return null;
		}
		else if (connectToLastServer){
			// In last-server mode index is ignored.
			return lastServerNames[0];
		}
		else 
			return client.GetServerName(index);
	}
	
	/**
	 * Connect to one specific server 
	 */
	public static boolean clientConnectToServer(int index){
		if (!initialized){
			log("Error: FLBluetooth not initialized!");
			return false;
		}
		else if (mode != MODE_CLIENT){
			log("Error: client not active!");
			return false;
		}
		else{
			if (!connectToLastServer){
				String connectedServerAddress = client.GetServerAddress(index);
				String connectedServerName = client.GetServerName(index);
				
				//Update list of last connected servers.
				boolean serverFound = false;
				// Only the first matching slot moves, and it swaps with slot 0 rather than
				// rotating. Example: [A,B,C] connecting to B gives [B,A,C].
				for (int i = 0; i < lastServerAddresses.length; i++){
					if (!serverFound && lastServerAddresses[i].equals(connectedServerAddress)){
						//Set server to top of the list.
						lastServerAddresses[i] = lastServerAddresses[0];
						lastServerAddresses[0] = connectedServerAddress;
						
						lastServerNames[i] = lastServerNames[0];
						lastServerNames[0] = connectedServerName;
						
						serverFound = true;
					}
				}
				//If server not found int list, set to top of list and shift entries.
				if (!serverFound){
					for (int i = lastServerNames.length -1; i > 0; i--) {
						lastServerNames[i] = lastServerNames[i-1];
						lastServerAddresses[i] = lastServerAddresses[i-1];					
					}
					lastServerNames[0] = connectedServerName;
					lastServerAddresses[0] = connectedServerAddress;
				}				
			}
			
			// In last-server mode index refers to the records found on that single device.
			client.connect(index);
		}
		
		return true;
	}
	
	
	
	
	
	
	
	
	/**
	 * Returns the number of stored past servers
	 */
	public static int clientGetLastServerCount(){
		// Usable before init(); after release() it returns 0.
		return lastServerAddresses == null ? 0  : lastServerAddresses.length;
	}
	
	/**
	 * Returns one specific server address
	 */
	public static String clientGetLastServerAddress(int index){
		if (!initialized){
			log("Error: FLBluetooth (clientGetLastServerAddress) not initialized!");
			return null;
		}
		else if (index < 0 || index >= lastServerAddresses.length){
			log("Error: FLBluetooth (clientGetLastServerAddress) index out of range!");
			return null;
		}

		return lastServerAddresses[index];
	}
	
	/**
	 * Returns one specific server name
	 */
	public static String clientGetLastServerName(int index){
		if (!initialized){
			log("Error: FLBluetooth (clientGetLastServerName) not initialized!");
			return null;
		}
		else if (index < 0 || index >= lastServerNames.length){
			log("Error: FLBluetooth (clientGetLastServerName) index out of range!");
			return null;
		}

		return lastServerNames[index];
	}
	
	//--------------- PRIVATE ----------------------------------------------
	
	private static void connect(){
		if (!initialized)
			log("Error: FLBluetooth not initialized!");
		else{
			switch(mode){
				case MODE_SERVER:
					server.connect();
					break;
				case MODE_CLIENT:
					if (connectToLastServer){
						// Slot 0 is where createClient(int) placed the chosen server.
						client.connectLastServer(lastServerAddresses[0], lastServerNames[0]);
					}
					else
						client.connect();					
					break;
				default:
					log("Error: no active server or client!");
			}
		}
	}
	
    private static void loadLastServers(){
        RecordStore recordStore = null;
        try{
            // The store is not created here; when it is missing, the open throws and the list
            // keeps its reset values.
            recordStore = RecordStore.openRecordStore("FLBluetooth", false);
            
            //Get stored server list
            byte[] dataArray = recordStore.getRecord(1);
               
            ByteArrayInputStream bais = new ByteArrayInputStream(dataArray);
            DataInputStream dis = new DataInputStream(bais);
            
            for (int i = 0; i < lastServerAddresses.length; i++){
            	lastServerAddresses[i] = dis.readUTF();
            	lastServerNames[i] = dis.readUTF();
            }
            
            dis.close();
            bais.close();            
            recordStore.closeRecordStore();
        }
        catch (Exception e){
        	// A record shorter than the list ends the read early; the store is closed all the same.
        	try{
        		if (recordStore != null) recordStore.closeRecordStore();
        	} catch (Exception ex){}
        }
    }
	
	/**
	 * Prints only when DEBUG is set.
	 */
	private static void log(String msg){
		if (DEBUG)
			System.out.println(msg);
	}
	
	//--------------- VARIABLES ----------------------------------------------
	
	private static final byte MODE_NONE = 0;
	private static final byte MODE_SERVER = 1;
	private static final byte MODE_CLIENT = 2;

	private static BTServer server;
	private static BTClient client;
	private static String[] lastServerAddresses;
	private static String[] lastServerNames;
	private static boolean connectToLastServer; //False standardmäßig
	
	private static byte mode;
	
	//Status externally visible
	public static final byte DISCONNECTED = 1;
	public static final byte CONNECTED = 2;
	public static final byte CONNECTING = 3;
	public static final byte CLOSED = 4;
	public static final byte FIND_BT_DEVICES = 5;
	public static final byte FIND_SERVICES = 7;
	public static final byte ERROR = 9;
	public static final byte FIND_SERVICES_READY = 10;
	
	/**
	 * Points at server or client, or null in MODE_NONE; guards test mode rather than active.
	 */
	private static BTMain active;
	private static boolean bluetoothSupported = false;
	private static boolean pendingConnect;
	
	public static boolean DEBUG = false;
	
	private static boolean initialized = false;
}
