/*
 * Walks the user through four pages to fill in a job record that already exists in the local
 * database, looked up by the id passed in the launching intent. The job is marked archived on
 * opening and only unarchived when the last page's finish button is pressed. Each page is a child
 * of mSwitcheroo indexed by the shared stage field: choosing a company or site saves it to the job
 * straight away, builds the next page and advances. The stage survives recreation through the
 * saved instance state, and onCreate rebuilds every page up to it. Finishing writes the details
 * and creates an engineer planning entry tied to the job.
 */
package com.rendadex.clikmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.AddressAdapter;
import com.rendadex.custom_list_adapters.EquipmentAdapter;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.custom_widgets.CustomFontButton;
import com.zalvodex.custom_widgets.DatePickerTextView;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.custom_widgets.TimePickerTextView;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TClassification;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.synchronisation.CompanySynchronisation;
import com.zalvodex.util.NetworkUtility;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CreateJobWizard extends Activity {

	ListView mCustomerListView, mSiteListView, mEquipList;
	CustomFontButton mCompanyNotListedButton;
	ViewFlipper mSwitcheroo, mPageThreeFlipper;
	EditText mJobTitleEditText, mJobPrefixEditText;
	Spinner mFaultCodeSpinner, mCategorySpinner, mStatusSpinner;
	Button mFinishButton;
	DatePickerTextView mStartDateDatePicker, mEndDateDatePicker;
	TimePickerTextView mStartTimeTimePicker, mEndTimeTimePicker;
	QuicksandTextView mStartTimeLabel, mEndTimeLabel;
	CheckBox mAllDayCheckbox;
	TJob currentJob;
	
	/**
	 * Request code for the equipment screen launched by addEquipment; a result with this code
	 * rebuilds the equipment page.
	 */
	int REQUEST_CODE_ADD_EQUIPMENT = 55;
	
	/**
	 * stage is the index of the page shown in mSwitcheroo, kept between 0 and NUM_STAGES - 1 by
	 * next and onBackPressed. JOB_ID is filled from the intent in onCreate. The request codes let
	 * onActivityResult tell which screen or sync produced a result.
	 */
	int stage = 0, NUM_STAGES = 4, JOB_ID = -1, REQUEST_CODE_CREATE_COMPANY_ACTIVITY = 53, REQUEST_CODE_CREATE_SITE_ACTIVITY = 54;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsAPIManager.SetupFlurry(this);
		
		// Error catching initialisation
		ExceptionHandler.setupExceptionHandling(this);
		
		setContentView(R.layout.activity_create_job_wizard);
		mCustomerListView = (ListView)(findViewById(R.id.customerListView));
		mCompanyNotListedButton = (CustomFontButton)(findViewById(R.id.companyNotListedButton));
		mSiteListView = (ListView)(findViewById(R.id.siteListView));
		
		mEquipList = (ListView)(findViewById(R.id.equipList));
		mPageThreeFlipper = (ViewFlipper)(findViewById(R.id.pageThreeFlipper));
		mJobTitleEditText = (EditText)(findViewById(R.id.jobTitleEditText));
		mJobPrefixEditText = (EditText)(findViewById(R.id.jobPrefixEditText));
		mFaultCodeSpinner = (Spinner)(findViewById(R.id.faultCodeSpinner));
		mCategorySpinner = (Spinner)(findViewById(R.id.categorySpinner));
		mStatusSpinner = (Spinner)(findViewById(R.id.statusSpinner));
		mStartDateDatePicker = (DatePickerTextView)(findViewById(R.id.startDateDatePicker));
		mStartTimeLabel = (QuicksandTextView)(findViewById(R.id.startTimeLabel));
		mStartTimeTimePicker = (TimePickerTextView)(findViewById(R.id.startTimeTimePicker));
		mEndDateDatePicker = (DatePickerTextView)(findViewById(R.id.endDateDatePicker));
		mEndTimeLabel = (QuicksandTextView)(findViewById(R.id.endTimeLabel));
		mEndTimeTimePicker = (TimePickerTextView)(findViewById(R.id.endTimeTimePicker));
		mAllDayCheckbox = (CheckBox)(findViewById(R.id.allDayCheckbox));
		mFinishButton = (Button)(findViewById(R.id.finishButton));
		mSwitcheroo = (ViewFlipper)(findViewById(R.id.switcheroo));
		
		ClikJobsUtil.setupActivity(this);

        // Show the up navigation in the action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// A missing extra gives -1, and the lookup below then normally finds no row.
		JOB_ID = getIntent().getIntExtra("JOB_ID", -1);
		
		// queryForId returns null when no row matches, which sends the wizard into the error
		// branch.
		currentJob = TJob.getREDao(this).queryForId(JOB_ID);
		
		if (currentJob == null)
		{
			// Error!
			Toaster.makeToast(this, "Something went wrong, please go back to the menu and try again.");
			finish();
			return;
		}else
		{
			// The job stays archived unless the finish handler clears the flag, so leaving the
			// wizard early leaves it archived.
			currentJob.setArchived(true);
			currentJob.setTravelAtWorkRates(false);
			currentJob.Update(this);
		}
		
		if (savedInstanceState != null)
		{
			stage = savedInstanceState.getInt("stage", 0);
		}
		
		// Each init method wires a page's adapters and listeners, so after recreation every page
		// up to the saved one is rebuilt before jumping straight to it.
		switch (stage)
		{
		case 0:
			initStageOne();
			break;
		case 1:
			initStageOne();
			initStageTwo();
			mSwitcheroo.setDisplayedChild(stage);
			break;
		case 2:
			initStageOne();
			initStageTwo();
			initStageThree();
			mSwitcheroo.setDisplayedChild(stage);
			break;
		case 3:
			initStageOne();
			initStageTwo();
			initStageThree();
			initStageFour();
			mSwitcheroo.setDisplayedChild(stage);
			break;
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("stage", stage);
	}
	
	public void initStageOne() {

		// Cancelable, so the user can dismiss it while the worker thread keeps loading.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Loading companies, please wait");
		progressDialog.show();

		// Loads companies off the UI thread, then hands the list back to the UI thread, which
		// alone may touch the list view.
		new Thread() {

			@Override
			public void run() {

				final List<TCompany> companies = new ArrayList<TCompany>();
				companies.addAll(TCompany.getList(CreateJobWizard.this));

				CreateJobWizard.this.runOnUiThread(new Runnable() {
					public void run() {
						// Any exception from dismiss is swallowed so the adapter is still set.
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
						}

						mCustomerListView.setAdapter(new ArrayAdapter<TCompany>(CreateJobWizard.this, R.layout.view_jobsheet_spinner_textview, companies));
						mCustomerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								// The chosen company becomes both the location company and the
								// job's company, and both ids come from its server id.
								currentJob.LocationCompany = (TCompany)mCustomerListView.getItemAtPosition(position);
								currentJob.setLocationCompanyID(currentJob.LocationCompany.getServerID());
								currentJob.Company = (TCompany)mCustomerListView.getItemAtPosition(position);
								currentJob.setCompanyID(currentJob.LocationCompany.getServerID());
								currentJob.Update(CreateJobWizard.this);

								// Starts loading the site list for the new company before sliding
								// to that page.
								initStageTwo();

								next(null);
							}
						});
					}
				});

			}
		}.start();

	}

	public void initStageTwo() {

		// Reads the company saved by the stage-one click or by a company-creation result.
		final TCompany company = currentJob.LocationCompany;
		
		if (company == null)
		{
			Toaster.makeToast(this, "Something went wrong, please select a company from the list.");
			
			// back() steps the wizard back one page; on the first page onBackPressed falls through
			// to the platform and closes the activity.
			back(null);
			
			return;
		}
		
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Loading sites, please wait");
		progressDialog.show();

		new Thread() {

			@Override
			public void run() {

				final List<TAddress> addresses = new ArrayList<TAddress>();
				
				try {
					// On SQLException the list stays empty and an empty site list is shown.
					addresses.addAll(TAddress.getList(CreateJobWizard.this, company.getServerID()));
				} catch (SQLException e) {
					e.printStackTrace();
				}

				CreateJobWizard.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
						}

						AddressAdapter adapter = new AddressAdapter(CreateJobWizard.this, R.layout.view_jobsheet_spinner_textview, addresses);
						mSiteListView.setAdapter(adapter);
						mSiteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								// Saves the site at once so it survives leaving the wizard; then
								// the equipment page is built and shown.
								currentJob.LocationAddress = (TAddress)mSiteListView.getItemAtPosition(position);
								currentJob.setLocationAddressID(currentJob.LocationAddress.getServerID());
								currentJob.Update(CreateJobWizard.this);

								initStageThree();

								next(null);
							}
						});
					}
				});

			}
		}.start();

	}
	
	public void initStageThree() {

		// Equipment linked to this job; child 0 of the page flipper is the empty state and child 1
		// is the list.
		ArrayList<TEquipment> list = TEquipment.getList(this, currentJob);
		
		if (Util.isNullOrEmpty(list))
		{
			mPageThreeFlipper.setDisplayedChild(0);
		}else
		{
			mPageThreeFlipper.setDisplayedChild(1);
			
			EquipmentAdapter equipAdapter = new EquipmentAdapter(this, R.layout.view_jobsheet_spinner_textview, -1, list);
			equipAdapter.setDrawableResource(R.drawable.selector_jobsheet_spinner);
			mEquipList.setAdapter(equipAdapter);

			// Interface listeners
			mEquipList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateJobWizard.this);
					dialogBuilder.setTitle("What would you like to do?");
					String[] itemsList = {"Remove equipment from job", "Cancel"};
					dialogBuilder.setItems(itemsList, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case 0:
								// Get this equipment obj
								TEquipment equip = (TEquipment) mEquipList.getItemAtPosition(pos);

								// The id of this piece of equipment
								int equipSID = equip.getServerID();

								// The id of the currently selected job
								int jobSID = (CreateJobWizard.this.currentJob == null ? -1 : currentJob.getServerID());

								// Get all of the equipment links between this equip and the current job
								RuntimeExceptionDao<TEquipmentLink, Integer> equipDAO = TEquipmentLink.getREDao(CreateJobWizard.this);
								Where<TEquipmentLink, Integer> equipQuery = equipDAO.queryBuilder().where();
								List<TEquipmentLink> equipLinks = null;
								try {
									// Matches links by equipment server id, the literal table name
									// "[Job]" and the job's server id.
									equipLinks = equipQuery.eq("EquipmentID", equipSID).and().eq("ForeignTable", "[Job]").and()
											.eq("ForeignID", jobSID).query();
								} catch (SQLException e) {
									// A failed query leaves equipLinks null, which the check below
									// treats as nothing to remove.
									e.printStackTrace();
								}

								if (Util.isNullOrEmpty(equipLinks)) {
									// Returns from onClick without rebuilding when nothing
									// matched.
									return;
								}

								// Remove them
								equipDAO.delete(equipLinks);
								
								// Rebuilding reloads the list; it also runs initStageFour again,
								// resetting the details page's dates, times, title and spinners.
								initStageThree();

								break;
							default:
								break;
							}
						}
					});
					dialogBuilder.setCancelable(true);
					AlertDialog dialog = dialogBuilder.create();
					dialog.setCanceledOnTouchOutside(true);

					dialog.show();

					return true;
				}

			});

		}
		
		// Prepares the details page whenever the equipment page is built, so it is ready before
		// the user reaches it.
		initStageFour();

	}
	
	public void initStageFour() {

		// Initialise the pickers
		mStartDateDatePicker.setDate(new Date());
		mEndDateDatePicker.setDate(new Date());
		// Start time is now and end time one hour later; opened at 14:20 the pickers read 14:20
		// and 15:20.
		mStartTimeTimePicker.setDate(new Date());
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.HOUR, 1);
		mEndTimeTimePicker.setDate(cal.getTime());
		
		// Default job title
		mJobTitleEditText.setText("Job #" + currentJob.getJobNumber());

		// Populate classification spinners
		mFaultCodeSpinner.setAdapter(new ArrayAdapter<TClassification>(this, R.layout.view_jobsheet_spinner_textview, TClassification
				.getJobFaultCodeClassificationList(this)));
		mCategorySpinner.setAdapter(new ArrayAdapter<TClassification>(this, R.layout.view_jobsheet_spinner_textview, TClassification
				.getJobCategoryClassificationList(this)));
		mStatusSpinner.setAdapter(new ArrayAdapter<TClassification>(this, R.layout.view_jobsheet_spinner_textview, TClassification
				.getJobStatusClassificationList(this)));

		// Interface listeners
		mAllDayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Only visibility changes; hidden pickers keep their text, and the finish handler
				// still applies those times unless they read "None Set".
				if (isChecked) {
					mStartTimeTimePicker.setVisibility(View.GONE);
					mEndTimeTimePicker.setVisibility(View.GONE);
					mStartTimeLabel.setVisibility(View.GONE);
					mEndTimeLabel.setVisibility(View.GONE);
				} else {
					mStartTimeTimePicker.setVisibility(View.VISIBLE);
					mEndTimeTimePicker.setVisibility(View.VISIBLE);
					mStartTimeLabel.setVisibility(View.VISIBLE);
					mEndTimeLabel.setVisibility(View.VISIBLE);
				}
			}
		});

		// Set up button handler
		mFinishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Order matters: dates come from the date pickers first, then each time is added
				// to them, and the planning entry below copies the combined values.
				currentJob.setTitle(mJobTitleEditText.getText().toString());

				currentJob.setPrefix(mJobPrefixEditText.getText().toString());

				currentJob.setStartDate(mStartDateDatePicker.getDate());
				currentJob.setEndDate(mEndDateDatePicker.getDate());
				currentJob.setArchived(false);

				// The literal "None Set" means no time was chosen, leaving the date as the picker
				// returned it.
				if (!mStartTimeTimePicker.getText().toString().equals("None Set")) {
					String startTime = mStartTimeTimePicker.getText().toString();
					currentJob.setStartDate(Util.addTimeToDate(currentJob.getStartDate(), startTime));
				}

				if (!mEndTimeTimePicker.getText().toString().equals("None Set")) {
					String endTime = mEndTimeTimePicker.getText().toString();
					currentJob.setEndDate(Util.addTimeToDate(currentJob.getEndDate(), endTime));
				}

				currentJob.setAllDay(mAllDayCheckbox.isChecked());

				currentJob.setCallDate(new Date());

				// An empty spinner has no selected item and stores -1 as the classification id.
				currentJob.setFaultCodeClassificationID((mFaultCodeSpinner.getSelectedItem() == null ? -1
						: ((TClassification) mFaultCodeSpinner.getSelectedItem()).getServerID()));

				currentJob.setCategoryClassificationID((mCategorySpinner.getSelectedItem() == null ? -1
						: ((TClassification) mCategorySpinner.getSelectedItem()).getServerID()));

				currentJob.setStatusClassificationID((mStatusSpinner.getSelectedItem() == null ? -1
						: ((TClassification) mStatusSpinner.getSelectedItem()).getServerID()));

				// Creator comes from a stored preference, while the planning entry below takes the
				// contact from CurrentUser.
				currentJob.setCreatedByContactID(new Preferences().getInt(CreateJobWizard.this, "USER_SKYNET_CLIENT_ID"));

				// The job is saved before the planning entry, which copies its server id and final
				// dates.
				currentJob.Update(CreateJobWizard.this);

				// Create the engineer planning entry for the job
				TEngineerPlanning plan = new TEngineerPlanning();
				// Links the entry to the job through the same "[Job]" table name used by equipment
				// links.
				plan.setForeignID(currentJob.getServerID());
				plan.setForeignTable("[Job]");
				// A new server id is allocated for the entry and also recorded as its previously
				// allocated id.
				plan.setServerID(ClikJobsUtil.getNextServerID(
						CreateJobWizard.this, TEngineerPlanning.CLIK_OBJECT_NAME,
						TEngineerPlanning.class));
				plan.setPreviouslyAllocatedID(plan.getServerID());
				plan.setStartDate(currentJob.getStartDate());
				plan.setEndDate(currentJob.getEndDate());
				plan.setAllDay(currentJob.isAllDay());
				plan.setArchived(false);
				plan.setContactID(CurrentUser.getUserContactID(CreateJobWizard.this));
				plan.setOriginatorDBGUID(new Preferences().getString(CreateJobWizard.this, "CLIENT_DB_GUID"));
				// Each entry gets a fresh random sync version GUID.
				plan.setSyncVersionGUID(UUID.randomUUID().toString());
				
				TEngineerPlanning.getREDao(CreateJobWizard.this).create(plan);
				
				Toaster.makeToast(CreateJobWizard.this, "Job created");
				finish();
				
			}
		});
	
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		// Ends the analytics session started in onCreate.
		AnalyticsAPIManager.KillFlurry(this);
		
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater()
				.inflate(R.menu.create_job_wizard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Calls the platform's back handling directly, skipping this class's page-by-page
		// override, so the up arrow leaves the wizard from any page.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}
		if (item.getItemId() == R.id.subaction_add_new) {
			// The new company comes back through onActivityResult, which selects it and moves on
			// to the site page.
			startActivityForResult(new Intent(this, CreateCompanyActivity.class), REQUEST_CODE_CREATE_COMPANY_ACTIVITY);
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Click handler for layout buttons; the view is unused.
	 */
	public void back(View v)
	{
		onBackPressed();
	}
	
	/**
	 * Slides forward one page. From page 2 it goes to page 3; on page 3, the last, it only shows a
	 * toast and stays.
	 */
	public void next(View v)
	{
		mSwitcheroo.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
		mSwitcheroo.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
		
		if (stage + 1 >= NUM_STAGES)
		{
			Toaster.makeToast(this, "DONE!");
		}else
		{
			stage = stage + 1;
			mSwitcheroo.setDisplayedChild(stage);
		}
	}
	
	
	/**
	 * Steps back one page with the reverse slide, leaving the activity only from page 0. Choices
	 * already saved to the job are kept.
	 */
	@Override
	public void onBackPressed()
	{
		mSwitcheroo.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
		mSwitcheroo.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
		
		if (stage - 1 < 0)
		{
			super.onBackPressed();
		}else
		{
			stage = stage - 1;
			mSwitcheroo.setDisplayedChild(stage);
		}
	}

	public void addEquipment(View v) {
	
		// Passes the job id so the equipment screen can link equipment to this job; its result
		// rebuilds the equipment page.
		Intent i = new Intent (this, EquipmentActivity.class);
		i.putExtra("PASS_THROUGH", true);
		i.putExtra("JOB_ID", JOB_ID);
		startActivityForResult(i, REQUEST_CODE_ADD_EQUIPMENT);
	
	}
	
	/**
	 * Needs a connection and a logged-in user. It then resyncs companies and reloads the company
	 * list without leaving the page.
	 */
	public void companyNotListed (View v)
	{
		if (!new NetworkUtility(this).connectedToInternet()) {

			Toaster.makeToast(this, "You must be connected to the Internet to do that.");

		} else if (!CurrentUser.checkLoggedIn(this)) {
			Toaster.makeToast(this, "You must be logged in to do that.");
		} else {

			// Launch a sync load indicator
			final ProgressDialog progressDialog = new ProgressDialog(this);
			// Not cancelable, so the user waits until the handler dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Synchronising companies, please wait");
			progressDialog.show();

			// Handler to handle response data.
			// The handler will be passed to the Synchronisation Controller
			@SuppressLint("HandlerLeak")
			Handler synchronisationHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					// Dismiss indicator view
					progressDialog.dismiss();

					// Error handling
					if (msg.what == -1) {
						Toaster.makeToast(CreateJobWizard.this, "An error occurred, please try again.");
					}
					
					// When it's done, mock a results activity result and request list refresh
					CreateJobWizard.this.onActivityResult(REQUEST_CODE_CREATE_COMPANY_ACTIVITY, Activity.RESULT_FIRST_USER, null);

				}
			};

			CompanySynchronisation syncZer = new CompanySynchronisation(this, synchronisationHandler, null);
			// The sync runs on its own thread and reports back only through the handler.
			new Thread(syncZer).start();

		}
	
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE_CREATE_COMPANY_ACTIVITY)
		{
			// Refresh the company list
			initStageOne();
			
			// Only a non-cancelled result carrying data may select a company; the list is
			// refreshed either way.
			if (resultCode != RESULT_CANCELED && data != null)
			{
				int companySID = data.getIntExtra("COMPANY_ID", -1);
				TCompany company = TCompany.getREDao(this).queryForId(companySID);
				
				// If the returned id has no local row, the wizard stays on the company page.
				if (company == null) return;
				
				currentJob.LocationCompany = company;
				currentJob.setLocationCompanyID(currentJob.LocationCompany.getServerID());
				currentJob.Company = company;
				currentJob.setCompanyID(currentJob.LocationCompany.getServerID());
				currentJob.Update(CreateJobWizard.this);

				// Same steps as a click on the company list: save, build the site page, advance.
				initStageTwo();

				next(null);
			}
		}else if (requestCode == REQUEST_CODE_CREATE_SITE_ACTIVITY)
		{
			// Refresh the site list
			initStageTwo();
		}else if (requestCode == REQUEST_CODE_ADD_EQUIPMENT)
		{
			initStageThree();
		}
		
	}
	
	/**
	 * Same flow as companyNotListed, using the same company synchronisation, but the handler
	 * refreshes the site list.
	 */
	public void siteNotListed(View v) {

		if (!new NetworkUtility(this).connectedToInternet()) {

			Toaster.makeToast(this, "You must be connected to the Internet to do that.");

		} else if (!CurrentUser.checkLoggedIn(this)) {
			Toaster.makeToast(this, "You must be logged in to do that.");
		} else {

			// Launch a sync load indicator
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Synchronising sites, please wait");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			// Handler to handle response data.
			// The handler will be passed to the Synchronisation Controller
			@SuppressLint("HandlerLeak")
			Handler synchronisationHandler = new Handler() {

				@Override
				public void handleMessage(Message localMessage) {

					// Dismiss indicator view
					progressDialog.dismiss();

					// Error handling
					if (localMessage.what == -1) {
						Toaster.makeToast(CreateJobWizard.this, "An error occurred, please try again.");
					}

					// When it's done, mock a results activity result and request list refresh
					CreateJobWizard.this.onActivityResult(REQUEST_CODE_CREATE_SITE_ACTIVITY, Activity.RESULT_FIRST_USER, null);
					
				}
			};

			CompanySynchronisation syncZer = new CompanySynchronisation(this, synchronisationHandler, null);
			// The sync runs on a worker thread; the handler above reports back on the UI thread.
			new Thread(syncZer).start();

		}
	
	}
	
}
