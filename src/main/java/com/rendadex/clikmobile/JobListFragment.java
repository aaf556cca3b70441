/*
 * Shows the engineer's jobs in a list and lets the user narrow it by a date filter and by search
 * text. Buttons and a long-press context menu create, upload, re-download, delete and sync jobs.
 * Each action changes preferences or database rows, then calls fillJobList, which reloads the
 * adapter on a background executor and posts the job count back to the main thread. Sync and
 * refresh tasks report to jobSyncHandler, which re-applies the create privilege and reloads, or
 * opens a login dialog. The host is cast to JobListActivity so the open job can be closed or saved
 * first; mCallbacks is assigned only through setCallBacks.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.rendadex.clik_jobs_utilities.ActionListRefreshAsyncTask;
import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clik_jobs_utilities.JobRefreshAsyncTask;
import com.rendadex.clik_jobs_utilities.JobSyncAsyncTask;
import com.rendadex.clik_jobs_utilities.hiders.JobUploadUtils;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.EngineerPlanningListAdapter;
import com.rendadex.custom_list_adapters.IGetSelectionDateCallback;
import com.rendadex.dialogfragments.LoginDialog;
import com.rendadex.hacky_job_list.EngineerPlanningListAndAdapterHolder;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.custom_widgets.CustomFontButton;
import com.zalvodex.custom_widgets.CustomFontEditText;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.list_display_classes.DisplayTEngineerPlanning;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TDocument;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.synchronisation.interfaces.ISyncUpgrade;
import com.zalvodex.util.Config;
import com.zalvodex.util.NetworkUtility;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements ISyncUpgrade with an empty method; the upgrade prompt actually shown to the user
 * comes from the anonymous ISyncUpgrade passed to JobSyncAsyncTask in actionRefreshClicked.
 */
public class JobListFragment extends ListFragment implements ISyncUpgrade {

    public static final String TAG = "JobListFragment";

    /**
     * Passed to startActivityForResult in createNewJob and matched in onActivityResult, which
     * reloads the list whenever this code comes back.
     */
    public static final int CREATE_JOB_REQUEST_CODE = 53;

    /**
     * Obtained from EngineerPlanningListAndAdapterHolder.getAdapter in onViewCreated and null
     * before that, which is why fillJobList checks it before use.
     */
    EngineerPlanningListAdapter adapter;

    /**
     * These view fields are assigned in onCreateView; onViewCreated dereferences them without null
     * checks, so it relies on onCreateView having run first.
     */
    LinearLayout mLoadingBar;
    ImageView mAddView;
    CustomFontEditText mSearchBox;
    CustomFontButton mFilterButton;
    TextView mJobsShowingLabel;
    RelativeLayout mAddButton;
    ImageButton mSyncButton;
    Context context;

    /**
     * Each constant equals the row position of its label in options and DATE_FILTER_DESCRIPTIONS,
     * because the filter dialog passes the tapped row index straight through as the option;
     * tapping "Custom Date Range" gives index 7, which is CUSTOM.
     */
    public static final int ALL = 0, TODAY = 1, TOMORROW = 2, THIS_WEEK = 3, NEXT_WEEK = 4, THIS_MONTH = 5, NEXT_MONTH = 6, CUSTOM = 7, OUTSTANDING_JOBS = 8;
    /**
     * Labels for the single-choice filter dialog; their order must stay aligned with the constants
     * above.
     */
    String[] options = new String[]{"All", "Today", "Tomorrow", "This Week", "Next Week", "This Month", "Next Month", "Custom Date Range", "Outstanding Jobs"};
    /**
     * Short labels written onto the filter button by setAdapterDateFilter, which indexes this
     * array with the option, so options outside 0..8 throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] DATE_FILTER_DESCRIPTIONS = new String[]{"All", "Today", "Tomorrow", "This Week", "Next Week", "This Month", "Next Month", "Custom", "Outstanding"};

    /**
     * Static, so one value is shared by every instance; onViewCreated writes the restored selected
     * job ID into it.
     */
    public static int LAST_ITEM_SELECTION = -1;

    /**
     * Digits parsed from the company sync-version preference; onCreateContextMenu compares it with
     * 3.0 to decide whether to show the re-download entries.
     */
    Double syncVersionD;

    /**
     * The fragment's current callback object, which is notified of list item clicks.
     */
    private Callbacks mCallbacks = null;

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * A callback interface that all activities containing this fragment must implement. This mechanism allows activities to be notified of item selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(int id);

