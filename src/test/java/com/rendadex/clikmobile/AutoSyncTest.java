/*
 * Drives AutomaticSyncConfigActivity through its own views and options menu to save a schedule,
 * then reads the alarms it armed from Robolectric's ShadowAlarmManager and fires them by hand.
 * Robolectric neither fires alarms nor runs started services by itself, so assertScheduledSyncRuns
 * fires the start and sync alarms, captures the service intent the sync alarm started and runs
 * that IntentService on the test thread. The sync tests change job 5001's title on the server only
 * after the first sync, so the new title can only reach the local database through the scheduled
 * sync. Success is the new title stored locally plus a "Sync Complete" notification.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.rendadex.clikmobile.automatic_synchronisation.AutomaticSyncAlarmReceiver;
import com.rendadex.clikmobile.automatic_synchronisation.AutomaticSyncCancelAlarmReceiver;
import com.rendadex.clikmobile.automatic_synchronisation.AutomaticSyncConfigActivity;
import com.rendadex.clikmobile.automatic_synchronisation.AutomaticSyncStartAlarmReceiver;
import com.rendadex.clikmobile.automatic_synchronisation.AutomaticSynchronisationService;
import com.zalvodex.models.TAndroidBackgroundSyncConfig;
import com.zalvodex.models.TJob;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J40: the automatic sync schedule, its alarms and the scheduled sync they run. */
public class AutoSyncTest extends AppTestBase {

    @Test
    public void savedScheduleArmsAlarmsThatRunAScheduledSync() {
        // Logs in and syncs first so job 5001 is already stored locally; the server-side title
        // change made next is what the scheduled sync must then bring down.
        SyncFixture.loginAndFirstSync(this);
        server.update("Clik.Data.TJob", 5001, "Title", "Annual boiler service and flue check");

        // Spinner position 1 is stored as charging 1, and the two drags produce the 0-24 window;
        // the assertion pins every saved field in one string so any single change shows up in the
        // failure message.
        TAndroidBackgroundSyncConfig config = saveWholeDaySchedule(1);
        assertEquals("0-24 freq 4 conn 2 charging 1 on", config.getStartTime() + "-" + config.getEndTime() + " freq " + config.getFrequency()
                + " conn " + config.getConnection() + " charging " + config.getCharging() + (config.isSyncing() ? " on" : " off"));
        // Exactly two alarms are pending straight after saving, before any of them is fired.
        assertEquals(2, alarms().getScheduledAlarms().size());

        // Shared with the charging test, so both schedules must lead to the same server title
        // arriving and the same notification.
        assertScheduledSyncRuns();
    }

    @Test
    public void bootReArmsTheSavedSchedule() {
        // No login is needed because only alarm registration is checked, not a sync.
        saveWholeDaySchedule(1);
        // Clearing the shadow drops the alarms armed by saving, so any alarm found afterwards can
        // only have come from handling the boot broadcast.
        ShadowAlarmManager.reset();
        // setPackage makes the broadcast explicit to the app's own package so its boot receiver is
        // the one that gets it.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        // Broadcast delivery is queued on the main looper; idling it runs the receiver before the
        // alarms are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(AutomaticSyncStartAlarmReceiver.class) != null && find(AutomaticSyncCancelAlarmReceiver.class) != null);
    }

    @Test
    public void aScheduleThatNeedsChargingSyncsOnWifiWhileCharging() {
        SyncFixture.loginAndFirstSync(this);
        server.update("Clik.Data.TJob", 5001, "Title", "Annual boiler service and flue check");
        // A sticky battery intent stays available to later registerReceiver calls, so the app can
        // read the charging status when the sync runs, not just now.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager network = shadowOf(context.getSystemService(ConnectivityManager.class));
        // The Wi-Fi info is set both as the type's info and as the active network, so either way
        // of asking the connectivity manager reports connected Wi-Fi.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        // Spinner position 0 is stored as charging 0, unlike the first test's position 1 saved as
        // 1.
        assertEquals(0, saveWholeDaySchedule(0).getCharging());

        assertScheduledSyncRuns();
    }

