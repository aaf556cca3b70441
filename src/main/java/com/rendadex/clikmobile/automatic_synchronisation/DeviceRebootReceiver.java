package com.rendadex.clikmobile.automatic_synchronisation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvodex.models.TAndroidBackgroundSyncConfig;

/**
 * Alarms do not survive a reboot: on BOOT_COMPLETED the automatic sync alarms are armed again
 * from the saved configuration, as AutomaticSyncConfigActivity arms them.
 */
public class DeviceRebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			TAndroidBackgroundSyncConfig config = TAndroidBackgroundSyncConfig.getSyncConfig(context);
			if (config != null && config.isSyncing()) {
				new AutomaticSyncCancelAlarmReceiver().setAlarm(context);
				new AutomaticSyncStartAlarmReceiver().setAlarm(context);
			}
		}
	}
}
