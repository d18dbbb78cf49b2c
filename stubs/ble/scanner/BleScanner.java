/*
 * Replacement for the outside BLE library's scanner (that library can't be had): scans with the
 * default adapter's BluetoothLeScanner and keeps one item a device.
 */
package ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import ble.model.ScanResultItem;
import ble.scan.ScanContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BleScanner implements ScanContract.Scanner {
    private final ScanContract.Callback callback;
    private final Map<String, ScanResultItem> results = new LinkedHashMap<>();
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            boolean firstSeen;
            synchronized (results) {
                ScanResultItem item = results.get(device.getAddress());
                firstSeen = item == null;
                if (firstSeen) {
                    results.put(device.getAddress(), new ScanResultItem(device, result.getRssi()));
                } else {
                    item.setRssi(result.getRssi());
                }
            }
            if (firstSeen) {
                callback.onResult(0, device.getName());
            }
            callback.notifyDataSetChanged();
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            callback.onScanStateChanged(false);
            callback.onResult(errorCode, "BLE scan failed: " + errorCode);
        }
    };

    public BleScanner(ScanContract.Callback callback) {
        this.callback = callback;
    }

    private static BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    @Override
    public void startScan() {
        BluetoothLeScanner scanner = leScanner();
        if (scanner == null || scanning) {
            return;
        }
        scanner.startScan(scanCallback);
        scanning = true;
        callback.onScanStateChanged(true);
    }

    @Override
    public void stopScan() {
        if (!scanning) {
            return;
        }
        BluetoothLeScanner scanner = leScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
        callback.onScanStateChanged(false);
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public List<ScanResultItem> getResults() {
        synchronized (results) {
            return new ArrayList<>(results.values());
        }
    }
}
