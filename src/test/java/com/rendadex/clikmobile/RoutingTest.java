/*
 * Launches MainActivity twice with the wizard marked complete. The first launch, before any sync,
 * must open the sync screen over the menu, send one ActionListCount request and store the last
 * version as 4. An old archived job is then inserted and DONE_FIRST_SYNC is set. The second launch
 * must open the job list, delete that job and send no further count request.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.zalvodex.models.TJob;
import com.zalvodex.util.Preferences;

import org.junit.Test;

import java.util.Date;

/** J1 after the introduction: the launcher routes by the wizard and first-sync flags. */
public class RoutingTest extends AppTestBase {

    @Test
    public void afterTheWizardMenuAndSyncOpenThenAfterTheFirstSyncCleanupRunsAndTheJobListOpens() throws InterruptedException {
        Preferences p = new Preferences();
        p.putBoolean(context, "FIRST_RUN", false);
        p.putBoolean(context, "COMPLETED_WIZARD", true);

        MainActivity main = launch(MainActivity.class);
        // startActivities: the sync on top of the menu (the newest start comes out first).
        assertEquals(MainSyncActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Exactly one count request shows that the first launch's sync reached the server. The
        // final check relies on this as its baseline.
        assertTrue(waitFor(() -> server.requests("/ActionListCount").size() == 1));
        assertEquals(4, context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt(MainActivity.LAST_VERSION, 0));

        TJob archived = new TJob();
        archived.setServerID(5999);
        archived.setArchived(true);
        // 40 days back is 40 × 24 × 3600 × 1000 = 3,456,000,000 ms. That exceeds the int maximum
        // of 2,147,483,647, so the 40L keeps the product in long.
        archived.setDateModified(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        TJob.getREDao(context).create(archived);
        p.putBoolean(context, "DONE_FIRST_SYNC", true);

        main = launch(MainActivity.class);
        assertEquals(JobListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A null lookup shows that the second launch removed the 40-day-old archived job before
        // opening the list.
        assertNull(TJob.getJobByServerID(context, 5999, false));
        Thread.sleep(1000); // room for a second count, were one started
        assertEquals(1, server.requests("/ActionListCount").size());
    }
}
