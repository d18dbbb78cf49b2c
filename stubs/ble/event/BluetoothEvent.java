/*
 * Replacement for the outside BLE library's event (that library can't be had): a code and a
 * message, posted on EventBus for the page.
 */
package ble.event;

public class BluetoothEvent {
    private final int code;
    private String message;

    public BluetoothEvent(int code) {
        this.code = code;
    }

    public BluetoothEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
