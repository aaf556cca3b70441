/*
 * Checks the user fields screen in two cases. For a job it is opened as the quick menu does, with
 * MODE 1 plus the server and local ids. For equipment it is opened from the equipment list's
 * context menu. Helpers wait until the field container has children, then reach an editor by field
 * index and child index, where child 0 is the label. The tests fill every kind of field and read
 * the saved links back by foreign and classification id. They also reopen after saving a choice,
 * and back out without saving to check that saved values stay and unsaved equipment fields are
 * archived.
 */
package com.rendadex.clikmobile;

import static com.rendadex.clikmobile.JobItemsFixture.forJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalvodex.custom_widgets.DatePickerTextView;
import com.zalvodex.custom_widgets.TimePickerTextView;
import com.zalvodex.models.TClassificationLink;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** J27: user fields of a job (quick menu) and of a piece of equipment (equipment context menu). */
public class UserFieldsTest extends AppTestBase {

    /** The fields as the screen lays them out, alphabetically: each a label, then its editor(s). */
    private static LinearLayout fields(UserFieldsActivity screen) {
        LinearLayout container = screen.findViewById(R.id.classificationContainer);
        // The fields appear after the screen starts, so callers wait for the first child. The
        // wait's result is not checked, so an empty screen shows up as an index failure later.
        waitFor(() -> container.getChildCount() > 0);
        return container;
    }

    private static View editor(LinearLayout fields, int field, int view) {
        // Child 0 of each field row is its label, so view 1 is the first editor. For the date-time
        // field, the time editor is view 2.
        return ((LinearLayout) fields.getChildAt(field)).getChildAt(view);
    }

    private TClassificationLink link(int foreignId, int classificationId) throws Exception {
        // Each link ties one classification to one foreign record. queryForFirst returns null when
        // no link matches, so the caller's next call fails.
        return TClassificationLink.getREDao(context).queryBuilder().where().eq("ForeignID", foreignId).and()
                .eq("ClassificationID", classificationId).queryForFirst();
    }

    /** The user fields of job 5004 as its quick menu opens them. */
    private Intent jobQuickMenu() throws Exception {
        int jobId = JobItemsFixture.job5004(this);
        // MODE 1 with server id 5004 and the local job id is how the quick menu opens the screen.
        // The same intent is reused to reopen it.
        return new Intent(context, UserFieldsActivity.class).putExtra("SERVER_ID", 5004).putExtra("MODE", 1)
                .putExtra(JobDetailFragment.job_id, jobId);
    }

