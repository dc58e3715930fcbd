package com.Syvevo.AEBluetooth;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

final class DiscoveryHandler implements DiscoveryListener {
    private final BTClient btclient;

    DiscoveryHandler(BTClient client) {
        this.btclient = client;
    }

    /**
     * Called by the system when a device is discovered
     */
    public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
        // Any exception leaves the device unrecorded and the count unchanged, so the callback
        // never fails.
        try {
            if (this.btclient.BTDevicesCount == 0) {
                this.btclient.remoteDevices = new RemoteDevice[1];
            } else {
                RemoteDevice[] pdevices = this.btclient.remoteDevices;
                // The array grows by exactly one per discovered device, copying the old entries
                // first, so discovery order is kept.
                this.btclient.remoteDevices = new RemoteDevice[pdevices.length + 1];
                System.arraycopy(pdevices, 0, this.btclient.remoteDevices, 0, pdevices.length);
            }
            // BTDevicesCount indexes the array just sized to count + 1, so count and array length
            // stay equal; e.g. with 2 devices the array grows to 3 and the new device goes in slot
            // 2.
            this.btclient.remoteDevices[this.btclient.BTDevicesCount] = btDevice;
            this.btclient.BTDevicesCount++;
        } catch (Exception e) {
        }
    }

    /**
     * Called by the system when inquiry completed
     */
    public final void inquiryCompleted(int discType) {
        // The device index is reset before the result status is set.
        this.btclient.deviceIndex = 0;
        // FIND_SERVICES: devices were found, FIND_SERVICES_READY: no devices found
        if (this.btclient.BTDevicesCount != 0) {
            this.btclient.status = FLBluetooth.FIND_SERVICES;
        } else {
            this.btclient.status = FLBluetooth.FIND_SERVICES_READY;
        }
    }

    /**
     * Called by the system when services are discovered; only the first record is kept
     */
    public final void servicesDiscovered(int transID, ServiceRecord[] rec) {
        // An empty array adds nothing, so the stored records never hold a null slot from this
        // path.
        if (rec.length > 0) {
            if (this.btclient.serviceRecords == null) {
                this.btclient.serviceRecords = new ServiceRecord[1];
            } else {
                ServiceRecord[] records = this.btclient.serviceRecords;
                this.btclient.serviceRecords = new ServiceRecord[records.length + 1];
                System.arraycopy(records, 0, this.btclient.serviceRecords, 0, records.length);
            }
            // Each call with records appends one entry at the end, so records from successive
            // calls stay in arrival order.
            this.btclient.serviceRecords[this.btclient.serviceRecords.length - 1] = rec[0];
        }
    }

    /**
     * Called by the system when service search completes
     */
    public final void serviceSearchCompleted(int transID, int respCode) {
        // Wakes every thread waiting on lock; notifyAll must run while holding that
        // lock.
        synchronized (this.btclient.lock) {
            this.btclient.lock.notifyAll();
        }
    }
}
