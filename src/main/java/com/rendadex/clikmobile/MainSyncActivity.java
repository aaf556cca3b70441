/*
 * Downloads the app's data from the server along one of two sync paths, picked by comparing the
 * sync version the server reports with the one stored in preferences. After an optional WiFi
 * warning, getServerTime caches the server's last-sync date and then calls checkSyncVersion. That
 * leads either to the older path, where checkIfNewDataAvailable calls startSyncing to run the
 * per-type synchronisation classes one after another, or to sync2, which settles the
 * primary-device question and hands the work to GenericSynchronisation. Network work runs on
 * background threads that post UI changes through runOnUiThread. The sync worker is kept in the
 * thread field so the back button and SyncResult can interrupt it. A successful run ends in
 * finishSync.
 */
package com.rendadex.clikmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.core.app.NotificationCompat;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clik_jobs_utilities.NotificationUtils;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.WebService.LoginService;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.custom_widgets.CustomFontButton;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TLog;
import com.zalvodex.synchronisation.ActionListSynchronisation;
import com.zalvodex.synchronisation.ClassificationSynchronisation;
import com.zalvodex.synchronisation.CompanySynchronisation;
import com.zalvodex.synchronisation.CurrencySynchronisation;
import com.zalvodex.synchronisation.EquipmentSynchronisation;
import com.zalvodex.synchronisation.GenericSynchronisation;
import com.zalvodex.synchronisation.JobSynchronisation;
import com.zalvodex.synchronisation.MiscSynchronisation;
import com.zalvodex.synchronisation.PrivilegeSynchronisation;
import com.zalvodex.synchronisation.ProductSynchronisation;
import com.zalvodex.synchronisation.SynchronisationBase;
import com.zalvodex.synchronisation.UserSettingSynchronisation;
import com.zalvodex.synchronisation.interfaces.ISyncCallback;
import com.zalvodex.synchronisation.interfaces.ISyncResult;
import com.zalvodex.synchronisation.interfaces.IUsefulSyncProgressCallback;
import com.zalvodex.util.Config;
import com.zalvodex.util.KeyValue;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.NetworkUtility;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The lint suppression covers the anonymous Handler subclass in getServerTime, which holds a
 * reference to this activity until its message is handled.
 */
