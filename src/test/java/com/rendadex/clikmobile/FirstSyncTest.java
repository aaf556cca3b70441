/*
 * Drives the first sync after login through SyncFixture and checks what it leaves behind: the rows
 * saved for each model type, the two screens it starts and the preference flags and server time it
 * records. The second test holds the sync on a request named in a system property, cancels it with
 * Back and checks that neither the job list nor the first-sync flag follows. serverIds turns one
 * type's stored rows into a sorted string of server IDs, so each check compares a single literal
 * whatever the row order.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zalvodex.models.TAddress;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TreeSet;

/** J5: the first full sync after the wizard's login. */
public class FirstSyncTest extends AppTestBase {

    @Test
    public void firstSyncSavesTheEngineersDataThenOpensMenuAndJobList() {
        // loginAndFirstSync returns the sync screen only after the whole sync, so the database and
        // the started intents can be inspected at once.
        MainSyncActivity sync = SyncFixture.loginAndFirstSync(this);

        // The IDs pass through a TreeSet, so duplicate rows would collapse into one entry; these
        // checks prove which IDs exist, not how many rows hold them.
        assertEquals("[5001, 5002, 5003, 5004]", serverIds(TJob.class));
        assertEquals("[6001, 6002, 6003, 6004]", serverIds(TEngineerPlanning.class));
        assertEquals("[201, 202, 203, 204]", serverIds(TCompany.class));
        assertEquals("[301, 302, 303, 304, 305, 306, 307]", serverIds(TAddress.class));
        // startActivities: the job list on top of the menu (the newest start comes out first).
        assertEquals(JobListActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        // Once the job list intent has been taken off, the menu intent is the next one left.
        assertEquals(MenuActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new Preferences().getBoolean(context, "COMPLETED_WIZARD"));
        assertTrue(new Preferences().getBoolean(context, "DONE_FIRST_SYNC"));
        // The server's sync time, which the next (incremental) sync sends as LastSync.
        assertTrue(new Preferences().getString(context, "SERVER_TIME_LAST_SYNC", "none").matches("\\d{4}-\\d\\d-\\d\\d .*"));
    }

    @Test
    public void aFirstSyncCancelledWithBackDoesNotGoOnToTheJobList() throws Exception {
        Intent syncIntent = SyncFixture.logIn(this, SyncFixture.pair(this, SyncFixture.PAIR_CODE), SyncFixture.USERNAME, SyncFixture.PASSWORD);
        // A "skynet.held" left from earlier would satisfy the await below at once, so it is
        // cleared before the hold is set.
        System.clearProperty("skynet.held");
        System.setProperty("skynet.hold", "/v2GetObjects");
        MainSyncActivity sync;
        try {
            sync = SyncFixture.startSync(this, syncIntent);
            // The await passes once "skynet.held" has been set, so Back arrives while the sync is
            // still in progress.
            assertTrue(SyncFixture.await(() -> System.getProperty("skynet.held") != null));
            sync.onBackPressed();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Cleared in finally, so the hold cannot reach later tests even when a step above
            // throws.
            System.clearProperty("skynet.hold");
        }
        // Waits up to 30 seconds for the sync thread to end, then idles again so that whatever it
        // posted to the main looper runs before the checks.
        sync.thread.join(30000);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sync.isFinishing());
        // Null means that no intent was started at all, neither the job list nor the menu.
        assertNull(shadowOf(sync).getNextStartedActivity());
        assertFalse(new Preferences().getBoolean(context, "DONE_FIRST_SYNC"));
    }

    private String serverIds(Class<? extends TBase> type) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (TBase row : TBase.getList(context, type)) {
            ids.add(row.getServerID());
        }
        return ids.toString();
    }
}
