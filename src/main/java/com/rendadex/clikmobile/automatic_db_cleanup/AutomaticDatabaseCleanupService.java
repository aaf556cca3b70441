/*
 * IntentService run on its worker thread for each start. It turns the "db_deletion_period"
 * preference into a cutoff date some days or months in the past at 01:00. It then fetches archived
 * jobs through TJob.getArchivedJobsWithDate and removes each one with deleteJob. deleteJob first
 * stores the job's sync GUID in TDeletedJobs, then gathers the job's dependent rows and deletes
 * them. The job row comes last, followed by its engineer planning. All database access goes
 * through DAOs from DatabaseSingleton's helper.
 */
package com.rendadex.clikmobile.automatic_db_cleanup;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TClassificationLink;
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
import com.zalvodex.util.Preferences;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AutomaticDatabaseCleanupService extends IntentService {
    /**
     * builds the the notification pop
     */
    NotificationCompat.Builder builder;
    /**
     * notification id
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * the NotificationManager for the Service
     */
    private NotificationManager mNotificationManager;

    public AutomaticDatabaseCleanupService() {
        super("AutomaticDatabaseCleanupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This initial date is replaced by the computed cutoff before use.
        Date dateAccDepart = new Date();
        ArrayList<TJob> allJobWithDateTO = new ArrayList<>();
        Context context = getApplicationContext();

        Calendar c = Calendar.getInstance();

            long lastWeekLongTO = 0;
            Preferences prefs = new Preferences();
            // When the preference is missing or holds a value other than the five below,
            // lastWeekLongTO stays 0, so the cutoff passed to the query is the start of the epoch.
            String checkPeriod = prefs.getString(context,"db_deletion_period","");
            if (checkPeriod.matches("7")){
                lastWeekLongTO = getLastWeekInMills();
            }else if(checkPeriod.matches("14")) {
                lastWeekLongTO = getTwoWeeksAgoInMills();
            }else if(checkPeriod.matches("30")){
                lastWeekLongTO = getLastMonthInMills();
            }else if(checkPeriod.matches("60")){
                lastWeekLongTO = getTwoMonthAgoInMills();
            }else if(checkPeriod.matches("90")){
                lastWeekLongTO = getThreeMonthAgoInMills();
            }
            c.setTimeInMillis(lastWeekLongTO);
            dateAccDepart = c.getTime();
                try {
                    // On SQLException the list stays empty and no job is deleted.
                    allJobWithDateTO = new ArrayList(TJob.getArchivedJobsWithDate(AutomaticDatabaseCleanupService.this, dateAccDepart));
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            for(TJob currentJob : allJobWithDateTO){
                // Only the server ID is passed on; deleteJob looks the job up again.
                deleteJob(currentJob.getServerID());
            }

    }

    /**
     * Subtracts seven from the day of the month and lets leniency roll back. Day 3 of March
     * becomes day -4, which is 24 February in a non-leap year. Seconds and milliseconds keep their
     * current values.
     */
    private static long getLastWeekInMills(){
        long applyDate = 0;
        Calendar cal = Calendar.getInstance();
        try {
            int date = cal.get(Calendar.DATE);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            date = date-7;//move seven days back
            cal.set(year,month,date,1, 0);//01:00 on the target day
            applyDate = cal.getTimeInMillis();
        }catch (Exception e){
            e.printStackTrace();
        }

        return applyDate;
    }

    /**
     * Same as the seven-day case with fourteen days; for example, 10 March becomes 24 February in
     * a non-leap year.
     */
    private static long getTwoWeeksAgoInMills(){
        long applyDate = 0;
        Calendar cal = Calendar.getInstance();
        try {
            int date = cal.get(Calendar.DATE);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            date = date-14;//move fourteen days back
            cal.set(year,month,date,1, 0);//01:00 on the target day
            applyDate = cal.getTimeInMillis();
        }catch (Exception e){
            e.printStackTrace();
        }

        return applyDate;
    }

    private static long getLastMonthInMills(){
        long applyDate = 0;
        Calendar cal = Calendar.getInstance();
        try {
            int date = cal.get(Calendar.DATE);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            // January minus one gives month -1, which rolls to December of the previous year; 31
            // March minus one month becomes the last day of February.
            month = month-1;//move one month back
            // Setting day 1 first keeps the target month from overflowing into the next one before
            // its length is read.
            cal.set(year,month,1,1, 0);//01:00 on the target day
            // getActualMaximum now reads the target month's length, so the original day is clamped
            // to it rather than spilling over.
            cal.set(Calendar.DAY_OF_MONTH, Math.min(date, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            applyDate = cal.getTimeInMillis();
        }catch (Exception e){
            e.printStackTrace();
        }

        return applyDate;
    }



    /**
     * Same clamping approach two months back. 15 January gives month -1, which normalizes to 15
     * November of the previous year. 31 April (day 31 from a 31-day month is impossible there)
     * cannot arise because the day is capped at that month's maximum.
     */
    private static long getTwoMonthAgoInMills()
    {
        long applyDate = 0;
        Calendar cal = Calendar.getInstance();
        try {
            int date = cal.get(Calendar.DATE);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            month = month-2;//move two months back
            cal.set(year,month,1,1, 0);//01:00 on the target day
            cal.set(Calendar.DAY_OF_MONTH, Math.min(date, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            applyDate = cal.getTimeInMillis();
        }catch (Exception e){
            e.printStackTrace();
        }

        return applyDate;
    }

    /**
     * Same clamping approach three months back. 31 May gives February, whose maximum of 28 or 29
     * caps the day.
     */
    private static long getThreeMonthAgoInMills()
    {
        long applyDate = 0;
        Calendar cal = Calendar.getInstance();
        try {
            int date = cal.get(Calendar.DATE);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            month = month-3;//move three months back
            cal.set(year,month,1,1, 0);//01:00 on the target day
            cal.set(Calendar.DAY_OF_MONTH, Math.min(date, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            applyDate = cal.getTimeInMillis();
        }catch (Exception e){
            e.printStackTrace();
        }

        return applyDate;
    }

    /**
     * Removes one job and its related rows, found by server ID. Every collection is gathered
     * before any delete runs, because some lookups, such as action list items through their links,
     * need rows that are deleted later.
     */
    private void deleteJob(int jobServerId) {
        TEngineerPlanning engineerPlanning = TEngineerPlanning.getEngineerPlanningByForeignID(this, jobServerId);
        // tJob is dereferenced below without a check, so a null result would throw at getSyncGUID.
        TJob tJob = TJob.getJobByServerID(this, jobServerId, false);

        //remember the deleted job's sync GUID
        TDeletedJobs tDeletedJobs = new TDeletedJobs();
        // The deleted-job record is written before any rows are removed; createOrUpdate inserts it
        // or updates an existing row with the same id.
        RuntimeExceptionDao<TDeletedJobs, Integer> tDeletedJobsDao = DatabaseSingleton.getHelper(this).getGenericREDao(TDeletedJobs.class);
        tDeletedJobs.setDeletedJobsGuid(tJob.getSyncGUID());
        tDeletedJobs.createTBaseFields(this);
        tDeletedJobsDao.createOrUpdate(tDeletedJobs);

        // Only notes tagged "[Job]" for this server ID are selected.
        ArrayList<TNote> jobNotes = TNote.getList(this, tJob.getServerID(), "[Job]");
        List<TEquipmentLink> jobEquipmentLinks = TEquipmentLink.getList(this, tJob);
        ArrayList<TSignatureInstance> signatureInstances = TSignatureInstance.getList(this, tJob.getServerID());
        ArrayList<TSignature> signatuteAllList = TSignature.getList(this, tJob.getServerID());
        long norDocuments = 0;
        ArrayList<TDocument> allDocuments = null;

        try {
            // Documents are keyed by job number, not server ID. If the count query throws,
            // norDocuments stays 0 and the document loop below does not run.
            norDocuments = TDocument.getCountForJob(this, tJob.getJobNumber());
            allDocuments = TDocument.getList(this, tJob.getJobNumber());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // These two note lists come straight from fields on the job object rather than from a
        // query.
        ArrayList<TNote> WorkToBeDoneList = tJob.WorkToBeDone;
        ArrayList<TNote> ActualWorkDoneList = tJob.ActualWorkDone;
        ArrayList<TClassificationLink> classificationLinks = TClassificationLink.getList(this, tJob.getServerID(), Enums.eClassificationTableName.JobSheet);
        // Job items of every item type are fetched, so all of them are deleted.
        ArrayList<TJobItem> allJobItems = new ArrayList<TJobItem>();
        // Looping over every eItemType value gathers the job's items of each type into one list.
        for (Enums.eItemType itemType : Enums.eItemType.values()) {
            allJobItems.addAll(TJobItem.getList(this, tJob, itemType));
        }
        ArrayList<TActionList> allActionList = TActionList.getActionListForJob(this, tJob.getServerID());
        ArrayList<TActionListItemLink> allActionListItemLink = new ArrayList<TActionListItemLink>();
        for (TActionList currentActionList : allActionList) {
            ArrayList<TActionListItemLink> currentActionListItemLink = TActionListItemLink.getList(this, currentActionList);
            allActionListItemLink.addAll(currentActionListItemLink);
        }
        // Link rows carry the action list item IDs, so the items themselves can only be found
        // after the links are gathered.
        ArrayList<Integer> allItemIdsToDelete = new ArrayList();
        for (TActionListItemLink currentItemLink : allActionListItemLink) {
            allItemIdsToDelete.add(currentItemLink.getActionListItemID());
        }
        ArrayList<TActionListItem> allActionListItem = TActionListItem.getListByID(this, allItemIdsToDelete);
        // Every TLog row is read; only this job's are deleted below.
        ArrayList<TLog> allLogs = TLog.getList(this,TLog.class);


        RuntimeExceptionDao<TJob, Integer> tJobDao = DatabaseSingleton.getHelper(this).getGenericREDao(TJob.class);
        RuntimeExceptionDao<TEngineerPlanning, Integer> tEngineerPlanningDao = DatabaseSingleton.getHelper(this).getGenericREDao(TEngineerPlanning.class);
        RuntimeExceptionDao<TNote, Integer> tNoteDao = DatabaseSingleton.getHelper(this).getGenericREDao(TNote.class);
        DatabaseSingleton.getHelper(this).getGenericREDao(TEquipment.class);
        RuntimeExceptionDao<TEquipmentLink, Integer> tEquipmentLinkDao = DatabaseSingleton.getHelper(this).getGenericREDao(TEquipmentLink.class);
        RuntimeExceptionDao<TClassificationLink, Integer> tClassificationLinkDao = DatabaseSingleton.getHelper(this).getGenericREDao(TClassificationLink.class);
        RuntimeExceptionDao<TJobItem, Integer> tJobItemDao = DatabaseSingleton.getHelper(this).getGenericREDao(TJobItem.class);
        RuntimeExceptionDao<TSignatureInstance, Integer> tSignatureInstanceRuntimeExceptionDao = DatabaseSingleton.getHelper(this).getGenericREDao(TSignatureInstance.class);
        RuntimeExceptionDao<TDocument, Integer> tDocumentRuntimeExceptionDao = DatabaseSingleton.getHelper(this).getGenericREDao(TDocument.class);
        RuntimeExceptionDao<TSignature, Integer> tSignatureRuntimeExceptionDao = DatabaseSingleton.getHelper(this).getGenericREDao(TSignature.class);
        RuntimeExceptionDao<TActionList, Integer> tActionListRuntimeExceptionDao = DatabaseSingleton.getHelper(this).getGenericREDao(TActionList.class);
        RuntimeExceptionDao<TActionListItemLink, Integer> tActionListItemLinkRuntimeExceptionDao = DatabaseSingleton.getHelper(this).getGenericREDao(TActionListItemLink.class);
        RuntimeExceptionDao<TActionListItem, Integer> tActionListItemRuntimeExceptionDao = DatabaseSingleton.getHelper(this).getGenericREDao(TActionListItem.class);
        RuntimeExceptionDao<TLog, Integer> tLogRuntimeExceptionDao = DatabaseSingleton.getHelper(this).getGenericREDao(TLog.class);


        // The engineer planning row is deleted here and the same object is passed to delete again
        // after the job.
        tEngineerPlanningDao.delete(engineerPlanning);
        for (TNote jobNote : jobNotes) {
            tNoteDao.delete(jobNote);
            // Both lists are passed to delete inside the note loop, so they are deleted once per
            // job note, and not at all when jobNotes is empty.
            tNoteDao.delete(WorkToBeDoneList);
            tNoteDao.delete(ActualWorkDoneList);
        }
        for (TSignatureInstance currentSignatureInstance : signatureInstances) {
            tSignatureInstanceRuntimeExceptionDao.delete(currentSignatureInstance);
        }
        for (TSignature currentSignature : signatuteAllList) {
            tSignatureRuntimeExceptionDao.delete(currentSignature);
        }
        for (TEquipmentLink jobEquipmentLink : jobEquipmentLinks) {
            tEquipmentLinkDao.delete(jobEquipmentLink);
        }
        for (TClassificationLink jobClassificationLink : classificationLinks) {
            tClassificationLinkDao.delete(jobClassificationLink);
        }
        for (TJobItem jobJobItem : allJobItems) {
            tJobItemDao.delete(jobJobItem);
        }

        for (int i = 0; i < norDocuments; i++) {
            // The whole document list is passed to delete once per counted document; a count of 0
            // deletes none.
            tDocumentRuntimeExceptionDao.delete(allDocuments);
        }
        // Items go first, then their links, then the action lists that own those links.
        for (TActionListItem item : allActionListItem) {
            tActionListItemRuntimeExceptionDao.delete(item);
        }
        for (TActionListItemLink item : allActionListItemLink) {
            tActionListItemLinkRuntimeExceptionDao.delete(item);
        }
        for (TActionList singleActionList : allActionList) {
            tActionListRuntimeExceptionDao.delete(singleActionList);
        }
        for (TLog currentLog : allLogs){
            // Logs are compared by int server ID, so only this job's entries are removed from the
            // full list read earlier.
            if (currentLog.getServerID() == tJob.getServerID())
                tLogRuntimeExceptionDao.delete(currentLog);
        }


        // The job row is removed only after every dependent row above.
        tJobDao.delete(tJob);
        tEngineerPlanningDao.delete(engineerPlanning);

    }


}
