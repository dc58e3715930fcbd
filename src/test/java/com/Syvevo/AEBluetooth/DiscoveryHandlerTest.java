/*
 * Checks that DiscoveryHandler, driven through its inquiry callbacks, records found devices in
 * BTClient in discovery order and then moves the client on: to FIND_SERVICES when any device was
 * found, and to FIND_SERVICES_READY when none was. BlueCove's emulated stack, started once in this
 * process, lets RemoteDevice objects be made.
 */
package com.Syvevo.AEBluetooth;

import static org.junit.Assert.*;

import javax.bluetooth.RemoteDevice;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

public class DiscoveryHandlerTest {

    /**
     * RemoteDevice's constructor is protected, so this subclass lets the test make devices from
     * addresses.
     */
    static class Device extends RemoteDevice {
        Device(String address) {
            super(address);
        }
    }

    @BeforeClass
    public static void radio() throws Exception {
        // RemoteDevice needs a stack: BlueCove's emulated radio, in this process
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
    }

    @Test
    public void collectsDevicesThenSearchesServices() {
        BTClient client = new BTClient();
        DiscoveryHandler handler = new DiscoveryHandler(client);
        RemoteDevice first = new Device("001122334455");
        RemoteDevice second = new Device("001122334466");
        // The device class is null here.
        handler.deviceDiscovered(first, null);
        handler.deviceDiscovered(second, null);

        assertEquals(2, client.BTDevicesCount);
        assertArrayEquals(new RemoteDevice[] {first, second}, client.remoteDevices);

        // 0 is JSR-82's INQUIRY_COMPLETED code.
        handler.inquiryCompleted(0);
        assertEquals(FLBluetooth.FIND_SERVICES, client.getStatus());
    }

    @Test
    public void noDevicesEndsTheSearch() {
        BTClient client = new BTClient();
        new DiscoveryHandler(client).inquiryCompleted(0);
        assertEquals(FLBluetooth.FIND_SERVICES_READY, client.getStatus());
    }
}
