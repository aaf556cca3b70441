package com.zalvodex.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Provides methods for getting information about the device's battery
 *
 */
public class BatteryState {

    private Context callingContext;

    public BatteryState(Context context) {
        this.callingContext = context;
    }
    /** @return boolean which indicates if the device's battery is currently charging */
    public boolean isBatteryCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver just returns the sticky battery intent, so nothing is registered
        // and nothing needs unregistering.
        Intent batteryStatus = callingContext.registerReceiver(null, ifilter);
        // A missing status yields -1, which counts as not charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging, because the device is still on external power.
        return  status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

    }
}
