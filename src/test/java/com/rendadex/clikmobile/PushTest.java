/*
 * Drives both push paths the way the system would and checks that each ends in the same
 * notification. The Firebase test asks the package manager for the app's messaging service and
 * builds it. It then feeds that service a new-token intent and a data message, and expects the
 * token to be stored in preferences and sent to the server before the alert is shown. The GCM test
 * broadcasts a receive intent, idles the main looper so the receiver forwards it, then runs the
 * service that the receiver started. Both tests share assertOpensTheJobList, which reads the
 * notification posted under id -23.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rendadex.gcm_Stuff.GCMIntentService;
import com.zalvodex.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J41: push messages. Firebase calls the app's services as the system would; GCM arrives as a broadcast. */
public class PushTest extends AppTestBase {

    @Test
    public void newTokenIsRegisteredAndAMessageNotifiesWithTheJobList() throws Exception {
        // Firebase hands tokens and messages alike to the one service resolved for MESSAGING_EVENT.
        String name = context.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(context.getPackageName()), 0).serviceInfo.name;
        // Class.forName on the resolved name keeps the test bound to whichever class the manifest
        // registers. create() runs the service's onCreate before any intent reaches it.
        FirebaseMessagingService fcm = (FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        // handleIntent routes the NEW_TOKEN action to the service's token handling. The two
        // asserts below expect the token to be both stored and sent by the time this call returns.
        fcm.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        assertEquals("fcm-token-1", new Preferences().getString(context, "GCM_REG_ID"));
        assertEquals("fcm-token-1", server.deviceTokens().values().iterator().next());

        Bundle data = new Bundle();
        data.putString("alert", "Job 5001 moved to tomorrow");
        fcm.onMessageReceived(new RemoteMessage(data));
        assertOpensTheJobList("Job 5001 moved to tomorrow");
    }

    @Test
    public void gcmMessageReachesTheServiceAndNotifies() {
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra("alert", "New job 5005"));
        // The broadcast is only queued until the main looper is idled. After that, the receiver's
        // startService is recorded by the shadow application but not run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run started services, so the recorded intent is handed to the
        // IntentService here.
        Robolectric.buildIntentService(GCMIntentService.class, handed).create().handleIntent();
        assertOpensTheJobList("New job 5005");
    }

    private void assertOpensTheJobList(String text) {
        // Both push paths must post under id -23. If no notification exists under that id, this
        // returns null and the next line fails.
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(-23);
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(JobListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
