/*
 * Broadcast receiver with a static dialog flag, a per-instance saved-job counter, and a static
 * setAlarm entry point that PrefsFragment calls.
 */
package com.rendadex.clikmobile.broadcast_stuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmImpl extends BroadcastReceiver {
    static boolean dialogShowing = false;
    int numJobsSaved = 0;

    public static void setAlarm(Context context, boolean force) {
    }

    @Override
    public void onReceive(Context context, Intent data) {
    }
}
