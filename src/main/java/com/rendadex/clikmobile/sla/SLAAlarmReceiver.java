/*
 * Schedules a wake-up alarm that repeats every second, and starts SLAService each time the alarm
 * fires. The alarm broadcast targets this receiver. setAlarm keeps the alarm manager and the
 * pending intent in fields on the instance it is called on.
 */
package com.rendadex.clikmobile.sla;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Date;

public class SLAAlarmReceiver extends WakefulBroadcastReceiver {
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast starts a fresh SLAService call; the receiver does nothing else.
        context.startService(new Intent(context, SLAService.class));
    }

    public void setAlarm(Context context) {
        this.alarmMgr = (AlarmManager) context.getSystemService("alarm");
        Intent intent_to_start = new Intent(context, SLAAlarmReceiver.class);
        // Request code 111 with the same target intent gives back a matching PendingIntent, so
        // calling setAlarm again replaces the earlier repeating alarm instead of adding another.
        this.alarmIntent = PendingIntent.getBroadcast(context, 111, intent_to_start, 0);
        // It first fires 1000 ms from now, then every 1000 ms.
        this.alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, new Date().getTime() + 1000, 1000L, this.alarmIntent);
    }
}
