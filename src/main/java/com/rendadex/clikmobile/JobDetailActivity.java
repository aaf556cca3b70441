package com.rendadex.clikmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.hacky_job_list.EngineerPlanningListAndAdapterHolder;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;

/**
 * Hosts a JobDetailFragment under the tag "jobDetailFrag" and, when the user leaves, either saves
 * the open job or asks first before finishing.
 */
public class JobDetailActivity extends FragmentActivity
{

	private int jobID;


	/**
	 * Plug in menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// Override up button. Handled here only: the fragment's own home case would run
			// onBackPressed a second time.
			onBackPressed();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(JobDetailActivity.this);

		setContentView(R.layout.activity_job_detail);

		ClikJobsUtil.setupActivity(this);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null)
		{
			openJob();
		}
	}


	@Override
	public void onBackPressed()
	{
		// The tag must match the one used in openJob; if the fragment is not found or has no
		// current job, the screen closes without saving.
		final JobDetailFragment fragmentTablet = (JobDetailFragment) getSupportFragmentManager().findFragmentByTag("jobDetailFrag");

		if (fragmentTablet != null && fragmentTablet.getCurrentJob() != null)
		{
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Saving..");

			// Defaults to true, so saving is automatic unless the user has turned the setting off.
			if (new Preferences().getBoolean(this, "checkbox_automatically_save_job", true))
			{
				// If a job is open and the user wants to automatically save the job over here.
				progressDialog.show();
				// The activity stays open until the save handler gets a message, so the progress
				// dialog is dismissed before finishing.
				fragmentTablet.save(new Handler()
				{

					@Override
					public void handleMessage(Message msg)
					{
						progressDialog.dismiss();

						// Every exit path resets the planning list filters before finishing.
						EngineerPlanningListAndAdapterHolder.getAdapter(JobDetailActivity.this).resetFilters();

						// And continue cleaning up after myself and leaving after saving this job automatically.
						JobDetailActivity.super.finish();
					}
				});

			}
			else
			{
				// If a job is open and the user wants to be asked to save the job over here.
				AlertDialog.Builder builder = Util.createDialog(this, "You have a job open, would you like to save?", "Save job?", "No", null);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface arg0, int arg1)
					{

						// Shows the progress dialog on the UI thread before the save starts.
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								progressDialog.show();
							}
						});
						fragmentTablet.save(new Handler()
						{

							@Override
							public void handleMessage(Message msg)
							{
								progressDialog.dismiss();

								EngineerPlanningListAndAdapterHolder.getAdapter(JobDetailActivity.this).resetFilters();

								// And continue cleaning up after myself and leaving after saving this job.
								JobDetailActivity.super.finish();
							}
						});

					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface arg0, int arg1)
					{
						EngineerPlanningListAndAdapterHolder.getAdapter(JobDetailActivity.this).resetFilters();

						// If they choose to discard their work, still do all of the usual cleanup and get out of the job screen
						JobDetailActivity.super.finish();
					}
				});
				builder.create().show();
			}
		}
		else
		{
			// Clear the selection filter and leave
			EngineerPlanningListAndAdapterHolder.getAdapter(JobDetailActivity.this).resetFilters();
			super.finish();
		}
	}

	public void openJob()
	{
		Log.e(".....................", "LOADING JOB");
		Bundle arguments = new Bundle();
		// A missing JOB_ID extra reaches the fragment as -1.
		arguments.putInt("JOB_ID", getIntent().getIntExtra("JOB_ID", -1));
		JobDetailFragment fragment = new JobDetailFragment();
		fragment.setArguments(arguments);
		try
		{
			// If the commit throws IllegalStateException, it is only logged and no fragment is
			// shown.
			getSupportFragmentManager().beginTransaction().replace(R.id.job_detail_container, fragment, "jobDetailFrag").commit();
		}
		catch (IllegalStateException e1)
		{
			e1.printStackTrace();
		}
	}


	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
}
