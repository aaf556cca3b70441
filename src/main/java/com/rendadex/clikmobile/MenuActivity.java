/*
 * Drives the home screen. On each resume it reloads the oldest incomplete engineer planning entry
 * and shows its job's date, title and address. It also restores the saved free-text notes and
 * refreshes the action bar login title. Tapping the job details opens the job list with that job
 * preloaded, while the list link opens it with none. Logging out asks for confirmation, stores a
 * fresh client database GUID, wipes the database on a background thread and then refreshes the
 * screen on the UI thread. Notes are written to preferences under MENU_NOTES as they are typed.
 */
package com.rendadex.clikmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.dialogfragments.LoginDialog;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.custom_widgets.QuicksandEditText;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Config;
import com.zalvodex.util.NetworkUtility;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * Views are looked up once in onCreate, and setLabels is the one method that fills them with job
 * and notes text. It is rerun after resume, after a login and after a logout, so the screen
 * follows the database.
 */
public class MenuActivity extends FragmentActivity {

	RelativeLayout cylinderLayout;
	ImageView mCrmIcon;
	QuicksandTextView mDiaryEntryFour;
	QuicksandTextView mDiaryEntryFourHeader;
	QuicksandTextView mDiaryEntryOne;
	QuicksandTextView mDiaryEntryOneHeader;
	QuicksandTextView mDiaryEntryThree;
	QuicksandTextView mDiaryEntryThreeHeader;
	QuicksandTextView mDiaryEntryTwo;
	QuicksandTextView mDiaryEntryTwoHeader;
	ImageView mDiaryIcon;
	QuicksandTextView mGoToCrmLink;
	QuicksandTextView mGoToDiaryLink;
	QuicksandTextView mGoToJobLink;
	QuicksandTextView mGpsTrackingButton;
	ImageView mGpsTrackingIcon;
	RelativeLayout mGpsTrackingLayout;
	ProgressBar mGpsTrackingSpinner;
	QuicksandTextView mJobDateLabel;
	QuicksandTextView mJobDescriptionLabel;
	LinearLayout mJobStuffContainer;
	RelativeLayout mNotesBox;
	QuicksandTextView mNotesHeaderLabel;
	ImageView mNotesIcon;
	QuicksandEditText mNotesLabel;
	QuicksandTextView mOpenCRM;
	QuicksandTextView mOpenDiary;
	QuicksandTextView mOpenJobsList;
	QuicksandTextView mOptionsButton;
	ImageView mOptionsIcon;
	RelativeLayout mOptionsLayout;
	QuicksandTextView mOutstandingJobLabel;
	ImageView mPinIcon;
	QuicksandTextView mSiteAddressHeaderLabel;
	QuicksandTextView mSiteAddressLabel;
	ImageView mSpannerIcon;
	RelativeLayout mStartGPSTracking;
	QuicksandTextView mStartGPSTrackingButton;
	QuicksandTextView mStartTimeHeaderLabel;
	QuicksandTextView mStartTimeLabel;
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Ends the analytics session that SetupFlurry started in onCreate.
		AnalyticsAPIManager.KillFlurry(this);
		super.onStop();
	}

	/**
	 * Saved in onSaveInstanceState and read back in onCreate, so its value survives recreation of
	 * the activity.
	 */
	boolean shownDialog = false;
	
	int PERMISSION_ALL = 1;
	 String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set up flurry
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);
		
		setContentView(R.layout.activity_menu);
		
		this.mSpannerIcon = (ImageView) findViewById(R.id.spannerIcon);
		this.mOpenJobsList = (QuicksandTextView) findViewById(R.id.openJobsList);
		this.mJobDateLabel = (QuicksandTextView) findViewById(R.id.jobDateLabel);
		this.mJobDescriptionLabel = (QuicksandTextView) findViewById(R.id.jobDescriptionLabel);
		this.mGoToJobLink = (QuicksandTextView) findViewById(R.id.goToJobLink);
		this.mSiteAddressHeaderLabel = (QuicksandTextView) findViewById(R.id.siteAddressHeaderLabel);
		this.mSiteAddressLabel = (QuicksandTextView) findViewById(R.id.siteAddressLabel);
		this.mStartTimeHeaderLabel = (QuicksandTextView) findViewById(R.id.startTimeHeaderLabel);
		this.mStartTimeLabel = (QuicksandTextView) findViewById(R.id.startTimeLabel);
		this.mJobStuffContainer = (LinearLayout) findViewById(R.id.jobStuffContainer);
		this.mCrmIcon = (ImageView) findViewById(R.id.crmIcon);
		this.mOpenCRM = (QuicksandTextView) findViewById(R.id.openCRM);
		this.mGoToCrmLink = (QuicksandTextView) findViewById(R.id.goToCrmLink);
		this.mDiaryIcon = (ImageView) findViewById(R.id.diaryIcon);
		this.mOpenDiary = (QuicksandTextView) findViewById(R.id.openDiary);
		this.mDiaryEntryOneHeader = (QuicksandTextView) findViewById(R.id.diaryEntryOneHeader);
		this.mDiaryEntryOne = (QuicksandTextView) findViewById(R.id.diaryEntryOne);
		this.mDiaryEntryTwoHeader = (QuicksandTextView) findViewById(R.id.diaryEntryTwoHeader);
		this.mDiaryEntryTwo = (QuicksandTextView) findViewById(R.id.diaryEntryTwo);
		this.mGoToDiaryLink = (QuicksandTextView) findViewById(R.id.goToDiaryLink);
		this.mDiaryEntryThreeHeader = (QuicksandTextView) findViewById(R.id.diaryEntryThreeHeader);
		this.mDiaryEntryThree = (QuicksandTextView) findViewById(R.id.diaryEntryThree);
		this.mDiaryEntryFourHeader = (QuicksandTextView) findViewById(R.id.diaryEntryFourHeader);
		this.mDiaryEntryFour = (QuicksandTextView) findViewById(R.id.diaryEntryFour);
		this.mNotesIcon = (ImageView) findViewById(R.id.notesIcon);
		this.mNotesHeaderLabel = (QuicksandTextView) findViewById(R.id.notesHeaderLabel);
		this.mNotesLabel = (QuicksandEditText) findViewById(R.id.notesLabel);
		this.mNotesBox = (RelativeLayout) findViewById(R.id.notesBox);
		this.mOptionsIcon = (ImageView) findViewById(R.id.optionsIcon);
		this.mOptionsButton = (QuicksandTextView) findViewById(R.id.optionsButton);
		this.mOptionsLayout = (RelativeLayout) findViewById(R.id.optionsLayout);
		this.mOutstandingJobLabel = (QuicksandTextView) findViewById(R.id.outstandingJobLabel);

		ClikJobsUtil.setupActivity(this);

			// Outside demo mode, an unset DONE_FIRST_SYNC flag is taken as a failed earlier sync.
			// The user is warned on every creation for as long as the flag stays unset.
			if (!new Preferences().getBoolean(this, "DEMO_MODE")
					&& !new Preferences().getBoolean(this,
							"DONE_FIRST_SYNC")) {
				AlertDialog.Builder builder = Util
						.createWarningDialog(
								this,
								"Please perform a full sync as a previous sync failed. You can do this in the options menu.",
								"Previous Sync Failed", null, null);

				// The OK button only closes the warning.
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				builder.create().show();
			}

			// The flag is restored only on recreation; on a fresh start it keeps its false
			// default.
			if (savedInstanceState != null)
				this.shownDialog = savedInstanceState.getBoolean("shownDialog",
						false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning from the job list, options or wizard shows current
		// data.
		this.setLabels();
	}

	public void openOptionsMenu(View v) {
		Intent intent = new Intent(this, OptionsActivity.class);
		this.startActivity(intent);
	}
	
	private void setLabels() {
	 	// Makes onCreateOptionsMenu run again, so the login item title reflects any login or
	 	// logout just done.
	 	this.invalidateOptionsMenu();
		this.mOutstandingJobLabel.setVisibility(View.VISIBLE);
		 
		 TEngineerPlanning mostRecentEngineerJob = null;
		 
		 try {
			 // Either failure leaves the entry null, which falls through to the "No outstanding
			 // jobs" branch. An IllegalStateException whose message mentions already-closed means
			 // the database is closing with the app, so the method returns without touching any
			 // view.
			 mostRecentEngineerJob = TEngineerPlanning.getOldestIncompleteEngineerPlanning(this);
		 } catch(IllegalStateException e) {
			 if(e.getMessage().contains("already-closed"))
				 return; // app is closing!
			 else 
				 e.printStackTrace();
		 } catch(SQLException ex) {
			 ex.printStackTrace();
		 }
		 
		 this.mOpenJobsList.setText("Open Jobs >");
		 
		 // find oldest 'incomplete' engineer work job
		 
		 if (mostRecentEngineerJob != null) {
			 
			 // The planning entry's foreign ID is passed as a server ID, so the job is looked up
			 // by server ID rather than by local ID.
			 TJob mostRecentJob = TJob.getJobByServerID(this,mostRecentEngineerJob.getForeignID(),true);
			 
			 // A final copy is needed so the anonymous click listener can capture it.
			 final TJob finalMostRecentJob = mostRecentJob;
			 
			 // A null start date gives an empty label. Otherwise the pattern yields the
			 // abbreviated weekday, the day of the month and the full month name.
			 String dateString = mostRecentJob.getStartDate() == null ? "" :
				 new SimpleDateFormat("E d MMMM").format(mostRecentJob.getStartDate()); 
			 
			 this.mJobDateLabel.setText(dateString);
			 
			 String jobDescriptionString = mostRecentJob.getTitle();
			 // Titles over 200 characters are cut. A 250-character title becomes its first 200
			 // characters plus four dots, 204 in all.
			 if (jobDescriptionString != null && jobDescriptionString.length() > 200)
				 jobDescriptionString = jobDescriptionString.substring(0,200) + "....";
			 
			 // The title is wrapped in an italic tag and rendered through Html.fromHtml. Null or
			 // empty titles get plain placeholder text instead.
			 this.mJobDescriptionLabel.setText(Util.isNullOrEmpty(jobDescriptionString) ? "No title available for this job" :
				 Html.fromHtml("Job Title: <i>" + jobDescriptionString.trim() + "</i>"));

			 // When the job has no address, the label shows a placeholder.
			 if (mostRecentJob.LocationAddress != null)
			 	this.mSiteAddressLabel.setText(mostRecentJob.LocationAddress.getAddressMultiLine().trim());
			 else
			 	this.mSiteAddressLabel.setText("-");

			 this.mGoToJobLink.setVisibility(View.VISIBLE);
			 
			 // One listener serves the link, the title and the address. It opens the job list with
			 // this job preloaded by its local ID, and any exception thrown while doing so is
			 // swallowed.
			 View.OnClickListener jobClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						jobListClick(finalMostRecentJob.getID());
					} catch (Exception e) {

					}
				}
				 
			 };
			
			 this.mGoToJobLink.setOnClickListener(jobClickListener);
			 this.mJobDescriptionLabel.setOnClickListener(jobClickListener);
			 this.mSiteAddressLabel.setOnClickListener(jobClickListener);
	      } else {
	    	 // With no entry, every job field is reset, so text from a previously shown job does
	    	 // not linger.
	    	 this.mJobDateLabel.setText("No outstanding jobs");
	    	 this.mOutstandingJobLabel.setVisibility(View.GONE);
	    	 this.mJobDescriptionLabel.setText("-");
	    	 this.mSiteAddressLabel.setText("-");
	         this.mGoToJobLink.setVisibility(View.GONE);	 
	      }
		
		 // An empty stored value leaves whatever the field already holds.
		 String myNotes = new Preferences().getString(this,"MENU_NOTES","");
		 if (!myNotes.equals("")) 
			 this.mNotesLabel.setText(myNotes);
	
		 // Every edit writes the whole text back under MENU_NOTES, so the notes survive restarts
		 // without an explicit save.
		 this.mNotesLabel.addTextChangedListener(new TextWatcher() {

			 Preferences preferences = new Preferences();
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					preferences.putString(MenuActivity.this, "MENU_NOTES", 
							MenuActivity.this.mNotesLabel.getText().toString());
				}
				
			});
	  
		
		}
	
	// EVENTS

	public void openJobList(View view) {
		// -1 is the value jobListClick treats as no job to preload.
		jobListClick(-1);
	}
	
	public void openNotes(View view) {
		
	}
	
	/**
	 * Any ID other than -1 is sent as PRELOAD_JOB so the job list can open that job directly.
	 */
	public void jobListClick(int jobID) {
		Intent intent = new Intent(this, JobListActivity.class);
		if (jobID != -1)
			intent.putExtra("PRELOAD_JOB", jobID);

		this.startActivity(intent);
	}
	
	/**
	 * Toggles the session. Logged-in users are logged out unless in demo mode. Logged-out users
	 * need an Internet connection and a non-demo setup before the login dialog is shown.
	 */
	public void doLogin() {
		if (CurrentUser.checkLoggedIn(this)) { // log out
			if (new Preferences().getBoolean(this, "DEMO_MODE", false))
					Toaster.makeToast(this, "Demo users may not log out.");
			else
				logout();
		} else { // log in

			if (!(new NetworkUtility(this)).connectedToInternet()){
				Toaster.makeToast(this, "You must be connected to the Internet to do that.");
			} else {
				if (new Preferences().getBoolean(this, "DEMO_MODE", false)) {
					Toaster.makeToast(this, "To log in please re-run wizard from the options page."); //can't switch from demo to real user mid use
				} else {
					new Preferences().putBoolean(this.getBaseContext(), "DEMO_MODE",false);
					LoginDialog dialog = new LoginDialog();
					dialog.show(getSupportFragmentManager(), "loginDlg");
					// The dialog reports its outcome through this handler. A message with what
					// equal to 0 refreshes the labels; any other code does nothing.
					dialog.setDismissHandler(new Handler() {
	
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0) MenuActivity.this.setLabels();
						}

					});
				}
			}

		}
	}

	public void logout() {
		// Nothing changes until the user confirms with Yes; No only dismisses the warning.
		AlertDialog.Builder builder = Util
				.createWarningDialog(
						this,
						"Logging out of Clik Jobs will delete the database from the device, please click no if you wish to continue using Clik Job",
						"Warning", "No",
						null);

		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// give the client database a new GUID
						new Preferences().putString(MenuActivity.this, "CLIENT_DB_GUID", UUID.randomUUID().toString());
						// The progress dialog cannot be cancelled, so the user waits until the
						// wipe has finished.
						final ProgressDialog dlg = new ProgressDialog(
								MenuActivity.this);
						dlg.setCancelable(false);
						dlg.setMessage("Clearing database..");
						dlg.show();
						// The database wipe runs off the main thread. Both outcomes hop back to
						// the UI thread, because dialogs, toasts and views may only be touched
						// there.
						new Thread() {

							public void run() {
								if (ClikJobsUtil
										.trashDatabase(MenuActivity.this)) {

									MenuActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														// Any exception from dismiss is ignored so that the
														// logout steps after it still run.
														dlg.dismiss();
													} catch (Exception e) {

													}
													CurrentUser
															.logout(MenuActivity.this);
													// Set together with the logout, so the next session
													// starts the job activity in its first-run state.
													Config.JobActivitySettings.JOB_ACTIVITY_FIRST_RUN = true;
													MenuActivity.this
															.setLabels();
												}
											});

								} else {

									MenuActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														dlg.dismiss();
													} catch (Exception e) {

													}
													// On failure the user stays logged in and can retry,
													// and the new GUID stored above is kept.
													Toaster.makeToast(
															MenuActivity.this,
															"Something went wrong, please try again.");
												}
											});
								}
							}

						}.start();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void openCRM(View view) {
		Toaster.makeToast(this, "Coming Soon!");
	}

	public void openDiary(View view) {
		Toaster.makeToast(this, "Coming Soon!");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("shownDialog", this.shownDialog);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);

		boolean loggedIn = CurrentUser.checkLoggedIn(this);
		
		Preferences preferences = new Preferences();

		String username = preferences.getString(this, "USERNAME");

		MenuItem loginItem = menu.findItem(R.id.action_login_logout);
		// In demo mode the username gets a " (DEMO)" suffix, so a stored name user1 shows as
		// "user1 (DEMO)". Logged-out users see Login instead.
		username = preferences.getBoolean(this, "DEMO_MODE",false) ? 
				String.format("%s (DEMO)", username) : username;
		loginItem.setTitle(!loggedIn ? "Login" : String.format("%s", username));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_login_logout) {
			// The login item reruns the setup wizard. True is returned for every item, so no
			// selection reaches the superclass.
			OptionsActivity.reRunWizard(this);
		}
		
		return true; 
	}
}
