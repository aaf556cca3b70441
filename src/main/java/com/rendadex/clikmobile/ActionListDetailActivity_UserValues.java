package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.util.Config;

/**
 * Fills in one action list, given by the ACTIONLIST_ID extra (its server ID). The list's views
 * are built by an ActionListModel into actionListDetailContainer; the model starts the comment
 * screen with request code 1 and the result comes back here.
 */
public class ActionListDetailActivity_UserValues extends Activity
{
	/**
	 * Request code ActionListModel uses to open the comment screen.
	 */
	final int ADD_COMMENT_REQUEST_CODE = 1;

	private int ActionListID = -1;

	private LinearLayout mContainer;
	private ActionListModel mActionListModel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(ActionListDetailActivity_UserValues.this);
		setContentView(R.layout.activity_action_list_detail);

		ClikJobsUtil.setupActivity(this);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		ActionListID = getIntent().getIntExtra("ACTIONLIST_ID", -1);

		mContainer = (LinearLayout) findViewById(R.id.actionListDetailContainer);

		// Load must run before Build, and Make renders what Build added.
		mActionListModel = new ActionListModel(this, this);
		mActionListModel.Load(ActionListID, mContainer);
		mActionListModel.Build();
		mActionListModel.Make();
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.action_list_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_save)
		{
			save();
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		else if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void save()
	{
		mActionListModel.Save();
		Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The comment screen returns the item's server ID and its comment.
		if (requestCode == ADD_COMMENT_REQUEST_CODE && resultCode == RESULT_OK)
		{
			mActionListModel.updateActionListComment(data.getIntExtra("SERVER_ID", -1), data.getStringExtra("COMMENT"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Both buttons call the superclass directly, so they finish without asking again.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Would you like to save your changes?");
		alert.setTitle("Save changes.");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				save();
				setResult(Activity.RESULT_OK);
				ActionListDetailActivity_UserValues.super.onBackPressed();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(Activity.RESULT_CANCELED);
				ActionListDetailActivity_UserValues.super.onBackPressed();
			}
		});
		alert.create().show();
	}
}
