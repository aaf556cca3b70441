/*
 * Robolectric tests of the settings screen, the database cleanup of archived jobs and the about
 * screen's search of archived jobs, each starting from a device that has logged in and run a first
 * sync. archive marks jobs archived directly in the database and backdates their modified date.
 * The tests then drive the screens by tapping rows, long-pressing list rows and picking dialog
 * entries. Outcomes are read back from the DAOs: deleted checks the job, planning and deleted-job
 * records together, and a log row taken before an action must survive every cleanup.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TDeletedJobs;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TNote;
import com.zalvodex.util.Config;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** J33 settings, J36 about and archived jobs, J38 cleanup, on a first-synced device. */
public class OptionsArchiveTest extends AppTestBase {

    @Before
    public void firstSync() {
        new Preferences().putBoolean(context, "FIRST_RUN", false); // the introduction's Enter, before the wizard
        SyncFixture.loginAndFirstSync(this);
    }

    /** Archives a synced job as the job list's delete does, last changed the given days ago. */
    private TJob archive(int serverId, int daysAgo) {
        // Precondition: the first sync must have stored a job with this server id.
        TJob job = TJob.getJobByServerID(context, serverId, false);
        job.setArchived(true);
        job.setArchivedOnDeviceDate(new Date());
        // A day is 86,400,000 ms, and the long literal keeps the product in long arithmetic, so 10
        // days puts the date 864,000,000 ms back from now.
        job.setDateModified(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
        // Written straight through the DAO, so no screen takes part in the archiving.
        TJob.getREDao(context).update(job);
        return job;
    }

    private Intent fromOptions(int row) {
        OptionsActivity options = launch(OptionsActivity.class);
        options.findViewById(row).performClick();
        // Returns the intent the options row started, for the caller to launch the target screen
        // with.
        return shadowOf(options).getNextStartedActivity();
    }

    /** Taps the row of the preference with this key on the settings screen. */
    private static void tap(PreferenceFragment prefs, String key) {
        // Searches the fragment's own list view and matches rows by identity with the preference
        // object; the first match is clicked, and a key with no row fails the test.
        ListView list = prefs.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == prefs.findPreference(key)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** Long-presses the first row of a list screen and picks the first action of its dialog. */
    private static void longPressFirstRowAndPickFirstAction(ListView list) {
        // Runs queued main-thread work first so the list has child views; the long-press then goes
        // to the first child, and the first entry of the dialog it opens is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
    }

    private boolean deleted(TJob job) {
        // A job counts as deleted only when its job row and its planning row are both gone and
        // exactly one deleted-job record carries its sync GUID; a duplicate record fails the check
        // just as a missing one does.
        return TJob.getJobByServerID(context, job.getServerID(), false) == null
                && TEngineerPlanning.getEngineerPlanningByForeignID(context, job.getServerID()) == null
                && DatabaseSingleton.getHelper(context).getGenericREDao(TDeletedJobs.class)
                        .queryForEq(TDeletedJobs.COLUMN_DELETED_JOB_GUID, job.getSyncGUID()).size() == 1;
    }

    /** A log row the first sync wrote, which no job's cleanup may take with it. */
    private TLog syncLog() {
        // Needs at least one log row from the first sync; on an empty table get(0) throws.
        return TLog.getREDao(context).queryForAll().get(0);
    }

    @Test
    public void settingsHoldTheKeysTheCodeReadsAndTheirCleanupPeriodRulesTheCleanupAtStart() {
        // Archived ten days ago, the job falls inside the 30-day default period, so the first
        // start of MainActivity keeps it.
        TJob job = archive(5001, 10);
        TLog log = syncLog();
        launch(MainActivity.class);
        assertNotNull("kept for the default 30 days", TJob.getJobByServerID(context, 5001, false));

        ConfigurationActivity settings = launch(ConfigurationActivity.class, fromOptions(R.id.configurationBox));
        PreferenceFragment prefs = prefs(settings);
        // Each key is passed as the assertion message, so a missing preference names itself.
        for (String key : new String[]{"use_ssl", "clear_last_sync_date", "checkbox_receive_push_notifications",
                "view_app_notification_settings", "checkbox_chirp_on_notification", "checkbox_vibrate_on_notification",
                "checkbox_automatically_save_job", "db_deletion_period", "sync_batch_size", "complete_upload_delete_pref",
                "image_size", "document_upload_quality"}) {
            assertNotNull(key, prefs.findPreference(key));
        }
        // The read defaults to false, so the first tap must have stored true; the second tap
        // switches it back.
        tap(prefs, "use_ssl");
        assertTrue(new Preferences().getBoolean(context, "use_ssl", false));
        tap(prefs, "use_ssl");
        tap(prefs, "db_deletion_period");
        AlertDialog periods = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The first entry of the period list is expected to store "7".
        periods.getListView().performItemClick(null, 0, 0);
        periods.dismiss(); // ListPreference posts this on the dialog's window, which never lays out here
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", new Preferences().getString(context, "db_deletion_period"));

        // With the period now seven days, the ten-day-old archived job is deleted at start, while
        // job 5002, not archived in this test, and the sync's log row stay.
        launch(MainActivity.class);
        assertTrue(deleted(job));
        assertNotNull(TJob.getJobByServerID(context, 5002, false));
        assertNotNull(TLog.getREDao(context).queryForId(log.getID()));
    }

    @Test
    public void clearLastSyncDateIsOfferedBelowSyncVersion4Only() {
        // A first sync leaves a last-sync date other than "none", and tapping the clear row resets
        // it to "none".
        assertNotEquals("none", new LastSyncTimeManager().GetLocalLastSyncDate(context));
        tap(prefs(launch(ConfigurationActivity.class)), "clear_last_sync_date");
        assertEquals("none", new LastSyncTimeManager().GetLocalLastSyncDate(context));

        // With the company's sync version set to v4, the settings no longer offer the clear row at
        // all.
        new Preferences().putString(context, Config.Prefs.COMPANY_SYNC_VERSION, "v4");
        assertNull(prefs(launch(ConfigurationActivity.class)).findPreference("clear_last_sync_date"));
    }

    private static PreferenceFragment prefs(ConfigurationActivity settings) {
        // The settings fragment sits in android.R.id.content of the settings activity.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void archivedJobsCleanupFromTheSettingsDeletesAJobWithItsRows() {
        TJob job = archive(5002, 0);
        TLog log = syncLog();
        DatabaseCleanupActivity cleanup = cleanupFromSettings();
        // Only the one job archived above is listed for cleanup.
        assertEquals(1, cleanup.getListAdapter().getCount());

        longPressFirstRowAndPickFirstAction(cleanup.getListView());
        assertTrue(deleted(job));
        // The delete also takes the job's notes, while three job rows and the sync's log row
        // remain.
        assertTrue(TNote.getList(context, 5002, "[Job]").isEmpty());
        assertEquals(3, TJob.getREDao(context).countOf());
        assertNotNull(TLog.getREDao(context).queryForId(log.getID()));
    }

    @Test
    public void cleanupOfAnArchivedJobKeepsTheCompanyAnActiveJobStillUses() {
        TJob job = archive(5001, 0); // company 201 also has the active job 5004; address 301 only this job
        longPressFirstRowAndPickFirstAction(cleanupFromSettings().getListView());
        assertTrue(deleted(job));
        assertNotNull(TCompany.getCompanyByServerID(context, 201, false));
        assertNull(TAddress.getAddressByServerID(context, 301, false));
    }

    private DatabaseCleanupActivity cleanupFromSettings() {
        ConfigurationActivity settings = launch(ConfigurationActivity.class);
        // The cleanup screen is opened from its settings row and launched with the intent that row
        // started.
        tap(prefs(settings), "database_cleanup");
        return launch(DatabaseCleanupActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void deleteAllAfterOneDeleteRemovesTheRemainingArchivedJobs() {
        TJob first = archive(5001, 0);
        TJob second = archive(5002, 0);
        DatabaseCleanupActivity cleanup = cleanupFromSettings();
        longPressFirstRowAndPickFirstAction(cleanup.getListView());
        // After one long-press delete, the menu's delete-all is expected to remove the remaining
        // archived job too, and both must end up deleted.
        shadowOf(cleanup).clickMenuItem(R.id.action_delete_all);
        assertTrue(deleted(first) && deleted(second));
    }

    @Test
    public void aboutShowsTheVersionAndLeadsToArchivedJobsWhereOneIsFoundAndRestored() throws Exception {
        archive(5001, 0);
        archive(5004, 0);
        ViewAboutActivity about = launch(ViewAboutActivity.class, fromOptions(R.id.about));
        // The version text is compared exactly as shown on the about screen.
        assertEquals("4.0 build 4", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
        // A long-press on the trap-door view opens a dialog whose first entry starts the
        // archived-job search.
        about.findViewById(R.id.aboutTrapDoor).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);

        FindJobActivity find = launch(FindJobActivity.class, shadowOf(about).getNextStartedActivity());
        // Both jobs archived above are listed before any search text is entered.
        assertEquals(2, find.getListAdapter().getCount());
        // A changed search looks through all archived jobs again, not only the rows shown.
        ((EditText) find.findViewById(R.id.searchBox)).setText("boiler");
        // Each search is awaited until one row remains: "boiler" and then "leak" are each expected
        // to match a single archived job.
        assertTrue(waitFor(() -> find.getListAdapter().getCount() == 1));
        ((EditText) find.findViewById(R.id.searchBox)).setText("leak");
        assertTrue(waitFor(() -> find.getListAdapter().getCount() == 1));
        // The first action on the remaining row restores job 5004 from the archive, leaving 5001
        // as the only archived job.
        longPressFirstRowAndPickFirstAction(find.getListView());

        assertFalse(TJob.getJobByServerID(context, 5004, false).isArchived());
        assertEquals(5001, TJob.getArchivedJobs(context).get(0).getServerID());
        assertEquals(1, TJob.getArchivedJobs(context).size());
    }
}
