/*
 * Broadcast receiver whose onReceive takes a context and an intent and acts on neither.
 */
package com.rendadex.clikmobile.broadcast_stuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmImplOnBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
