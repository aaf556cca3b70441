package com.rendadex.clik_jobs_utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.rendadex.clikmobile.R;

/**
 * Creates the app's notification channels and returns the NotificationManager to post to. Calling
 * these more than once is allowed: re-creating an existing channel ID only updates its name and
 * description, never its importance.
 */
public class NotificationUtils {
    /**
     * Channel for download sync notifications.
     */
    public static NotificationManager createDownloadSyncNotificationChannel(Context cx){
        NotificationManager notificationManager;

        // Create a notification channel for api level 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel
            String channelID = cx.getString(R.string.syncNotificationChannelID);
            String channelName = cx.getString(R.string.syncNotificationChannelName);
            String channelDescription = cx.getString(R.string.syncNotificationChannelDescription);
            // High importance lets notifications pop up on screen. Changing it here has no effect
            // where the channel already exists unless the channel ID changes.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
            channel.setDescription(channelDescription);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager = cx.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }else{
            //Fallback for older notification methods
            notificationManager = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }
    /**
     * Channel for upload notifications; default importance makes sound but does not pop up on
     * screen.
     */
    public static NotificationManager createUploadSyncNotificationChannel(Context cx){
        NotificationManager notificationManager;

        // Create a notification channel for api level 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel
            String channelID = cx.getString(R.string.uploadNotificationChannelID);
            String channelName = cx.getString(R.string.uploadNotificationChannelName);
            String channelDescription = cx.getString(R.string.uploadNotificationChannelDescription);
            // Lower than the download and message channels, and fixed once the channel exists on a
            // device.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
            channel.setDescription(channelDescription);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager = cx.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }else{
            //Fallback for older notification methods
            notificationManager = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }
    /**
     * Channel for messages sent by the server.
     */
    public static NotificationManager createMessageNotificationChannel(Context cx){
        NotificationManager notificationManager;

        // Create a notification channel for api level 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel
            String channelID = cx.getString(R.string.serverMessagesNotificationChannelID);
            String channelName = cx.getString(R.string.serverMessagesNotificationChannelName);
            String channelDescription = cx.getString(R.string.serverMessagesNotificationChannelDescription);
            // High importance, as for download sync, so these pop up on screen.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
            channel.setDescription(channelDescription);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager = cx.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }else{
            //Fallback for older notification methods
            notificationManager = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }
}
