/*
 * Shows the current user's engineer plannings for one job as a list. onCreate loads the job from
 * the JOB_ID extra, finishing with a toast if no job is found, then fetches plannings by the job's
 * server ID and the user's contact ID, stores them on the job and hands that same list to
 * EngineerScheduleAdapter.
 */
package com.rendadex.clikmobile;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.EngineerScheduleAdapter;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Toaster;

import java.util.ArrayList;

public class EngineersScheduleActivity extends ListActivity {

	TJob currentJob;
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onStop()
	{
		AnalyticsAPIManager.KillFlurry(EngineersScheduleActivity.this);
		super.onStop();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);
		setContentView(R.layout.activity_engineers_schedule);
		ClikJobsUtil.setupActivity(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		// A missing JOB_ID extra looks up id -1.
		currentJob = TJob.getJobByID(this,getIntent().getIntExtra("JOB_ID", -1),false);
		if(currentJob==null)
		{
			Toaster.makeLongToast(this, "Something went wrong.");
			finish();
			// The return stops the rest of onCreate running on a null job, because finish() does
			// not end the method.
			return;
		}
		currentJob.engineerPlannings = new ArrayList<TEngineerPlanning>(TEngineerPlanning.getPlanningsByContactID(this, currentJob.getServerID(), CurrentUser.getUserContactID(this)));
		
		// The adapter shares the job's engineerPlannings list object.
		setListAdapter(new EngineerScheduleAdapter(this, R.layout.view_jobsheet_spinner_textview,currentJob.engineerPlannings));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.engineers_schedule, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Action bar up pressed
		int id = item.getItemId();
		// Up behaves as back and consumes the event.
		if(id == android.R.id.home){
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
