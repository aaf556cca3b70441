/*
 * Tests the notes screen for a job and for a piece of equipment. NotesActivity is launched
 * straight from an intent carrying the same extras as its callers, on data from JobWorkFixture:
 * engineer1 logged in and job 5001 with note 7101, boiler 801 and link 851 stored. A note typed
 * into newNote and saved is checked in the database, both for what it hangs off and for the parent
 * flagged as edited locally. The job test goes on to edit that note by dictation in
 * EditNoteActivity and to delete the synced note, which is archived. Rows are read from laid-out
 * children, so the looper is idled after each change.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rendadex.custom_list_adapters.list_adapter_utility_classes.HeaderSubsectionBase;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TNote;
import com.zalvodex.models.link_tables.TEquipmentLink;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** J20: the job's and the equipment's notes, added, edited (with dictation) and deleted. */
public class NotesTest extends AppTestBase {

    /** Long-presses a row and picks an entry of the note_context menu, as the user does. */
    private static void contextItem(ListView list, int row, String title) {
        // Opens the row's context menu, which shows as an AlertDialog. Entries are matched by
        // their title text, not by id.
        list.showContextMenuForChild(list.getChildAt(row));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        // Fails the test when no entry has that title.
        throw new AssertionError(title + " not in the menu");
    }

    private static String rowText(ListView list, int row) {
        // Reads a laid-out child, so the looper must be idle after any change for the text to be
        // current.
        return ((TextView) list.getChildAt(row).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void jobNotesAreAddedEditedByDictationAndDeleted() throws Exception {
        JobWorkFixture.logIn(context);
        TJob job = JobWorkFixture.job5001(context, server);
        // JobDetailFragment.openNotes
        NotesActivity notes = launch(NotesActivity.class, new Intent(context, NotesActivity.class)
                .putExtra("TAG", HeaderSubsectionBase.eTag.WorkToBeDone).putExtra("JOB_ID", job.getID()).putExtra("MODE", 1));
        // The title comes from the WorkToBeDone tag.
        assertEquals("Work To Be Done", notes.getTitle().toString());
        ListView list = notes.findViewById(R.id.notesBox);
        // The one row is the seeded note 7101.
        assertEquals(1, list.getCount());

        ((EditText) notes.findViewById(R.id.newNote)).setText("Flue terminal guard missing");
        notes.findViewById(R.id.saveNoteButton).performClick();
        // The saved note shows in the list straight away.
        assertEquals(2, list.getCount());
        TNote added = TNote.getREDao(context).queryForEq("Notes_PlainText", "Flue terminal guard missing").get(0);
        assertEquals("[Job]", added.getForeignTable());
        // The note points at the job's server ID 5001 and takes the tag's name as its property.
        assertEquals(5001, added.getForeignID());
        assertEquals("WorkToBeDone", added.getPropertyName());
        // Adding a note also marks its job as edited locally.
        assertTrue(TJob.getREDao(context).queryForId(job.getID()).getIsEditedLocally());

        // Idles so the new row is laid out before the context menu is opened on it.
        shadowOf(notes.getMainLooper()).idle();
        contextItem(list, 1, "Edit note");
        Intent edit = shadowOf(notes).getNextStartedActivity();
        // The edit intent carries the note's local ID.
        assertEquals(added.getID(), edit.getIntExtra("NOTE_ID", -1));
        EditNoteActivity editor = launch(EditNoteActivity.class, edit);
        shadowOf(editor).clickMenuItem(R.id.action_dictate);
        Intent dictation = shadowOf(editor).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, dictation.getAction());
        // Returns one recognised phrase as RESULT_OK. The check below shows it is added on a new
        // line after the note's text.
        shadowOf(editor).receiveResult(dictation, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("fitted new guard"))));
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());
        // trim allows for whitespace around the stored text.
        assertEquals("Flue terminal guard missing\nfitted new guard", TNote.getREDao(context).queryForId(added.getID()).getNotes_PlainText().trim());

        // The list shows the edit only once it receives the editor's result and the looper is
        // idled.
        shadowOf(notes).receiveResult(edit, Activity.RESULT_OK, null);
        shadowOf(notes.getMainLooper()).idle();
        assertTrue(rowText(list, 1).startsWith("Flue terminal guard missing\nfitted new guard"));

        // The synced note is archived for upload, not deleted.
        contextItem(list, 0, "Delete note");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(notes.getMainLooper()).idle();
        // The archived note drops out of the list, leaving the one added above.
        assertEquals(1, list.getCount());
        TNote synced = TNote.getREDao(context).queryForEq("ServerID", 7101).get(0);
        assertTrue(synced.isArchived());
        // Not uploaded, so the archive is still waiting to go to the server.
        assertFalse(synced.isUploaded());
    }

    @Test
    public void equipmentNotesHangOffTheEquipmentAndTouchItsLinkToTheJob() throws Exception {
        JobWorkFixture.logIn(context);
        TJob job = JobWorkFixture.job5001(context, server);
        TEquipment boiler = TEquipment.getEquipmentByServerID(context, 801);
        // EquipmentActivity.equipmentNotes
        NotesActivity notes = launch(NotesActivity.class, new Intent(context, NotesActivity.class).putExtra("MODE", 0)
                .putExtra("EQUIPMENT_ID", boiler.getID()).putExtra("JOB_ID", job.getID()).putExtra("TAG", HeaderSubsectionBase.eTag.EquipmentNotes));
        ((EditText) notes.findViewById(R.id.newNote)).setText("Expansion vessel at 0.5 bar");
        notes.findViewById(R.id.saveNoteButton).performClick();

        TNote added = TNote.getREDao(context).queryForEq("Notes_PlainText", "Expansion vessel at 0.5 bar").get(0);
        // The note points at the equipment's server ID 801 and "[Equipment]", not at the job.
        assertEquals("[Equipment]", added.getForeignTable());
        assertEquals(801, added.getForeignID());
        // Only the new note is listed: the job's note 7101 does not belong to the equipment.
        assertEquals(1, ((ListView) notes.findViewById(R.id.notesBox)).getCount());
        // Instead of the equipment, the boiler's link 851 to the job is flagged as edited locally.
        assertTrue(((TEquipmentLink) TEquipmentLink.getREDao(context).queryForEq("ServerID", 851).get(0)).getIsEditedLocally());
    }
}
