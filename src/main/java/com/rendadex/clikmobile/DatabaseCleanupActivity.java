/*
 * Shows archived jobs in a searchable list and removes them from the local database, either one at
 * a time from a long-click dialog or all at once from the menu. The jobList field is loaded in
 * onCreate and again on every onResume, and deleteAll may load it again, either by age or as the
 * full archived set. Each removal goes through deleteJob, which first gathers the job's notes,
 * equipment, address, company, signatures, documents, items, action lists and logs, then deletes
 * them with the job row last. When the user cannot create jobs, deleteAll then hands leftover rows
 * to the model classes' own bulk deletes.
 */
package com.rendadex.clikmobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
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
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TDeletedJobs;
import com.zalvodex.models.TDocument;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Enums;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatabaseCleanupActivity extends ListActivity {

    /**
     * Search field whose text changes drive the adapter's filter. The soft keyboard is kept hidden
     * until the user taps it.
     */
    EditText mSearchBox;
    FindJobAdapter adapter;
    /**
     * Local id used for the first currentJob lookup in onCreate. The long-click handler replaces
     * currentJob with the row the user pressed.
     */
    int jobID = -1;
    /**
     * Shared list of jobs that deleteAll walks. onCreate and onResume reload it with all archived
     * jobs, and deleteAll(true) swaps in the age-filtered subset instead.
     */
    ArrayList<TJob> jobList = new ArrayList<TJob>();
    /**
     * Job picked by the most recent long-click. The dialog's click listener reads it later, so it
     * has to be a field rather than a local.
     */
    TJob currentJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getBooleanExtra("AUTOMATED", false);

        setContentView(R.layout.activity_find_job);

        mSearchBox = (EditText) findViewById(R.id.searchBox);
        setTitle("Find Archived Job");

        ClikJobsUtil.setupActivity(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // If the archived-job query throws, jobList keeps its empty initial value and the list
            // starts out blank.
            jobList = new ArrayList<TJob>(TJob.getArchivedJobs(this));
        } catch (SQLException e){
            e.printStackTrace();
        }

        setListAdapter(new FindJobAdapter(this, -1, jobList));
        currentJob = TJob.getREDao(this).queryForId(jobID);
        // Each keystroke filters the current list adapter by the full text typed so far. Any
        // exception from the cast or the filter is swallowed, so typing never crashes the screen.
        mSearchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                try {

                    String value = arg0.toString();
                    FindJobAdapter adapter = (FindJobAdapter) getListAdapter();
                    adapter.getFilter().filter(value);
                } catch (Exception ex) {
                    // TODO: Prevent this exception from ever getting thrown
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        mSearchBox.clearFocus();
        // Keeps the keyboard from popping up when the activity opens, since the search box is not
        // the main task here.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getListView().setLongClickable(true);
        // A long-click on a row opens a two-item dialog, and picking "Delete Job" runs the
        // cascading deleteJob for that row.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            public boolean onItemLongClick(AdapterView<?> parent, View v, int index, long id) {
                // The row's tag is expected to be the adapter's JobHolder. Rows without a tag are
                // ignored, and returning false leaves the event unconsumed.
                final FindJobAdapter.JobHolder holder = (FindJobAdapter.JobHolder) v.getTag();

                if(holder == null){
                    return false;
                }

                // The lookup uses the holder's ID as the local primary key. deleteJob is later
                // called with the job's server ID, so both ids have to point at the same row.
                currentJob = TJob.getREDao(DatabaseCleanupActivity.this).queryForId(holder.ID);

                if(currentJob == null){
                    Toaster.makeLongToast(getBaseContext(), "No deleted jobs");
                    return false;
                }

                AlertDialog.Builder ad = new AlertDialog.Builder(DatabaseCleanupActivity.this);
                ad.setItems(contextMenuActions, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialogInterface, int i){
                        // The index matches the contextMenuActions order: 0 is "Delete Job". Index
                        // 1, "Cancel", has no case and does nothing, and the list dialog closes
                        // after any pick.
                        switch(i){
                            case 0:
                                deleteJob(currentJob.getServerID());
                                // After deleting, the list switches to the adapter from
                                // JobListAndAdapterHolder rather than rebuilding the local
                                // FindJobAdapter.
                                adapter = JobListAndAdapterHolder.getAdapter(DatabaseCleanupActivity.this);
                                setListAdapter(adapter);
                        }
                    }
                });
                // The dialog title names the job as "#<job number> - <title>", for example "#1042
                // - Boiler service", so the user can confirm which job will go.
                ad.setTitle(String.format("#%d - %s", currentJob.getJobNumber(), currentJob.getTitle()));

                AlertDialog alertDialog = ad.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

                return true;
            }

        });
    }




    /**
     * Labels for the long-click dialog. Their order fixes the indexes the switch in
     * onItemLongClick tests, so reordering them changes which item deletes.
     */
    private static String[] contextMenuActions = {
            "Delete Job",
            "Cancel"

    };


    /**
     * Removes one job and its dependent rows, keyed by server ID rather than local ID. A job no
     * longer stored (deleted already but still in jobList) is skipped. Every lookup runs before
     * any delete, and the job row goes last, so the "== 1" counts below still include this job.
     */
    private void deleteJob(int jobID){

        // The planning row is found by the job's server ID used as a foreign key. It is fetched
        // before the null check, so it is looked up even for a job that is gone.
        TEngineerPlanning plan = TEngineerPlanning.getEngineerPlanningByForeignID(this, jobID);
        TJob job = TJob.getJobByServerID(this, jobID, false);
        if(job == null){
            return;
        }
        // The job's sync GUID is recorded in TDeletedJobs before any rows are removed.
        // createOrUpdate means deleting the same job twice leaves a single record.
        TDeletedJobs deletedJobs = new TDeletedJobs();
        RuntimeExceptionDao deletedDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this).getGenericREDao(TDeletedJobs.class);
        deletedJobs.setDeletedJobsGuid(job.getSyncGUID());
        deletedJobs.createTBaseFields(this);
        deletedDao.createOrUpdate(deletedJobs);

        // Only notes tagged "[Job]" for this server ID are collected here. Equipment notes are
        // gathered later, per equipment, with the "[Equipment]" tag.
        ArrayList<TNote> noteList = TNote.getList(this, job.getServerID(), "[Job]");
        List<TEquipmentLink> linksList = TEquipmentLink.getList(this, job);
        TCompany company = TCompany.getCompanyByServerID(this, job.getCompanyID(), false);
        TAddress address = TAddress.getAddressByServerID(this, job.getLocationAddressID(), false);
        ArrayList<TEquipment> equipmentList = null;

        boolean bRemoveAddress = false;

        // The address and its equipment are only queued for removal when this job is the only one
        // left at the address. A count of 2 or more leaves them alone for the other jobs.
        if(address != null){
            try {
                if (TJob.getJobCountForAddress(this, address.getServerID()) == 1){
                    bRemoveAddress = true;
                    //Get link list for address
                    List<TEquipmentLink> addLinks = TEquipmentLink.getEquipmentIDListForAddress(this, address.getServerID());
                    // The address's equipment links are added to linksList so the equipment loop
                    // below handles them together with the job's own links.
                    for(TEquipmentLink link : addLinks){
                        linksList.add(link);
                    }
                    // The equipment in the address grouping is only removed when this address is
                    // the last one in its grouping. Otherwise another address still uses that
                    // equipment.
                    if(TAddress.getAddressCountForGrouping(this, address.getGrouping()) == 1){
                        equipmentList = TEquipment.getListByAddressGrouping(this, address.getGrouping());
                    }

                }
            } catch (SQLException e){
                e.printStackTrace();
            }
        }

        ArrayList<TSignatureInstance> signatureInstanceList = TSignatureInstance.getList(this, job.getServerID());
        ArrayList<TSignature> signatureList = TSignature.getList(this, job.getServerID());
        ArrayList<TDocument> documentList = null;
        long documentCount = 0;
        // If the document count query throws, documentCount stays 0 and the document delete loop
        // never runs.
        try {
            documentCount = TDocument.getCountForJob(this, job.getJobNumber());
            documentList = TDocument.getList(this, job.getJobNumber());
        } catch(SQLException e){
            e.printStackTrace();
        }
        ArrayList<TNote> actualWorkDoneNote = job.ActualWorkDone;
        ArrayList<TNote> workToBeDoneNote = job.WorkToBeDone;
        ArrayList<TClassificationLink> classifications = TClassificationLink.getList(this, job.getServerID(), Enums.eClassificationTableName.JobSheet);
        ArrayList<TJobItem> jobItems = new ArrayList<>();
        // TJobItem.getList returns one item type at a time, so every enum value is queried and the
        // results are merged into one list.
        for (Enums.eItemType itemType : Enums.eItemType.values()) {
            jobItems.addAll(TJobItem.getList(this, job, itemType));
        }

        // Action lists lead to their item links, and the links carry the item IDs. All three
        // levels are read here, before the delete phase removes the links needed to find the
        // items.
        ArrayList<TActionList> actionListArrayList= TActionList.getActionListForJob(this, job.getServerID());
        ArrayList<TActionListItemLink> actionListItemLinks = new ArrayList<>();
        for(TActionList aActionList : actionListArrayList){
            actionListItemLinks.addAll(TActionListItemLink.getList(this, aActionList));
        }
        ArrayList<Integer> ActionListItemIDs = new ArrayList<>();
        for(TActionListItemLink link : actionListItemLinks){
            ActionListItemIDs.add(link.getActionListItemID());
        }
        ArrayList<TActionListItem> actionListItems = TActionListItem.getListByID(this, ActionListItemIDs);

        // Every TLog row is loaded, and the log delete loop further down keeps only those whose
        // server ID equals the job's server ID.
        ArrayList<TLog> logs = TLog.getList(this, TLog.class);

        // One ORMLite RuntimeExceptionDao per table. These wrap SQLException in runtime
        // exceptions, so the delete calls below need no try/catch of their own.
        RuntimeExceptionDao jobRE = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this).getGenericREDao(TJob.class);
        RuntimeExceptionDao planRE = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this).getGenericREDao(TEngineerPlanning.class);
        RuntimeExceptionDao noteRE = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this).getGenericREDao(TNote.class);
        RuntimeExceptionDao equipamentDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this).getGenericREDao(TEquipment.class);
        RuntimeExceptionDao equipmentLinkDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this).getGenericREDao(TEquipmentLink.class);
        RuntimeExceptionDao classificationDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this).getGenericREDao(TClassificationLink.class);
        RuntimeExceptionDao jobItemDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this).getGenericREDao(TJobItem.class);

        RuntimeExceptionDao signatureInstanceDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this).getGenericREDao(TSignatureInstance.class);
        RuntimeExceptionDao documentDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this)
                .getGenericREDao(TDocument.class);
        RuntimeExceptionDao signatureDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this)
                .getGenericREDao(TSignature.class);

        RuntimeExceptionDao actionListDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this).getGenericREDao(TActionList.class);
        RuntimeExceptionDao actionListItemLinkDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this)
                .getGenericREDao(TActionListItemLink.class);
        RuntimeExceptionDao actionListItemDao = (RuntimeExceptionDao) DatabaseSingleton.getHelper(this)
                .getGenericREDao(TActionListItem.class);
        RuntimeExceptionDao logDao = (RuntimeExceptionDao)DatabaseSingleton.getHelper(this)
                .getGenericREDao(TLog.class);
        RuntimeExceptionDao addressDao = (RuntimeExceptionDao)DatabaseSingleton.getHelper(this)
                .getGenericREDao(TAddress.class);
        RuntimeExceptionDao companyDao = (RuntimeExceptionDao)DatabaseSingleton.getHelper(this)
                .getGenericREDao(TCompany.class);

        // Delete plan
        planRE.delete(plan);

        // Delete notes
        for (TNote note : noteList) {
            noteRE.delete(note);
            noteRE.delete(workToBeDoneNote);
            noteRE.delete(actualWorkDoneNote);
        }

        // Delete signature Instances
        for(TSignatureInstance instance : signatureInstanceList){
            signatureInstanceDao.delete(instance);
        }

        // Delete signatures
        for(TSignature signature : signatureList){
            signatureDao.delete(signature);
        }

        // Delete equipment
        for (TEquipmentLink link : linksList) {
            try {
                // A link whose foreign ID no longer has any jobs also takes its equipment with it,
                // along with that equipment's notes and classification links. Otherwise only the
                // link row is removed.
                if (TJob.getJobCountForEquipment(getBaseContext(), link.getForeignID()) == 0) {
                    TEquipment eqp = TEquipment.getEquipmentByServerID(getBaseContext(), link.getEquipmentID());
                    if (eqp != null) {
                        ArrayList<TNote> eqpNotes = TNote.getList(getBaseContext(), eqp.getServerID(), "[Equipment]");
                        for (TNote note : eqpNotes) {
                            noteRE.delete(note);
                        }
                        List<TClassificationLink> classes = TClassificationLink.getList(getBaseContext(), eqp.getServerID(), Enums.eClassificationTableName.Equipment, false);
                        for (TClassificationLink classification : classes) {
                            classificationDao.delete(classification);
                        }
                        equipamentDao.delete(eqp);
                    }
                    // The link is deleted in both branches, so each collected link is gone after
                    // this loop whether or not its equipment stayed.
                    equipmentLinkDao.delete(link);
                } else {
                    equipmentLinkDao.delete(link);
                }
            } catch (SQLException e){
                e.printStackTrace();
            }
        }

        // equipmentList is only non-null when the address was the last one in its grouping. In
        // that case every piece of equipment in the grouping is removed.
        if(equipmentList != null){
            for(TEquipment equipment : equipmentList){
                equipamentDao.delete(equipment);
            }
        }

        // Delete Classifications
        for(TClassificationLink link : classifications){
            classificationDao.delete(link);
        }

        //Delete jobItems
        for(TJobItem jobItem : jobItems){
            jobItemDao.delete(jobItem);
        }

        // Delete documents
        for (int i = 0; i < documentCount; i++) {
            documentDao.delete(documentList);
        }

        //Delete actionListItems
        for(TActionListItem actionListItem : actionListItems){
            actionListItemDao.delete(actionListItem);
        }

        //Delete actionListItemLinks
        for(TActionListItemLink itemLink : actionListItemLinks){
            actionListItemLinkDao.delete(itemLink);
        }

        //Delete actionLists
        for(TActionList itemList : actionListArrayList){
            actionListDao.delete(itemList);
        }

        //Delete Logs
        for(TLog log : logs){
            // This compares each log's server ID to the job's server ID, so only logs that share
            // the job's server ID are deleted.
            if (log.getServerID() == job.getServerID())
                logDao.delete(log);
        }

        // bRemoveAddress was decided during the gathering phase, while this job still counted
        // toward the address. The address row goes only after its equipment links are handled.
        if(bRemoveAddress){
            if(address != null) {
                addressDao.delete(address);
            }
        }

        //Delete company
        if(company != null){
            try{
                // A count of 1 means this job, which still exists at this point, is the company's
                // only job. Any other job keeps the company.
                if(TJob.getJobCountForCompany(this, company.getServerID()) == 1){
                    companyDao.delete(company);
                }
            } catch (SQLException e){
                e.printStackTrace();
            }
        }

        // Delete job
        jobRE.delete(job);
        // Delete plan
        planRE.delete(plan);

    }

    /**
     * Fills the action bar from R.menu.database_cleanup, which supplies action_delete_all.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.database_cleanup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // "Delete all" works on the jobList loaded at the last onResume, or reloads it if that
        // list is empty. Afterwards the list switches to the holder's adapter, like a single
        // delete does.
        if (id == R.id.action_delete_all) {
            deleteAll(false);
            adapter = JobListAndAdapterHolder.getAdapter(this);
            setListAdapter(adapter);
            return true;
        }else if(id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With add3month true, only archived jobs older than the cutoff chosen by the
     * "db_deletion_period" preference are deleted. With false, the current jobList is deleted.
     * Each job goes through deleteJob, which skips jobs already removed.
     */
    public void deleteAll(boolean add3month){
        if(add3month) {
            Context context = getApplicationContext();
            Calendar now = Calendar.getInstance();
            String strDate = (new Preferences()).getString(context, "db_deletion_period", "");
            long period = 0;
            // matches() needs the whole string to match, so only the exact values "7", "14", "30",
            // "60" and "90" pick a cutoff. Any other value, or the empty default, leaves period at
            // 0, and the cutoff becomes the epoch.
            if (strDate.matches("7")) {
                period = getLastWeekInMills();
            } else if (strDate.matches("14")) {
                period = getTwoWeeksAgoInMills();
            } else if (strDate.matches("30")) {
                period = getLastMonthInMills();
            }
            if (strDate.matches("60")) {
                period = getTwoMonthAgoInMills();
            }
            if (strDate.matches("90")) {
                period = getThreeMonthAgoInMills();
            }
            // Moves the calendar to the chosen cutoff. For example, with "30" on 15 May the cutoff
            // becomes 15 April at 01:00, and jobs dated before it are loaded.
            now.setTimeInMillis(period);

            Date nowMinusPeriod = new Date();
            nowMinusPeriod = now.getTime();

            //Only get jobs older than nowMinusPeriod
            try{
                jobList = new ArrayList<>(TJob.getArchivedJobsWithDate(this, nowMinusPeriod));
            } catch (SQLException e){
                e.printStackTrace();
            }
        }else{
            // Reloads the archived jobs only when the list is empty. A list left from onResume or
            // onCreate is used as it is.
            if(jobList.size() == 0) {
                try {
                    jobList = new ArrayList<TJob>(TJob.getArchivedJobs(this));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        for(TJob job : jobList){
            deleteJob(job.getServerID());
        }
        //If cleaning engineer, need to clean remaining orphans
        boolean bAsFieldEng = !PermissionUtils.hasPriv(this, "ClikJobsCanCreateJobs");
        if(bAsFieldEng){
            deleteOrphans();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        try {
            jobList = new ArrayList<TJob>(TJob.getArchivedJobs(this));
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the current time moved back seven days, at 01:00, with seconds and milliseconds kept
     * from now. Calendar is lenient by default, so on 3 March the day value -4 rolls back into
     * February, giving 24 February.
     */
    private static long getLastWeekInMills(){
        long mills = 0;

        try {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH) - 7;
            int month = calendar.get(Calendar.MONTH);
            calendar.set(calendar.get(Calendar.YEAR), month, day, 1, 0);
            mills = calendar.getTimeInMillis();
        } catch(Exception e){
            e.printStackTrace();
        }

        return mills;
    }

    /**
     * Works like getLastWeekInMills but goes back fourteen days. Day values at or below zero roll
     * into the previous month, and from January into the previous year.
     */
    private static long getTwoWeeksAgoInMills(){
        long mills = 0;

        try {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH) - 14;
            int month = calendar.get(Calendar.MONTH);
            calendar.set(calendar.get(Calendar.YEAR), month, day, 1, 0);
            mills = calendar.getTimeInMillis();
        } catch(Exception e){
            e.printStackTrace();
        }

        return mills;
    }

    /**
     * Same day of month, one month earlier, at 01:00. In January the month value becomes -1, which
     * the lenient Calendar turns into December of the previous year.
     */
    private static long getLastMonthInMills(){
        long mills = 0;

        try {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) - 1;
            calendar.set(calendar.get(Calendar.YEAR), month, day, 1, 0);
            mills = calendar.getTimeInMillis();
        } catch(Exception e){
            e.printStackTrace();
        }

        return mills;
    }

    /**
     * Goes back two months on the same day at 01:00. From February the month value -1 resolves to
     * December of the previous year.
     */
    private static long getTwoMonthAgoInMills(){
        long mills = 0;

        try {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) - 2;
            calendar.set(calendar.get(Calendar.YEAR), month, day, 1, 0);
            mills = calendar.getTimeInMillis();
        } catch(Exception e){
            e.printStackTrace();
        }

        return mills;
    }

    /**
     * Goes back three months on the same day at 01:00. A day missing from the target month rolls
     * over into the next month, since the Calendar is lenient.
     */
    private static long getThreeMonthAgoInMills(){
        long mills = 0;

        try {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) - 3;
            calendar.set(calendar.get(Calendar.YEAR), month, day, 1, 0);
            mills = calendar.getTimeInMillis();
        } catch(Exception e){
            e.printStackTrace();
        }

        return mills;
    }

    /**
     * Each model class runs its own bulk delete through a throwaway instance. Which rows count as
     * orphans is decided inside those methods, and they run in this order: links, addresses,
     * companies, equipment, notes, classification links.
     */
    private void deleteOrphans(){
        new TEquipmentLink().deleteEquipmentLinks(this);
        new TAddress().deleteAddress(this);
        new TCompany().deleteCompany(this);
        new TEquipment().deleteEquipment(this);
        new TNote().deleteNotes(this);
        new TClassificationLink().deleteClassificationLinks(this);
    }
}