    @Test
    public void syncSwitchedOnOffAndOnAgainKeepsOneScheduleThatIsOn() {
        // Launched directly with no login or saved schedule, so the first press starts from an
        // empty config table.
        AutomaticSyncConfigActivity screen = launch(AutomaticSyncConfigActivity.class);
        Menu menu = new RoboMenu(screen);
        // A RoboMenu filled through onCreateOptionsMenu lets item 0 be selected without a real
        // action bar.
        screen.onCreateOptionsMenu(menu);
        // Three presses of the same item; the test name reads them as on, off, on, so an odd count
        // must end with syncing on.
        for (int i = 0; i < 3; i++) {
            screen.onOptionsItemSelected(menu.getItem(0));
        }
        // A count of 1 shows each press reused the one config row instead of inserting another.
        assertEquals(1, TAndroidBackgroundSyncConfig.getREDao(context).countOf());
        assertTrue(TAndroidBackgroundSyncConfig.getSyncConfig(context).isSyncing());
    }

    /** The screen with the window dragged open to the whole day and the given charging choice, saved with syncing on. */
    private TAndroidBackgroundSyncConfig saveWholeDaySchedule(int charging) {
        // Each call launches a new screen instance, which launch registers for teardown.
        AutomaticSyncConfigActivity screen = launch(AutomaticSyncConfigActivity.class);
        ((Spinner) screen.findViewById(R.id.powerSpinner)).setSelection(charging);
        // The range bar is not in the layout itself; it is the first child placed inside the
        // placeholder.
        View bar = ((LinearLayout) screen.findViewById(R.id.seekbar_placeholder)).getChildAt(0);
        // Dragging from 10 px to 50 px past the left edge pushes the lower handle to its minimum,
        // which the first test reads back as start time 0.
        drag(bar, 10, -50);
        // The mirror drag from 10 px inside the right edge to 50 px beyond it pushes the upper
        // handle to its maximum, read back as end time 24.
        drag(bar, bar.getWidth() - 10, bar.getWidth() + 50);
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // Menu item 0 saves the schedule; the row is then read back from the database, not from
        // the screen.
        screen.onOptionsItemSelected(menu.getItem(0));
        return TAndroidBackgroundSyncConfig.getSyncConfig(context);
    }

    /**
     * All three events share one timestamp as both down and event time, keep y at 10 and move only
     * along x, so the bar sees a single straight horizontal drag.
     */
    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /** Fires the window's start and sync alarms, runs the service they start and sees the server's new title arrive. */
    private void assertScheduledSyncRuns() {
        fire(AutomaticSyncStartAlarmReceiver.class);
        fire(AutomaticSyncAlarmReceiver.class);
        // getNextStartedService takes the intent queued when the sync alarm's receiver started the
        // service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Builds the IntentService with that intent and calls handleIntent, so its work starts
        // here and on threads it starts, not through the system.
        Robolectric.buildIntentService(AutomaticSynchronisationService.class, service).create().handleIntent();

        // waitFor idles the main looper and sleeps 50 ms between up to 300 checks, so background
        // sync work has about 15 seconds to store the new title.
        assertTrue(waitFor(() -> "Annual boiler service and flue check".equals(TJob.getJobByServerID(context, 5001, false).getTitle())));
        // Waiting for the notification as well keeps the sync from still running when teardown
        // closes the database.
        assertTrue(waitFor(this::syncCompleteShown));
    }

    /** The task's own end: its "Sync Complete" notification, so no part of it runs on into the next test. */
    private boolean syncCompleteShown() {
        // Scans every posted notification and matches only on the title extra.
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("Sync Complete".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return true;
            }
        }
        return false;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    private ShadowAlarmManager.ScheduledAlarm find(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Alarms are matched by the component class of the intent saved in their
            // PendingIntent; the first match wins and null comes back when none matches.
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return a;
            }
        }
        return null;
    }

    private void fire(Class<?> receiver) {
        // fireAlarm sends the alarm's PendingIntent, and idling the main looper delivers it to the
        // receiver before the caller goes on.
        alarms().fireAlarm(find(receiver));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
