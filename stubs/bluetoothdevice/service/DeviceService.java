/*
 * Stand-in for the outside bluetooth device service (that library can't be had). The viewer
 * only starts it; it does nothing.
 */
package bluetoothdevice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DeviceService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
