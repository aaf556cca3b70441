/*
 * Lets a user edit the text of one stored note, loaded from the NOTE_ID intent extra, and write it
 * back to the local database. A TextWatcher sets textChanged, which is kept across recreation
 * through the instance state and gates both the save and the prompt on back. A save stores an HTML
 * form with newlines as <br/> and the plain text, and for a note attached to a job or to equipment
 * it also updates that job, or that equipment and its job link, before updating the note. Voice
 * dictation results come back through onActivityResult with request code 1234 and are appended to
 * the text.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.custom_widgets.QuicksandEditText;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TNote;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;

import java.util.ArrayList;

public class EditNoteActivity extends Activity {
	QuicksandEditText mEditText;
	TNote currentNote;
	/**
	 * Set by any edit, including text appended from dictation, and restored from "TEXT_CHANGED" so
	 * a recreated screen still prompts on back.
	 */
	private boolean textChanged;
	int equipmentID,jobID,jobServerID;
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onStop()
	{
		AnalyticsAPIManager.KillFlurry(EditNoteActivity.this);
		super.onStop();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);
		setContentView(R.layout.activity_edit_note);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Edit Note");
		ClikJobsUtil.setupActivity(this);
		mEditText = (QuicksandEditText) findViewById(R.id.editText);
		// NOTE_ID must name an existing note, since currentNote is dereferenced straight after; a
		// missing extra queries id -1.
		currentNote = TNote.getREDao(this).queryForId(getIntent().getIntExtra("NOTE_ID", -1));
		// On a fresh start the field is filled from the note's trimmed plain text; on recreation
		// the field is not set here and only the changed flag is read back.
		if(savedInstanceState==null)
			mEditText.setText(currentNote.getNotes_PlainText().trim());
		else
			textChanged = savedInstanceState.getBoolean("TEXT_CHANGED",false);
		
		// Missing extras default to -1, and save only touches the job or equipment when jobID is
		// above 0.
		jobID = getIntent().getIntExtra("JOB_ID", -1);
		equipmentID = getIntent().getIntExtra("EQUIPMENT_ID", -1);
		jobServerID = getIntent().getIntExtra("JOB_SERVERID", -1);
		
		// The watcher is added after the initial setText, so loading the note's text does not
		// count as an edit.
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textChanged = true;
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}

		});
		
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_note, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		// Save, then finish with RESULT_OK, even when save returned early because nothing changed.
		if (id == R.id.action_save) {
			save();
			setResult(Activity.RESULT_OK);
			finish();
		}else if(id == android.R.id.home){
			// The up arrow goes through onBackPressed so unsaved edits still get the prompt.
			onBackPressed();
		}else if(id == R.id.action_dictate){
			dictate();
		}
		return super.onOptionsItemSelected(item);
	}
	public void dictate()
	{
		// Request code 1234 must match the check in onActivityResult.
		if(!ClikJobsUtil.startSpeechRecogniserIntent(this, 1234, "Add information to note.."))
			Toaster.makeToast(this, "Your device doesn't support voice dictation.");
	}
	public void save(){
		String before = currentNote.getNotes_PlainText().trim();
		String after = mEditText.getText().toString().trim();
		
		// Nothing is written unless the text was edited and its trimmed form differs from the
		// stored trimmed plain text; adding only trailing spaces counts as no change.
		if(!textChanged)
			return;
		if(before.equals(after))
			return;
		// The stored HTML form is untrimmed, with each newline replaced: "a\nb" becomes "a<br/>b".
		after = mEditText.getText().toString().replaceAll("\n", "<br/>");
		currentNote.setNotes(after);
		currentNote.setNotes_PlainText(mEditText.getText().toString());
		currentNote.setNoteModifiedBy(new Preferences().getString(this, "USERNAME"));
		currentNote.updateTBaseFields(this);
		if(jobID >0)
		{
			// Foreign table names are compared case-insensitively, brackets included.
			if(currentNote.getForeignTable().equalsIgnoreCase("[Job]"))
			{
				TJob currentJob;
				try {
					currentJob = TJob.getREDao(this).queryForId(jobID);
					// The global flag is set before the update, so it stays true even if Update
					// throws; any exception here is swallowed and the note update below still
					// runs.
					Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
					currentJob.Update(this);
				} catch (Exception e) {}
				
			}
			else if(currentNote.getForeignTable().equalsIgnoreCase("[Equipment]"))
			{
				if(equipmentID>0)
				{
					TEquipment currentEquipment;
					currentEquipment = TEquipment.getREDao(this).queryForId(equipmentID);
					if(currentEquipment!=null)
					{
						currentEquipment.Update(this);
						// The link is found by the job's server ID and the equipment's server ID,
						// not by local IDs.
						TEquipmentLink link = TEquipmentLink.getEquipmentLinkBaseOnJobAndEquipment(getBaseContext(), jobServerID, currentEquipment.getServerID());
						if(link!=null)
						{
							link.updateTBaseFields(this);
							TEquipmentLink.getREDao(this).createOrUpdate(link);
						}
							
						
					}
				}
				
			}
		}
		// The note row is updated last, whichever branch ran above.
		TNote.getREDao(this).update(currentNote);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1234 && resultCode == RESULT_OK) {
	        ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	        // A line separator goes first only when the field already holds text, and each entry
	        // of EXTRA_RESULTS is appended with a trailing space: "abc" plus ["hello"] gives
	        // "abc\nhello ".
	        if(!Util.isNullOrEmpty(mEditText.getText().toString()))
	        	mEditText.append(System.getProperty("line.separator"));
	        for (String line : thingsYouSaid)
			{
				mEditText.append(line+" ");
			}
	        mEditText.getText().toString().trim();
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putBoolean("TEXT_CHANGED", textChanged);
	}
	@Override
	public void onBackPressed() 
	{
		if(textChanged)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Would you like to save your changes?");
			alert.setTitle("Save changes.");
			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					save();
					setResult(Activity.RESULT_OK);
					// Calling the superclass directly avoids re-entering this override and
					// prompting again; "No" leaves with RESULT_CANCELED and discards the edits.
					EditNoteActivity.super.onBackPressed();
					
				}
			});
			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(Activity.RESULT_CANCELED);
					EditNoteActivity.super.onBackPressed();
					
				}
			});
			alert.create().show();
		}
		else
		{
			// With no edits this is the plain back behaviour, and no result is set.
			super.onBackPressed();
		}
		
	}
	
}
