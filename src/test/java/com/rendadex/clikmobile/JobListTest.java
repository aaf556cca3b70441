/*
 * Tests engineer1's job list after a first sync: the rows, the "Showing" count, the filter dialog,
 * the custom range, the search box and deletion. seed() only syncs, so each test can set the
 * filter or change data before open() launches the screen and waits for the count label through
 * loaded(). row() builds a view from the adapter for any position, while contextItem works on
 * laid-out children. contextItem is static because JobListSyncTest uses it too.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvodex.models.TAddress;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;

/** J11-J13: the engineer's job list, its date filters and search, deleting a job from it. */
@Config(qualifiers = "h2000dp")
public class JobListTest extends AppTestBase {
    /**
     * Set by open(), so they are null until a test calls it.
     */
    JobListActivity list;
    ListView rows;
    TextView label;

    /**
     * Leaves the list closed, so tests can store a filter or add rows before it first loads.
     */
    @Before
    public void seed() throws Exception {
        JobListFixture.engineer1(this);
    }

    private void open() {
        list = launch(JobListActivity.class);
        rows = list.findViewById(android.R.id.list);
        label = list.findViewById(R.id.tbJobsShowing);
        loaded();
    }

    /**
     * The list loads asynchronously, and the label only starts with "Showing" once rows are in
     * place.
     */
    private void loaded() {
        waitFor(() -> label.getText().toString().startsWith("Showing"));
    }

