/*
 * Schedules a repeating wake-up broadcast to this receiver, with an interval derived from the
 * "db_deletion_period" preference. On receipt, it starts AutomaticDatabaseCleanupService. setAlarm
 * works out a target time at 01:00 some days or months ahead and subtracts the current time to get
 * the interval. It then registers the broadcast with AlarmManager under request code 111.
 * cancelAlarm finds the same PendingIntent through that code and this target class. alarmMgr and
 * alarmIntent are only filled by setAlarm on the same instance, so cancelAlarm rebuilds a matching
 * intent when they are absent.
 */
package com.rendadex.clikmobile.automatic_db_cleanup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zalvodex.models.TAndroidBackgroundSyncConfig;
import com.zalvodex.util.Preferences;

import java.util.Calendar;

/**
 * sets a repeating alarm for the automatic database cleanup, based on the configured deletion period
 */

public class AutomaticDatabaseCleanupAlarm extends WakefulBroadcastReceiver {

    /**
     * uses the AlarmManager to hookup the alarm for repeating
     */
    private AlarmManager alarmMgr;
    /**
     * PendingIntent registered by setAlarm; cancelAlarm reuses it when this same instance set the
     * alarm.
     */
    private PendingIntent alarmIntent;
    private TAndroidBackgroundSyncConfig config;

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // The service is started only below Android 8.0 (O); on O and later this broadcast starts
        // nothing here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent service = new Intent(context, AutomaticDatabaseCleanupService.class);
            context.startService(service);
        }

    }


    public void setAlarm(Context context)
    {
        //Get a Calendar object with current time
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        long repeatDuration = 0;
        Preferences prefs = new Preferences();
        // When the preference is missing or holds a value other than the five below,
        // repeatDuration stays 0 and the method returns without setting an alarm.
        String checkPeriod = prefs.getString(context,"db_deletion_period","");
        // matches() tests the whole string as a regex, so only exactly "7" matches; "07" or " 7"
        // fall through.
        if (checkPeriod.matches("7")){
            repeatDuration = getNextWeekInMills();
        }else if(checkPeriod.matches("14")) {
            repeatDuration = getTwoWeeksInMills();
        }else if(checkPeriod.matches("30")){
            repeatDuration = getNextMonthInMills();
        }else if(checkPeriod.matches("60")){
            repeatDuration = getTwoMonthInMills();
        }else if(checkPeriod.matches("90")){
            repeatDuration = getThreeMonthInMills();
        }
        if (repeatDuration == 0) return;
        // The interval is target minus now. For example, at Monday 15:00 with period "7", the
        // target is next Monday 01:00, so the interval is 6 days 10 hours and depends on the time
        // of day this runs.
        repeatDuration -= cal.getTimeInMillis();
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AutomaticDatabaseCleanupAlarm.class);
        // Request code 111 and this receiver class must match what cancelAlarm builds, or the
        // cancel will not find this alarm.
        alarmIntent = PendingIntent.getBroadcast(context, 111, intent, 0);
        // The first trigger is the current time, so the broadcast fires at once and then every
        // repeatDuration milliseconds.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), repeatDuration, alarmIntent);

    }
    /**
     * Adds seven to the day of the month and relies on Calendar's default leniency to roll over:
     * day 28 of a 31-day month becomes the 4th of the next month. set(y,m,d,h,min) leaves seconds
     * and milliseconds at their current values.
     */
    private static long getNextWeekInMills(){
        long applyDate = 0;
        Calendar cal = Calendar.getInstance();
        try {
            int date = cal.get(Calendar.DATE);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            date = date+7;//move seven days ahead
            cal.set(year,month,date,1, 0);//01:00 on the target day
            applyDate = cal.getTimeInMillis();
        }catch (Exception e){
            e.printStackTrace();
        }

        return applyDate;
    }
    /**
     * Same as the seven-day case with fourteen days; for example, the 20th of a 30-day month rolls
     * to the 4th of the next month.
     */
    private static long getTwoWeeksInMills(){
        long applyDate = 0;
        Calendar cal = Calendar.getInstance();
        try {
            int date = cal.get(Calendar.DATE);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            date = date+14;//move fourteen days ahead
            cal.set(year,month,date,1,0);//01:00 on the target day
            applyDate = cal.getTimeInMillis();
        }catch (Exception e){
            e.printStackTrace();
        }

        return applyDate;
    }


    /**
     * Keeps the day of the month and lets leniency absorb overflow. 31 January plus one month is
     * 31 February, which rolls to 3 March in a non-leap year. December plus one becomes January of
     * the next year.
     */
    private static long getNextMonthInMills(){
        long applyDate = 0;
        Calendar cal = Calendar.getInstance();
        try {
            int date = cal.get(Calendar.DATE);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            month = month+1;//move one month ahead
            cal.set(year,month,date,1,0);//01:00 on the target day
            applyDate = cal.getTimeInMillis();
        }catch (Exception e){
            e.printStackTrace();
        }

        return applyDate;
    }


    /**
     * Same as the one-month case with two months; for example, 31 December becomes 31 February of
     * the next year and rolls into March.
     */
    private static long getTwoMonthInMills()
    {
        long applyDate = 0;
        Calendar cal = Calendar.getInstance();
        try {
            int date = cal.get(Calendar.DATE);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            month = month+2;//move two months ahead
            cal.set(year,month,date,1,0);//01:00 on the target day
            applyDate = cal.getTimeInMillis();
        }catch (Exception e){
            e.printStackTrace();
        }

        return applyDate;
    }

    /**
     * Same as the one-month case with three months; for example, 30 November becomes 30 February
     * and rolls into March.
     */
    private static long getThreeMonthInMills()
    {
        long applyDate = 0;
        Calendar cal = Calendar.getInstance();
        try {
            int date = cal.get(Calendar.DATE);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            month = month+3;//move three months ahead
            cal.set(year,month,date,1,0);//01:00 on the target day
            applyDate = cal.getTimeInMillis();
        }catch (Exception e){
            e.printStackTrace();
        }

        return applyDate;
    }
    /**
     * cancel the Alarm with Pending Intent
     * @param context
     */
    public void cancelAlarm(Context context)
    {
        // Cancels the stored intent when this instance ran setAlarm.
        if (alarmMgr!=null) alarmMgr.cancel(alarmIntent);
        else {
            //Alarm was never set for some reason
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent serviceIntent = new Intent(context, AutomaticDatabaseCleanupAlarm.class);
            // FLAG_UPDATE_CURRENT hands back the existing matching PendingIntent (or creates one),
            // so it can be cancelled both in AlarmManager and as an intent.
            PendingIntent servicePendingIntent =
                    PendingIntent.getBroadcast(context, 111, serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.cancel(servicePendingIntent);
            // Cancelling the PendingIntent itself stops any further use of it, beyond removing the
            // alarm.
            servicePendingIntent.cancel();
        }
    }
}
