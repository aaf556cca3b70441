/*
 * Turns incoming Firebase messages into a notification on the server-messages channel that opens
 * JobListActivity. The class extends the package's own FirebaseMessagingService, so it also
 * inherits that class's token-refresh handling. onMessageReceived calls sendNotification for a
 * non-empty "alert" data value and again for a notification payload's body. Both calls use one
 * fixed id, so the second notification replaces the first. Sound and vibration follow two
 * Preferences flags that default to on.
 */
package com.rendadex.gcm_Stuff;

import static android.content.ContentValues.TAG;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.rendadex.clik_jobs_utilities.NotificationUtils;
import com.rendadex.clikmobile.JobListActivity;
import com.rendadex.clikmobile.R;
import com.zalvodex.util.Preferences;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessageReceiver extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {

			Map<String, String> data = remoteMessage.getData();

			for (Map.Entry<String, String> entry : data.entrySet()) {

				// Only the "alert" key is used. Other data keys are ignored, and an empty alert
				// posts nothing.
				if (entry.getKey().equals("alert")) {

					if (!entry.getValue().equals("")) {
						sendNotification(entry.getValue());
					}

				}
			}

		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			sendNotification(remoteMessage.getNotification().getBody());
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}

	/**
	 * Because this id is fixed, each new notification replaces the one before it instead of
	 * stacking.
	 */
	private static final int ID_SMALL_NOTIFICATION = -23;

	private void sendNotification(String alert){

		NotificationManager mNotificationManager = NotificationUtils.createMessageNotificationChannel(this);

		Intent listIntent = new Intent(this, JobListActivity.class);

		// Request code 0 makes every notification reuse the same PendingIntent, which serves both
		// the action button and a tap on the notification body.
		PendingIntent pendingListIntent = PendingIntent.getActivity(this, 0, listIntent, PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this, getString(R.string.serverMessagesNotificationChannelID))
						.setSmallIcon(R.drawable.notification_icon_black)
						.setContentTitle("Clik Jobs")
						.setContentText(alert)
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(alert))
						.addAction(R.drawable.spanner, "Open Job List",pendingListIntent)
						.setAutoCancel(true)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setContentIntent(pendingListIntent);

		Preferences prefs = new Preferences();

		// The default of true means sound plays until the user turns this setting off.
		if (prefs.getBoolean(this, "checkbox_chirp_on_notification", true)) {
			//If we have configured the app to play a sound with any notifications, then play the default sound.
			Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(defaultSoundUri);
		}

		Notification notification = mBuilder.build();

		mNotificationManager.notify(ID_SMALL_NOTIFICATION, notification);

		// Vibrates for 1000 ms after posting and, like sound, is on by default.
		if (new Preferences().getBoolean(this, "checkbox_vibrate_on_notification", true)) {
			((Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
		}
	}
}
