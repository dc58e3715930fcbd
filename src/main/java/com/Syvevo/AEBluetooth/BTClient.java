/*
 * Runs the client side of the link as a state machine driven by status. connect() starts a device
 * inquiry and a worker thread. connectLastServer() skips the inquiry: it seeds one known address
 * and sets FIND_SERVICES itself. The worker run() searches remoteDevices one at a time, blocking
 * on lock during each search, and sets FIND_SERVICES_READY once deviceIndex reaches
 * BTDevicesCount. connect(int) then switches status to CONNECTING, and the same loop opens the
 * L2CAP link. disconnect() cancels the active search phase, clears both arrays and sets stopped,
 * which ends the loop.
 */
package com.Syvevo.AEBluetooth;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * Client side of the link: finds nearby devices, searches each for the BTServer.uuid service, then
 * opens an L2CAP connection on its own thread. The listener DiscoveryHandler fills remoteDevices and
 * serviceRecords and wakes run() via lock.
 */
public class BTClient extends BTMain implements Runnable{
	/**
	 * Holds only BTServer.uuid, so each search matches just that service class.
	 */
	private UUID[] uuids;
	private DiscoveryAgent agent;
	private boolean stopped;
	private String connectionUrl;
	/**
	 * Monitor that run() waits on for the duration of each service search.
	 */
	Object lock;
	
	/**
	 * Only the first BTDevicesCount entries are searched; nulled by disconnect().
	 */
	RemoteDevice[] remoteDevices;
	/**
	 * Index space shared by connect(int), GetServerName and GetServerAddress.
	 */
	ServiceRecord[] serviceRecords;
	private int transmitMtu;
	/**
	 * Kept so disconnect() can cancel the search that is running.
	 */
	private int searchId;	
	
	/**
	 * Number of valid remoteDevices entries: reset to 0 before an inquiry, set to 1 by
	 * connectLastServer().
	 */
	public int BTDevicesCount;
	private DiscoveryHandler discoveryListener;

	/**
	 * Next device to search; run() advances it after each search that does not auto-connect.
	 */
	int deviceIndex;
	
	public BTClient() {
		lock = new Object();
		connectionUrl = null;
		uuids = new UUID[1];
		uuids[0] = BTServer.uuid;
		agent = null;
		
		transmitMtu = 0;
		status = FLBluetooth.DISCONNECTED;
		// One listener instance serves the inquiry and every service search.
		discoveryListener = new DiscoveryHandler(this);
	}

    public void connect() 
    {   	
    	status = FLBluetooth.FIND_BT_DEVICES;
    	stopped = false;
    	
        try{
        	LocalDevice localDevice = LocalDevice.getLocalDevice();
        	localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            agent = localDevice.getDiscoveryAgent();
        } catch (Exception ex) {
        	debug="c1:" + ex.toString();
        	ex.printStackTrace();
        }
        
        // agent stays null only when the lookup above failed and no earlier call set it. The
        // method then returns with status left at FIND_BT_DEVICES and no worker thread.
        if(agent == null) 
        {
        	debug="c2";
        	return;
        }
        
        try{
        	//Start inquiry for nearby devices
        	BTDevicesCount = 0;
        	agent.startInquiry(DiscoveryAgent.GIAC, discoveryListener);
        } catch(Exception e){
        	e.printStackTrace();
        	debug="c3:" + e.toString();
        	return;
        } 
        
    	//Search services on discovered devices
    	Thread serviceThread = new Thread(this);
    	// run() does nothing while status is FIND_BT_DEVICES, so the thread idles until status
    	// becomes FIND_SERVICES or CONNECTING.
    	serviceThread.start();
    }
    
	public void connect(int index){
		// Takes the record's first URL without authentication or encryption; index must be below
		// serviceRecords.length. The link itself is opened later by run().
		connectionUrl = serviceRecords[index].getConnectionURL(0, false);
		status = FLBluetooth.CONNECTING;
	}
	
   public void connectLastServer(String address, String name) {
	   	// With a null argument nothing changes and no thread starts.
	   	if(address == null || name == null) return;
	   	
	    BTDevicesCount = 1;
	   	// The KnownRemoteDevice type is what run() checks to connect without waiting for a choice.
	   	remoteDevices = new KnownRemoteDevice[1];
	   	remoteDevices[0] = new KnownRemoteDevice(address, name);
	   	

	   	stopped = false;
    	
        try{
        	LocalDevice localDevice = LocalDevice.getLocalDevice();
        	localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            agent = localDevice.getDiscoveryAgent();
        } catch (Exception ex) {
        	debug="c1:" + ex.toString();
        	ex.printStackTrace();
        }
        
        if(agent == null) 
        {
        	debug="c2";
        	return;
        }
        
        // Set only after an agent exists, so run() begins searching at device 0 right away.
        status = FLBluetooth.FIND_SERVICES;
        deviceIndex = 0;
        
    	//Search services on discovered devices
    	Thread serviceThread = new Thread(this);
    	serviceThread.start();
    }
      