        /**
         * uploadJob calls this on the host activity with a handler that re-reads the job from the
         * database and uploads it, so the handler should only get its message once the save has
         * reached the database.
         */
        public void saveOpenJob(Handler resultHandler);

        /**
         * Fired when a job has been selected for uploading
         */
        public void onItemUploaded(int id);

        /**
         * Fired when job has been deleted
         */
        public void onItemDeleted(int id);

        /**
         * Fired when the list has been repopulated
         */
        public void onListPopulated(boolean isEmpty);

    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
     */
    public JobListFragment() {
    }

    /**
     * Starts true and is overwritten on every checkPrivAndApply run with the result of the
     * create-jobs privilege check.
     */
    boolean createJobValidation = true;

    /**
     * Runs from onViewCreated and again when jobSyncHandler gets a success message, so a privilege
     * changed by a sync shows up without recreating the view.
     */
    private void checkPrivAndApply() {
        // The condition both stores the privilege result in createJobValidation and branches on
        // it.
        if (createJobValidation = PermissionUtils.hasPriv(JobListFragment.this.getContext(), "ClikJobsCanCreateJobs")) {
            mAddView.setVisibility(View.VISIBLE);
            mAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createNewJob();
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the add icon keeps its space in the layout.
            mAddView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The only place mCallbacks is set; until it is called, fillJobList skips its post-reload
     * notification and count label.
     */
    public void setCallBacks(Callbacks cb) {
        mCallbacks = cb;
    }

    /**
     * Safe to call from any thread because the change is posted to the UI thread; passing false
     * does nothing, and the call is dropped when the fragment has no activity.
     */
    public void hideLoadingBar(final boolean hide) {
        if (JobListFragment.this.getActivity() != null) {
            JobListFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hide) {
                        mLoadingBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the list with jobs from the database
     *
     * @param reQuery - attempt to re-query the database to update the cursor
     * @param source  - for debug purposes
     */
    public void fillJobList(boolean reQuery, final String source) {
        // A fresh single-thread executor is made on each call, and it is shut down at the end of
        // the method.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so that notifyDataSetChanged and the label update run on the UI
        // thread after the background reload.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Empties the adapter's data holder before any reload.
        if (adapter != null) {
            if (adapter.engineerPlanningDataHolder.size() > 0) {
                adapter.engineerPlanningDataHolder.clear();
            }
        }
        if (mJobsShowingLabel != null) {
            mJobsShowingLabel.setText("Loading...Please wait.");
        }
        // Only when reQuery is true and an adapter exists does a reload happen; otherwise the
        // method just clears the holder and sets the loading label.
        if (reQuery && adapter != null) {
            adapter.clearList();
            mLoadingBar.setVisibility(View.VISIBLE);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("REPOPULATING", "Repopulating the job list " + source);
                    // Runs on the executor thread, so the database query behind repopulateList
                    // stays off the main thread.
                    adapter.repopulateList();
                    // Records that the job activity has completed its first list load.
                    Config.JobActivitySettings.JOB_ACTIVITY_FIRST_RUN = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Without callbacks set through setCallBacks, the adapter is not
                            // notified and the count label keeps its loading text.
                            if (mCallbacks != null) {
                                adapter.notifyDataSetChanged();
                                // Always passes true, whatever number of rows was loaded.
                                mCallbacks.onListPopulated(true);
                                if (mJobsShowingLabel != null) {
                                    // With 12 rows in the adapter the label reads "Showing 12
                                    // Jobs".
                                    mJobsShowingLabel.setText(String.format("Showing %d Jobs", adapter.getCount()));
                                }
                            }
                        }
                    });
                }
            });

        }
        // shutdown stops the executor from accepting new work but lets the already submitted
        // reload finish, so the thread ends once that task completes.
        executor.shutdown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics and crash handling are set up on every fragment creation, using the host
        // activity.
        AnalyticsAPIManager.SetupFlurry(getActivity());
        ExceptionHandler.setupExceptionHandling(getActivity());
    }

    /**
     * Inserts a placeholder job before opening the wizard, so the wizard gets a real row ID. The
     * next server ID is copied into the previously allocated ID and the job number, so all three
     * start equal. deleteJob removes rows whose server ID is below zero and archives the rest, so
     * the value chosen here decides how a later delete behaves.
     */
    public void createNewJob() {
        final TJob newJob = new TJob();
        newJob.setServerID(ClikJobsUtil.getNextServerID(getActivity(), TJob.CLIK_OBJECT_NAME, TJob.class));
        newJob.setPreviouslyAllocatedID(newJob.getServerID());
        newJob.setJobNumber(newJob.getServerID());
        newJob.createTBaseFields(JobListFragment.this.getActivity());

        RuntimeExceptionDao dao = TJob.getREDao(JobListFragment.this.getActivity());
        // The row is created before the intent is built, and the intent then carries
        // newJob.getID().
        dao.create(newJob);

        Intent newJobWizard = new Intent(getActivity(), CreateJobWizard.class);
        newJobWizard.putExtra("JOB_ID", newJob.getID());
        // The result comes back to onActivityResult, which reloads the list whatever the result
        // code is.
        startActivityForResult(newJobWizard, CREATE_JOB_REQUEST_CODE);

    }

    /**
     * Checks run in this order: network, demo mode, login, sync already running. Each failed check
     * shows a toast and returns before any state is touched.
     */
    public void actionRefreshClicked() {
        NetworkUtility networkUtil = new NetworkUtility(getActivity());
        if (!networkUtil.connectedToInternet()) {
            Toaster.makeToast(getActivity(), "You must be connected to the Internet to do that.");
            return;
        }

        // DEMO_MODE defaults to true when the preference is absent, so syncing stays blocked until
        // that flag is explicitly stored as false.
        Boolean isDemoEnabled = new Preferences().getBoolean(getActivity(), "DEMO_MODE", true);
        if (isDemoEnabled) {
            Toaster.makeToast(getActivity(), "Synchronising is disabled in demo mode!");
            return;
        }

        boolean loggedIn = CurrentUser.checkLoggedIn(getActivity());
        if (!loggedIn) {
            Toaster.makeToast(getActivity(), "You must be logged in to do that.");
            return;
        }
        if (JobSyncAsyncTask.synchronisingUI) {
            Toaster.makeToast(getActivity(), "A sync is already running.");
            return;
        }
        // The cast assumes the host is JobListActivity and would throw ClassCastException with any
        // other host; the open job is closed before syncing.
        JobListActivity activity = (JobListActivity) getActivity();
        if (activity != null) {
            activity.closeCurrentJob();
        }
        // The progress indicator is switched off again by jobSyncHandler when the task reports
        // message 1 or 2.
        getActivity().setProgressBarIndeterminateVisibility(true);
        // Marks this sync as manual in the shared configuration before the task starts.
        Config.Prefs.AUTO_OR_MANUAL_SYNC = "ManualSync";

        // The task reports completion to jobSyncHandler; the anonymous listener supplies the
        // upgrade prompt.
        new JobSyncAsyncTask(getActivity(), jobSyncHandler, new ISyncUpgrade() {
            @Override
            public void syncUpgradeAvailable() {
                // The prompt is posted to the UI thread because it builds and shows a dialog.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(JobListFragment.this.getActivity());
                        dialog.setCancelable(true);
                        dialog.setTitle("Important Sync upgrade information");
                        dialog.setMessage("Please upload all jobs before upgrading. If you haven't uploaded all jobs, click 'Cancel' and upload your jobs first.");
                        dialog.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Choosing Upgrade does not erase anything yet; clearDatabase asks
                                // for a second confirmation first.
                                clearDatabase();
                            }
                        });
                        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {}
                        });
                        AlertDialog alert = dialog.create();
                        // Touches outside the dialog do not dismiss it, but because it is
                        // cancelable the back key still does.
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    }
                });
            }
        }).execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are wired here because the view fields were filled in onCreateView.
        mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterButtonOnClick();
            }
        });

        mSearchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is registered before setListAdapter runs. In that window
                // getListAdapter returns null, so the getFilter call throws NullPointerException,
                // which is discarded.
                try {
                    String term = s.toString();
                    ((EngineerPlanningListAdapter) JobListFragment.this.getListAdapter()).getFilter().filter(term);
                } catch (NullPointerException e) {
                    // discard
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        syncVersionD = Util.getDigitsFromString(new Preferences().getString(getActivity(), Config.Prefs.COMPANY_SYNC_VERSION));

        // Enables long presses for the context menu registered at the end of this method.
        JobListFragment.this.getListView().setLongClickable(true);

        adapter = EngineerPlanningListAndAdapterHolder.getAdapter(getActivity());
        // The adapter asks the fragment for the current date filter through this callback, and
        // that value comes from the stored preference.
        adapter.setDateSelectionCallback(new IGetSelectionDateCallback() {
            @Override
            public int getSelection() {
                return getFilterSelection();
            }
        });

        setListAdapter(adapter);

        // Restore the selected job, search text and filter label
        if (savedInstanceState != null) {
            // The saved value is the adapter's selected job ID, defaulting to -1 when it is
            // missing; it is copied to the static field and back into the adapter.
            int oldDateIndex = savedInstanceState.getInt("LAST_ITEM_SELECTION", -1);
            LAST_ITEM_SELECTION = oldDateIndex;
            adapter.setSelection(oldDateIndex);
            if (savedInstanceState.getString("SEARCH_BOX","") != "") {
                // setText fires onTextChanged, so restoring the text also re-applies the search
                // filter.
                mSearchBox.setText(savedInstanceState.getString("SEARCH_BOX","") );
            }
            // Falls back to "Filter.." when no label was saved.
            mFilterButton.setText(savedInstanceState.getString("FILTER_BUTTON", "Filter.."));
        }

        // If a sync is still running, reattach its handler to this fragment.
        if (JobSyncAsyncTask.synchronisingUI) {
            // The sync task keeps a static handler; pointing it at this instance's handler lets a
            // sync started before recreation still report here.
            JobSyncAsyncTask.setHandler(jobSyncHandler);
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        // Shows or hides the add button according to the current privilege.
        checkPrivAndApply();

        mSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionRefreshClicked();
            }
        });

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.job_list_context, menu);
        AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The title uses the job number at the long-pressed position; job 1042 gives "Job: #1042
        // options".
        menu.setHeaderTitle(String.format("Job: #%d options", adapter.engineerPlanningList.get(aInfo.position).getJob().getJobNumber()));

        // Hide re-download job options if the sync version is higher than 3.0
        if (syncVersionD > 3.0) {
            menu.findItem(R.id.action_reddownload_job).setVisible(false);
            menu.findItem(R.id.action_redownload_actionlist_job).setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position comes from the context menu info, and the list may have been reloaded since
        // the menu opened, hence the bounds catch below.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int index = menuInfo.position;
        DisplayTEngineerPlanning epl;
        try {
            epl = adapter.engineerPlanningList.get(index);
            switch (item.getItemId()) {
                case R.id.action_upload_job: {
                    uploadJob(epl);
                    break;
                }
                case R.id.action_reddownload_job: {
                    resyncJob(epl);
                    break;
                }
                case R.id.action_redownload_actionlist_job: {
                    resyncActionList(epl);
                    break;
                }
                case R.id.action_delete_job: {
                    deleteJob(epl);
                    break;
                }
                default:
                    break;

            }
        } catch (IndexOutOfBoundsException e) {
            // The list may have changed since the menu was opened
        }

        // Always reports the selection as handled, even when the row has gone or the item ID
        // matches no case.
        return true;
    }

    /**
     * Returns the stored date filter; defaults to All in demo mode, Today otherwise.
     */
    public int getFilterSelection() {
        // A stored SELECTED_FILTER always wins. Without one, demo mode (which is the default when
        // DEMO_MODE is unset) gives ALL; with demo mode off it gives TODAY.
        return new Preferences().getBoolean(getActivity(), "DEMO_MODE", true) ? new Preferences().getInt(getActivity(), "SELECTED_FILTER", ALL) : new Preferences().getInt(getActivity(), "SELECTED_FILTER", TODAY);
    }

    /**
     * Refuses in demo mode. Otherwise it asks for confirmation, closes the open job without saving
     * (in line with the warning that changes are lost), reloads the job by ID and runs
     * ActionListRefreshAsyncTask, which reports to jobSyncHandler.
     */
    private void resyncActionList(final DisplayTEngineerPlanning displayEngineerPlanningFromTEngineerPlanning) {
        Boolean isDemoEnabled = new Preferences().getBoolean(getActivity(), "DEMO_MODE", true);
        if (isDemoEnabled) {
            Toaster.makeToast(getActivity(), "Synchronising is disabled in demo mode!");
            return;
        }

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
        adBuilder.setCancelable(true);
        adBuilder.setTitle("Re-sync this Action List?");
        adBuilder.setMessage("Are you sure you wish to re-sync this action list? you will lose any changes which you've made to existing action lists.");
        adBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                JobListActivity activity = (JobListActivity) getActivity();
                activity.closeCurrentJobNoSave();
                getActivity().setProgressBarIndeterminateVisibility(true);
                ActionListRefreshAsyncTask artask = new ActionListRefreshAsyncTask(getActivity(), jobSyncHandler);
                // The job is fetched again by its ID instead of using the job held by the display
                // object.
                TJob job = TJob.getJobByID(getActivity(), displayEngineerPlanningFromTEngineerPlanning.getJob().getID(), false);
                artask.execute(job);
            }
        });

        adBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // nothing
            }
        });

        AlertDialog alertDialog = adBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Same flow as resyncActionList, but runs JobRefreshAsyncTask to re-download the whole job;
     * completion goes to jobSyncHandler.
     */
    private void resyncJob(final DisplayTEngineerPlanning displayEngineerPlanningFromTEngineerPlanning) {
        Boolean isDemoEnabled = new Preferences().getBoolean(getActivity(), "DEMO_MODE", true);
        if (isDemoEnabled) {
            Toaster.makeToast(getActivity(), "Synchronising is disabled in demo mode!");
            return;
        }

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
        adBuilder.setCancelable(true);
        adBuilder.setTitle("Re-sync this job?");
        adBuilder.setMessage("Are you sure you wish to re-sync this job? you will lose any changes which you've made to this job.");
        adBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                JobListActivity activity = (JobListActivity) getActivity();
                activity.closeCurrentJobNoSave();
                getActivity().setProgressBarIndeterminateVisibility(true);
                JobRefreshAsyncTask jrtask = new JobRefreshAsyncTask(getActivity(), jobSyncHandler);
                TJob job = TJob.getJobByID(getActivity(), displayEngineerPlanningFromTEngineerPlanning.getJob().getID(), false);
                jrtask.execute(job);
            }
        });

        adBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // nothing
            }
        });

        AlertDialog alertDialog = adBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Called by filterButton onClick event
     */
    public void filterButtonOnClick() {
        // The choice list pre-checks the current filter. A tap dismisses the list at once; any
        // option other than CUSTOM is applied straight away, while CUSTOM first opens a two-date
        // picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(options, getFilterSelection(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                dialog.dismiss();
                // A final copy, so the inner OK listener can pass the option on.
                final int index2 = index;
                //special case for custom date range
                if (index != CUSTOM) {
                    setAdapterDateFilter(index2);
                } else {
                    View dateView = getLayoutInflater().inflate(R.layout.dual_date_picker_dialog, null);
                    final DatePicker dpStartDate = (DatePicker) dateView.findViewById(R.id.startDateDatePicker);
                    final DatePicker dpEndDate = (DatePicker) dateView.findViewById(R.id.endDateDatePicker);
                    Calendar cal = Calendar.getInstance();
                    // The start is set one month back, and adding two months to that gives one
                    // month ahead for the end. On 15 March this gives 15 February and 15 April; in
                    // January, month -1 rolls back to December of the previous year under
                    // Calendar's lenient handling.
                    cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
                    dpStartDate.getCalendarView().setDate(cal.getTime().getTime());
                    cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 2);
                    dpEndDate.getCalendarView().setDate(cal.getTime().getTime());
                    AlertDialog.Builder dialogBuilder = Util.createDialog(getActivity(), "", "Choose your dates", dateView);
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar startCal = Calendar.getInstance();
                            Calendar endCal = Calendar.getInstance();
                            // Only year, month and day are set, so both bounds keep the time of
                            // day at which OK was pressed.
                            startCal.set(dpStartDate.getYear(), dpStartDate.getMonth(), dpStartDate.getDayOfMonth());
                            endCal.set(dpEndDate.getYear(), dpEndDate.getMonth(), dpEndDate.getDayOfMonth());
                            Date startDate = startCal.getTime();
                            Date endDate = endCal.getTime();
                            // The dates are stored on the adapter before setAdapterDateFilter
                            // starts the reload that uses them.
                            adapter.customFilterStartDate = startDate;
                            adapter.customFilterEndDate = endDate;
                            // Only OK applies the custom range; closing the date dialog any other
                            // way leaves the earlier filter in place.
                            setAdapterDateFilter(index2);
                        }
                    });
                    AlertDialog dateDialog = dialogBuilder.create();
                    dateDialog.show();
                }

            }
        });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Updates the button label, then stores the option in preferences before reloading, so the
     * adapter's date callback, which reads that preference, returns the new option during the
     * reload.
     */
    public void setAdapterDateFilter(int option) {
        if (mFilterButton != null) {
            mFilterButton.setText(DATE_FILTER_DESCRIPTIONS[option]);
        }
        new Preferences().putInt(getActivity(), "SELECTED_FILTER", option);
        fillJobList(true, "Filter Set");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the following lookups fill the view fields used by
        // onViewCreated and later methods.
        View v = inflater.inflate(R.layout.fragment_job_listupdate, null);
        mAddButton = (RelativeLayout) v.findViewById(R.id.addButton);
        mSyncButton = (ImageButton) v.findViewById(R.id.syncButton);
        mAddView = (ImageView) v.findViewById(R.id.addView);
        mSearchBox = (CustomFontEditText) v.findViewById(R.id.searchBox);
        mFilterButton = (CustomFontButton) v.findViewById(R.id.filterButton);
        mLoadingBar = (LinearLayout) v.findViewById(R.id.loadingBar);
        mJobsShowingLabel = (TextView) v.findViewById(R.id.tbJobsShowing);
        return v;

    }

    /**
     * After confirmation, closes the job first if it is the one currently open, then removes it. A
     * job with a negative server ID has its row deleted; any other job is marked archived with a
     * device timestamp and updated, so the row stays in the database. Either way the list reloads.
     */
    private void deleteJob(final DisplayTEngineerPlanning selectedJobFromEngineerPlanning) {
        final TJob finalJob = selectedJobFromEngineerPlanning.getJob();
        finalJob.getServerID();

        AlertDialog.Builder alertDialog = Util.createDialog(getActivity(), "Are you sure that you wish to delete this job?", String.format("Delete job #%d?", selectedJobFromEngineerPlanning.getJob().getJobNumber()), null);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                JobListActivity activity = (JobListActivity) getActivity();
                if (activity != null) {
                    // The adapter's selection holds a job ID (see onListItemClick), so this
                    // detects whether the job being deleted is open.
                    if (selectedJobFromEngineerPlanning.getJob().getID() == EngineerPlanningListAndAdapterHolder.getAdapter(getActivity()).getSelection()) {
                        activity.closeCurrentJob();
                    }
                }

                RuntimeExceptionDao jobDao = DatabaseSingleton.getHelper(getActivity()).getGenericREDao(TJob.class);
                if (finalJob.getServerID() < 0) {
                    jobDao.delete(finalJob);
                } else {
                    finalJob.setArchived(true);
                    finalJob.setArchivedOnDeviceDate(new Date());
                    RuntimeExceptionDao dao = TJob.getREDao(getActivity().getBaseContext());
                    dao.update(finalJob);
                }

                fillJobList(true, "Job Deleted by user");
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Gathers the planning row and the notes, equipment, links, signatures, items and documents of
     * its job. Deletions happen only when the planning's server ID is negative; for any other ID
     * the records are gathered but nothing changes.
     */
    private void deleteEngineerPlanning(DisplayTEngineerPlanning dep) {
        TEngineerPlanning ep = TEngineerPlanning.getEngineerPlanningByServerID(getActivity().getBaseContext(), dep.getServerID());
        TJob job = dep.getJob();
        ArrayList<TNote> notes = job.Notes;
        ArrayList<TEquipment> equipmentList = job.Equipment;
        List<TEquipmentLink> equipmentLinks = TEquipmentLink.getList(getActivity().getBaseContext(), job);
        ArrayList<TSignatureInstance> signatureInstances = TSignatureInstance.getList(getActivity().getBaseContext(), job.getServerID());
        ArrayList<TSignature> signatures = TSignature.getList(getActivity().getBaseContext(), job.getServerID());
        long documentCount = 0;
        ArrayList<TDocument> docs = null;
        // If the document lookup throws SQLException, documentCount stays 0 and docs stays null,
        // so the document loop below runs zero times.
        try {
            documentCount = TDocument.getCountForJob(getActivity().getBaseContext(), job.getJobNumber());
            docs = TDocument.getList(getActivity().getBaseContext(), job.getJobNumber());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ArrayList<TNote> wtbdNotes = job.WorkToBeDone;
        ArrayList<TNote> awdNotes = job.ActualWorkDone;
        ArrayList<TClassificationLink> classificationLinks = job.ClassificationLinks;
        ArrayList<TJobItem> materialItems = job.MaterialItems;
        ArrayList<TJobItem> timeItems = job.TimeItems;

        int serverID = dep.getServerID();

        RuntimeExceptionDao engineerPlanningDao = DatabaseSingleton.getHelper(getActivity()).getGenericREDao(TEngineerPlanning.class);

        RuntimeExceptionDao noteDao = DatabaseSingleton.getHelper(getActivity()).getGenericREDao(TNote.class);
        RuntimeExceptionDao equipmentDao = DatabaseSingleton.getHelper(getActivity()).getGenericREDao(TEquipment.class);
        RuntimeExceptionDao equipmentLinkDao = DatabaseSingleton.getHelper(getActivity()).getGenericREDao(TEquipmentLink.class);
        RuntimeExceptionDao classificationLinkDao = DatabaseSingleton.getHelper(getActivity()).getGenericREDao(TClassificationLink.class);
        RuntimeExceptionDao jobItemDao = DatabaseSingleton.getHelper(getActivity()).getGenericREDao(TJobItem.class);
        RuntimeExceptionDao signInstanceDao = DatabaseSingleton.getHelper(getActivity()).getGenericREDao(TSignatureInstance.class);
        RuntimeExceptionDao documentDao = DatabaseSingleton.getHelper(getActivity()).getGenericREDao(TDocument.class);
        RuntimeExceptionDao signatureDao = DatabaseSingleton.getHelper(getActivity()).getGenericREDao(TSignature.class);

        if (serverID < 0) {
            engineerPlanningDao.delete(ep);
            for (TNote n : notes) {
                noteDao.delete(n);
                noteDao.delete(wtbdNotes);
                noteDao.delete(awdNotes);
            }
            for (TSignatureInstance i : signatureInstances) {
                signInstanceDao.delete(i);
            }
            for (TSignature s : signatures) {
                signatureDao.delete(s);
            }
            for (TEquipment eq : equipmentList) {
                equipmentDao.delete(eq);
            }
            for (TEquipmentLink eql : equipmentLinks) {
                equipmentLinkDao.delete(eql);
            }
            for (TClassificationLink cl : classificationLinks) {
                classificationLinkDao.delete(cl);
            }
            for (TJobItem ji : materialItems) {
                jobItemDao.delete(ji);
            }
            for (TJobItem ji : timeItems) {
                jobItemDao.delete(ji);
            }
            for (int i = 0; i < documentCount; i++) {
                documentDao.delete(docs);
            }
        }

    }

    /**
     * Returns silently for null input. Then demo mode, login and network are checked, each with
     * its own toast. If the job is the open one, it is saved first and re-read so the upload sends
     * the saved state; otherwise the row read now is uploaded. Nothing happens when there is no
     * activity.
     */
    public void uploadJob(final DisplayTEngineerPlanning dep) {
        if (dep == null) {
            return;
        }
        Boolean isDemoEnabled = new Preferences().getBoolean(getActivity(), "DEMO_MODE", true);
        if (isDemoEnabled) {
            Toaster.makeToast(getActivity(), "Job upload is disabled in demo mode!");
            return;
        }

        boolean loggedIn = CurrentUser.checkLoggedIn(getActivity());
        if (loggedIn) {
            NetworkUtility nu = new NetworkUtility(getActivity());
            if (nu.connectedToInternet()) {
                // Runs when the upload reports back and reloads the list, whatever the message
                // contains.
                Handler.Callback callback = new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        fillJobList(true, "Post Job Upload");
                        return true;
                    }
                };


                JobListActivity activity = (JobListActivity) getActivity();
                if (activity != null) {
                    RuntimeExceptionDao dao = TJob.getREDao(getActivity());
                    // Read before the branch but used only when the job is not open; the open-job
                    // path reads a fresh copy after saving.
                    final TJob job1 = (TJob) dao.queryForId(dep.getJob().getID());
                    if (dep.getJob().getID() == EngineerPlanningListAndAdapterHolder.getAdapter(getActivity()).getSelection()) {
                        activity.saveOpenJob(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                RuntimeExceptionDao dao = TJob.getREDao(getActivity());
                                TJob freshJob = (TJob) dao.queryForId(dep.getJob().getID());
                                JobUploadUtils.uploadJob(getActivity(),freshJob,callback);
                            }
                        });
                    } else {
                        JobUploadUtils.uploadJob(getActivity(),job1,callback);
                    }
                }

            } else {
                Toaster.makeToast(getActivity(), "You must be connected to the Internet to do that.");
            }
        } else {
            Toaster.makeToast(getActivity(), "You must be logged in to do that.");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Selects the tapped job and notifies the callbacks.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The row's tag holds the planning ID used for the database lookup; the lookup runs before
        // the check below, and rows whose ID is -9999 are then ignored.
        EngineerPlanningListAdapter.Holder holder = (EngineerPlanningListAdapter.Holder) view.getTag();
        TEngineerPlanning tep = TEngineerPlanning.getREDao(getActivity()).queryForId(holder.ID);
        DisplayTEngineerPlanning dep = DisplayTEngineerPlanning.createDisplayEngineerPlanningFromTEngineerPlanning(getActivity().getBaseContext(), tep);
        if (holder.ID != -9999 && dep != null && dep.getJob() != null) {
            // The selection is stored as a job ID, which onSaveInstanceState saves and deleteJob
            // and uploadJob compare against.
            adapter.setSelection(dep.getJob().getID());
            mCallbacks.onItemSelected(dep.getJob().getID());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected job ID, the search text and the filter label; a null text is saved as
        // "" and onViewCreated restores all three.
        outState.putInt("LAST_ITEM_SELECTION", adapter.getSelection());
        CharSequence sBoxContents = mSearchBox.getText();
        CharSequence fButtonContents = mFilterButton.getText();

        outState.putString("SEARCH_BOX", sBoxContents != null ? sBoxContents.toString() : "");
        outState.putString("FILTER_BUTTON", fButtonContents != null ? fButtonContents.toString() : "");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // After recreation it reloads using the stored filter. On a first creation it applies the
        // stored filter through setAdapterDateFilter, which also sets the label; outside demo mode
        // with nothing stored, that gives TODAY and "Today".
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            this.fillJobList(true, "onViewStateRestored");
        } else {
            setAdapterDateFilter(this.getFilterSelection());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload happens whatever resultCode the wizard returns.
        if (requestCode == CREATE_JOB_REQUEST_CODE) {
            //refresh the jobListFragment
            fillJobList(true, "fragment create job");
        }
    }


    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
     * the fragment. Message 1 re-applies the privilege, hides the indicator and reloads; message 2
     * hides the indicator and opens the login dialog. Other values are ignored, and any exception,
     * such as getActivity being null after detach, is swallowed.
     */
    private Handler jobSyncHandler = new Handler() {
        /**
         * Fired when the Synchronise job async task has finished running.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    checkPrivAndApply();
                    JobListFragment.this.getActivity().setProgressBarIndeterminateVisibility(false);
                    fillJobList(true, "fragment job sync");
                } else if (msg.what == 2) {
                    JobListFragment.this.getActivity().setProgressBarIndeterminateVisibility(false);
                    changePassword();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shows LoginDialog under the tag "loginDlg"; the dismiss handler is attached after the dialog
     * is shown.
     */
    private void changePassword() {

        LoginDialog loginDialog = new LoginDialog();
        loginDialog.show(getFragmentManager(), "loginDlg");
        loginDialog.setDismissHandler(new Handler() {
            public void handleMessage(Message msg) {
                int result = msg.what;
            }
        });
    }

    /**
     * Asks a second time before erasing. On Yes, a non-cancelable progress dialog is shown while
     * the database is soft-trashed on a separate thread. Success opens MainSyncActivity marked as
     * coming from a sync upgrade; failure dismisses the dialog and shows a toast.
     */
    private void clearDatabase() {
        AlertDialog.Builder clearDB = Util.createDialog(getContext(),"As part of the sync upgrade we need to clear your database, this means that any local work will be lost. Continue?","Clear database","No",null);
        clearDB.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog dlg = new ProgressDialog(getContext());
                dlg.setCancelable(false);
                dlg.setMessage("Clearing database..");
                dlg.show();
                // A plain thread keeps the database clearing off the UI thread; results come back
                // through runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        if (ClikJobsUtil.softtrashDatabase(getContext())) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Exceptions from dismissing or starting the activity are
                                    // swallowed, for example when the dialog's window is already
                                    // gone.
                                    try {
                                        dlg.dismiss();
                                        Intent intent = new Intent(getContext(), MainSyncActivity.class);
                                        intent.putExtra("FROM_OPTIONS", false);
                                        intent.putExtra("FROM_SYNC_UPGRADE", true);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dlg.dismiss();
                                    } catch (Exception e) {
                                    }
                                    Toaster.makeToast(getContext(), "Something went wrong, please try again.");
                                }
                            });

                        }
                    }
                }.start();
            }
        });
        clearDB.create().show();
    }

    /**
     * Left empty; the prompt the user sees comes from the listener built in actionRefreshClicked.
     */
    @Override
    public void syncUpgradeAvailable() {

    }
}
