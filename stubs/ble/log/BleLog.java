/*
 * Replacement for the outside BLE library's logger (that library can't be had).
 */
package ble.log;

import android.util.Log;

public class BleLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
