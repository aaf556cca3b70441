package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.NoteListAdapter;
import com.rendadex.custom_list_adapters.list_adapter_utility_classes.HeaderSubsectionBase;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TNote;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;

import java.util.ArrayList;

/**
 * Lists the notes of one kind (the TAG extra) on a job or on a piece of equipment, and adds new
 * ones. Notes are opened for editing in EditNoteActivity from the long-press menu.
 */
public class NotesActivity extends Activity {

	/**
	 * MODE values: notes of the job itself, or of a piece of equipment on the job.
	 */
	private final int MODE_EQUIPMENT = 0;
	private final int MODE_JOB = 1;

	/**
	 * 1234 matches the dictation request code EditNoteActivity uses.
	 */
	private final int REQUEST_DICTATE = 1234;
	private final int REQUEST_EDIT_NOTE = 1;

	EditText mNewNote;
	Button mSaveNoteButton;
	Button mDictateNoteButton;
	ListView mNotesBox;

	int mode = MODE_JOB;
	/**
	 * Local IDs, as the callers pass them. -1 means the extra was not supplied.
	 */
	int jobID = -1, equipmentID = -1;
	/**
	 * Its name is the note's PropertyName, e.g. "WorkToBeDone".
	 */
	HeaderSubsectionBase.eTag tag;

	TJob currentJob;
	TEquipment currentEquipment;

