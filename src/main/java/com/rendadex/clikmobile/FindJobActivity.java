package com.rendadex.clikmobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.custom_list_adapters.FindJobAdapter;
import com.rendadex.hacky_job_list.JobListAndAdapterHolder;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Config;
import com.zalvodex.util.Toaster;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Lists archived jobs with a text filter. A long press on a row offers to restore that job.
 */
public class FindJobActivity extends ListActivity
{

	TJob currentJob;
	EditText mSearchBox;
	int jobID = -1;
	/**
	 * Only index 0 has an action; "Cancel" just closes the dialog.
	 */
	private static String[] contextMenuActions = { "Restore Job", "Cancel" };
	FindJobAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_find_job);//Views can't be initialized, otherwise they're null!
		//init views
		mSearchBox = (EditText) this.findViewById(R.id.searchBox);
		//Set activity title
		this.setTitle("Find Archived Job");
		ClikJobsUtil.setupActivity(this);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		ArrayList<TJob> jobs = new ArrayList<TJob>();
		try
		{
			// If the query throws, jobs stays empty and the adapter is built with no rows.
			jobs = new ArrayList<TJob>(TJob.getArchivedJobs(this));
		} 
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		this.setListAdapter(new FindJobAdapter(this, -1, jobs));
		
		currentJob = TJob.getREDao(this).queryForId(jobID);

		//setup edittext to filter
		this.mSearchBox.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				try
				{
					String searchText=s.toString();
					((FindJobAdapter) FindJobActivity.this.getListAdapter()).getFilter().filter(searchText);
				} 
				catch (Exception e)
				{
				}//don't crash no matter what

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		//whatever was focused before (button, edittext or whatever), get rid of its focus!
		this.mSearchBox.clearFocus();
		//This prevents the keyboard from popping up when the activity is created.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
		getListView().setLongClickable(true);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows without a JobHolder tag return false, so the long press is not consumed.
				final FindJobAdapter.JobHolder jobHolder = (FindJobAdapter.JobHolder) view.getTag();
				if(jobHolder==null)
				{
					return false;
				}
				// Stored in currentJob because unarchiveJob reads the job from there.
				currentJob=TJob.getREDao(FindJobActivity.this).queryForId(jobHolder.ID);
				if (currentJob == null)
				{
					Toaster.makeLongToast(getBaseContext(), "No deleted jobs");
					return false;
				}

				// builder for long-press dialog box
				AlertDialog.Builder builder = new AlertDialog.Builder(FindJobActivity.this);
				builder.setItems(contextMenuActions, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case 0:// restore job
								unarchiveJob();
								break;
						}
					}
				});
				// Job 42 titled "Boiler" gives "#42 - Boiler".
				builder.setTitle(String.format("#%d - %s", currentJob.getJobNumber(), currentJob.getTitle()));
				AlertDialog dialog = builder.create();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

				return true;
			}
		});
	
	}
	

	
	/**
	 * Restores currentJob, then replaces this list's adapter with the shared job-list adapter. The
	 * adapter swap, flag and toast are skipped when restoreJob throws.
	 */
	private void unarchiveJob()
	{
		try
		{
			TJob.restoreJob(getBaseContext(), currentJob.getID());
		} catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}

		adapter = JobListAndAdapterHolder.getAdapter(this);
		setListAdapter(adapter);
		Config.JobActivitySettings.JOB_ACTIVITY_FIRST_RUN = true;
		Toaster.makeLongToast(getBaseContext(), "Job restored successfully");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.find_job, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
