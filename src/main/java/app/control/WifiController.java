/*
 * Reads and switches the Wi-Fi radio state through WifiManager.
 */
package app.control;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiController {
    private Context context;
    private WifiManager wifiManager;

    public WifiController(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return this.wifiManager.isWifiEnabled();
    }

    public void setWifiEnabled(int value) {
        // Any nonzero value enables Wi-Fi and 0 disables it; the boolean result of setWifiEnabled
        // is dropped.
        this.wifiManager.setWifiEnabled(value != 0);
    }
}
