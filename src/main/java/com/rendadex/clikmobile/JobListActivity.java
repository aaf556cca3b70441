/*
 * Hosts the job list fragment and turns its callbacks into navigation and job handling. Selecting
 * a job opens JobDetailActivity, and the job detail fragment tagged "jobDetailFrag" is saved,
 * closed or replaced after a deletion. onCreate connects the fragment's callbacks, starts FCM
 * registration and checks the notification permission. The result of that check, whether it comes
 * from the launcher or from NotificationRequestActivity under request code 2, is written to the
 * "checkbox_receive_push_notifications" preference. The intent extras DO_SYNC_IMMEDIATELY and
 * PRELOAD_JOB are acted on when the list is populated, then reset so that later populations skip
 * them.
 */
package com.rendadex.clikmobile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clik_jobs_utilities.JobSyncAsyncTask;
import com.rendadex.clik_jobs_utilities.NotificationUtils;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.EngineerPlanningListAdapter;
import com.rendadex.gcm_Stuff.FCMRegistration;
import com.rendadex.hacky_job_list.EngineerPlanningListAndAdapterHolder;
import com.zalvodex.synchronisation.interfaces.ISyncUpgrade;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;

public class JobListActivity extends FragmentActivity implements JobListFragment.Callbacks {
    boolean slaStarted = false;

