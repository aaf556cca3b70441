/*
 * Sets and clears a daily alarm at the configured sync end hour; its broadcast shuts down the
 * automatic synchronisation alarm. onReceive hands off to a new AutomaticSyncAlarmReceiver, whose
 * cancelAlarm rebuilds request code 111 because that fresh instance holds no alarm manager.
 * setAlarm uses request code 0 with this class as target, and cancelAlarm cancels that same
 * PendingIntent.
 */
package com.rendadex.clikmobile.automatic_synchronisation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zalvodex.models.TAndroidBackgroundSyncConfig;

import java.util.Calendar;

public class AutomaticSyncCancelAlarmReceiver extends WakefulBroadcastReceiver
{
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AutomaticSyncAlarmReceiver asar = new AutomaticSyncAlarmReceiver();
        asar.cancelAlarm(context,false);
    }

    /**
     * Sets a daily alarm at the configured end time that cancels the automatic synchronisation alarm
     */
    public void setAlarm(Context context)
    {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AutomaticSyncCancelAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        TAndroidBackgroundSyncConfig config = TAndroidBackgroundSyncConfig.getSyncConfig(context);


        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        // The first trigger is today's end hour with seconds zeroed. If that time has already
        // passed, AlarmManager fires it right away, then every INTERVAL_DAY after.
        time.set(Calendar.HOUR_OF_DAY, config.getEndTime());
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,time.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
        ComponentName receiver = new ComponentName(context, AutomaticSyncCancelAlarmReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }

    public void cancelAlarm(Context context)
    {
        // The stored PendingIntent exists only on the instance that called setAlarm; the rebuilt
        // one below matches the same alarm either way.
        if (alarmMgr != null)
        {
            alarmMgr.cancel(alarmIntent);
        }

        Intent intent = new Intent(context, AutomaticSyncCancelAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        sender.cancel();

        // DeviceRebootReceiver is switched off here as well.
        ComponentName receiver = new ComponentName(context, DeviceRebootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
