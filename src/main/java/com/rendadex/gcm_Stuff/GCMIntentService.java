package com.rendadex.gcm_Stuff;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.rendadex.clikmobile.JobListActivity;
import com.rendadex.clikmobile.R;
import com.zalvodex.util.Preferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles intents passed on by GCMReceiver and turns them into notifications.
 */
public class GCMIntentService extends IntentService {
    public static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    private NotificationManager mNotificationManager;

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Empty extras skip all handling, but the wake lock is still released below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send-error and deleted-message notices show the raw extras as their text.
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

             	// Ordinary messages show only the "alert" extra. If that key is absent, the
             	// notification text is null.
             	sendNotification(extras.getString("alert"));
                // Post notification of received message.
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMReceiver.completeWakefulIntent(intent);

    }

    private void sendNotification(String text) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with no flags, so every notification reuses one PendingIntent for the job
        // list.
        PendingIntent listIntent = PendingIntent.getActivity(this, 0, new Intent(this, JobListActivity.class), 0);

        // The expanded text adds a note that these notifications can be turned off in the app's
        // configuration.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.spanner)
                        .setContentTitle("Clik Jobs")
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(text + ". These notifications can be disabled in the app's configuration menu."))
                        .addAction(R.drawable.spanner, "Open Job List", listIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(listIntent);

        if (new Preferences().getBoolean(GCMIntentService.this, "checkbox_chirp_on_notification", true)) {
            //If we have configured the app to play a sound with any notifications, then play the default sound.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(defaultSoundUri);
        }

        // Android 8.0 and later need a channel id on each notification. "clik_notifications_01"
        // must name a registered channel (registering null threw a NullPointerException).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("clik_notifications_01", "Clik Jobs", NotificationManager.IMPORTANCE_HIGH));
            mBuilder.setChannelId("clik_notifications_01");
        }

        // Uses the same fixed id as FirebaseMessageReceiver, so a notification from either path
        // replaces the previous one.
        mNotificationManager.notify(-23, mBuilder.build());

        // Vibrates for 1000 ms. Sound and vibration both default to on when the preference is
        // unset.
        if (new Preferences().getBoolean(this, "checkbox_vibrate_on_notification", true))
            ((Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
    }
}
