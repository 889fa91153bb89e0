/*
 * Wraps the default Bluetooth adapter to read and toggle its state; with no adapter, reads report
 * off and toggles do nothing.
 */
package app.control;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.common.PermissionUtils;

public class BluetoothController {

    private BluetoothAdapter mBluetoothAdapter;

    public BluetoothController(Context context) {
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        PermissionUtils.logDebug("BlueToothController() mBluetoothAdapter = " + mBluetoothAdapter);
    }

    public boolean isEnabled() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    public void setBluetooth(int val) {
        if (mBluetoothAdapter != null) {
            // Any nonzero val enables. Both calls only start the change, which finishes
            // asynchronously.
            if (val == 0) {
                mBluetoothAdapter.disable();
            } else {
                mBluetoothAdapter.enable();
            }
        }
    }

}
