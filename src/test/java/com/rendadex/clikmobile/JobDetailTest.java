/*
 * Exercises the job detail screen opened from the job list: edits saved from the menu, by Back and
 * by Up, the completion rule tied to time items, the quick menu's company, site and schedule rows,
 * the privileges that hide rows, and the site pin's map intent. Before each test engineer1's data
 * is seeded, unless the method name contains "WithoutThePrivileges"; that test seeds engineer2
 * itself. The static helpers drive pickers, spinners, item dialogs and the quick menu, and idle
 * the main looper after each click so the screen's handlers have run before the next step.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendadex.custom_list_adapters.list_adapter_utility_classes.HeaderSubsectionBase;
import com.rendadex.custom_list_adapters.list_adapter_utility_classes.Subsection;
import com.slidinglayer.SlidingLayer;
import com.zalvodex.models.TClassification;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** J15-J17 and J14: a job opened from the list, edited and saved; its quick menu; the site pin. */
@Config(qualifiers = "h2000dp")
public class JobDetailTest extends AppTestBase {
    /**
     * Exposes the running method's name, which seed reads to choose the fixture.
     */
    @Rule
    public TestName name = new TestName();

    @Before
    public void seed() throws Exception {
        // The privileges test seeds engineer2 itself; a rename that drops this phrase would seed
        // engineer1 first as well.
        if (!name.getMethodName().contains("WithoutThePrivileges")) {
            JobListFixture.engineer1(this);
        }
    }

    static void idle() {
        // Runs everything queued on the main looper, so the listeners, dialogs and posted work of
        // the last click have finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    JobDetailActivity openFromList(int jobNumber) {
        return JobListFixture.openFromList(this, jobNumber);
    }

    static TJob job(int serverId) {
        // A new lookup on each call, so a waitFor condition built on it looks the row up again on
        // every poll.
        return TJob.getJobByServerID(org.robolectric.RuntimeEnvironment.getApplication(), serverId, false);
    }

    static void pickTime(JobDetailActivity job, int id, int hour, int minute) {
        job.findViewById(id).performClick();
        // The latest dialog is taken to be the picker the click opened; the cast throws if the
        // click opened anything else.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void select(JobDetailActivity job, int spinnerId, String description) {
        Spinner spinner = job.findViewById(spinnerId);
        // Every entry whose description matches gets selected, so the last match wins; when
        // nothing matches, the spinner stays as it was and no error is raised.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (description.equals(((TClassification) spinner.getItemAtPosition(i)).getClassificationDescription())) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    /** Opens the quick menu from the action bar and taps one of its rows. */
    static void quickMenu(JobDetailActivity job, HeaderSubsectionBase.eTag tag) {
        // The overflow item opens the sliding layer, and the assertion makes sure it opened before
        // any rows are searched.
        shadowOf(job).clickMenuItem(R.id.overflow);
        assertTrue(((SlidingLayer) job.findViewById(R.id.slidingPaneLayout2)).isOpened());
        ListView menu = job.findViewById(R.id.status_list_view);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            // Only Subsection rows carry a tag; header rows are skipped.
            if (item instanceof Subsection && ((Subsection) item).getTag() == tag) {
                // A row view is built from the adapter, so the click needs no laid-out child of
                // the list.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        // Reached when no row has the tag, as happens when a privilege hides it.
        throw new AssertionError("no quick menu row " + tag);
    }

    @Test
    public void editsSavedFromTheMenuReachTheJobRow() {
        JobDetailActivity job = openFromList(5001);
        assertEquals("Annual boiler service", ((TextView) job.findViewById(R.id.jobTitleHeaderLabel)).getText().toString());
        assertEquals("JOB / 5001", ((TextView) job.findViewById(R.id.jobNumHeaderLabel)).getText().toString());
        assertEquals("Open", ((Spinner) job.findViewById(R.id.statusSpinner)).getSelectedItem().toString());

        job.findViewById(R.id.changeJobTitle).performClick();
        AlertDialog title = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(title).getView()).setText("Annual service and flue check");
        title.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) job.findViewById(R.id.orderRefLabel)).setText("PO-1");
        ((EditText) job.findViewById(R.id.jobRefLabel)).setText("JR-1");
        job.findViewById(R.id.endDateLabel).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at zero, so 0 is January; together with the 17:30 picked below the
        // saved end date formats as "16-01-2030 17:30".
        date.updateDate(2030, 0, 16);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pickTime(job, R.id.endTimeLabel, 17, 30);
        select(job, R.id.statusSpinner, "In Progress");
        select(job, R.id.categorySpinner, "Installation");
        select(job, R.id.faultCodeSpinner, "Pressure loss");
        ((CheckBox) job.findViewById(R.id.allDayCheckbox)).setChecked(true);

