/*
 * Shows the stored sync logs in an expandable list with two groups, job sync and full sync, and
 * can send them as plain text. createData builds the groups from the TLog lists before onCreate
 * hands them to the adapter, so it must run first. The mail menu action reads the same two lists
 * again, joins each log's fields with the user, database and last-sync preferences into one text
 * body, and opens the system chooser with a send intent.
 */
package com.rendadex.clikmobile;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clik_jobs_utilities.expandable_list_view.Group;
import com.rendadex.custom_list_adapters.LogExpandableListAdapter;
import com.zalvodex.models.TLog;
import com.zalvodex.util.Preferences;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ViewLogsActivity extends ExpandableListActivity
{
	/**
	 * Groups are stored under keys 0 and 1, the same indexes the loop in createData appends with.
	 */
	SparseArray<Group> groups = new SparseArray<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log);
        setTitle("View Logs");
        ClikJobsUtil.setupActivity(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
		createData();
		LogExpandableListAdapter adapter = new LogExpandableListAdapter(this,groups);
		getExpandableListView().setAdapter(adapter);
	}

	public void createData()
	{
		//get logs
		for(int i = 0; i < 2; i++)
		{
			// The loop index picks the group: 0 holds the job sync logs and 1 holds the full sync
			// logs, so the list shows them in that order.
			switch(i)
			{
				case 0:
					Group job = new Group("Job Sync");
					ArrayList<TLog> jobLogs = TLog.getListJob(this);
					for(int j = 0; j < jobLogs.size(); j++)	job.children.add(jobLogs.get(j));
					groups.append(i, job);
					break;
				case 1:
					Group sync = new Group("Full Sync");
					ArrayList<TLog> syncLogs = TLog.getListFullSync(this);
					for(int j = 0; j < syncLogs.size(); j++)	sync.children.add(syncLogs.get(j));
					groups.append(i, sync);
					break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.view_logs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}

		// After starting the send, control still reaches the superclass, so the mail item is not
		// reported as consumed here.
		if(item.getItemId() == R.id.action_mail) emailDB();
		return super.onOptionsItemSelected(item);
	}

	private void emailDB()
	{
		Preferences preferences = new Preferences();

		Intent i = new Intent(Intent.ACTION_SEND);
		// The new-task flag is set on the send intent and copied into the chooser intent that
		// wraps it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"backups@company.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, "Logs");
		ArrayList<TLog> logs = TLog.getListFullSync(this);
		ArrayList<TLog> listJobs = TLog.getListJob(this);
		ArrayList<String> dbFiles = new ArrayList<>();
		// Job sync entries also carry the log id as the job number; the full sync entries below
		// omit that line.
		for(TLog log: listJobs)
		{
			dbFiles.add("Log Type: "+log.getLogType()+"\n");
			dbFiles.add("Job Number: "+log.getLogID()+"\n");
			dbFiles.add("Time Stamp: "+log.getTimeStamp()+"\n");
			dbFiles.add("Result: "+log.getResult()+"\n");
			dbFiles.add("----------------------------------------"+"\n");
		}
		for(TLog log: logs)
		{
			dbFiles.add("Log Type: "+log.getLogType()+"\n");
			dbFiles.add("Time Stamp: "+log.getTimeStamp()+"\n");
			dbFiles.add("Result: "+log.getResult()+"\n");
			dbFiles.add("----------------------------------------"+"\n");
		}

		//need to replace the commas in the string
		String userName = preferences.getString(this, "USERNAME", "Unknown user");
		dbFiles.add("User: " + userName +"\n");
		String dbGuid = preferences.getString(this, "DB_GUID", "Unknown database");
		dbFiles.add("Database GUID: " + dbGuid +"\n");
		String syncServerDate = preferences.getString(this, "SERVER_TIME_LAST_SYNC", "None");
		dbFiles.add("Last Sync: " + syncServerDate +"\n");
		String deviceToken = preferences.getString(this, "CLIENT_DB_GUID", "Unknown user");
		dbFiles.add("Device Token: " + deviceToken);

		// ArrayList.toString wraps entries in brackets and separates them with ", "; stripping
		// brackets and commas turns ["A\n", "B"] into "A\n B", and it also removes any commas
		// inside the field values.
		i.putExtra(Intent.EXTRA_TEXT, dbFiles.toString().replace(",", "").replace("[", "").replace("]", ""));
		i.setType("text/plain");
		startActivity(Intent.createChooser(i, "Send logs.."));
	}
}