@SuppressLint("HandlerLeak")
public class MainSyncActivity extends Activity implements ISyncCallback,
		IUsefulSyncProgressCallback, ISyncResult {

	/**
	 * Each constant selects a child of the ViewFlipper around a status view in switchViewForward:
	 * BLANK is child 0, PROGRESSBAR 1, TICK 2 and CROSS 3, so the flipper must hold its children
	 * in that order.
	 */
	public enum eStates {
		BLANK, PROGRESSBAR, TICK, CROSS
	};

	/**
	 * Comes from the FROM_SYNC_UPGRADE extra. When true, sync2 skips the primary-device question
	 * and finishSync leaves COMPLETED_WIZARD untouched.
	 */
	boolean fromSyncUpgrade;

	ArrayList<SynchronisationBase> runningSyncs;

	ProgressBar mActionListSyncProgress;

	ProgressBar mCurrencySyncProgress;

	ProgressBar mJobSyncProgress;

	CustomFontButton mFirstSyncDoneButton;

	QuicksandTextView mFirstTimeSyncLabel;

	ProgressBar mProgressBar;

	ProgressBar mProgressBar_Overall;

	QuicksandTextView mTextViewOverall;

	QuicksandTextView mTextViewUpdate;

	ProgressBar mMiscSyncProgress;

	/**
	 * Gate for the sync2 worker, which polls it every 500 ms. primary() sets it directly when no
	 * other device exists, or from the dialog buttons otherwise.
	 */
	boolean primaryquestionanswered = false;

	/**
	 * Set by objectsModifiedSinceLastSync when any count is positive. While it is false, sync2
	 * stops early and GenericSynchronisation never runs.
	 */
	boolean hasAnythingChanged = false;

	/**
	 * Comes from the FROM_OPTIONS extra. It makes checkIfNewDataAvailable ask the server for
	 * changes first, and makes finishSync just close instead of opening the menu and job list.
	 */
	boolean fromOptions;

	boolean closeRequested = false;

	boolean jobsDone = false;

	boolean currencyDone = false;

	boolean classificationsDone = false;

	boolean productsDone = false;

	boolean equipmentDone = false;

	boolean companiesDone = false;

	boolean miscDone = false;

	boolean jobsSyncing = false;

	boolean currencySyncing = false;

	boolean classificationsSyncing = false;

	boolean productsSyncing = false;

	boolean equipmentSyncing = false;

	boolean companiesSyncing = false;

	boolean miscSyncing = false;

	/**
	 * Holds the worker running startSyncing or sync2, which onBackPressed and SyncResult
	 * interrupt. The version-check and change-check threads are not stored here.
	 */
	Thread thread = null;

	TLog logSession = new TLog();

	private boolean hadProgress;

	/**
	 * Notification builder made in checkIfNewDataAvailable; only that method's failure branches
	 * fill in its title, text and icon.
	 */
	NotificationCompat.Builder builder;

	boolean hadError;

	/**
	 * Timing for the sync2 path. startms is taken when sync2 starts, and clikSyncStatus sets endms
	 * and elapsedms on success; until then elapsedms keeps its default of 0.
	 */
	long startms, elapsedms, endms;

	/**
	 * Loaded from PRIMARY_DEVICE or set by primary(), then passed to GenericSynchronisation.
	 */
	public boolean primary_device;

	private Handler internalHandler;

	/**
	 * Change counts keyed by type name, built by objectsModifiedSinceLastSync for
	 * GenericSynchronisation. It stays null when the server returns no entries.
	 */
	private HashMap<String, Integer> objMap;

	/**
	 * Created in getServerTime. Every route into checkSyncVersion goes through there first, so the
	 * later steps that dereference it find it set.
	 */
	private LastSyncTimeManager manager;

	/**
	 * Records the exceptions caught in checkSyncVersion and sync2.
	 */
	FirebaseCrashlytics firebase;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Counterpart of SetupFlurry in onCreate.
		AnalyticsAPIManager.KillFlurry(this);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		closeRequested = true;
		// Only the worker held in thread counts as a running sync. During the version and change
		// checks thread is null or finished, so back closes the activity normally.
		boolean tr = (thread != null && thread.isAlive());
		if (tr) {
			AlertDialog.Builder dialog = Util
					.createDialog(
							this,
							"A sync is currently running, do you wish to cancel it? Cancelling this sync may produce unexpected results, continue at your own risk.",
							"Are you sure you wish to cancel?", "No", null);
			dialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Interrupting only sets the thread's flag, so a step already in
							// progress keeps running; startSyncing checks the flag before each
							// later step.
							thread.interrupt();
							Preferences pref = new Preferences();
							// Marks the first sync as not done, because the download stopped part
							// way.
							pref.putBoolean(MainSyncActivity.this,
									"DONE_FIRST_SYNC", false);
							finish();
						}
					});
			AlertDialog ad = dialog.create();
			ad.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		runningSyncs = new ArrayList<>();
		firebase = FirebaseCrashlytics.getInstance();
		super.onCreate(bundle);

		// Setup Analytics and crash handling
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);

		// Setup layout
		setContentView(R.layout.activity_first_time_sync);

		// Setup first sync label
		mFirstTimeSyncLabel = (QuicksandTextView) findViewById(R.id.firstTimeSyncLabel);

		// Setup textview for update message
		mTextViewUpdate = (QuicksandTextView) findViewById(R.id.textViewUpdate);

		// Setup textview for overall message
		mTextViewOverall = (QuicksandTextView) findViewById(R.id.tbOverallText);

		// Setup progress bar to show current progress
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar2);

		// Setup progress bar to show overall progress
		mProgressBar_Overall = (ProgressBar) findViewById(R.id.pbOverall);

		// Keep screen alive while syncing
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Check if coming from options page
		fromOptions = getIntent().getBooleanExtra("FROM_OPTIONS", false);

		if (fromOptions) {
			mFirstTimeSyncLabel.setText("Performing Sync");
			setTitle("Performing Sync");
		}

		// Check if need to upgrade sync
		fromSyncUpgrade = getIntent().getBooleanExtra("FROM_SYNC_UPGRADE",
				false);

		if (fromSyncUpgrade) {
			mFirstTimeSyncLabel.setText("Upgrading sync");
			setTitle("Performing Sync Upgrade");
		}

		ClikJobsUtil.setupActivity(this);

		NetworkUtility network = new NetworkUtility(this);

		// Off WiFi a warning dialog is shown that cannot be cancelled, and the sync starts only
		// from its Continue button.
		if (network.getConnectionType() != NetworkUtility.ConnectionType.WIRELESS) {
			AlertDialog.Builder dialog = Util
					.createDialog(
							this,
							"You may wish to enable WiFi before proceeding with this sync in order to prevent incurring large data costs.",
							"Warning", null);

			// The null negative button leaves Continue as the only choice.
			dialog.setNegativeButton(null, null);
			dialog.setPositiveButton("Continue",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getServerTime();
						}
					});
			dialog.setCancelable(false);
			AlertDialog ad = dialog.create();
			ad.show();
		} else {
			getServerTime();
		}

		// On the WiFi path getServerTime has already been called by the time this check runs. With
		// no connection the toast shows and the activity finishes.
		if (!new NetworkUtility(this).connectedToInternet()) {
			Toaster.makeLongToast(
					this,
					"You must be connected to the Internet to a perform a sync of data. Please connect to the Internet and try again.");
			finish();
			return;
		}

		hadError = false;

	}

	public void finishSync(boolean hadError) {
		Config.JobActivitySettings.JOB_ACTIVITY_FIRST_RUN = true;
		// Only the first-time setup flow marks the wizard as completed; the options and upgrade
		// launches leave COMPLETED_WIZARD as it was.
		if (!fromOptions && !fromSyncUpgrade) {
			Preferences pref = new Preferences();
			pref.putBoolean(this, "COMPLETED_WIZARD", true);
		}

		if (fromOptions) {
			Config.JobActivitySettings.JOB_ACTIVITY_FIRST_RUN = true;
			finish();
		} else {
			Config.JobActivitySettings.JOB_ACTIVITY_FIRST_RUN = true;

			// startActivities puts JobListActivity on top of MenuActivity, so pressing back from
			// the job list lands on the menu. The upgrade flow takes this branch too.
			startActivities(new Intent[] {
					new Intent(MainSyncActivity.this, MenuActivity.class),
					new Intent(MainSyncActivity.this, JobListActivity.class) });

			Preferences pref = new Preferences();
			// Only this branch sets DONE_FIRST_SYNC to true; the failure and cancel paths set it
			// to false.
			pref.putBoolean(MainSyncActivity.this, "DONE_FIRST_SYNC", true);

			finish();
		}
	}

	public void getServerTime() {
		// The Handler is created on the calling thread, which is the UI thread whether onCreate or
		// the Continue button calls here. Any message it receives leads to checkSyncVersion,
		// whatever the message holds.
		manager = new LastSyncTimeManager();
		manager.CacheLastSyncDateFromServerThreaded(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				checkSyncVersion();
			}
		});
	}

	private void checkSyncVersion() {
		// Runs on a new thread because whatVersionOfSync makes a blocking network request.
		new Thread() {
			@Override
			public void run() {
				try {
					String syncVersionNotChecked = whatVersionOfSync();
					// The response is expected to be quoted, and the first and last characters are
					// dropped. For example, "\"v2\"" becomes v2. An empty response makes substring
					// throw, and the catch below reports the sync as failed.
					String syncVersion = syncVersionNotChecked.substring(1,
							syncVersionNotChecked.length() - 1);
					Preferences pref = new Preferences();
					// matches treats the stored version as a regular expression, so plain values
					// like v1 act as an equality test, and an empty stored value matches only an
					// empty reply.
					String version = pref
							.getString(
									MainSyncActivity.this.getApplicationContext(),
									Config.Prefs.COMPANY_SYNC_VERSION, "");
					// Parsed before the branches because sync2 and switchSync both need it; the v1
					// branches never use it.
					int syncVer = GenericSynchronisation
							.GetSyncVerisonFromSkynetstring(syncVersion);

					// Same version as last time: anything other than v1 or empty goes straight to
					// sync2, while v1 or empty goes to the older path on the UI thread.
					if (syncVersion.matches(version)) {
						if (!syncVersion.matches("v1")
								&& !syncVersion.matches("")) {
							new Preferences()
									.putString(
											MainSyncActivity.this
													.getApplicationContext(),
											Config.Prefs.COMPANY_SYNC_VERSION,
											syncVersion);
							primary_device = new Preferences().getBoolean(
									MainSyncActivity.this
											.getApplicationContext(),
									Config.Prefs.PRIMARY_DEVICE);
							sync2(syncVer);
						} else {
							// v1 sync
							new Preferences()
									.putString(
											MainSyncActivity.this
													.getApplicationContext(),
											Config.Prefs.COMPANY_SYNC_VERSION,
											syncVersion);
							// Posted to the UI thread because checkIfNewDataAvailable shows a
							// ProgressDialog, and startSyncing creates its Handler on the calling
							// thread's looper.
							runOnUiThread(new Runnable() {
								public void run() {
									checkIfNewDataAvailable();
								}
							});
						}
					} else {
						// Check for updating from v1 or no sync version set
						if (version.matches("v1")
								&& !syncVersion.matches("v1")
								&& !syncVersion.matches("")) {
							new Preferences()
									.putString(
											MainSyncActivity.this
													.getApplicationContext(),
											Config.Prefs.COMPANY_SYNC_VERSION,
											syncVersion);
							switchSync(syncVer);
						} else {
							// Reached when the versions differ and the move is not from v1 to a
							// newer version. With nothing stored, any version other than v1 or
							// empty reaches sync2 either way, since SYNC_V2 only picks which call
							// does it. v1 or empty goes to the older path. With some other stored
							// version nothing starts here, and the new version is only saved
							// below.
							if (version.matches("")) {
								if (!syncVersion.matches("v1")
										&& !syncVersion.matches("")) {
									boolean sync2 = new Preferences()
											.getBoolean(
													MainSyncActivity.this
															.getApplicationContext(),
													Config.Prefs.SYNC_V2);
									if (sync2) {
										// v2
										new Preferences()
												.putString(
														MainSyncActivity.this
																.getApplicationContext(),
														Config.Prefs.COMPANY_SYNC_VERSION,
														syncVersion);
										primary_device = new Preferences()
												.getBoolean(
														MainSyncActivity.this
																.getApplicationContext(),
														Config.Prefs.PRIMARY_DEVICE);
										sync2(syncVer);
									} else {
										new Preferences()
												.putString(
														MainSyncActivity.this
																.getApplicationContext(),
														Config.Prefs.COMPANY_SYNC_VERSION,
														syncVersion);
										switchSync(syncVer);
									}
								} else {
									// v1
									new Preferences()
											.putString(
													MainSyncActivity.this
															.getApplicationContext(),
													Config.Prefs.COMPANY_SYNC_VERSION,
													syncVersion);
									runOnUiThread(new Runnable() {
										public void run() {
											checkIfNewDataAvailable();
										}
									});
								}
							}

							// Saved on every route through this else branch, after any sync has
							// been started, so the next launch compares against the version just
							// reported.
							new Preferences()
									.putString(
											MainSyncActivity.this
													.getApplicationContext(),
											Config.Prefs.COMPANY_SYNC_VERSION,
											syncVersion);
						}

					}
				} catch (Exception ex) {
					// Any failure here, including the substring error on a one-character reply, is
					// recorded and reported through SyncResult(false), which shows the error
					// dialog.
					firebase.recordException(ex);
					SyncResult(false);
				}
			}
		}.start();
	}

	/**
	 * Does the same steps as the same-version branch of checkSyncVersion: it reloads
	 * PRIMARY_DEVICE and then starts sync2.
	 */
	private void switchSync(int syncVer) {
		primary_device = new Preferences().getBoolean(
				MainSyncActivity.this.getApplicationContext(),
				Config.Prefs.PRIMARY_DEVICE);
		sync2(syncVer);
	}

	public void checkIfNewDataAvailable() {
		// The channel is created only on API 26 and up, where notifications need one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			NotificationUtils.createDownloadSyncNotificationChannel(this);

		builder = new NotificationCompat.Builder(this,
				getString(R.string.syncNotificationChannelID));
		// Create progressdialog to show progress
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Checking if any new data is available..");
		// Cancelling the dialog only hides it; the change-check thread keeps running.
		dialog.setCancelable(true);

		// Only the options flow asks the server what has changed; the first-time flow always
		// downloads everything with a null map.
		if (fromOptions) {
			// Coming from options page, check for new data
			try {
				dialog.show();
			} catch (Exception ex) {
			}
			new Thread() {
				@Override
				public void run() {
					final ArrayList<ContentValues> values = new ArrayList<ContentValues>();
					Preferences pref = new Preferences();
					String loginResult = "";
					String password = pref.getString(
							MainSyncActivity.this, "PASSWORD");
					// With no stored password, loginResult stays empty, which is neither of the
					// failure values checked below, so the change check still goes ahead.
					if (!"".equals(password)) {
						LoginService login = new LoginService();
						login.setContext(MainSyncActivity.this);
						loginResult = login
								.doCall(pref.getString(
										MainSyncActivity.this, "USERNAME"),
										pref.getString(
												MainSyncActivity.this, "PASSWORD"),
										"/authenticateUser");
					}

					// A quoted empty string, or a reply that is exactly error, counts as a failed
					// login and ends through finishSync(true) without syncing.
					if (loginResult.equals("\"\"")
							|| loginResult.matches("error")) {
						// Remove progress dialog
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									finishSync(true);
									dialog.cancel();
								} catch (Exception ex) {
									Log.e("MainSyncActivity", ex + "");
								}
							}
						});
					} else {
						ContentValues lastsyncDate = new ContentValues();
						// The locally stored last-sync date is the only value sent with this
						// request.
						lastsyncDate.put("LastSync", manager
								.GetLocalLastSyncDate(MainSyncActivity.this));
						values.add(lastsyncDate);
						try {
							final String response = HttpWrapper.PostRequest(
									MainSyncActivity.this,
									"/thingsModifiedSinceLastSync", values);
							// A reply of exactly error ends the flow as a failure without syncing.
							if (response.equals("error")) {
								builder.setContentTitle("Synchronising Failed");
								builder.setContentText("Please try again later");
								builder.setSmallIcon(R.drawable.cross_white);
								runOnUiThread(new Runnable() {
									public void run() {
										dialog.dismiss();
										finishSync(true);
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											// Remove progress dialog
											dialog.dismiss();
											// The TypeToken keeps the KeyValue element type, which
											// Gson needs to build a typed list.
											Type type = new TypeToken<ArrayList<KeyValue>>() {
											}.getType();
											ArrayList<KeyValue> objList = new ArrayList<KeyValue>();
											if (response != null)
												objList = Util
														.getInitialisedGson()
														.fromJson(response, type);

											// This local map shadows the objMap field, which this
											// path leaves unchanged; startSyncing receives the map
											// as a parameter instead.
											HashMap<String, Integer> objMap = null;
											if (objList != null) {
												objMap = new HashMap<String, Integer>();
												/* create map of list - to check if anything has changed */
												for (KeyValue kv : objList) {
													objMap.put(kv.Key, kv.Value);
												}
											}

											// Gson returns null for an empty or literal null body,
											// and that falls back to a full sync with no map.
											if (objMap == null) {
												startSyncing(null);
												return;
											}

											// Anything with a non-zero count has changed
											boolean hasChanged = false;
											for (Integer count : objMap.values()) {
												// Example: counts of Jobs 0 and Products 3 make
												// hasChanged true, while all zeros finish without
												// syncing. Negative counts also count as a change
												// here.
												if (count != 0) {
													hasChanged = true;
													break;
												}
											}

											if (hasChanged) {
												startSyncing(objMap);
											} else {
												// Nothing has changed since last sync
												try {
													Toaster.makeToast(
															MainSyncActivity.this,
															"Nothing has changed since your last sync");
												} catch (Exception ex) {

												}
												finishSync(false);
											}
										} catch (Exception ex) {
											// A parse error or an exception while starting the
											// sync ends the flow as a failure.
											Log.e("MainSyncActivity", ex + "");
											builder.setContentTitle("Synchronising Failed");
											builder.setContentText("Please try again later");
											builder.setSmallIcon(R.drawable.cross_white);
											finishSync(true);
										}
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							// An exception from the request dismisses the dialog and ends the flow
							// without syncing.
							runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
									finishSync(true);
								}
							});
						}

					}
				}
			}.start();
		} else {
			// Need to be synced before completed first ever load
			startSyncing(null);
		}
	}

	public void startSyncing(final HashMap<String, Integer> objMap) {
		// Both callers run on the UI thread, so this Handler is bound to the main looper, and
		// anything the synchronisation classes post to it is handled there.
		final Handler msgHandler = new Handler();

		thread = new Thread() {
			@Override
			public void run() {
				// Say hello
				long timems = Calendar.getInstance().getTimeInMillis();
				ArrayList<ContentValues> values = new ArrayList<ContentValues>();
				String sysversion = Util
						.getVersionCredentials(MainSyncActivity.this);
				ContentValues svalues = new ContentValues();
				svalues.put("Version", sysversion);
				// This path always reports ManualSync, unlike hello() in the sync2 path, which
				// sends the configured value.
				svalues.put("SyncType", "ManualSync");
				values.add(svalues);
				// A failed hello is ignored and the sync carries on.
				try {
					HttpWrapper.PostRequest(MainSyncActivity.this,
							"/Hello", values);
				} catch (Exception ex) {

				}
				values.clear();
				// Each step checks the interrupt flag first. After a cancel the remaining types
				// are skipped, but the progress updates and the closing requests below still run.
				if (!isInterrupted()) {
					PrivilegeSynchronisation privSync = new PrivilegeSynchronisation(
							MainSyncActivity.this, msgHandler, objMap);
					privSync.run();
					UserSettingSynchronisation userSettingSynchronisation = new UserSettingSynchronisation(
							MainSyncActivity.this, msgHandler, objMap);
					userSettingSynchronisation.run();
				}

				// The steps assume the bar's default maximum of 100: 10 after privileges and
				// settings, then 10 more after each of seven types to reach 80, then 100 at the
				// end. Each step adds to whatever the bar shows at that moment, which also
				// includes amounts added by iSync.
				updateUIProgressBarOldSync(10);

				if (!isInterrupted()) {
					JobSynchronisation syncJobs = new JobSynchronisation(
							MainSyncActivity.this, msgHandler, objMap);
					syncJobs.run();
				}
				if (mProgressBar != null) {
					updateUIProgressBarOldSync(mProgressBar.getProgress() + 10);
				}

				if (!isInterrupted()) {
					CurrencySynchronisation syncCurrency = new CurrencySynchronisation(
							MainSyncActivity.this, msgHandler, objMap);
					syncCurrency.run();
				}
				if (mProgressBar != null) {
					updateUIProgressBarOldSync(mProgressBar.getProgress() + 10);
				}

				if (!isInterrupted()) {
					ProductSynchronisation syncProducts = new ProductSynchronisation(
							MainSyncActivity.this, msgHandler, objMap);
					syncProducts.run();
				}
				if (mProgressBar != null) {
					updateUIProgressBarOldSync(mProgressBar.getProgress() + 10);
				}

				if (!isInterrupted()) {
					CompanySynchronisation syncCompany = new CompanySynchronisation(
							MainSyncActivity.this, msgHandler, objMap);
					syncCompany.run();
				}
				if (mProgressBar != null) {
					updateUIProgressBarOldSync(mProgressBar.getProgress() + 10);
				}

				if (!isInterrupted()) {
					EquipmentSynchronisation syncEquipment = new EquipmentSynchronisation(
							MainSyncActivity.this, msgHandler, objMap);
					syncEquipment.run();
				}
				if (mProgressBar != null) {
					updateUIProgressBarOldSync(mProgressBar.getProgress() + 10);
				}

				if (!isInterrupted()) {
					MiscSynchronisation miscSynchronisation = new MiscSynchronisation(
							MainSyncActivity.this, msgHandler, objMap);
					miscSynchronisation.run();
				}
				if (mProgressBar != null) {
					updateUIProgressBarOldSync(mProgressBar.getProgress() + 10);
				}

				if (!isInterrupted()) {
					ClassificationSynchronisation syncClassifications = new ClassificationSynchronisation(
							MainSyncActivity.this, msgHandler, objMap);
					syncClassifications.run();
				}
				if (mProgressBar != null) {
					updateUIProgressBarOldSync(mProgressBar.getProgress() + 10);
				}

				if (!isInterrupted()) {
					ActionListSynchronisation syncActionLists = new ActionListSynchronisation(
							MainSyncActivity.this, msgHandler, objMap);
					syncActionLists.run();
				}

				// Runs even after a cancel: the status check and goodbye always happen, and only
				// the last-sync save and finishSync depend on the thread not having been
				// interrupted.
				updateUIProgressBarOldSync(100);
				// Refreshes the cached last-sync date from the server before it is saved below.
				checkSyncStatus(getApplicationContext(), manager);
				long time = Calendar.getInstance().getTimeInMillis();
				long elapssedTime = time - timems;
				sayGoodbye(MainSyncActivity.this, elapssedTime);
				if (!isInterrupted()) {
					runOnUiThread(new Runnable() {
						public void run() {
							// This code saves the cached date only after a run that was not
							// cancelled.
							manager.SaveLastSyncDateCached(MainSyncActivity.this);
							finishSync(false);
						}
					});
				}
			}
		};
		thread.start();
	}

	/**
	 * Sends the version text and the elapsed milliseconds to /Goodbye as two separate
	 * ContentValues entries, and ignores any failure.
	 */
	private void sayGoodbye(Context context, long elapssedTime) {
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		String sysversion = Util
				.getVersionCredentials(context);
		ContentValues svalues = new ContentValues();
		ContentValues svalues2 = new ContentValues();
		svalues.put("message", "Clik Jobs Sync Finished -  " + sysversion);
		svalues2.put("ms", String.valueOf(elapssedTime));
		values.add(svalues);
		values.add(svalues2);
		try {
			HttpWrapper.PostRequest(context,
					"/Goodbye", values);
		} catch (Exception ex) {

		}
	}

	/**
	 * Expects a reply of the form status|rest. A failed request returns at once, and a reply with
	 * no pipe, or one that starts with a pipe, is ignored.
	 */
	private void checkSyncStatus(Context context, LastSyncTimeManager manager) {
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		String response = "";
		try {
			response = HttpWrapper.PostRequest(context,
					"/ClikSyncStatus", values);
		} catch (Exception ex) {
			return;
		}
		if (!Util.isNullOrEmpty(response)) {
			int pos = response.indexOf("|");
			if (pos > 0) {
				String syncok = response.substring(0, pos);
				String tick = response
						.substring(pos + 1, response.length());
				if (syncok.contains("True")) {
					// The remainder is cut again at the same index pos. Example: True|abcdefgh
					// gives pos 4 and remainder abcdefgh, which becomes efgh; a remainder shorter
					// than pos makes substring throw.
					tick = tick.substring(pos, tick.length());
					// Backslashes and pipes are stripped before the text is handed to the manager.
					tick = tick.replace("\\", "");
					tick = tick.replace("|", "");
					manager.CacheLastSyncDateFromClikSyncStatus(context, tick);
				}
			}
		}
	}

	/**
	 * The view must be a direct child of a ViewFlipper whose children are ordered as in eStates,
	 * or the cast fails. It can be called from any thread, because the switch is posted to the UI
	 * thread.
	 */
	public void switchViewForward(final View barToTick, final eStates state) {
		runOnUiThread(new Runnable() {
			public void run() {
				switch (state) {
					case BLANK:
						ViewFlipper flipper = ((ViewFlipper) barToTick
								.getParent());
						flipper.setDisplayedChild(0);
						break;
					case PROGRESSBAR:
						ViewFlipper flipper2 = ((ViewFlipper) barToTick
								.getParent());
						flipper2.setDisplayedChild(1);
						break;
					case TICK:
						ViewFlipper flipper3 = ((ViewFlipper) barToTick
								.getParent());
						flipper3.setDisplayedChild(2);
						break;
					case CROSS:
						ViewFlipper flipper4 = ((ViewFlipper) barToTick
								.getParent());
						flipper4.setDisplayedChild(3);
						break;
					default:
						break;
				}
			}
		});
	}

	private void sync2(final int syncVer) {

		/* TLog entry */
		TLog logItem = new TLog();
		// The log row is written through the DAO on the calling thread, before the worker starts.
		logItem.setLogType("Sync Initialised");
		logItem.setTimeStamp(new Date().toString());
		logItem.setResult("Sync started");

		logItem.createTBaseFields(getBaseContext());
		TLog.getREDao(getBaseContext()).create(logItem);

		// startms is the base for elapsedms in clikSyncStatus.
		startms = Calendar.getInstance().getTimeInMillis();

		thread = new Thread() {
			@Override
			public void run() {
				try {
					// Say hello
					hello();

					/* By pass if sync upgrade */
					if (!fromSyncUpgrade) {
						// Step 2 - Am I the primary device?
						primary();
						// Ensure user has answered primary question
						while (!primaryquestionanswered) {
							// Waits in 500 ms steps until primary() or one of its dialog buttons
							// sets the flag. The dialog cannot be cancelled, so the worker waits
							// until the user picks Yes or No.
							try {
								Thread.sleep(500);
							} catch (Exception ex) {

							}
						}
					}

					// Set network
					// connection type
					String network = getNetworkConnection();
					// The connection type is only logged to the server; it does not change how the
					// sync runs.
					sendDebugToSkynet(network);

					// Check if anything
					// has actually
					// changed
					manager.CacheLastSyncDateFromServer(getBaseContext());
					objectsModifiedSinceLastSync();

					// When no count is positive, the remote log, goodbye and finishSync run here
					// and GenericSynchronisation is skipped. In that case goodbye sends 0 ms,
					// because elapsedms is only set in clikSyncStatus.
					if (!hasAnythingChanged) {
						// No point continuing with sync!
						nothingHasChanged();
						// Wave goodbye
						goodbye();
						// Clean up, unless the user cancelled the sync
						if (!isFinishing())
							finishSync(false);
						return;
					}

					runOnUiThread(new Runnable() {
						public void run() {
							if (mTextViewUpdate != null) {
								mTextViewUpdate
										.setText("Preparing to begin sync...please wait.");
							}
						}
					});

					// Run the viable sync
					// in Synchronisation
					// class
					GenericSynchronisation synchro = new GenericSynchronisation(
							getBaseContext(), internalHandler, objMap,
							primary_device, true, 2000, syncVer);
					// This activity gets per-step amounts through iSync, detailed counts through
					// ReportProgress and the final outcome through SyncResult. run is called
					// directly, so the sync happens on this worker.
					synchro.setCallback(MainSyncActivity.this);
					synchro.SetSyncReporter(MainSyncActivity.this);
					synchro.setSyncResultCallBack(MainSyncActivity.this);
					synchro.run();
				} catch (Exception ex) {
					// Any exception from the steps above is recorded and turned into the failure
					// dialog by SyncResult(false).
					firebase.recordException(ex);
					SyncResult(false);
				}
			}

		};
		thread.start();
	}

	/**
	 * Logs in with the stored username and password when a password is stored; the login result is
	 * discarded.
	 */
	private void authenticateUser() {

		Preferences pref = new Preferences();
		String password = pref
				.getString(
						getBaseContext(), "PASSWORD");
		if (!"".equals(password)) {
			LoginService login = new LoginService();
			login.setContext(getBaseContext());
			login
					.doCall(pref.getString(
							getBaseContext(), "USERNAME"),
							pref.getString(
									getBaseContext(), "PASSWORD"),
							"/authenticateUser");
		}

	}

	private void hello() {
		final ArrayList<ContentValues> values = new ArrayList<ContentValues>();

		// The Config constant itself is the value sent, and when it is ManualSync auto-sync mode
		// is switched off. Example: ManualSync is sent as ManualSync - Download.
		String SyncType = Config.Prefs.AUTO_OR_MANUAL_SYNC;
		if (SyncType.matches("ManualSync")) {
			Config.Boolean.AUTO_SYNC_MODE = false;
		}
		SyncType = SyncType + " - Download";

		final String sysversion = Util
				.getVersionCredentials(getBaseContext());
		ContentValues svalues = new ContentValues();
		svalues.put("Version", sysversion);
		svalues.put("SyncType", SyncType);
		values.add(svalues);
		try {
			HttpWrapper.PostRequest(getBaseContext(),
					"/Hello", values);
		} catch (Exception ex) {

		}
		values.clear();
	}

	private void objectsModifiedSinceLastSync() {
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();

		ContentValues svalues = new ContentValues();
		svalues.put("ContactID",
				String.valueOf(CurrentUser.getUserContactID(getBaseContext())));
		// This path always sends FirstTime as true.
		svalues.put("FirstTime", true);
		values.add(svalues);

		String response = HttpWrapper.PostRequest(
				getBaseContext(), "/v2ObjectsModifiedSinceLastSync",
				values);

		boolean error = response.matches("error");

		Type t = new TypeToken<ArrayList<KeyValue>>(){}.getType();
		ArrayList<KeyValue> objList = new ArrayList<KeyValue>();
		if (!Util.isNullOrEmpty(response))
			objList = Util.getInitialisedGson().fromJson(response, t);

		// An empty or null list leaves objMap null and hasAnythingChanged false, which sends sync2
		// down the nothing-changed path. Only positive counts mark a change here, whereas
		// checkIfNewDataAvailable treats any non-zero count as one.
		if (!Util.isNullOrEmpty(objList)) {
			objMap = new HashMap<String, Integer>();
			for (KeyValue value : objList) {
				if (value.Value > 0)
					hasAnythingChanged = true;
				objMap.put(value.Key, value.Value);
			}
		}
	}

	/**
	 * Posts the version message and elapsedms as two entries to /Goodbye; a failed post returns
	 * early.
	 */
	private void goodbye() {
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		String sysversion = Util
				.getVersionCredentials(getBaseContext());
		ContentValues svalues = new ContentValues();
		ContentValues svalues2 = new ContentValues();
		svalues.put("message", "Download Finished -  " + sysversion);
		svalues2.put("ms", String.valueOf(elapsedms));
		values.add(svalues);
		values.add(svalues2);
		try {
			HttpWrapper.PostRequest(getBaseContext(),
					"/Goodbye", values);
		} catch (Exception ex) {
			return;
		}
		values.clear();
	}

	/**
	 * Records the early finish twice: as a local TLog row, and as a GOODBYE entry posted to
	 * /LogToDebug whose failure is ignored.
	 */
	private void nothingHasChanged() {
		TLog logItem = new TLog();
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		logItem.setLogType("Sync Finished");
		logItem.setTimeStamp(new Date().toString());
		logItem.setResult("Nothing changed - Sync goodbye called");

		logItem.createTBaseFields(getBaseContext());
		TLog.getREDao(getBaseContext()).create(logItem);
		// Log to debug object
		ContentValues valuesd = new ContentValues();
		valuesd.put("LogMessage", "GOODBYE");
		valuesd.put("details", "Download");
		values.add(valuesd);

		try {
			HttpWrapper.PostRequest(getBaseContext(),
					"/LogToDebug", values);
		} catch (Exception ex) {

		}
	}

	/**
	 * Runs only on success. It updates the cached last-sync date from /ClikSyncStatus, sends the
	 * time since sync2 started to /Goodbye, and writes a Sync Finished log row.
	 */
	private void clikSyncStatus() {
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		ContentValues svalues = new ContentValues();
		TLog logItem = new TLog();
		String response = "";

		try {
			response = HttpWrapper.PostRequest(getBaseContext(),
					"/ClikSyncStatus", values);
		} catch (Exception ex) {

		}

		if (!Util.isNullOrEmpty(response) && !response.matches("")) {

			// Unlike checkSyncStatus, a pipe at position 0 is accepted here; its empty status part
			// never contains True, so nothing is cached.
			if (response.contains("|")) {
				int pos = response.indexOf("|");
				String syncok = response.substring(0, pos);
				String tick = response
						.substring(pos + 1, response.length());
				if (syncok.contains("True")) {
					// The same second cut at index pos as in checkSyncStatus, with the same throw
					// when the remainder is shorter than pos.
					tick = tick.substring(pos, tick.length());
					tick = tick.replace("\\", "");
					tick = tick.replace("|", "");
					manager.CacheLastSyncDateFromClikSyncStatus(getBaseContext(), tick);

					// The debug entry is posted only when a date was cached.
					values.clear();
					svalues.put("LogMessage",
							"CacheLastSyncDateFromClikSyncStatus");
					values.add(svalues);

					try {
						HttpWrapper.PostRequest(getBaseContext(),
								"/LogToDebug", values);
					} catch (Exception ex) {

					}

					values.clear();
				}
			}
		}
		Calendar cal = Calendar.getInstance();
		endms = cal.getTimeInMillis();
		// Example: a sync started 45 seconds before this point gives elapsedms of 45000.
		elapsedms = endms - startms;
		values.clear();
		// svalues is reused, so it is cleared of LogMessage first; the goodbye then carries
		// message and ms together in one entry.
		svalues.clear();
		svalues.put("message",
				"Download Finished -  " + Util.getVersionCredentials(getBaseContext()));
		svalues.put("ms", String.valueOf(elapsedms));
		values.add(svalues);

		try {
			HttpWrapper.PostRequest(getBaseContext(),
					"/Goodbye", values);
		} catch (Exception ex) {

		}
		logItem.setLogType("Sync Finished");
		logItem.setTimeStamp(new Date().toString());
		logItem.setResult("Sync goodbye called");

		logItem.createTBaseFields(getBaseContext());
		TLog.getREDao(getBaseContext()).create(logItem);
	}

	private String getNetworkConnection() {

		String message = "";
		NetworkUtility network = new NetworkUtility(getBaseContext());

		// Only WiFi is told apart; every other connection type is reported as NON WiFI.
		if (network.getConnectionType() == NetworkUtility.ConnectionType.WIRELESS) {
			message = "Network Connection: WiFi";
		} else {
			message = "Network Connection: NON WiFI";
		}
		return message;
	}

	/**
	 * Posts one LogMessage entry to /LogToDebug; a failure only prints a stack trace.
	 */
	private void sendDebugToSkynet(String logmessage) {
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		ContentValues svalues = new ContentValues();
		svalues.put("LogMessage", logmessage);
		values.add(svalues);
		try {
			HttpWrapper.PostRequest(getBaseContext(),
					"/LogToDebug", values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void iSync(boolean hasError, String error, String detail, int amount) {
		// The amount is copied to a final local so the posted Runnable can read it on the UI
		// thread.
		final int mAmount = amount;
		runOnUiThread(new Runnable() {
			public void run() {
				// Check if progress bar is null
				if (mAmount == 100) {
					if (mProgressBar != null)
						mProgressBar.setProgress(100);
				}
				if (mProgressBar != null)
					mProgressBar.setProgress(mProgressBar.getProgress()
							+ mAmount);
			}
		});
	}

	@Override
	public void ReportProgress(final String CurrentType, final int TypeTotal, final int TypeCurrent, final int OverallTotal, final int OverallCurrent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressBar != null) {
					// The type bar's maximum is reset to each type's total, so it restarts for
					// every type, while the overall bar tracks the whole run.
					mProgressBar.setMax(TypeTotal);
					mProgressBar.setProgress(TypeCurrent);
				}
				if (mProgressBar_Overall != null) {
					mProgressBar_Overall.setMax(OverallTotal);
					mProgressBar_Overall.setProgress(OverallCurrent);
				}
				if (mTextViewOverall != null) {
					// Example: Clik.Data.TJob becomes Job and shows as Downloading Job.
					String type = CurrentType.replace("Clik.Data.T", "");
					mTextViewOverall.setText(String.format("Downloading %s",
							type));
				}
				if (mTextViewUpdate != null) {
					// Example: 3 of 10 Downloaded.
					mTextViewUpdate.setText(String.format("%d of %d Downloaded",
							TypeCurrent, TypeTotal));
				}
			}
		});
	}

	@Override
	public void SyncResult(boolean success) {
		// On failure the worker is interrupted and DONE_FIRST_SYNC cleared straight away, so the
		// first sync counts as not done even if the dialog never appears.
		if (!success) {
			if (thread != null)
				thread.interrupt();
			Preferences pref = new Preferences();
			pref.putBoolean(this, "DONE_FIRST_SYNC", false);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Error...should contact support
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							MainSyncActivity.this);
					dialog.setMessage("An error was caught during your first time sync and has been logged, please check your connection and try again.");
					dialog.setTitle("Error Caught");
					// The dialog cannot be cancelled, so Ok is the only way out; it repeats the
					// cleanup and closes the activity.
					dialog.setCancelable(false);
					dialog.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (thread != null)
										thread.interrupt();
									Preferences pref = new Preferences();
									pref.putBoolean(MainSyncActivity.this,
											"DONE_FIRST_SYNC", false);
									finish();
								}
							});
					try {
						AlertDialog ad = dialog.create();
						ad.show();
					} catch (Exception ex) {
						// If the dialog cannot be shown, for example once the activity's window is
						// gone, the same cleanup runs without it.
						Preferences pref2 = new Preferences();
						pref2.putBoolean(MainSyncActivity.this,
								"DONE_FIRST_SYNC", false);
						finish();
					}
				}
			});
		} else {
			// Success clear
			// last sync date
			clikSyncStatus();

			// clikSyncStatus runs first on the calling thread, making its network requests before
			// the bar is filled.
			mProgressBar.setProgress(100);

			// A sync the user cancelled has already finished the activity.
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					public void run() {
						manager.SaveLastSyncDateCached(MainSyncActivity.this);
						finishSync(false);
					}
				});
			}
		}
	}

	/**
	 * Returns the raw reply, or an empty string if the request throws; checkSyncVersion turns that
	 * empty string into a failure.
	 */
	private String whatVersionOfSync() {
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();

		String response = "";
		try {
			response = HttpWrapper.PostRequest(getBaseContext(),
					"/WhatVersionOfSync", values);
		} catch (Exception ex) {

		}
		return response;
	}

	/**
	 * Asks /DoIExist whether another device exists. Only the exact reply true raises the question;
	 * any other reply, including an empty one after a failure, makes this the primary device.
	 */
	private void primary() {
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		String response = "";
		try {
			response = HttpWrapper.PostRequest(getBaseContext(),
					"/DoIExist", values);
		} catch (Exception ex) {

		}
		if (response.equals("true")) {
			// there is another
			// device, is this
			// that device?
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder dialog = Util
							.createDialog(
									MainSyncActivity.this,
									"It seems that you've previously used another device, is this your primary device?",
									"Primary Device?", "No", null);
					dialog.setCancelable(false);
					dialog.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									// The request runs on its own thread because this click
									// handler runs on the UI thread, where Android does not allow
									// network calls.
									new Thread(new Runnable() {

										@Override
										public void run() {
											final ArrayList<ContentValues> values = new ArrayList<ContentValues>();
											try {
												HttpWrapper.PostRequest(
														getBaseContext(),
														"/MakeMePrimary", values);
											} catch (Exception ex) {
											}
											new Preferences().putBoolean(
													MainSyncActivity.this,
													Config.Prefs.PRIMARY_DEVICE,
													true);
											primary_device = true;
											// The flag is set only after the /MakeMePrimary post
											// and the preference write finish, so sync2 keeps
											// waiting until then.
											primaryquestionanswered = true;
										}

									}).start();
								}
							});
					dialog.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									new Preferences().putBoolean(
											MainSyncActivity.this,
											Config.Prefs.PRIMARY_DEVICE,
											false);
									// No request is sent for No; the device only records that it
									// is not primary.
									primaryquestionanswered = true;
									primary_device = false;
								}
							});
					AlertDialog alert = dialog.create();
					alert.show();
				}
			});
		} else {
			// no other devices exist!
			primary_device = true;
			// Here the flag is set before /MakeMePrimary is sent, so sync2 may continue while that
			// post is still running.
			primaryquestionanswered = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					final ArrayList<ContentValues> values = new ArrayList<ContentValues>();
					values.clear();
					try {
						HttpWrapper.PostRequest(getBaseContext(),
								"/MakeMePrimary", values);
					} catch (Exception ex) {
					}
				}
			}).start();
			new Preferences().putBoolean(this,
					Config.Prefs.PRIMARY_DEVICE, true);
		}
	}

	/**
	 * startSyncing calls this with absolute values; it sets the bar and the Downloading text on
	 * the UI thread.
	 */
	public void updateUIProgressBarOldSync(final int progress) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressBar != null) {
					mProgressBar.setProgress(progress);
				}
				if (mTextViewUpdate != null) {
					mTextViewUpdate.setText("Downloading...");
				}
			}
		});
	}
}
