package com.zalsavo.faar.service.location.chain;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zalsavo.faar.service.common.UserContextConfig;

/**
 * Whether network fixes may count as near a place within a wide (1000 m) radius: only when the
 * configuration allows liberal place events while Wi-Fi is off, and Wi-Fi is off.
 */
public class FixConfig {
    private final UserContextConfig config;
    private final Context context;

    public FixConfig(UserContextConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    public boolean isEnabled() {
        if (!config.isLiberalPlaceEventsWhenWifiOff()) {
            return false;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null || !wifi.isWifiEnabled();
    }
}