    /**
     * getView with a null convertView builds a new row, so positions that are not on screen can be
     * read. id picks which TextView of the row to return.
     */
    private String row(int position, int id) {
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an item of the context menu the app shows. */
    static void contextItem(ListView rows, int position, int itemId) {
        // Idles so the list lays out its children before getChildAt is used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getChildAt counts only laid-out children, so the list position is shifted by the first
        // visible one. For example, position 3 with first visible 1 gives child 2.
        rows.getChildAt(position - rows.getFirstVisiblePosition()).performLongClick();
        // The app's context menu appears as an AlertDialog whose entries are MenuItems, which are
        // matched by id.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        // Fails the test when the menu has no entry with that id.
        throw new AssertionError("no such context menu item");
    }

    @Test
    public void showsTheEngineersPlannedJobsWithCompanyAndSite() {
        // All dates, because the default filter would show only today's job.
        new Preferences().putInt(context, "SELECTED_FILTER", JobListFragment.ALL);
        open();
        // Four of engineer1's plannings are listed; 5005 is engineer2's job.
        assertEquals("Showing 4 Jobs", label.getText().toString());
        assertEquals(4, rows.getCount());
        // Ordered by start: yesterday's 5004 first; engineer2's job 5005 is not listed.
        assertEquals("JOB / Radiator leak in annex corridor", row(0, R.id.jobTitle));
        assertEquals("Harbourside Hotel Ltd", row(0, R.id.clientName));
        // contains rather than equals, because the address text carries a prefix and more lines,
        // as the next test shows.
        assertTrue(row(0, R.id.jobAddress).contains("14 Quay Street, Bristol"));
        assertEquals("Job #: 5001", row(1, R.id.jobNum));
        assertEquals("Greenfield Primary School", row(2, R.id.clientName));
    }

    @Test
    public void aSiteWithoutDescriptionIsListedByItsAddress() {
        // Clears site 302's description, so the row has to fall back to the site's address.
        TAddress annex = TAddress.getREDao(context).queryForEq("ServerID", 302).get(0);
        annex.setAddressDescription(null);
        TAddress.getREDao(context).update(annex);
        new Preferences().putInt(context, "SELECTED_FILTER", JobListFragment.ALL);
        open();
        // 5004 is still first, since the data change does not touch its start.
        assertEquals("Job #: 5004", row(0, R.id.jobNum));
        assertEquals("Site address: Harbourside Hotel Annex, 14 Quay Street, Bristol, BS1 4DJ", row(0, R.id.jobAddress));
    }

    @Test
    public void dateFiltersAndSearchNarrowTheList() {
        open();
        // Not in demo mode the list starts on Today.
        assertEquals("Showing 1 Jobs", label.getText().toString());
        assertEquals("Today", ((TextView) list.findViewById(R.id.filterButton)).getText().toString());

        // The filter dialog lists its choices at the positions given by the JobListFragment
        // constants, so TOMORROW is used as an index.
        list.findViewById(R.id.filterButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(JobListFragment.TOMORROW);
        loaded();
        assertEquals(1, rows.getCount());
        assertEquals("Job #: 5002", row(0, R.id.jobNum));
        // The chosen filter is saved to preferences, which is where a new list screen reads it
        // from.
        assertEquals(JobListFragment.TOMORROW, new Preferences().getInt(context, "SELECTED_FILTER", -1));

        list.findViewById(R.id.filterButton).performClick();
        // CUSTOM opens a second dialog with start and end date pickers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(JobListFragment.CUSTOM);
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        // Tomorrow through three days ahead takes in 5002 and 5003, giving the 2 rows below.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, 1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 3);
        ((DatePicker) range.findViewById(R.id.startDateDatePicker)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) range.findViewById(R.id.endDateDatePicker)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals("Custom", ((TextView) list.findViewById(R.id.filterButton)).getText().toString());
        assertEquals(2, rows.getCount());

        ((TextView) list.findViewById(R.id.searchBox)).setText("flat 3");
        // The search narrows the list without a new label, so the row count itself is waited on;
        // "flat 3" matches only 5003.
        waitFor(() -> rows.getCount() == 1);
        assertEquals("Job #: 5003", row(0, R.id.jobNum));
    }

    @Test
    public void aCustomRangePickedBackwardsKeepsJobsOnItsLastDay() {
        open();
        list.findViewById(R.id.filterButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(JobListFragment.CUSTOM);
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        ((DatePicker) range.findViewById(R.id.endDateDatePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The start is set one day after the end, so the range is picked backwards.
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) range.findViewById(R.id.startDateDatePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        // Tomorrow back to today: 5001 today at 09:00 and 5002 tomorrow at 10:00.
        assertEquals(2, rows.getCount());
    }

    @Test
    public void deletingASyncedJobArchivesItAndALocalJobIsRemoved() {
        // A job that only exists on the device, marked by a negative server and job number.
        // Storing it before open makes a fifth row.
        TJob local = new TJob();
        local.setServerID(-10000);
        local.setJobNumber(-10000);
        local.setTitle("Local job");
        local.createTBaseFields(context);
        TJob.getREDao(context).create(local);
        // The planning ties the local job to engineer1's contact 1042 through ForeignID and
        // "[Job]", with both dates set to now, so the list shows it.
        TEngineerPlanning plan = new TEngineerPlanning();
        plan.setServerID(-10000);
        plan.setForeignID(-10000);
        plan.setForeignTable("[Job]");
        plan.setContactID(1042);
        plan.setStartDate(new Date());
        plan.setEndDate(new Date());
        plan.createTBaseFields(context);
        TEngineerPlanning.getREDao(context).create(plan);
        new Preferences().putInt(context, "SELECTED_FILTER", JobListFragment.ALL);
        open();
        assertEquals(5, rows.getCount());

        // Row 0 is still the synced 5004, which starts yesterday, before the new job's start of
        // now.
        contextItem(rows, 0, R.id.action_delete_job);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals("Showing 4 Jobs", label.getText().toString());
        // The synced job stays in the database, flagged archived with the date it was archived on
        // the device.
        TJob archived = TJob.getJobByServerID(context, 5004, false);
        assertTrue(archived.isArchived());
        assertNotNull(archived.getArchivedOnDeviceDate());

        // The local job's row is found by title, since its place depends on when the test runs
        // relative to the seeded starts.
        int localRow = 0;
        while (!row(localRow, R.id.jobTitle).equals("Local job")) localRow++;
        contextItem(rows, localRow, R.id.action_delete_job);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals("Showing 3 Jobs", label.getText().toString());
        // The local job has nothing on the server, so deleting it removes the row itself.
        assertNull(TJob.getREDao(context).queryForId(local.getID()));
    }
}
