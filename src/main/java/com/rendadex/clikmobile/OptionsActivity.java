package com.rendadex.clikmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.util.DatabaseBackup;
import com.zalvodex.util.Preferences;

/**
 * Options page opened from the home menu. Each row opens one of the setup and maintenance
 * screens, starts a full sync, re-runs the wizard or writes a backup of the database.
 */
public class OptionsActivity extends Activity {

	LinearLayout mRerunWizardBox;
	LinearLayout mPerformFullSyncBox;
	LinearLayout mSyncConfig;
	LinearLayout mSyncv2;
	LinearLayout mConfigurationBox;
	LinearLayout mGetLogs;
	LinearLayout mViewBackups;
	LinearLayout mBackupDatabaseToClik;
	LinearLayout mAbout;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		AnalyticsAPIManager.KillFlurry(this);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set up flurry
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);

		setContentView(R.layout.activity_options);
		setTitle("Options");
		ClikJobsUtil.setupActivity(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		this.mRerunWizardBox = (LinearLayout) findViewById(R.id.rerunWizardBox);
		this.mPerformFullSyncBox = (LinearLayout) findViewById(R.id.performFullSyncBox);
		this.mSyncConfig = (LinearLayout) findViewById(R.id.syncConfig);
		this.mSyncv2 = (LinearLayout) findViewById(R.id.syncv2);
		this.mConfigurationBox = (LinearLayout) findViewById(R.id.configurationBox);
		this.mGetLogs = (LinearLayout) findViewById(R.id.getLogs);
		this.mViewBackups = (LinearLayout) findViewById(R.id.viewBackups);
		this.mBackupDatabaseToClik = (LinearLayout) findViewById(R.id.backupDatabaseToClik);
		this.mAbout = (LinearLayout) findViewById(R.id.about);

		this.mRerunWizardBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reRunWizard(OptionsActivity.this);
			}
		});

		this.mPerformFullSyncBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FROM_OPTIONS makes MainSyncActivity simply finish back to this page when done.
				Intent intent = new Intent(OptionsActivity.this, MainSyncActivity.class);
				intent.putExtra("FROM_OPTIONS", true);
				startActivity(intent);
			}
		});

		this.mSyncConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OptionsActivity.this, SynchronisationConfigActivity.class));
			}
		});

		this.mSyncv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OptionsActivity.this, Syncv2.class));
			}
		});

		this.mConfigurationBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OptionsActivity.this, ConfigurationActivity.class));
			}
		});

		this.mGetLogs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OptionsActivity.this, ViewLogsActivity.class));
			}
		});

		this.mViewBackups.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OptionsActivity.this, ViewBackupFilesActivity.class));
			}
		});

		this.mBackupDatabaseToClik.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backupDatabaseToClik();
			}
		});

		this.mAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OptionsActivity.this, ViewAboutActivity.class));
			}
		});
	}

	/**
	 * Writes a copy of the open database into the backups folder, where ViewBackupFilesActivity
	 * lists it for upload, zipping or mailing; a toast tells how it went.
	 */
	private void backupDatabaseToClik() {
		new DatabaseBackup().exportDB(this, false);
	}

	/**
	 * Clears the wizard and first-sync flags, so the app routes to the wizard until it is
	 * finished again, and opens the wizard on a fresh task. A stored pair code is kept, so the
	 * wizard opens on the login page; the demo database is not a pair code and is dropped.
	 */
	public static void reRunWizard(Activity activity) {
		Preferences preferences = new Preferences();
		preferences.putBoolean(activity, "COMPLETED_WIZARD", false);
		preferences.putBoolean(activity, "DONE_FIRST_SYNC", false);
		if (preferences.getBoolean(activity, "DEMO_MODE", false))
			preferences.deleteKey(activity, "DB_GUID");

		Intent intent = new Intent(activity, WizardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