    public void run(){
    		    	
    	while (!stopped){
    		if(status == FLBluetooth.FIND_SERVICES){
    			if(deviceIndex < BTDevicesCount){
    				// The search starts while lock is held, so the listener's notify can only come
    				// once this thread waits.
    				synchronized( lock )
    				{
    				//Search services of the devices in the array remoteDevices
    				try{
    					// A null attribute set asks only for the default attributes. A failed
    					// search disconnects and ends this thread.
    					searchId = agent.searchServices(null, uuids, remoteDevices[deviceIndex], 
    							discoveryListener );
    				}catch (Exception e){
    					debug="c4:" + e.toString();
    					disconnect(false);
    					return;
    				}
    		
    					try{
    						//Wait until service discovery complete
    						lock.wait();
    					}catch (Exception e){
    						this.debug = "c5:" + e.toString();
    					}
    				}
    				
    				// Example: for a known server with exactly one record, connect(0) sets
    				// CONNECTING and the check below opens it in this same pass. With 0 or 2
    				// records deviceIndex becomes 1, equal to BTDevicesCount, so the next pass
    				// reports FIND_SERVICES_READY.
    				if(remoteDevices[0] instanceof KnownRemoteDevice
    						&& serviceRecords != null && serviceRecords.length == 1){
    					connect(0);
    				}
    				else
    					deviceIndex++;
    			}
    			else{
    				status = FLBluetooth.FIND_SERVICES_READY;
    			}
    		}    		
    		
    		if(status == FLBluetooth.CONNECTING){
    	    	try
    	    	{

					securityQuestion = true;
    	    		// Create a connection to the server
    	    		connection = (L2CAPConnection)Connector.open(connectionUrl);
					securityQuestion = false;
    	    		
    	            transmitMtu = connection.getTransmitMTU();
    	            // The buffer is sized to this side's transmit MTU.
    	            receiveBuffer = new byte[transmitMtu];
    	            m_connected = true;
    	            // Ends the loop after this pass; failed opens keep looping through
    	            // disconnect() instead.
    	            stopped = true; //Stop thread only if connection is created!

    	            // Send a special package, so the server know he's synced.
    	            byte[] buffer = new byte[1];      
    	            // A lone -2 is what BTMain.update() turns into status CONNECTED on the peer.
    	            buffer[0] = -2;
    	            send(buffer);    

    	            
    	    	}
    	    	catch(Exception ex)
    	    	{
    	    		this.debug = "c6:" + ex.toString();
    				ex.printStackTrace();
    	    		disconnect(false);
    	    	}
    		}
    	}
    }
    
	/**
	 * With accepted true the connection is not closed, but the reference is still dropped.
	 */
	public void disconnect(boolean accepted) 
	{
		
		if(connection != null){
			try{
				if( !accepted )
					connection.close();
			}catch(Exception e){ e.printStackTrace();}
			
			connection = null;
		}
		else if(agent != null){
			
			//Cancel running inquiry or service search
			if(status == FLBluetooth.FIND_BT_DEVICES){
				try{
					agent.cancelInquiry(discoveryListener);
				}catch(Exception e){ e.printStackTrace();}
			}
			else if(status == FLBluetooth.FIND_SERVICES){
				agent.cancelServiceSearch(searchId);
			}
		}
		
		// Stops run() after its current pass, including from a search that was waiting.
		stopped = true;
		m_connected = false;
		status = FLBluetooth.DISCONNECTED;
		
		// After this, GetServerCount() returns 0.
		if( serviceRecords != null )
		{
			for( int i = 0; i < serviceRecords.length; ++i )
				serviceRecords[i] = null;
			
			serviceRecords = null;
		}
		
		if( remoteDevices != null )
		{
			for( int i = 0; i < remoteDevices.length; ++i )
				remoteDevices[i] = null;
			
			remoteDevices = null;
		}
	}
	
	public void close() 
	{
		disconnect(false);
		// Overrides the DISCONNECTED that disconnect() just set.
		status = FLBluetooth.CLOSED;
	}
	
	public boolean isDisconnected()
	{
		if( status == FLBluetooth.DISCONNECTED)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns 0 except in FIND_SERVICES_READY with records present.
	 */
	public int GetServerCount(){
		int ret = 0;
		if(status == FLBluetooth.FIND_SERVICES_READY 
				&& serviceRecords != null)
			ret = serviceRecords.length;
		return ret;
	}

	public String GetServerName(int index){
		String ret = null;
		
		if(status == FLBluetooth.FIND_SERVICES_READY 
				&& serviceRecords != null){
			if (index< serviceRecords.length){
				try {
					// Passing false allows a cached name instead of querying the device. Returns
					// null when not ready, the index is too large, or the lookup throws.
					ret = serviceRecords[index].getHostDevice().getFriendlyName(false);
				}
				catch (Exception ex){					
					ex.printStackTrace();
				}
			}
		}
		return ret;
	}	
	
	public String GetServerAddress(int index){
		String ret = null;
		if(status == FLBluetooth.FIND_SERVICES_READY 
				&& serviceRecords != null){
			if (index< serviceRecords.length){
				try {
					RemoteDevice device = serviceRecords[index].getHostDevice();
					ret = device.getBluetoothAddress();
				}
				catch (Exception ex){					
					ex.printStackTrace();
				}
			}
		}
		return ret;
	}
}
