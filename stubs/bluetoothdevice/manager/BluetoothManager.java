/*
 * Replacement for the outside bluetooth device library's manager (that library can't be had):
 * hands each adapter state broadcast to its StateListener.
 */
package bluetoothdevice.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BluetoothManager {
    public interface StateListener {
        void onStateChanged(int state);
    }

    private StateListener stateListener;

    public BluetoothManager(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (stateListener != null) {
                    stateListener.onStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public BluetoothManager setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
        return this;
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
