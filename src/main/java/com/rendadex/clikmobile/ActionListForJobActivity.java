package com.rendadex.clikmobile;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.ActionListAdapter;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TJob;

import java.util.ArrayList;

/**
 * Lists the action lists of the job given by JOB_ID. Tapping one opens it to be filled in.
 */
public class ActionListForJobActivity extends ListActivity
{
	/**
	 * Stays -1 when the intent has no JOB_ID. The list then stays empty.
	 */
	int jobID = -1;

	private TJob currentJob;

	/**
	 * onActivityResult does not check this code, so any returning screen triggers a reload.
	 */
	final int OPEN_ACTION_LIST_RESPONSE_CODE = 12321213;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);
		setContentView(R.layout.activity_action_list_for_job);

		ClikJobsUtil.setupActivity(this);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		jobID = getIntent().getIntExtra("JOB_ID", -1);

		// JOB_ID is the job's local ID; its action lists are found by the job's server ID.
		currentJob = TJob.getREDao(this).queryForId(jobID);

		loadActionLists();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		AnalyticsAPIManager.KillFlurry(this);
		super.onStop();
	}

	private void loadActionLists()
	{
		// A job that is not found gives an empty list.
		ArrayList<TActionList> actionLists = TActionList.getList(this, currentJob);

		setListAdapter(new ActionListAdapter(this, -1, android.R.layout.simple_list_item_1, actionLists));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		TActionList actionList = (TActionList) getListAdapter().getItem(position);

		// The detail screen loads the list by its server ID.
		Intent myIntent = new Intent(this, ActionListDetailActivity_UserValues.class);
		myIntent.putExtra("ACTIONLIST_ID", actionList.getServerID());
		startActivityForResult(myIntent, OPEN_ACTION_LIST_RESPONSE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reloads after every result, so the progress saved on the detail screen shows up here.
		loadActionLists();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.action_list_for_job, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_refresh)
		{
			loadActionLists();
			return true;
		}
		else if (id == android.R.id.home)
		{
			// The action-bar home button behaves like the back button.
			onBackPressed();
			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}
}