    @Test
    public void jobUserFieldsOfEveryKindAreFilledInAndSaved() throws Exception {
        Intent quickMenu = jobQuickMenu();
        UserFieldsActivity screen = launch(UserFieldsActivity.class, quickMenu);
        LinearLayout fields = fields(screen);
        // There are seven job fields in alphabetical order. Indexes 0 to 6 match the notes below,
        // ending with the due date-time at 6.
        assertEquals(7, fields.getChildCount());
        assertEquals("At risk", ((Spinner) editor(fields, 0, 1)).getSelectedItem().toString());
        assertEquals("GS-558210", ((EditText) editor(fields, 5, 1)).getText().toString());

        ((Spinner) editor(fields, 0, 1)).setSelection(1);           // Appliance condition: Safe
        ((Spinner) editor(fields, 1, 1)).setSelection(1);           // Areas worked in: Kitchen
        // Spinner selections reach their listeners through the main looper. It is idled before the
        // next editor is touched and before saving.
        shadowOf(Looper.getMainLooper()).idle();
        editor(fields, 2, 1).performClick();                         // Customer present
        ((EditText) editor(fields, 3, 1)).setText("Valve replaced");  // Engineer remarks (memo)
        ((EditText) editor(fields, 4, 1)).setText("12");              // Flue gas CO (number)
        ((EditText) editor(fields, 5, 1)).setText("GS-558299");       // certificate number (text)
        ((DatePickerTextView) editor(fields, 6, 1)).setDate(new GregorianCalendar(2027, Calendar.MARCH, 4).getTime());
        ((TimePickerTextView) editor(fields, 6, 2)).setTime("14:30");
        shadowOf(screen).clickMenuItem(R.id.action_save);

        assertTrue(screen.isFinishing());
        // Saving clears the draft flag on links 957 and 961. It writes each typed value into the
        // column for its kind: yes/no, memo, number, text or date-time.
        assertFalse(link(5004, 957).getDraft());
        assertFalse(link(5004, 961).getDraft());
        assertTrue(link(5004, 953).isUserValueYesNo());
        assertEquals("Valve replaced", link(5004, 955).getUserValueMemo());
        assertEquals(12.0, link(5004, 952).getUserValueNumber(), 0);
        assertEquals("GS-558299", link(5004, 951).getUserValueText());
        // Only the day of month (4) and the hour (14) are compared, taken from the date and the
        // 14:30 time set above.
        Calendar due = Calendar.getInstance();
        due.setTime(link(5004, 954).getUserValueDateTime());
        assertEquals(4, due.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, due.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void aSingleChoiceChangedAndSavedShowsTheNewChoiceWhenReopened() throws Exception {
        Intent quickMenu = jobQuickMenu();
        UserFieldsActivity screen = launch(UserFieldsActivity.class, quickMenu);
        ((Spinner) editor(fields(screen), 0, 1)).setSelection(1);    // Appliance condition: At risk -> Safe
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(R.id.action_save);

        // The same intent opens a fresh screen that reads the saved link, so the spinner now shows
        // Safe instead of At risk.
        LinearLayout reopened = fields(launch(UserFieldsActivity.class, quickMenu));
        assertEquals("Safe", ((Spinner) editor(reopened, 0, 1)).getSelectedItem().toString());
    }

    @Test
    public void savedJobFieldsChangedThenDiscardedKeepTheirValues() throws Exception {
        Intent quickMenu = jobQuickMenu();
        UserFieldsActivity screen = launch(UserFieldsActivity.class, quickMenu);
        LinearLayout fields = fields(screen);
        ((Spinner) editor(fields, 0, 1)).setSelection(1);           // Appliance condition: At risk -> Safe
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor(fields, 5, 1)).setText("GS-558299");       // certificate number

        // Backing out with changes brings up a confirm dialog, and its negative button discards
        // the edits. The saved text GS-558210 remains and the link is not archived.
        screen.onBackPressed();
        JobItemsFixture.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("GS-558210", link(5004, 951).getUserValueText());
        assertFalse(link(5004, 951).isArchived());
        LinearLayout reopened = fields(launch(UserFieldsActivity.class, quickMenu));
        assertEquals("At risk", ((Spinner) editor(reopened, 0, 1)).getSelectedItem().toString());
        assertEquals("GS-558210", ((EditText) editor(reopened, 5, 1)).getText().toString());
    }

    @Test
    public void equipmentUserFieldsLeftWithoutSavingAreDiscarded() throws Exception {
        int jobId = JobItemsFixture.job5004(this);
        EquipmentActivity equipment = launch(EquipmentActivity.class, forJob(context, EquipmentActivity.class, jobId));
        waitFor(() -> equipment.getListAdapter() != null);
        // The first equipment row's "User Fields" entry starts the screen, and the recorded intent
        // is then launched.
        JobItemsFixture.contextMenu(equipment.getListView(), 0, "User Fields");
        UserFieldsActivity screen = launch(UserFieldsActivity.class, shadowOf(equipment).getNextStartedActivity());
        LinearLayout fields = fields(screen);
        // The equipment has three fields; index 1 is the location notes editor.
        assertEquals(3, fields.getChildCount());
        ((EditText) editor(fields, 1, 1)).setText("Annex corridor ceiling void");   // Location notes

        screen.onBackPressed();
        JobItemsFixture.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        // Leaving without saving marks the equipment link (foreign 805, classification 972)
        // archived instead of keeping the edit.
        assertTrue(link(805, 972).isArchived());
    }
}