	ArrayList<TNote> notes = new ArrayList<TNote>();

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		AnalyticsAPIManager.KillFlurry(this);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set up flurry
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);

		setContentView(R.layout.activity_notes);

		this.mNewNote = (EditText) findViewById(R.id.newNote);
		this.mSaveNoteButton = (Button) findViewById(R.id.saveNoteButton);
		this.mDictateNoteButton = (Button) findViewById(R.id.dictateNoteButton);
		this.mNotesBox = (ListView) findViewById(R.id.notesBox);

		ClikJobsUtil.setupActivity(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		this.mode = getIntent().getIntExtra("MODE", MODE_JOB);
		this.jobID = getIntent().getIntExtra("JOB_ID", -1);
		this.equipmentID = getIntent().getIntExtra("EQUIPMENT_ID", -1);
		this.tag = (HeaderSubsectionBase.eTag) getIntent().getSerializableExtra("TAG");

		// The equipment screen can be opened without a job, so the job may be missing in
		// equipment mode.
		this.currentJob = TJob.getREDao(this).queryForId(this.jobID);
		if (this.mode == MODE_EQUIPMENT)
			this.currentEquipment = TEquipment.getREDao(this).queryForId(this.equipmentID);

		setTitle(getTitleForTag());

		this.mSaveNoteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNote();
			}
		});

		this.mDictateNoteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dictate();
			}
		});

		registerForContextMenu(this.mNotesBox);

		loadNotes();
	}

	private String getTitleForTag() {
		switch (this.tag) {
		case WorkToBeDone:
			return "Work To Be Done";
		case ActualWorkDone:
			return "Actual Work Done";
		case EquipmentNotes:
			return "Equipment Notes";
		default:
			return "Notes";
		}
	}

	/**
	 * Notes hang off the owner's server ID, not its local ID. Table names are stored in brackets.
	 */
	private String getForeignTable() {
		return this.mode == MODE_JOB ? "[Job]" : "[Equipment]";
	}

	private int getForeignID() {
		return this.mode == MODE_JOB ? this.currentJob.getServerID() : this.currentEquipment.getServerID();
	}

	/**
	 * Archived notes are left out by the query, so deleted notes drop off the list.
	 */
	private void loadNotes() {
		this.notes = TNote.getList(this, getForeignID(), getForeignTable(), this.tag.toString());
		this.mNotesBox.setAdapter(new NoteListAdapter(this, R.layout.row_notes_layout, this.notes));
	}

	/**
	 * Creates a note from the text box on the job or equipment, then clears the box and reloads
	 * the list.
	 */
	public void saveNote() {
		String text = this.mNewNote.getText().toString();

		String username = new Preferences().getString(this, "USERNAME");

		TNote note = new TNote();
		note.createTBaseFields(this);
		// Local server IDs are negative until the server has seen the note.
		note.setServerID(ClikJobsUtil.getNextServerID(this, TNote.CLIK_OBJECT_NAME, TNote.class));
		note.setPreviouslyAllocatedID(note.getServerID());
		// As in EditNoteActivity, the stored form turns newlines into <br/> and the plain-text copy
		// keeps the field content.
		note.setNotes(text.replaceAll("\n", "<br/>"));
		note.setNotes_PlainText(text);
		note.setNoteCreatedBy(username);
		note.setNoteModifiedBy(username);
		note.setForeignTable(getForeignTable());
		note.setForeignID(getForeignID());
		note.setPropertyName(this.tag.toString());

		TNote.getREDao(this).create(note);

		touchOwner();

		this.mNewNote.setText("");
		loadNotes();
	}

	/**
	 * Marks the job, or the equipment and its link to the job, as changed so the note goes up
	 * with the next upload.
	 */
	private void touchOwner() {
		if (this.mode == MODE_JOB) {
			Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
			this.currentJob.Update(this);
		} else {
			this.currentEquipment.Update(this);
			// With no job loaded, -1 is used as the job's server ID in the link query.
			int jobServerID = this.currentJob == null ? -1 : this.currentJob.getServerID();
			TEquipmentLink link = TEquipmentLink.getEquipmentLinkBaseOnJobAndEquipment(getBaseContext(), jobServerID, this.currentEquipment.getServerID());
			if (link != null) {
				link.updateTBaseFields(this);
				TEquipmentLink.getREDao(this).createOrUpdate(link);
			}
		}
	}

	public void dictate() {
		if (!ClikJobsUtil.startSpeechRecogniserIntent(this, REQUEST_DICTATE, "Add information to note.."))
			Toaster.makeToast(this, "Your device doesn't support voice dictation.");
	}

	private void editNote(TNote note) {
		Intent intent = new Intent(this, EditNoteActivity.class);
		intent.putExtra("NOTE_ID", note.getID());
		intent.putExtra("JOB_ID", this.jobID);
		intent.putExtra("EQUIPMENT_ID", this.equipmentID);
		intent.putExtra("JOB_SERVERID", this.currentJob == null ? -1 : this.currentJob.getServerID());
		startActivityForResult(intent, REQUEST_EDIT_NOTE);
	}

	/**
	 * A note the server has not seen is deleted; any other is archived and flagged for upload.
	 */
	private void deleteNote(final TNote note) {
		AlertDialog.Builder builder = Util.createDialog(this, "Are you sure you wish to delete this note?", "Delete note?", "Cancel", null);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (note.getServerID() < 0) {
					TNote.getREDao(NotesActivity.this).delete(note);
				} else {
					note.setArchived(true);
					note.updateTBaseFields(NotesActivity.this);
					TNote.getREDao(NotesActivity.this).update(note);
				}

				touchOwner();
				loadNotes();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.note_context, menu);

		menu.setHeaderTitle("Note options..");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The long-pressed row's position picks the note from the current list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		TNote note = this.notes.get(info.position);

		int id = item.getItemId();
		if (id == R.id.action_edit_note) {
			editNote(note);
			return true;
		} else if (id == R.id.action_delete_note) {
			deleteNote(note);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_DICTATE && resultCode == RESULT_OK) {
			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// A line break goes in only when the box already has text, so dictation starts on a
			// new line.
			if (!Util.isNullOrEmpty(this.mNewNote.getText().toString()))
				this.mNewNote.append(System.getProperty("line.separator"));
			for (String line : thingsYouSaid) {
				this.mNewNote.append(line + " ");
			}
		} else if (requestCode == REQUEST_EDIT_NOTE && resultCode == RESULT_OK) {
			loadNotes();
		}
	}
}
