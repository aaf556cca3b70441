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
import java.util.Random;

/**
 * This class is to create the Alarm which sets up the schedule alarm once a day
 */
public class AutomaticSyncStartAlarmReceiver extends WakefulBroadcastReceiver {

	//Variables
	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;

	/**
	 * This is what process should happen when the device recieves the alarm
	 *
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Each daily firing hands over to AutomaticSyncAlarmReceiver to set up that day's syncs.
		AutomaticSyncAlarmReceiver alarm = new AutomaticSyncAlarmReceiver();
		alarm.setAlarm(context, false);
	}

	/**
	 * This sets the alarm
	 *
	 * @param context
	 */
	public void setAlarm(Context context) {
		alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntentFirstTime = new Intent(context, AutomaticSyncStartAlarmReceiver.class);
		// cancelAlarm builds a matching intent with the same target and request code 0 so it can
		// cancel this alarm.
		alarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntentFirstTime, 0);

		// The alarm fires one hour before the configured start, e.g. start 6 gives hour 5. Start 0
		// gives -1, which lenient Calendar rolls to 23:00 the previous day.
		int startTime = TAndroidBackgroundSyncConfig.getSyncConfig(context).getStartTime() - 1;

		// Build a new calendar object at local time
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, startTime);

		// Minutes and seconds are kept from the current time. A trigger time already in the past
		// fires at once, then repeats daily.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

		// Enable AutomaticSyncAlarmReceiver
		ComponentName receiver = new ComponentName(context, AutomaticSyncAlarmReceiver.class);
		PackageManager pm = context.getPackageManager();

		// Enabling is persistent until disabled and does not kill the running app.
		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * This returns a random start minute
	 *
	 * @return
	 */
	private int getRandomStartTime() {
		Random randomisedTime = new Random();
		return randomisedTime.nextInt(31) + 1;
	}

	/**
	 * This cancels the alarm
	 *
	 * @param context
	 */
	public void cancelAlarm(Context context) {
		// If the alarm has been set, cancel it.
		Intent cancelIntent = new Intent(context, AutomaticSyncStartAlarmReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
				cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling the PendingIntent stops any alarm registered with it.
		alarmIntent.cancel();

		//Disable DeviceRebootReceiver
		ComponentName receiver = new ComponentName(context, DeviceRebootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
