/*
 * Shows the action-list links already attached to one job in a searchable list, loaded from the
 * database using the job's server ID from the "SERVER_ID" extra. Tapping a row opens that action
 * list's detail screen and writes the link back through the ORM DAO. The add menu item opens the
 * selection screen. Whenever any started activity returns, the list is rebuilt from the database,
 * so new or edited links show up.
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
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JobEquipmentActionLists extends Activity
{

	/**
	 * Set from the "SERVER_ID" extra and -1 when absent. The same value keys the link query and is
	 * forwarded to the selection screen.
	 */
	private int JobID = -1;
	/**
	 * Server ID of a link just created by the selection screen, passed straight into the adapter.
	 * It stays -1 when the extra is not supplied.
	 */
	private int RecentlyAddedLink = -1;


	private ListView mListView;

	
	private EquipmentActionListAdapter mEquipmentActionListAdapter = null;
	EditText mSearchBox;
	/**
	 * onActivityResult does not compare against this code; every returning result triggers the
	 * same reload.
	 */
	final int OPEN_ACTION_LIST_RESPONSE_CODE = 12321213;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(JobEquipmentActionLists.this);
		setContentView(R.layout.activity_job_equipment_action_lists);
		mListView = (ListView) findViewById(R.id.lstEquipmentActionList);
		
		ClikJobsUtil.setupActivity(this);
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		JobID = getIntent().getIntExtra("SERVER_ID", -1);
		RecentlyAddedLink = getIntent().getIntExtra("RECENTLY_ADD_LINK_ID", -1);
		
		LoadActionListEquipmenList();
		
		mSearchBox = (EditText) findViewById(R.id.searchBox);
		
		mSearchBox.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				try
				{
					// Filters on each keystroke. Any exception is swallowed so typing can never
					// crash the screen.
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
		
		// Together with clearFocus above, this keeps the keyboard from popping up over the list
		// when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Builds a brand-new adapter on every call instead of updating the old one. It is called from
	 * onCreate and after each returned result.
	 */
	private void LoadActionListEquipmenList()
	{
		List<TEquipmentActionListLink> emptyList = new ArrayList<TEquipmentActionListLink>();

		try
		{
			// On SQLException the list stays empty, so the screen shows no rows instead of
			// failing.
			emptyList.addAll(TEquipmentActionListLink.getList(getBaseContext(), JobID, false));
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		// Captured here because inside the anonymous callback "this" refers to the callback, not
		// the activity.
		final Context selectionContext = this;
		mEquipmentActionListAdapter = new EquipmentActionListAdapter(getBaseContext(), -1, emptyList,  new IEquipmentSelecitonCallback()
		{

			@Override
			public void onSelectionpressed(TEquipmentActionListLink Link)
			{
				
				Intent myIntent = new Intent(selectionContext, ActionListDetailActivity_UserValues.class);
				myIntent.putExtra("ACTIONLIST_ID", Link.getActionListID());
				
				// startActivityForResult only queues the new screen, so the save below still runs
				// within this tap.
				startActivityForResult(myIntent, OPEN_ACTION_LIST_RESPONSE_CODE);
				
				RuntimeExceptionDao<TEquipmentActionListLink, Integer> dao = TEquipmentActionListLink.getREDao(JobEquipmentActionLists.this);
				Link.updateTBaseFields(JobEquipmentActionLists.this);
				// Refreshes the link's base fields, then createOrUpdate inserts the row if its ID
				// is not stored yet and updates it otherwise.
				dao.createOrUpdate(Link);
			
			}
		} ,RecentlyAddedLink);

		mListView.setAdapter(mEquipmentActionListAdapter);
		mEquipmentActionListAdapter.notifyDataSetChanged();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reloads for every request and result code, including cancelled results.
		LoadActionListEquipmenList();
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it
		// is present.
		getMenuInflater().inflate(R.menu.equipment_action_list_menu, menu);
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

		{
			selectEquipmentActionList();
			return true;
		}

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

		AnalyticsAPIManager.KillFlurry(this);
		super.onStop();

	}
	
	private void selectEquipmentActionList()
	{
		
		Intent myIntent = new Intent(this, JobEquipmentActionLists_Selection.class);
		// NO_HISTORY keeps the selection screen off the back stack once the user leaves it.
		myIntent.setFlags(myIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
		myIntent.putExtra("SERVER_ID", JobID);
		startActivityForResult(myIntent, 53);

	}
	

}
