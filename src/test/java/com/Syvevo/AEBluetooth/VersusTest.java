package com.Syvevo.AEBluetooth;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Two phones on BlueCove's emulated radio in one process: the client through FLBluetooth as
 * ModMenu and ModFight drive it, the server a BTServer on a second emulated device, both polled
 * once a frame as the game does.
 */
public class VersusTest {

	private BTServer server;

	@BeforeClass
	public static void radioAndRecordStore() throws Exception {
		// RMS outside MicroEmulator: RecordStore asks MIDletBridge's emulator for its manager
		final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
		// Every call on the proxy returns rms, whatever the method.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
				VersusTest.class.getClassLoader(), new Class[] {MicroEmulator.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return rms;
					}
				}));
		// The client's device, made on a thread of its own (BlueCove sets up a thread once);
		// threads with none, BTClient's and JUnit's timeout thread, use it
		final Object[] device = new Object[1];
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				device[0] = BlueCoveImpl.getCurrentThreadBluetoothStackID();
			}
		}).join();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(device[0]);
	}

	@AfterClass
	public static void leaveRadioAndRecordStore() {
		// Reset these so later test classes start without this radio and record store.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(null);
		MIDletBridge.setMicroEmulator(null);
	}

	@After
	public void release() {
		FLBluetooth.release();
		server.close();
	}

	/** Host a game on a second device, as createServer and the next update do. */
	private void host() throws Exception {
		server = new BTServer();
		// Run on a new emulator stack, so the server is a second device; join waits for connect to
		// return.
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				server.connect();
			}
		}).join();
	}

	/** One game frame on both phones. */
	private void frame() throws InterruptedException {
		server.update();
		FLBluetooth.update();
		// The pause gives BlueCove's threads time to work. The waiting loops are bounded only by
		// the test timeout.
		Thread.sleep(10);
	}

	/** Join from the menu: search, server list, pick the first; returns its listed name. */
	private String join() throws Exception {
		FLBluetooth.init(3);
		FLBluetooth.createClient();
		while (!FLBluetooth.statusFindServicesReady())
			frame();
		assertEquals(1, FLBluetooth.clientGetServerCount());
		String name = FLBluetooth.clientGetServerName(0);
		FLBluetooth.clientConnectToServer(0);
		// Both sides must report the connection before data is sent.
		while (!FLBluetooth.isConnected() || !server.isConnected())
			frame();
		return name;
	}

	@Test(timeout = 30000)
	public void hostJoinPlayAndQuickConnect() throws Exception {
		host();
		String name = join();

		// A key press from the client (type 3, key), the server's state back (type 5)
		FLBluetooth.send(new byte[] {3, 0, 0, 0x10, 0});
		while (!server.dataReceived())
			frame();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(server.getReceivedData()));
		assertEquals(3, in.readByte());
		assertEquals(0x1000, in.readInt());
		server.send(new byte[] {5, 1, -1});
		while (!FLBluetooth.dataReceived())
			frame();
		byte[] state = FLBluetooth.getReceivedData();
		assertEquals(5, state[0]);
		assertEquals(-1, state[2]);

		// The fight's end: the client disconnects, the server sees it
		FLBluetooth.disconnect(false);
		while (!server.isDisconnected())
			frame();

		// The server is remembered across a restart and quick connect finds it again
		FLBluetooth.release();
		FLBluetooth.init(3);
		assertEquals(name, FLBluetooth.clientGetLastServerName(0));
		server.connect();
		// Quick connect goes to remembered server 0 with no server list.
		FLBluetooth.createClient(0);
		while (!FLBluetooth.isConnected() || !server.isConnected())
			frame();

		// A remembered server that hosts no more: quick connect ends its search with none found
		FLBluetooth.disconnect(false);
		while (!server.isDisconnected())
			frame();
		server.close();
		// The remembered server is closed, so the quick connect search finds nothing.
		FLBluetooth.createClient(0);
		while (!FLBluetooth.statusFindServicesReady())
			frame();
		assertEquals(0, FLBluetooth.clientGetServerCount());
	}

	@Test(timeout = 30000)
	public void lostLinkIsNoticed() throws Exception {
		// The client's phone quits mid-fight: the server notices on its next state packet
		host();
		join();
		// The client goes away without disconnecting.
		FLBluetooth.release();
		server.send(new byte[] {5, 1, -1});
		// One update after the send is enough for the server to notice.
		server.update();
		assertTrue(server.isDisconnected());
		server.close();

		// The server's phone quits: the client notices on its next key press
		host();
		join();
		server.close();
		FLBluetooth.send(new byte[] {3, 0, 0, 0x10, 0});
		// One update after the key press is enough for the client to notice.
		FLBluetooth.update();
		assertTrue(FLBluetooth.isDisconnected());
	}
}