        shadowOf(job).clickMenuItem(R.id.action_save);
        // The poll waits on one changed field; the other fields are then checked on a row read
        // after it.
        waitFor(() -> "PO-1".equals(job(5001).getOrderRef()));
        TJob saved = job(5001);
        assertEquals("Annual service and flue check", saved.getTitle());
        assertEquals("JR-1", saved.getJobRef());
        assertEquals("16-01-2030 17:30", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(saved.getEndDate()));
        // 903, 914 and 925 are the IDs the seeded classifications "In Progress", "Installation"
        // and "Pressure loss" carry.
        assertEquals(903, saved.getStatusClassificationID());
        assertEquals(914, saved.getCategoryClassificationID());
        assertEquals(925, saved.getFaultCodeClassificationID());
        assertTrue(saved.isAllDay());
        assertTrue(saved.isJobRead());
    }

    @Test
    public void backSavesAChangedTimeAlone() {
        JobDetailActivity job = openFromList(5001);
        // Only the start time changes, and automatic save is left at its default, so Back is
        // expected to store the time with no prompt.
        pickTime(job, R.id.startTimeLabel, 8, 5);
        job.onBackPressed();
        waitFor(job::isFinishing);
        assertEquals("08:05", new SimpleDateFormat("HH:mm").format(job(5001).getStartDate()));
    }

    @Test
    public void upAsksOnceWhenAutomaticSaveIsOffAndSavesAJobRefChangedAlone() {
        // With automatic save off, Up has to ask before it saves.
        new Preferences().putBoolean(context, "checkbox_automatically_save_job", false);
        JobDetailActivity job = openFromList(5002);
        // The job ref alone is changed.
        ((EditText) job.findViewById(R.id.jobRefLabel)).setText("NHS-5002-B");
        // Counting the shown dialogs beforehand lets the next check prove that Up opened exactly
        // one.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(job).clickMenuItem(android.R.id.home);
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save job?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(job::isFinishing);
        assertEquals("NHS-5002-B", job(5002).getJobRef());
    }

    @Test
    public void completingIsRefusedUntilTheJobHasTimeItems() {
        // Job 5001 has no time items and job 5004 has some, so completion is refused for the first
        // and allowed for the second.
        JobDetailActivity noTime = openFromList(5001);
        CheckBox complete = noTime.findViewById(R.id.completeCheckbox);
        complete.setChecked(true);
        idle();
        // The refusal unticks the checkbox again.
        assertFalse(complete.isChecked());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cannot complete job", shadowOf(refused).getTitle().toString());
        assertTrue(shadowOf(refused).getMessage().toString().contains("Added time items"));

        JobDetailActivity timed = openFromList(5004);
        complete = timed.findViewById(R.id.completeCheckbox);
        complete.setChecked(true);
        idle();
        assertTrue(complete.isChecked());
        // Ticking complete also moves the status spinner to "Complete", which is saved as status
        // 904.
        assertEquals("Complete", ((Spinner) timed.findViewById(R.id.statusSpinner)).getSelectedItem().toString());
        shadowOf(timed).clickMenuItem(R.id.action_save);
        waitFor(() -> job(5004).isComplete());
        assertEquals(904, job(5004).getStatusClassificationID());
        assertTrue(job(5004).getCompleteDate() != null);
    }

    @Test
    public void aRefusedCompleteStatusPutsTheStatusBack() {
        JobDetailActivity job = openFromList(5001);
        // Choosing "Complete" in the status spinner runs into the same rule as the checkbox does.
        select(job, R.id.statusSpinner, "Complete");
        assertEquals("Cannot complete job", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the refusal the spinner returns to the status the job had.
        assertEquals("Open", ((Spinner) job.findViewById(R.id.statusSpinner)).getSelectedItem().toString());
    }

    /** Picks the entry of the latest item dialog whose text starts with the given text. */
    static void choose(String start) {
        // Only the latest alert dialog is searched; an entry matches on the start of its string
        // form, the first match is clicked, and with no match the helper throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (String.valueOf(items.getAdapter().getItem(i)).startsWith(start)) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + start);
    }

    @Test
    public void quickMenuChangesTheCompanyAndThenTheSite() {
        JobDetailActivity job = openFromList(5001);
        quickMenu(job, HeaderSubsectionBase.eTag.ChangeCompany);
        // Picking a company updates the header and opens a site list, which the next choose
        // answers.
        choose("Marlow Property Management");
        assertEquals("Marlow Property Management", ((TextView) job.findViewById(R.id.jobCompanyHeaderLabel)).getText().toString());
        choose("Flat 7");
        // The save is awaited on the location address; address 305 is the "Flat 7" site picked for
        // company 203.
        waitFor(() -> job(5001).getLocationAddressID() == 305);
        TJob saved = job(5001);
        // Picking the company sets the main, invoice and location company to 203 alike.
        assertEquals(203, saved.getCompanyID());
        assertEquals(203, saved.getInvoiceCompanyID());
        assertEquals(203, saved.getLocationCompanyID());
        assertTrue(((TextView) job.findViewById(R.id.siteLabel)).getText().toString().contains("40 Elm Road"));
        assertEquals("07700 900457", ((TextView) job.findViewById(R.id.siteNumberLabel)).getText().toString());
    }

    @Test
    public void noCompanyOrSiteChangeWithoutThePrivileges() throws Exception {
        // Seeds engineer2, since seed left out engineer1 for this test.
        JobListFixture.engineer2(this);
        JobDetailActivity job = openFromList(5005);
        // The quick menu's rows are read from its list without opening the layer.
        ListView menu = job.findViewById(R.id.status_list_view);
        List<HeaderSubsectionBase.eTag> rows = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getAdapter().getItem(i) instanceof Subsection) {
                rows.add(((Subsection) menu.getAdapter().getItem(i)).getTag());
            }
        }
        assertTrue(rows.contains(HeaderSubsectionBase.eTag.EngineersSchedule));
        assertFalse(rows.contains(HeaderSubsectionBase.eTag.ChangeCompany));
        assertFalse(rows.contains(HeaderSubsectionBase.eTag.ChangeSite));
    }

    @Test
    public void thePinOpensTheSiteInAMapsApp() {
        JobDetailActivity job = openFromList(5001);
        job.findViewById(R.id.pin).performClick();
        Intent map = shadowOf(job).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // A geo URI with 0,0 coordinates and the site's name and address as the search query.
        assertEquals("geo:0,0?q=Harbourside Hotel, 12 Quay Street, Bristol, BS1 4DJ", map.getData().toString());
    }

    @Test
    public void quickMenuOpensTheEngineersScheduleForTheJob() {
        JobDetailActivity job = openFromList(5002);
        quickMenu(job, HeaderSubsectionBase.eTag.EngineersSchedule);
        Intent started = shadowOf(job).getNextStartedActivity();
        // The started intent is launched as the schedule screen, which should list job 5002's
        // single planning.
        EngineersScheduleActivity schedule = launch(EngineersScheduleActivity.class, started);
        ListView plannings = schedule.getListView();
        assertEquals(1, plannings.getCount());
        TextView start = plannings.getAdapter().getView(0, null, plannings).findViewById(R.id.startDate);
        // Only the 10:00 time is fixed; the date digits are matched by pattern alone.
        assertTrue(start.getText().toString().matches("Start: \\d\\d-\\d\\d-\\d{4} 10:00"));
    }
}
