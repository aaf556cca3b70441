package com.rendadex.clikmobile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.clikmobile.time_item.MileageFragment;
import com.rendadex.clikmobile.time_item.TimeItemFragment;
import com.rendadex.clikmobile.time_item.TravelItemFragment;
import com.rendadex.custom_list_adapters.TabsPagerAdapter;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;

/**
 * Creates or edits a time-type job item. The time, travel and mileage tabs each hold a fragment,
 * and each fragment writes its own fields into the same TJobItem.
 */
public class TimeItemActivity extends FragmentActivity {
	/**
	 * -1 means the extra was not supplied. A timeItemID of -1 means a new item is being created.
	 */
	int jobID = -1, timeItemID = -1;
	ViewPager viewPager;
	TabsPagerAdapter tabsPagerAdapter = null;
	ActionBar actionBar;
	TimeItemFragment timeItemFragment = null;
	TravelItemFragment travelFragment = null;
	MileageFragment mileageFragment = null;
	private TJobItem currentJobItem;
	/**
	 * Ensures setupFromExisting runs at most once per activity instance.
	 */
	private boolean compledLoading = false; 
	
	/**
	 * "Yes" saves and then leaves, and "No" leaves without saving. Cancelling or touching outside
	 * the dialog keeps the user on the screen.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Would you like to save this time item?");
		builder.setTitle("Save changes?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				donePressed();
			
				TimeItemActivity.super.onBackPressed();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TimeItemActivity.super.onBackPressed();
			}
		});
		builder.setCancelable(true);


		AlertDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(true);

		dialog.show();	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lock the rotations
		setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		AnalyticsAPIManager.SetupFlurry(this);
		// Setup the exception handling
		ExceptionHandler.setupExceptionHandling(this);
		setContentView(R.layout.activity_time_items);
		viewPager = (ViewPager) findViewById(R.id.pager);
		ClikJobsUtil.setupActivity(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		jobID = getIntent().getIntExtra("JOB_ID", -1);
		timeItemID = getIntent().getIntExtra("TIME_ITEM_ID", -1);
		
		FragmentManager fm = getSupportFragmentManager();
		tabsPagerAdapter = new TabsPagerAdapter(fm);
		// All three pages stay attached, so the fragment manager holds time, travel and mileage
		// at indices 0, 1 and 2 before any save or setupFromExisting reads them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(tabsPagerAdapter);
		// Swiping the pager selects the matching action bar tab, and the tab listener below moves
		// the pager when a tab is tapped, so the two stay in step.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar = getActionBar();
				actionBar.setSelectedNavigationItem(position);
			}
		});
		
		// Setting up the action bar
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		ActionBar.TabListener tabListener = new ActionBar.TabListener(){
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
				viewPager.setCurrentItem(tab.getPosition());
			}
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {}
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {}
		};
		TextView tabView1 = (TextView) viewPager.findViewById(R.id.tab_view_time);
		TextView tabView2 = (TextView) viewPager.findViewById(R.id.tab_view_travel);
		TextView tabView3 = (TextView) viewPager.findViewById(R.id.tab_view_mileage);
		// Tabs are added in adapter order, so tab index equals pager page. Only pages 0 to 2 get a
		// tab.
		for(int i = 0; i < tabsPagerAdapter.getCount(); i++){
			if (i == 0) {
				tabView1.setText("Time Item");
				actionBar.addTab(actionBar.newTab().setCustomView(tabView1).setTabListener(tabListener));
				
			}else if(i ==1){
				tabView2.setText("Travel");
				actionBar.addTab(actionBar.newTab().setCustomView(tabView2).setTabListener(tabListener));
			}
			else if(i == 2){
				tabView3.setText("Mileage");
				actionBar.addTab(actionBar.newTab().setCustomView(tabView3).setTabListener(tabListener));
			}
		}
		// On a fresh start the fragments come from the adapter. After recreation the fragment
		// manager already holds the restored ones, and indices 0, 1 and 2 are expected to be time,
		// travel and mileage in that order.
		if(savedInstanceState == null){
			timeItemFragment = (TimeItemFragment) tabsPagerAdapter.getItem(0);
			travelFragment = (TravelItemFragment) tabsPagerAdapter.getItem(1);
			mileageFragment = (MileageFragment) tabsPagerAdapter.getItem(2);
			
		}else{
			timeItemFragment = (TimeItemFragment) fm.getFragments().get(0);
			travelFragment = (TravelItemFragment) fm.getFragments().get(1);
			mileageFragment = (MileageFragment) fm.getFragments().get(2);
		}
	}
	
	/**
	 * Fills the form from the stored item only when editing an existing item, and only once.
	 */
	public void onFinished(){
		if(timeItemID != -1 && !compledLoading){
			setupFromExisting();
		}
	}
	
