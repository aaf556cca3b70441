package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.rendadex.gcm_Stuff.FirebaseMessageReceiver;
import com.rendadex.gcm_Stuff.FirebaseMessagingService;
import com.rendadex.gcm_Stuff.GCMIntentService;
import com.zalvodex.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J41: push messages. Firebase calls the app's services as the system would; GCM arrives as a broadcast. */
public class PushTest extends AppTestBase {

    @Test
    public void newTokenIsRegisteredAndAMessageNotifiesWithTheJobList() {
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", new Preferences().getString(context, "GCM_REG_ID"));
        assertEquals("fcm-token-1", server.deviceTokens().values().iterator().next());

        Bundle data = new Bundle();
        data.putString("alert", "Job 5001 moved to tomorrow");
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertOpensTheJobList("Job 5001 moved to tomorrow");
    }

    @Test
    public void gcmMessageReachesTheServiceAndNotifies() {
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra("alert", "New job 5005"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, handed).create().handleIntent();
        assertOpensTheJobList("New job 5005");
    }

    private void assertOpensTheJobList(String text) {
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(-23);
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(JobListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
