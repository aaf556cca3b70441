package com.rendadex.clikmobile.automatic_synchronisation;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.NotificationCompat;

import com.rendadex.clik_jobs_utilities.JobSyncAsyncTask;
import com.rendadex.clikmobile.MainActivity;
import com.rendadex.clikmobile.R;
import com.zalvodex.models.TAndroidBackgroundSyncConfig;
import com.zalvodex.synchronisation.interfaces.ISyncUpgrade;
import com.zalvodex.util.BatteryState;
import com.zalvodex.util.Config;
import com.zalvodex.util.NetworkUtility;

import java.util.Calendar;

/**
 * This class is to create the AutomaticSynchronisationService which checks to see if the settings are matching the requirements to go ahead.
 */
public class AutomaticSynchronisationService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;

	/**
	 * This constructor just sets the name of the service
	 */
	public AutomaticSynchronisationService() {
		super("AutomaticSynchronisationService");
	}

	/**
	 * This method checks the settings the user has chosen and then runs the Jobs sync
	 *
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// Settings are reloaded from the database on every run.
		TAndroidBackgroundSyncConfig config = TAndroidBackgroundSyncConfig.getSyncConfig(getBaseContext());

		//If service get's called after specified times, it's not done
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The cutoff is the configured end hour on today's date, e.g. end 18 stops runs from 18:00
		// onward.
		cal.set(Calendar.HOUR_OF_DAY, config.getEndTime());
		cal.set(Calendar.MINUTE, 0);

		if (System.currentTimeMillis() > cal.getTimeInMillis()) {
			AutomaticSyncAlarmReceiver.completeWakefulIntent(intent);
			return;
		}

		//Setup Connectivity
		ConnectivityManager conMngr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = conMngr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Charging 0 is the "Yes" option, meaning the device must be charging.
		if (config.getCharging() == 0) {
			BatteryState battery = new BatteryState(getBaseContext());
			if (battery.isBatteryCharging()) {
				// Connection 1 is the "Wi-Fi" option.
				if (config.getConnection() == 1) {
					//Sync needs to be connected to Wifi
					if (wifiInfo.isConnected()) {
						// These flags are set before execute() so they are already in place when
						// the task starts.
						Config.Prefs.AUTO_OR_MANUAL_SYNC = "ScheduledSync";
						Config.Boolean.AUTO_SYNC_MODE = true;
						// execute() is asynchronous, so this method goes on and releases the wake
						// lock without waiting for the sync to finish.
						new JobSyncAsyncTask(getApplicationContext(), null, new ISyncUpgrade() {
							@Override
							public void syncUpgradeAvailable() {

							}
						}).execute();
					} else {

						// is connected to MobileData
						NetworkUtility newtork = new NetworkUtility(getBaseContext());
						if (newtork.connectedToInternet()) {
							sendNotification("Synchronisation Failed. Your device needs to be connected to Wifi");
						}
					}
				} else {
					if (!new NetworkUtility(getBaseContext()).connectedToInternet()) {
						sendNotification("Synchronisation Failed. Your device isn't connected to Wifi");
					} else {
						//Connected to the internet
						Config.Prefs.AUTO_OR_MANUAL_SYNC = "ScheduledSync";
						Config.Boolean.AUTO_SYNC_MODE = true;
						new JobSyncAsyncTask(getApplicationContext(), null, new ISyncUpgrade() {
							@Override
							public void syncUpgradeAvailable() {

							}
						}).execute();
					}
				}
			} else {
				sendNotification("Synchronisation Failed. Your device needs to be charging");
			}
		}//charging not required
		else {
			if (config.getConnection() == 1) {
				//Sync needs to be connected to Wifi
				if (wifiInfo.isConnected()) {
					Config.Prefs.AUTO_OR_MANUAL_SYNC = "ScheduledSync";
					Config.Boolean.AUTO_SYNC_MODE = true;
					new JobSyncAsyncTask(getApplicationContext(), null, new ISyncUpgrade() {
						@Override
						public void syncUpgradeAvailable() {

						}
					}).execute();
				} else {
					sendNotification("Synchronisation Failed. You need to be connected to Wifi");
				}
			} else {
				// With no charging requirement and not Wi-Fi only, any internet connection is
				// enough. Being offline gives no notification.
				NetworkUtility newtork = new NetworkUtility(getBaseContext());
				if (newtork.connectedToInternet()) {
					Config.Prefs.AUTO_OR_MANUAL_SYNC = "ScheduledSync";
					Config.Boolean.AUTO_SYNC_MODE = true;
					new JobSyncAsyncTask(getApplicationContext(), null, new ISyncUpgrade() {
						@Override
						public void syncUpgradeAvailable() {

						}
					}).execute();
				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		AutomaticSyncAlarmReceiver.completeWakefulIntent(intent);

		//Set first run to true
		Config.JobActivitySettings.JOB_ACTIVITY_FIRST_RUN = true;
	}


	/**
	 * Creates Notification
	 * Get a NotificationManager reference, build notification and post it
	 */
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.icon_download)
						.setContentTitle("Clik Jobs Automatic Sync")
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(msg))
						.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		// A fixed NOTIFICATION_ID means each failure message replaces the previous one instead of
		// stacking.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
