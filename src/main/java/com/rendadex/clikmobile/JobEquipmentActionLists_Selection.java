/*
 * Offers action-list templates that can still be added to a job's equipment. It loads the job, the
 * job's equipment links and its existing action-list links, then reduces the equipment to distinct
 * IDs. Candidates come either from the job's override templates, copied once per equipment ID, or
 * from the stored templates for that equipment. Any candidate whose equipment and template pair is
 * already linked to the job is dropped. Tapping a candidate creates a real job link from it and
 * opens the job's list screen, passing along the new link's server ID.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.TJob;
import com.zalvodex.models.link_tables.TEquipmentLink;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JobEquipmentActionLists_Selection extends Activity
{

	/**
	 * Falls back to -1 when the "SERVER_ID" extra is missing.
	 */
	private int JobID = -1;
	private ListView mListView;

	private EquipmentActionListAdapter mEquipmentActionListAdapter = null;
	EditText mSearchBox;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(JobEquipmentActionLists_Selection.this);
		setContentView(R.layout.activity_job_equipment_action_lists);
		mListView = (ListView) findViewById(R.id.lstEquipmentActionList);

		ClikJobsUtil.setupActivity(this);
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		JobID = getIntent().getIntExtra("SERVER_ID", -1);

		
		
		// May be null. The check further down then falls back to the equipment's own templates.
		TJob current = TJob.getJobByServerID(getBaseContext(), JobID, false);

		List<TEquipmentLink> equipmentOnJob = TEquipmentLink.getList(getBaseContext(), JobID);
		// The job's existing links, used only to exclude pairs that are already linked. If loading
		// fails it stays empty, and nothing gets excluded.
		List<TEquipmentActionListLink> linkToEquipmentList = new ArrayList<TEquipmentActionListLink>();
		
	
			try
			{
				linkToEquipmentList.addAll(TEquipmentActionListLink.getList(getBaseContext(), JobID, false));
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			
		

		// Deduplicates while keeping first-seen order. For example, equipment links with IDs 4, 7,
		// 4 give [4, 7].
		List<Integer> uniqueEquipment = new ArrayList<Integer>();

		for (TEquipmentLink e : equipmentOnJob)
		{
			if (!uniqueEquipment.contains(e.getEquipmentID()))
				uniqueEquipment.add(e.getEquipmentID());
		}
		List<TEquipmentActionListLink> Links = new ArrayList<TEquipmentActionListLink>();

	
		try
		{
			// The override branch runs only when the job exists and its override flag is set.
			if (current != null && current.getOverrideEquipmentActionListLinks())
			{
				// create template links from the job override links, one for each piece of equipment.
				
				if (!uniqueEquipment.isEmpty())
				{
					// Skipped when the job has no equipment, so the override templates then
					// produce no candidates.
					List<TEquipmentActionListLink> onJob = TEquipmentActionListLink.getListOfTemplates_JobOverride(getBaseContext(), JobID, false);
					for (TEquipmentActionListLink jobOverride : onJob)
					{
						// Produces a cross product. For example, 2 override templates with
						// equipment [4, 7] yield 4 copies.
						for(int i : uniqueEquipment)
						{
							// These copies are built in memory only and are not saved here. They
							// are marked as templates with auto-apply off.
							TEquipmentActionListLink copy = new TEquipmentActionListLink();
							copy.setActionListTemplateID(jobOverride.getActionListTemplateID());
							copy.setEquipmentID(i);
							copy.setAutoApply(false);
							copy.setIsTemplate(true);
							copy.setForeignID(jobOverride.getForeignID());
							copy.setForeignTable(jobOverride.getForeignTable());
							Links.add(copy);
						}
					}
				}				
			}
			else
			{
			Links.addAll(TEquipmentActionListLink.getListOfTemplates(getBaseContext(), uniqueEquipment));
			}
			
				// Walks backwards so removing index i never shifts entries that have not been
				// checked yet. Matching uses only equipment ID and template ID, compared with ==.
				// For example, an existing link (7, T2) removes candidate (7, T2) but keeps (4,
				// T2).
				for (int i = Links.size()- 1; i >=0; i--)
				{
					TEquipmentActionListLink link = Links.get(i);
					for(TEquipmentActionListLink realLink : linkToEquipmentList)
					{
						if(realLink.getEquipmentID() == link.getEquipmentID() && realLink.getActionListTemplateID()==link.getActionListTemplateID() )
						{
							Links.remove(i);
							break;
						}
						
					}
				}
			
			// Remove all of the links in the equipment list - we don't need to choose those.
		
		}
		catch (SQLException e)
		{
			// After a query failure the screen still opens with whatever Links holds at that
			// point.
			e.printStackTrace();
		}


		final Context selectionContext = this;
		mEquipmentActionListAdapter = new EquipmentActionListAdapter(getBaseContext(), -1, Links, new IEquipmentSelecitonCallback()
		{

			@Override
			public void onSelectionpressed(TEquipmentActionListLink Link)
			{

				// Create a JOB Action List.
				TEquipmentActionListLink actionListLink = TEquipmentActionListLink.CreateCopyFromTemplate(getApplicationContext(), Link, JobID, Link.getEquipmentID());

				Intent myIntent = new Intent(selectionContext, JobEquipmentActionLists.class);
				myIntent.setFlags(myIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
				myIntent.putExtra("SERVER_ID", JobID);
				// If no link was created the extra is left out, and the list screen falls back to
				// -1.
				if(actionListLink != null)
					myIntent.putExtra("RECENTLY_ADD_LINK_ID", actionListLink.getServerID());
				
				startActivityForResult(myIntent, 0);
				
				
			}

		}, -1);

		mListView.setAdapter(mEquipmentActionListAdapter);
		mEquipmentActionListAdapter.notifyDataSetChanged();

		mSearchBox = (EditText) findViewById(R.id.searchBox);

		mSearchBox.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				try
				{
					mEquipmentActionListAdapter.getFilter().filter(s);
				}
				catch (Exception e)
				{
					// nothing we can do really.
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
		});

		mSearchBox.clearFocus();

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating any menu, so no items are shown. The add case below only
		// consumes the event.
		return true;
	}

	/**
	 * Plug in menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{

		case android.R.id.home:
			// Override up button
			onBackPressed();
			return true;
		case R.id.add_equipment_action_list:

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{

		// Closes the analytics session that onCreate set up.
		AnalyticsAPIManager.KillFlurry(this);
		super.onStop();

	}

}
