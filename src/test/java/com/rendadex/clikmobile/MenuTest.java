/*
 * Checks the home menu. Two tests reach it as a user would: after the first sync, the sync
 * screen's second started intent is launched as the menu. The menu shows the earliest planned job
 * and saves typed notes to preferences. Go to Job starts the list with a PRELOAD_JOB id, and the
 * list opens that job's detail once it has been filled, only once. Without a first sync, the menu
 * warns and hides the job link. text() reads a label of the menu.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvodex.models.TJob;
import com.zalvodex.util.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J10: the home menu after the first sync. */
public class MenuTest extends AppTestBase {

    @Test
    public void menuShowsTheNextPlannedJobKeepsNotesAndLinksToJobListAndOptions() {
        MainSyncActivity sync = SyncFixture.loginAndFirstSync(this);
        // Skips the first intent the sync screen started, so the next one read is the menu's.
        shadowOf(sync).getNextStartedActivity();
        MenuActivity menu = launch(MenuActivity.class, shadowOf(sync).getNextStartedActivity());

        // Job 5004 (planning 6004) starts yesterday, the earliest of engineer1's plannings.
        assertEquals("Job Title: Radiator leak in annex corridor", text(menu, R.id.jobDescriptionLabel));
        assertEquals("Harbourside Hotel Annex\n14 Quay Street\nBristol\nBS1 4DJ", text(menu, R.id.siteAddressLabel));
        menu.findViewById(R.id.goToJobLink).performClick();
        Intent preload = shadowOf(menu).getNextStartedActivity();
        assertEquals(JobListActivity.class.getName(), preload.getComponent().getClassName());
        // PRELOAD_JOB carries the job's local ID, not its server ID 5004.
        assertEquals(TJob.getJobByServerID(context, 5004, false).getID(), preload.getIntExtra("PRELOAD_JOB", -1));

        ((EditText) menu.findViewById(R.id.notesLabel)).setText("Bring the long ladder");
        // Notes go to MENU_NOTES as they are typed, with no save step.
        assertEquals("Bring the long ladder", new Preferences().getString(context, "MENU_NOTES"));

        menu.findViewById(R.id.openJobsList).performClick();
        // Open Jobs starts the list without a preloaded job.
        assertFalse(shadowOf(menu).getNextStartedActivity().hasExtra("PRELOAD_JOB"));
        menu.findViewById(R.id.optionsLayout).performClick();
        assertEquals(OptionsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goToJobOpensTheJobOnceTheListIsFilled() throws Exception {
        // Drops the shared adapter so the list that opens builds a new one, as on a fresh start.
        JobListFixture.freshListAdapter();
        MainSyncActivity sync = SyncFixture.loginAndFirstSync(this);
        shadowOf(sync).getNextStartedActivity();
        MenuActivity menu = launch(MenuActivity.class, shadowOf(sync).getNextStartedActivity());
        menu.findViewById(R.id.goToJobLink).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        JobListActivity list = launch(JobListActivity.class, shadowOf(menu).getNextStartedActivity());
        // Peeks rather than takes, so the detail intent is still there to read below.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent job = shadowOf(list).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), job.getComponent().getClassName());
        // The detail screen gets the same local ID the menu passed as PRELOAD_JOB.
        assertEquals(TJob.getJobByServerID(context, 5004, false).getID(), job.getIntExtra("JOB_ID", -1));

        list.findViewById(R.id.filterButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(JobListFragment.ALL);
        TextView label = list.findViewById(R.id.tbJobsShowing);
        waitFor(() -> label.getText().toString().startsWith("Showing"));
        // Refilling after a filter change starts nothing more, so the preload opens its job just
        // once.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void withoutAFirstSyncTheMenuWarnsAndShowsNoJob() {
        // No sync has run, so there are no plannings to show.
        MenuActivity menu = launch(MenuActivity.class);

        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please perform a full sync as a previous sync failed. You can do this in the options menu.",
                shadowOf(warning).getMessage().toString());
        // With no job, the date label says so and the link to a job is hidden.
        assertEquals("No outstanding jobs", text(menu, R.id.jobDateLabel));
        assertEquals(View.GONE, menu.findViewById(R.id.goToJobLink).getVisibility());
    }

    private static String text(MenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }
}
