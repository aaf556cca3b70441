/*
 * Robolectric tests that drive the notification-permission flow from the job list and from the
 * settings screen, then check the stored push preference. The tests launch activities through
 * launch and read back, through the activities' shadows, which activity or permission request each
 * one recorded. They then feed results back by hand: receiveResult carries the request screen's
 * result to its caller, and onRequestPermissionsResult carries the system's answer. Push is read
 * and written through Preferences under checkbox_receive_push_notifications, and tickPush stores
 * it false before tapping its settings row.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.zalvodex.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** J42: the notification permission request from the job list and from the settings. */
public class NotificationPermissionTest extends AppTestBase {

    /**
     * Runs before every test, so unless a test changes it the package manager reports that a
     * rationale should be shown for POST_NOTIFICATIONS.
     */
    @Before
    public void rationaleDue() {
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
    }

    @Test
    public void allowFromTheJobListLeadsToTheSystemRequestAndGrantedTurnsPushOn() {
        // The job list is expected to open the request screen for a result as soon as it launches;
        // the recorded intent is read back rather than a screen being shown.
        JobListActivity list = launch(JobListActivity.class);
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(NotificationRequestActivity.class.getName(), ask.intent.getComponent().getClassName());

        // The request screen is launched from the very intent the list sent, so it sees the same
        // extras.
        NotificationRequestActivity request = launch(NotificationRequestActivity.class, ask.intent);
        request.findViewById(R.id.btnAllowNotificationPermission).performClick();
        assertTrue(request.isFinishing());
        // Hands the request screen's result code back to the list's onActivityResult, as the
        // framework would after that screen finished.
        shadowOf(list).receiveResult(ask.intent, shadowOf(request).getResultCode(), null);

        // The list should now have asked the system for POST_NOTIFICATIONS; the shadow only
        // records the request, so its request code is replayed into the callback together with a
        // grant.
        ShadowActivity.PermissionsRequest system = shadowOf(list).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, system.requestedPermissions);
        list.onRequestPermissionsResult(system.requestCode, system.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // After the grant, three notification channels are expected to exist and push to be
        // switched on.
        assertEquals(3, context.getSystemService(NotificationManager.class).getNotificationChannels().size());
        assertTrue(new Preferences().getBoolean(context, "checkbox_receive_push_notifications"));
    }

    @Test
    public void dontShowAgainTurnsPushOffAndIsNotAskedAgain() {
        JobListActivity list = launch(JobListActivity.class);
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        NotificationRequestActivity request = launch(NotificationRequestActivity.class, ask.intent);
        request.findViewById(R.id.btnSkip_DontShowAgain).performClick();
        shadowOf(list).receiveResult(ask.intent, shadowOf(request).getResultCode(), null);
        // Passing true as the default means this assertion holds only if false was actually
        // stored, not merely absent.
        assertFalse(new Preferences().getBoolean(context, "checkbox_receive_push_notifications", true));

        // A fresh job list after the opt-out must start neither the request screen nor a system
        // permission request.
        JobListActivity again = launch(JobListActivity.class);
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void tickingPushInTheSettingsAsksThroughTheRequestScreen() {
        ConfigurationActivity settings = tickPush();
        ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(NotificationRequestActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The request screen is skipped here: its OK result goes straight to the settings, which
        // should then ask the system for the permission.
        shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(settings).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void belowApi33WhereThePermissionDoesNotExistTheListKeepsPushOnWithoutAsking() {
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32, one level below the one that introduced POST_NOTIFICATIONS; SDK_INT is a
        // static field shared by all tests, so the finally block restores the real value even when
        // an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            JobListActivity list = launch(JobListActivity.class);
            assertNull(shadowOf(list).getNextStartedActivityForResult());
            assertNull(shadowOf(list).getLastRequestedPermission());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Checked after the SDK level is restored: push is expected on although nothing asked for
        // the permission.
        assertTrue(new Preferences().getBoolean(context, "checkbox_receive_push_notifications"));
    }

    @Test
    public void withThePermissionHeldTheListAndTheSettingsKeepPushOn() {
        // With the permission granted up front, neither the list nor the settings may leave push
        // off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch(JobListActivity.class);
        assertTrue(new Preferences().getBoolean(context, "checkbox_receive_push_notifications"));
        // tickPush stores push as false before tapping, so the true read afterwards comes from the
        // tap itself.
        tickPush();
        assertTrue(new Preferences().getBoolean(context, "checkbox_receive_push_notifications"));
    }

    /** Push stored off, then its row in the settings tapped. */
    private ConfigurationActivity tickPush() {
        new Preferences().putBoolean(context, "checkbox_receive_push_notifications", false);
        ConfigurationActivity settings = launch(ConfigurationActivity.class);
        // The settings screen's preference fragment sits in android.R.id.content and its rows in
        // the standard android.R.id.list view.
        ListView rows = settings.findViewById(android.R.id.list);
        Preference push = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("checkbox_receive_push_notifications");
        // Rows are matched by identity against the preference object the fragment holds, and every
        // matching row is clicked; if no row holds it, nothing is clicked and no error is raised.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) == push) {
                rows.performItemClick(null, i, i);
            }
        }
        return settings;
    }
}
