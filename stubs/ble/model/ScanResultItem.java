/*
 * Replacement for the outside BLE library's scan result (that library can't be had): a device
 * and its last rssi, equal and hashed by the device address.
 */
package ble.model;

import android.bluetooth.BluetoothDevice;

public class ScanResultItem {
    private final BluetoothDevice device;
    private int rssi;

    public ScanResultItem(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScanResultItem && device.getAddress().equals(((ScanResultItem) o).device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }
}