    /**
     * Set when a job is opened through onItemSelected. The next onStart reloads the list once
     * because of it, and both onStart and onResume clear it.
     */
    boolean leftJobList = false;
    /**
     * Saved and restored across recreation. onListPopulated clears it on the first population that
     * has no pending PRELOAD_JOB.
     */
    boolean firstActivityStart = true;
    /**
     * Registered in a field initializer so that it exists before the activity starts, as
     * registerForActivityResult requires. When the permission is granted, it creates the download,
     * upload and message channels and records push notifications as enabled. When it is denied, it
     * records them as disabled.
     */
    private final ActivityResultLauncher<String> requestNotificationPermission = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            NotificationUtils.createDownloadSyncNotificationChannel(this);
            NotificationUtils.createUploadSyncNotificationChannel(this);
            NotificationUtils.createMessageNotificationChannel(this);
            Preferences p = new Preferences();
            p.putBoolean(this, "checkbox_receive_push_notifications", true);
        } else {
            Preferences p = new Preferences();
            p.putBoolean(this, "checkbox_receive_push_notifications", false);
        }
    });

    @Override
    protected void onStart() {
        super.onStart();

        // Clears this static first-run flag every time the activity becomes visible.
        Config.JobActivitySettings.JOB_ACTIVITY_FIRST_RUN = false;

        // Reloads the list only when returning from a job opened through onItemSelected. The
        // fragment lookup can return null, so it is checked first.
        if (leftJobList) {
            JobListFragment frag = (JobListFragment) getSupportFragmentManager().findFragmentById(R.id.job_list);

            if (frag != null)
                frag.fillJobList(true, "JobList_reloaded");
        }

        leftJobList = false;
    }

    @Override
    protected void onStop() {
        // Paired with SetupFlurry in onCreate; it runs before the superclass stops.
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // handle item selection
        switch (menuItem.getItemId()) {

            // The action-bar Up button, which onCreate enables, acts like Back and returns to
            // MenuActivity. Control then still falls through to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Resets the filters on the shared list adapter, opens MenuActivity, and lets the
        // superclass handle Back for this activity.
        EngineerPlanningListAndAdapterHolder.getAdapter(this).resetFilters();
        startActivity(new Intent(this, MenuActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Analytics and exception handling are set up before any other work, so failures during
        // the rest of onCreate are covered.
        AnalyticsAPIManager.SetupFlurry(this);

        ExceptionHandler.setupExceptionHandling(this);

        // requestWindowFeature must be called before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_job_twopane);

        // Registration runs in the background, and only when the Play services check passes.
        FCMRegistration fcmReg = new FCMRegistration();
        if (fcmReg.checkAccessToPlaySvcs(this)) {
            fcmReg.registerInBackground(this);
        }

        Log.e("", "JOB LIST STARTED");

        ClikJobsUtil.setupActivity(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The list fragment comes from the activity_job_twopane layout. Single choice mode keeps
        // one row checked, and this activity becomes the receiver of the fragment's callbacks.
        JobListFragment frag = (JobListFragment) getSupportFragmentManager().findFragmentById(R.id.job_list);
        frag.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        frag.setCallBacks(this);

        // Restores the flag that onSaveInstanceState stored, so a recreated activity does not
        // count as a first start.
        if (savedInstanceState != null) {
            firstActivityStart = savedInstanceState.getBoolean("firstActivityStart");
        }

        checkNotificationAccess();
    }

    /**
     * Asks only while the permission is missing and the user has not opted out. The permission
     * exists from API 33; below that, notifications are allowed without asking. Shows
     * NotificationRequestActivity first when a rationale is due.
     */
    private void checkNotificationAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Preferences p = new Preferences();
            if(!p.getBoolean(this, "dont_show_notification_request_again")) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When a rationale is due, NotificationRequestActivity is shown under request
                    // code 2. onActivityResult then launches the system prompt only if it returns
                    // RESULT_OK.
                    if(ApiModelHelper.shouldShowRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                        startActivityForResult(new Intent(this, NotificationRequestActivity.class), 2);
                    } else {
                        requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                } else {
                    requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }

        } else {
            // Below API 33, or when the permission is already granted, push notifications are
            // recorded as enabled without asking.
            Preferences p = new Preferences();
            p.putBoolean(this, "checkbox_receive_push_notifications", true);
        }
    }

    /**
     * Callback method from {@link JobListFragment.Callbacks} indicating that
     * the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(int currentClikJobId) {

        // Makes onStart reload the list when the user comes back from the detail screen.
        leftJobList = true;

        // Start the detail activity for the selected ClikJobId.
        Intent detailIntent = new Intent(this, JobDetailActivity.class);
        // The selected job id is carried in the JOB_ID extra.
        detailIntent.putExtra("JOB_ID", currentClikJobId);
        startActivity(detailIntent);
    }

    @Override
    public void onListPopulated(boolean isClickable) {
        JobListFragment frag = (JobListFragment) getSupportFragmentManager().findFragmentById(R.id.job_list);

        // When the launching intent asks for it, one manual sync starts, with a null second
        // argument and an empty upgrade callback. Any exception from starting the sync is ignored,
        // and the extra is cleared in every case.
        if (getIntent().getBooleanExtra("DO_SYNC_IMMEDIATELY", false)) {
            try {
                Config.Prefs.AUTO_OR_MANUAL_SYNC = "ManualSync";
                new JobSyncAsyncTask(this, null, new ISyncUpgrade() {
                    @Override
                    public void syncUpgradeAvailable() {

                    }
                }).execute();
            } catch (Exception e) {
            }
            getIntent().putExtra("DO_SYNC_IMMEDIATELY", false);
        }

        // A value of -1 means there is no job to preload. For example, PRELOAD_JOB=42 selects job
        // 42 on the adapter and opens it as if it were tapped, then the extra is reset to -1.
        if (getIntent().getIntExtra("PRELOAD_JOB", -1) != -1) {
            int preloadJob = getIntent().getIntExtra("PRELOAD_JOB", 0);
            ListView v = frag.getListView();
            // If the list has no adapter yet, the job is not opened, but the extra is still reset.
            if (v.getAdapter() != null) {
                ((EngineerPlanningListAdapter) v.getAdapter()).setSelection(preloadJob);
                onItemSelected(preloadJob);
            }
            getIntent().putExtra("PRELOAD_JOB", -1);
        } else if (firstActivityStart) {
            firstActivityStart = false;
        }

        // Passes on whether the populated list is clickable.
        frag.hideLoadingBar(isClickable);
    }

    @Override
    public void saveOpenJob(final Handler h) {
        // When there is no detail fragment or no open job, the caller's handler gets message 0 at
        // once so its flow can continue.
        final JobDetailFragment frag = (JobDetailFragment) getSupportFragmentManager().findFragmentByTag("jobDetailFrag");
        final JobListFragment jobListFrag = (JobListFragment) getSupportFragmentManager().findFragmentById(R.id.job_list);
        if (frag == null || frag.getCurrentJob() == null) {
            h.sendEmptyMessage(0);
            return;
        }

        // The dialog stays up until the fragment's save reports back on the inner Handler. That
        // handler dismisses it, calls updateLastSelection on the list adapter, and then sends
        // message 0 to the caller.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving..");
        progressDialog.show();

        frag.save(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                ((EngineerPlanningListAdapter) jobListFrag.getListAdapter()).updateLastSelection();
                h.sendEmptyMessage(0);
            }
        });

    }

    @Override
    public void onItemUploaded(int position) {
    }

    @Override
    public void onItemDeleted(int position) {
        // Chooses the row to open after a deletion. For example, with 3 rows left and position 1
        // deleted, row 1 is clicked. With position 3 deleted and 3 rows left, row 2 is clicked. A
        // single remaining row is always row 0.
        JobListFragment jobListFragment = (JobListFragment) getSupportFragmentManager().findFragmentById(R.id.job_list);
        ListView jobList = jobListFragment.getListView();
        if (jobList.getAdapter() != null) {
            if (jobList.getAdapter().getCount() > 0) {
                if (jobList.getAdapter().getCount() == 1) {
                    jobList.performItemClick(jobList, 0, 0);
                } else if (jobList.getAdapter().getCount() > position) {
                    jobList.performItemClick(jobList, position, 0);
                } else {
                    jobList.performItemClick(jobList, position - 1, 0);
                }
            } else {
                // When no rows remain, the list is refilled and the detail fragment is removed.
                JobListFragment f = (JobListFragment) getSupportFragmentManager().findFragmentById(R.id.job_list);
                f.fillJobList(true, "job list activity item deleted");

                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("jobDetailFrag")).commit();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware Menu key toggles the detail fragment's slider2 layer between open and
        // closed, provided the fragment and the layer both exist.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            JobDetailFragment f = (JobDetailFragment) getSupportFragmentManager().findFragmentByTag("jobDetailFrag");
            if (f != null && f.slider2 != null) {
                if (f.slider2.isOpened())
                    f.slider2.closeLayer(true);
                else
                    f.slider2.openLayer(true);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK refills the list, passing false as the first argument.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            JobListFragment f = (JobListFragment) getSupportFragmentManager().findFragmentById(R.id.job_list);
            f.fillJobList(false, "activity result");
        } else if (requestCode == 2) {
            if(resultCode == RESULT_OK) {
                requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                Preferences p = new Preferences();
                p.putBoolean(this, "checkbox_receive_push_notifications", false);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void closeCurrentJob() {
        final JobDetailFragment frag = (JobDetailFragment) getSupportFragmentManager().findFragmentByTag("jobDetailFrag");
        if (frag == null)
            return;

        // The dialog is dismissed as soon as save returns. The handler, which runs when the save
        // reports back, shows the fragment's progress screen and then removes the fragment without
        // saving again.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Saving..");
        dialog.show();

        frag.save(new Handler() {
            @Override

            public void handleMessage(Message msg) {
                frag.showProgressScreen();
                closeCurrentJobNoSave();
            }
        });

        dialog.dismiss();
    }

    public void closeCurrentJobNoSave() {
        JobDetailFragment frag = (JobDetailFragment) getSupportFragmentManager().findFragmentByTag("jobDetailFrag");
        if (frag == null)
            return;

        // A selection of -1 clears the adapter's selection before the detail fragment is removed.
        EngineerPlanningListAdapter adapter = EngineerPlanningListAndAdapterHolder.getAdapter(this);
        adapter.setSelection(-1);
        getSupportFragmentManager().beginTransaction().remove(frag).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that onCreate can restore it after the activity is recreated.
        outState.putBoolean("firstActivityStart", firstActivityStart);
    }

    @Override
    protected void onResume() {
        // onStart has already used this flag by the time onResume runs, so it is cleared here.
        leftJobList = false;
        super.onResume();
    }
}
