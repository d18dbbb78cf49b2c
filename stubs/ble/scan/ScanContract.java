/*
 * Replacement for the outside BLE library's scan contract (that library can't be had).
 */
package ble.scan;

import ble.model.ScanResultItem;

import java.util.List;

public interface ScanContract {
    interface Callback {
        void notifyDataSetChanged();

        /** code 0: a device seen for the first time, with its name; otherwise an error and its text. */
        void onResult(int code, String message);

        void onScanStateChanged(boolean scanning);
    }

    interface Scanner {
        void startScan();

        void stopScan();

        boolean isScanning();

        List<ScanResultItem> getResults();
    }
}
