/*
 * Shows one job's non-archived misc items in a list and handles quantity edits and deletions
 * through a long-press context menu. The job's local ID comes from the JOB_ID extra. Each resume
 * reloads the job and queries its misc items by the job's server ID on a background thread. It
 * then switches a three-child view flipper between the loading, list and empty states on the UI
 * thread. Edits and deletions write through the item DAO, set the shared ANYTHING_CHANGED_ON_JOB
 * flag and update the adapter in place; a new item added on the creation screen appears on the
 * next resume.
 */
package com.rendadex.clikmobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.MiscItemAdapter;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * Lists the misc items of a job and lets the user add, delete or change
 * the quantity of them.
 */
public class MiscItemsForJob extends ListActivity {

	/**
	 * Child indexes 0, 1 and 2 are the loading, list and empty views, matching the STATE_
	 * constants below.
	 */
	ViewFlipper mSwitcheroo;
	
	private final int STATE_LOADING = 0;
	private final int STATE_DISPLAYING = 1;
	private final int STATE_NO_MATERIALS = 2;

	private TJob currentJob;
	
	/**
	 * Local ID of the job, taken from the JOB_ID extra; it is -1 when the extra is absent.
	 */
	int jobID = -1;
	
	boolean addMiscItem = true;
	boolean deleteMiscItem = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set up flurry
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);
		
		setContentView(R.layout.activity_misc_for_job);
		
		this.mSwitcheroo = (ViewFlipper) findViewById(R.id.switcheroo);

		ClikJobsUtil.setupActivity(this);

		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.jobID = this.getIntent().getIntExtra("JOB_ID", -1);
		
		// Long-presses on list rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
	}
	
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
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.misc_for_job_context, menu);

		menu.setHeaderTitle("Misc options..");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The pressed row's position indexes the adapter directly, so the adapter order must match
		// the rows on screen.
		int btnIndex = info.position;

		final TJobItem dInfo = (TJobItem) this.getListAdapter()
				.getItem(btnIndex);

		switch (item.getItemId()) {
		case R.id.action_delete_misc_item:
			deleteMiscItem(dInfo);
			break;
		case R.id.action_edit_quantity:
			changeQuantity(dInfo);
			break;
		default:
			break;
		}
		
		return super.onContextItemSelected(item);
	}
	
	private void changeQuantity(final TJobItem jobItem) {
		 final EditText text = new EditText(this);
		 
		 // The field starts with the current quantity and the cursor at its end. The keyboard
		 // allows digits and a decimal point but no sign.
		 text.setText(jobItem.getQuantity() + "");
		 text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		 text.setSelection(text.length());

		 AlertDialog.Builder builder =
	 	          Util.createDialog(this, "Enter misc item quantity","Enter quantity",text);
		 
		 builder.setPositiveButton("Done",  new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String value = text.getText().toString(); 
					
					try {
						// An input of 2.5 is stored as 2.5. Empty or non-numeric text throws
						// NumberFormatException, which shows a toast and leaves the item
						// unchanged.
						double quantity = Double.parseDouble(value);
						jobItem.setQuantity(quantity);
						
						
						// Called before the DAO update, so whatever it sets is written in the same
						// row update.
						jobItem.updateTBaseFields(MiscItemsForJob.this);

						// update jobItem in db
						TJobItem.getREDao(MiscItemsForJob.this).update(jobItem);
						
						// Marks the job as edited for any other screen that reads this shared
						// flag.
						Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
						
						((ArrayAdapter) MiscItemsForJob.this.getListAdapter()).notifyDataSetChanged();
						
						
					} catch(NumberFormatException ex) {
						Toaster.makeToast(MiscItemsForJob.this, "Not a number.");
					}
				}
			 });

		 	AlertDialog dialog = builder.create();
		 	dialog.show();
	 }
	
	private void deleteMiscItem(final TJobItem dInfo) {
	 	 AlertDialog.Builder builder =
	 	          Util.createDialog(this, "Are you sure you wish to delete this misc item?","Remove misc item from job?","Cancel",null);

	 	 builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// delete item from db
					
					try{
						
						// The job record is saved as well, before the item itself is deleted or
						// archived.
						if (MiscItemsForJob.this.currentJob != null){
							Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
							MiscItemsForJob.this.currentJob.Update(MiscItemsForJob.this);
						}

						if (dInfo.getServerID() < 0) {
				     		// server has not seen it - delete locally
				     		TJobItem.getREDao(MiscItemsForJob.this).delete(dInfo);
				     		} else {
				     		// server has seen it - archive locally and flag dirty
							dInfo.setArchived(true);
							dInfo.updateTBaseFields(MiscItemsForJob.this);
							TJobItem.getREDao(MiscItemsForJob.this).update(dInfo);
							}
						
						// update in list adapter
						((MiscItemAdapter) MiscItemsForJob.this.getListAdapter()).miscItems.remove(dInfo);
						
						((ArrayAdapter)MiscItemsForJob.this.getListAdapter()).notifyDataSetInvalidated();

					} catch (NullPointerException e) {

					}
				}
			 });
	 	 
	 	 AlertDialog dialog = builder.create();
	 	 dialog.show();
	 }
	
	@Override
	protected void onResume() {
		super.onResume();

		 // get the relevant job...
		 this.currentJob = TJob.getREDao(this).queryForId(this.jobID);

		 // Without a matching job nothing is queried and the flipper is left as it is.
		 if (this.currentJob == null)
			 return;
		 
		 
		 final RuntimeExceptionDao<TJobItem,Integer> jobItemDao = TJobItem.getREDao(this);
		 
		 // The loading view stays up while the query runs off the main thread.
		 this.mSwitcheroo.setDisplayedChild(STATE_LOADING);
		 
		 new Thread() {
			@Override
			public void run() {
				try {
					// Matches rows with ItemType Misc, a JobID equal to the job's server ID and
					// Archived not true. Items archived by a delete therefore drop out of the
					// list.
					final List<TJobItem> tJobItemList = jobItemDao.queryBuilder().where().
							eq("ItemType",Enums.eItemType.Misc).and(). // only misc items
							eq("JobID",MiscItemsForJob.this.currentJob.getServerID()).and().
							ne("Archived",true). // and not archived..
							query();
					
					MiscItemsForJob.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null or empty result shows the no-materials view instead of an
							// empty list.
							if (!Util.isNullOrEmpty(tJobItemList)) {
								// A fresh adapter is built on every resume, replacing any earlier
								// one.
								MiscItemsForJob.this.setListAdapter(new MiscItemAdapter(
										MiscItemsForJob.this, -1,android.R.layout.simple_list_item_1, tJobItemList));
								
								MiscItemsForJob.this.mSwitcheroo.setDisplayedChild(STATE_DISPLAYING);
							} else
								MiscItemsForJob.this.mSwitcheroo.setDisplayedChild(STATE_NO_MATERIALS);
							}
						});

				} catch (SQLException e) {
					// On a query failure a message is shown and the flipper leaves the loading child.
					e.printStackTrace();
					MiscItemsForJob.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toaster.makeToast(MiscItemsForJob.this, "Could not load misc items.");
							MiscItemsForJob.this.mSwitcheroo.setDisplayedChild(STATE_NO_MATERIALS);
						}
					});
				}
			}
		}.start();
		 

	
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.miscitems_for_job, menu);
		return true; 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		if (id == R.id.action_add_miscitem) {
			
			this.addNewClicked();
			
			return true;
		} else if (id == android.R.id.home) {
			// The home arrow behaves like the back button.
			super.onBackPressed();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	
	}	
	
	public void addNewClicked() {
		
		// Only the job's local ID is passed; the new item shows up when onResume reloads the list
		// on return.
		Intent materialIntent = new Intent(this, CreateMiscItemActivity.class);
		materialIntent.putExtra("JOB_ID", this.jobID);
        
        startActivity(materialIntent);
		
	}
	
}
