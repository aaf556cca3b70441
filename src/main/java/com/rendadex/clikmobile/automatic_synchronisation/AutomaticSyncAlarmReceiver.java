/*
 * Schedules the repeating broadcast that starts AutomaticSynchronisationService within the sync
 * hours stored in TAndroidBackgroundSyncConfig. setAlarm either lays out the regular schedule
 * through internalAlarmSet or, after a failed sync, sets a one-shot retry whose delay grows with
 * the config's fail counter. Every alarm uses the same PendingIntent (this receiver, request code
 * 111), so each new schedule replaces the previous one and cancelAlarm can rebuild it to cancel.
 * The alarm manager, pending intent and config are kept in fields only on the instance that set
 * them.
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
import com.zalvodex.util.Config;

import java.util.Calendar;
import java.util.Random;

public class AutomaticSyncAlarmReceiver extends WakefulBroadcastReceiver
{
    /**
     * Shared by setAlarm, internalAlarmSet and cancelAlarm so they all address the same
     * PendingIntent.
     */
    private static final int ALARM_REQUEST_CODE = 111;

    /**
     * This is null on any instance that never scheduled an alarm, such as the one
     * AutomaticSyncCancelAlarmReceiver creates; cancelAlarm then rebuilds the PendingIntent
     * instead.
     */
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private TAndroidBackgroundSyncConfig config;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each alarm broadcast only starts the sync service; the sync work runs there, not in this
        // receiver.
        Intent automaticSyncReceiverServiceIntent =
                new Intent(context, AutomaticSynchronisationService.class);
        context.startService(automaticSyncReceiverServiceIntent);
    }

    /**
     * Builds today's start and end times from the config's hours and picks one of three schedules.
     * Inside the window, the first alarm fires one minute from now; after the end, it fires at
     * tomorrow's start hour. Otherwise (before the start, or exactly at it) a random offset
     * spreads the first alarm around the start hour. The repeat interval is drawn once from
     * getRepeatingTime and stays fixed for that alarm.
     */
    private void internalAlarmSet(Context context)
    {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntentInt = new Intent(context, AutomaticSyncAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context,ALARM_REQUEST_CODE, alarmIntentInt, 0);

        int randomStartTime = getRandomStartTime();
        config = TAndroidBackgroundSyncConfig.getSyncConfig(context);

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        time.set(Calendar.HOUR_OF_DAY, config.getStartTime());
        time.set(Calendar.MINUTE, 0);

        Calendar timeEnd = Calendar.getInstance();
        timeEnd.setTimeInMillis(System.currentTimeMillis());
        timeEnd.set(Calendar.HOUR_OF_DAY, config.getEndTime());
        timeEnd.set(Calendar.MINUTE, 0);

        if (System.currentTimeMillis() > time.getTimeInMillis() &&
                System.currentTimeMillis() < timeEnd.getTimeInMillis())
        {
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 60000, getRepeatingTime(config.getFrequency()), alarmIntent);
            // The receiver component is switched on so the alarm broadcasts reach it;
            // DONT_KILL_APP keeps the running process alive through the change.
            ComponentName receiver = new ComponentName(context, AutomaticSyncAlarmReceiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        }else if (System.currentTimeMillis() > timeEnd.getTimeInMillis() )
        {
            // Past today's window: start at tomorrow's start hour
            time.add(Calendar.DAY_OF_MONTH, 1);
            time.set(Calendar.HOUR_OF_DAY, config.getStartTime());
            time.set(Calendar.MINUTE, 0);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    time.getTimeInMillis(), getRepeatingTime(config.getFrequency()), alarmIntent);
        }else
        {
            // The offset r runs from 1 to 31. When r is below 15, the alarm fires r minutes before
            // the start hour, e.g. r = 10 with start 8 gives 7:50.
            if (randomStartTime < 15)
            {
                time.set(Calendar.HOUR_OF_DAY, config.getStartTime() - 1);
                time.set(Calendar.MINUTE, 60 - randomStartTime);
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                        time.getTimeInMillis(), getRepeatingTime(config.getFrequency()), alarmIntent);
                ComponentName receiver = new ComponentName(context, AutomaticSyncAlarmReceiver.class);
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            } else if (randomStartTime > 15)
            {
                // When r is above 15, the alarm fires r - 15 minutes after the start hour, e.g. r
                // = 20 gives 8:05 and r = 31 gives 8:16, so the spread runs from 14 minutes before
                // the start to 16 minutes after.
                time.set(Calendar.HOUR_OF_DAY, config.getStartTime());
                time.set(Calendar.MINUTE, randomStartTime - 15);
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                        time.getTimeInMillis(), getRepeatingTime(config.getFrequency()), alarmIntent);
                ComponentName receiver = new ComponentName(context, AutomaticSyncAlarmReceiver.class);
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            } else if (randomStartTime == 15)
            {
                time.set(Calendar.HOUR_OF_DAY, config.getStartTime());
                time.set(Calendar.MINUTE, 0);
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                        time.getTimeInMillis(), getRepeatingTime(config.getFrequency()), alarmIntent);
                ComponentName receiver = new ComponentName(context, AutomaticSyncAlarmReceiver.class);
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            }
        }
    }

    /**
     * When isFailedSync is false, this lays out the normal schedule; when it is true, it sets a
     * single non-repeating retry on the same PendingIntent.
     */
    public void setAlarm(Context context, boolean isFailedSync)
    {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntentInt = new Intent(context, AutomaticSyncAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context,ALARM_REQUEST_CODE, alarmIntentInt, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        config = TAndroidBackgroundSyncConfig.getSyncConfig(context);


        if (!isFailedSync)
        {
            internalAlarmSet(context);

        }else
        {
            // Back-off from the stored fail counter: under 5 failures, retry after 1 minute; 5 to
            // 10, after 5 minutes; above 10, after half a repeat interval. For example, frequency
            // 2 gives 3480 to 3720 s, so the retry comes after 29 to 31 minutes.
            int count = config.getSyncFailCounter();
            long timeToRetryInMillis = 0;
            if (count < 5 )
            {
                timeToRetryInMillis = 60000;
            } else if (count <= 10 && count >= 5  )
            {
                timeToRetryInMillis = 60000 * 5;
            }  else if (count > 10)
            {
                timeToRetryInMillis = getRepeatingTime(config.getFrequency()) / 2;
            }

            long alarmStartTime = calendar.getTimeInMillis() + timeToRetryInMillis;
            // set fires once and replaces any repeating alarm on the same PendingIntent.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmStartTime, alarmIntent);

        }
    }

    /**
     * Cancels through the stored PendingIntent when this instance set the alarm. Otherwise it uses
     * a rebuilt PendingIntent with the same target and request code, which matches the scheduled
     * alarm.
     */
    public void cancelAlarm(Context context, boolean forceCancel)
    {
        if (alarmMgr != null)
        {
            alarmMgr.cancel(alarmIntent);
        }
        else
            {
            Intent intent = new Intent(context, AutomaticSyncAlarmReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            sender.cancel();
        }

        // DeviceRebootReceiver is disabled afterwards, so it stops receiving broadcasts until
        // something enables it again.
        ComponentName receiver = new ComponentName(context, DeviceRebootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Generates a random offset from 1 to 31 minutes used to spread the alarm start time
     *
     * @return offset in minutes
     */
    private int getRandomStartTime()
    {
        Random rand = new Random();
        return rand.nextInt(31) + 1;
    }

    /**
     * @param timeSetting frequency setting from 0 to 7
     * 0, 1 = 25 to 35 minutes
     * 2, 3 = 58 to 62 minutes
     * 4, 5 = 2h 50min to 3h 10min
     * 6, 7 = half of the synchronisation hours window
     * any other value = 0
     * @return time in millisecond for alarmManager
     */
    private int getRepeatingTime(int timeSetting)
    {
        Random rand = new Random();
        int timeInMillis = 0;
        int timeInSec = 0;

        switch (timeSetting)
        {
            case 0:
            case 1:
                // nextInt(601) gives 0 to 600, so the interval is 1500 to 2100 seconds. The other
                // ranges are built the same way, e.g. 10200 + 0..1200 is 2h50 to 3h10.
                timeInSec = rand.nextInt(601) + 1500;
                timeInMillis = timeInSec * 1000;
                break;
            case 2:
            case 3:
                timeInSec = rand.nextInt(241) + 3480;
                timeInMillis = timeInSec * 1000;
                break;
            case 4:
            case 5:
                timeInSec = rand.nextInt(1201) + 10200;
                timeInMillis = timeInSec * 1000;
                break;
            case 6:
            case 7:
                // Uses the Config.Ints hours rather than TAndroidBackgroundSyncConfig's, with
                // integer division: a 12-hour span gives 6 h, that is 21,600,000 ms, and an
                // 11-hour span gives 5 h.
                timeInMillis = ((Config.Ints.AUTOMATIC_SYNCHRONISATION_END_HOUR - Config.Ints.AUTOMATIC_SYNCHRONISATION_BEGINNING_HOUR) / 2) * 60 * 60 ;
                timeInMillis *= 1000;
                break;
        }
        return timeInMillis;
    }
}