	@Override 
	public void onResume(){
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	
		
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
	
	public void setupFromExisting(){
		/**
		 * Pulling  data from the database then passing it to the fragment classes
		 * to use in the initial setup of the form.
		 */
		TJobItem existingItem = TJobItem.getREDao(TimeItemActivity.this).queryForId(timeItemID);
		// Allocates a fresh server ID for the loaded item and mirrors it into
		// previouslyAllocatedID. This object is not saved in this method.
		existingItem.setServerID(ClikJobsUtil.getNextServerID(TimeItemActivity.this, TJobItem.CLIK_OBJECT_NAME, TJobItem.class));
		existingItem.setPreviouslyAllocatedID(existingItem.getServerID());
		timeItemFragment.setupTimeItemFromExisiting(timeItemID);
		travelFragment.setupTravelFromExisting(timeItemID);
		mileageFragment.setupMileageFromExisting(timeItemID);
		compledLoading = true;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_time_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == android.R.id.home) {
			TimeItemActivity.this.onBackPressed();
			return true;
		}
		if (id == R.id.action_save_new_time_item) {
			donePressed();
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Saving and updating job list details; creates a new
	 * time item in order to save it
	 */
	public void donePressed(){
		Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
		TJobItem tJobItem = new TJobItem();
		FragmentManager fm = getSupportFragmentManager();
		// Fragments are fetched again because the instances held in the fields may predate a
		// recreation.
		timeItemFragment = (TimeItemFragment) fm.getFragments().get(0);
		travelFragment = (TravelItemFragment) fm.getFragments().get(1);
		mileageFragment = (MileageFragment) fm.getFragments().get(2);
		// Editing loads the stored row and refreshes its base fields. Creating a new item fills
		// base fields on the new object.
		if (timeItemID != -1) {
			/**
			 *Updating a time item doesnt require the creation of a new
			 *object rather its just about updating fields
			 */
			tJobItem = TJobItem.getREDao(TimeItemActivity.this).queryForId(timeItemID);
			tJobItem.updateTBaseFields(TimeItemActivity.this);
	
		} else {
			/**
			 *Creating an object to save and storing the base 
			 *fields required
			 */
			tJobItem.createTBaseFields(TimeItemActivity.this);
			// Only a new item gets a new server ID (previouslyAllocatedID mirrors it); an edited
			// item keeps its own, so a synced item stays the server's row and is archived, not
			// deleted, when removed.
			tJobItem.setServerID(ClikJobsUtil.getNextServerID(TimeItemActivity.this, TJobItem.CLIK_OBJECT_NAME, TJobItem.class));
			tJobItem.setPreviouslyAllocatedID(tJobItem.getServerID());
		}
		
		tJobItem.setItemType(Enums.eItemType.Time);
		
		/**
		 * Let each fragment store its fields in the job item
		 */
		timeItemFragment.donePressedTime(tJobItem);
		travelFragment.donePressedTravel(tJobItem);
		mileageFragment.donePressedMileage(tJobItem);
		
		// The job is found by its local ID, but the item stores the job's server ID as its JobID.
		TJob tJob = TJob.getREDao(TimeItemActivity.this).queryForId(jobID);		
		
		if (tJob != null) {
			/**
			 *Updating the Tjobitem with the job id and also
			 *updating the necessary fields
			 */
			
			
			tJobItem.setJobID(tJob.getServerID());
			tJobItem.setContactID(CurrentUser
					.getUserContactID(TimeItemActivity.this));
			Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
			
			// isTravelAtWorkRates returns a Boolean. A null value is replaced with false and saved
			// so the unboxing check below cannot meet null.
			if (tJob.isTravelAtWorkRates() == null) {
				tJob.setTravelAtWorkRates(false);
			}
			tJob.Update(TimeItemActivity.this);
			/**
			 * Setting the timeItem's traveledAtWorkRates Boolean with
			 * the value from the Tjob.
			 */
			if (tJob.isTravelAtWorkRates()) {
				// This only sets the flag to true. When the job's flag is false, whatever the
				// fragments set is kept.
				tJobItem.setTravelAtWorkRates(true);
			}
			// The item is saved only when the job exists. Otherwise nothing is written, yet the
			// save menu path still calls finish().
			TJobItem.getREDao(TimeItemActivity.this).createOrUpdate(tJobItem);
		} else {
			Toast.makeText(getApplicationContext(), "Error saving job item, cannot retrieve job",
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}
}
