/*
 * Deletes archived jobs older than a user-chosen retention period, along with the rows that hang
 * off each job. run reads the "db_deletion_period" preference and turns it into a cutoff timestamp
 * through one of the date helpers. It then asks TJob for archived jobs against that cutoff and
 * passes each job's server ID to deleteJob. deleteJob loads every related record first, writes a
 * TDeletedJobs entry carrying the job's sync GUID, then deletes the dependents and finally the
 * job. All lookups and DAOs go through the Context given at construction, which is the only state
 * the class keeps.
 */
package com.rendadex.clikmobile.automatic_db_cleanup;

import android.content.Context;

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

public class DatabaseCleanup implements Runnable
{
    /**
     * Context passed to every model lookup and to DatabaseSingleton when fetching DAOs.
     */
    private Context context;

    public DatabaseCleanup(Context appContext)
    {
        this.context = appContext;
    }

    /**
     * Returns 01:00 local time on the day seven days before today, or 0 if Calendar throws.
     * Seconds and milliseconds keep the current clock's values, because set(year, month, day,
     * hour, minute) leaves them alone.
     */
    private static long getLastWeekInMills()
    {
        long lastWeekInMillis = 0;
        try
        {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH);
            // This may go to zero or below; the lenient Calendar rolls it back into the previous
            // month, e.g. on 3 March, 3 - 7 = -4 becomes 24 February in a non-leap year.
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) - 7;
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.set(currentYear, month, dayOfMonth, 1, 0);
            lastWeekInMillis = calendar.getTimeInMillis();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return lastWeekInMillis;
    }

    /**
     * Works the same way as getLastWeekInMills but goes fourteen days back: on 10 January, 10 - 14
     * = -4 resolves to 27 December of the previous year at 01:00.
     */
    private static long getTwoWeeksAgoInMills()
    {
        long twoWeekAgoInMillis = 0;
        try
        {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) - 14;
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.set(currentYear, month, dayOfMonth, 1, 0);
            twoWeekAgoInMillis = calendar.getTimeInMillis();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return twoWeekAgoInMillis;
    }

    /**
     * Returns 01:00 on the same day of the month one month back, clamped to that month's length,
     * or 0 on an exception.
     */
    private static long getLastMonthInMills()
    {
        long lastMonthInMillis = 0;
        try
        {
            Calendar calendar = Calendar.getInstance();
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) - 1;
            int currentYear = calendar.get(Calendar.YEAR);
            // Day 1 is set first so the month change cannot overflow; a month of -1 in January
            // rolls to December of the previous year.
            calendar.set(currentYear, month, 1, 1, 0);
            // Clamps the day to the target month's length: on 31 March the target is February,
            // whose maximum is 28 in a non-leap year, so the result is 28 February rather than a
            // date rolled into March.
            calendar.set(Calendar.DAY_OF_MONTH,
                    Math.min(dayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            lastMonthInMillis = calendar.getTimeInMillis();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return lastMonthInMillis;
    }

    /**
     * Uses the same approach as getLastMonthInMills, two months back: on 31 December it yields 31
     * October, and on 30 April it yields 28 or 29 February.
     */
    private static long getTwoMonthAgoInMills()
    {   long twoMonthAgoInMillis = 0;
        try
        {
            Calendar calendar = Calendar.getInstance();
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) - 2;
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.set(currentYear, month, 1, 1, 0);
            calendar.set(Calendar.DAY_OF_MONTH,
                    Math.min(dayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            twoMonthAgoInMillis = calendar.getTimeInMillis();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return twoMonthAgoInMillis;
    }

    /**
     * Goes three months back with the same clamping: on 31 May the target is February, so the day
     * becomes 28 or 29.
     */
    private static long getThreeMonthAgoInMills()
    {
        long threeMonthsAgoInMillis = 0;
        try
        {
            Calendar calendar = Calendar.getInstance();
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) - 3;
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.set(currentYear, month, 1, 1, 0);
            calendar.set(Calendar.DAY_OF_MONTH,
                    Math.min(dayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            threeMonthsAgoInMillis = calendar.getTimeInMillis();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return threeMonthsAgoInMillis;
    }

    /**
     * Removes one job and its dependent rows. It expects a job with this server ID to exist
     * locally, since the job's fields are read directly. Notes, signatures, classification links
     * and logs are matched by server ID, documents by job number, and action list items through
     * the IDs held by the job's action list links.
     */
    private void deleteJob(int jobServerID)
    {
        TEngineerPlanning engineerPlanning = TEngineerPlanning.getEngineerPlanningByForeignID(context, jobServerID);
        TJob job = TJob.getJobByServerID(context, jobServerID, false);

        // Records the job's sync GUID in TDeletedJobs, with base fields filled by
        // createTBaseFields, before any row is removed.
        TDeletedJobs deletedJobs = new TDeletedJobs();
        RuntimeExceptionDao<TDeletedJobs, Integer> deletedJobsDao = DatabaseSingleton.getHelper(context)
                .getGenericREDao(TDeletedJobs.class);
        deletedJobs.setDeletedJobsGuid(job.getSyncGUID());
        deletedJobs.createTBaseFields(context);
        deletedJobsDao.createOrUpdate(deletedJobs);

        ArrayList<TNote> notes = TNote.getList(context, job.getServerID(), "[Job]");
        List<TEquipmentLink> equipmentLinks = TEquipmentLink.getList(context, job);
        ArrayList<TSignatureInstance> signatureInstances = TSignatureInstance.getList(context, job.getServerID());
        ArrayList<TSignature> signatures = TSignature.getList(context, job.getServerID());

        long docCount = 0;
        ArrayList<TDocument> documents = null;
        // If either document query throws, docCount stays 0 and documents stays null, so the
        // document deletion loop below runs zero times.
        try
        {
            docCount = TDocument.getCountForJob(context, job.getJobNumber());
            documents = TDocument.getList(context, job.getJobNumber());
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        ArrayList<TNote> workToBeDoneNotes = job.WorkToBeDone;
        ArrayList<TNote> actualWorkDoneNotes = job.ActualWorkDone;
        ArrayList<TClassificationLink> classificationLinks = TClassificationLink.getList(context, job.getServerID(),
                Enums.eClassificationTableName.JobSheet);
        // Job items of every item type are collected here.
        ArrayList<TJobItem> jobItems = new ArrayList<>();
        for (Enums.eItemType itemType : Enums.eItemType.values())
        {
            jobItems.addAll(TJobItem.getList(context, job, itemType));
        }
        ArrayList<TActionList> actionLists = TActionList.getActionListForJob(context, job.getServerID());
        List<TActionListItemLink> actionListItemLinks = new ArrayList<>();
        for (TActionList actionList : actionLists)
        {
            actionListItemLinks.addAll(
                    TActionListItemLink.getList(context, actionList));
        }

        // Links hold only the item IDs, so the IDs are gathered here to load the TActionListItem
        // rows in one call.
        ArrayList<Integer> actionListItemIDs = new ArrayList<>();
        for (TActionListItemLink actionListItemLink : actionListItemLinks)
        {
            actionListItemIDs.add(actionListItemLink.getActionListItemID());
        }

        List<TActionListItem> actionListItems = TActionListItem.getListByID(context, actionListItemIDs);
        // Loads every TLog row; the loop further down deletes only those whose server ID equals
        // the job's.
        ArrayList<TLog> logs = TLog.getList(context, TLog.class);


        RuntimeExceptionDao<TJob, Integer> jobsDao = DatabaseSingleton.getHelper(context).getGenericREDao(TJob.class);
        RuntimeExceptionDao<TEngineerPlanning, Integer> engineerPlanningDao = DatabaseSingleton
                .getHelper(context).getGenericREDao(TEngineerPlanning.class);
        RuntimeExceptionDao<TNote, Integer> notesDao = DatabaseSingleton.getHelper(context).getGenericREDao(TNote.class);
        DatabaseSingleton.getHelper(context).getGenericREDao(TEquipment.class);
        RuntimeExceptionDao<TEquipmentLink, Integer> equipmentLinkDao = DatabaseSingleton.getHelper(context)
                .getGenericREDao(TEquipmentLink.class);
        RuntimeExceptionDao<TClassificationLink, Integer> classificationLinkDao = DatabaseSingleton
                .getHelper(context).getGenericREDao(TClassificationLink.class);
        RuntimeExceptionDao<TJobItem, Integer> jobItemDao = DatabaseSingleton.getHelper(context).getGenericREDao(TJobItem.class);
        RuntimeExceptionDao<TSignatureInstance, Integer> signatureInstanceDao = DatabaseSingleton
                .getHelper(context).getGenericREDao(TSignatureInstance.class);
        RuntimeExceptionDao<TDocument, Integer> documentDao = DatabaseSingleton
                .getHelper(context).getGenericREDao(TDocument.class);
        RuntimeExceptionDao<TSignature, Integer> signatureDao = DatabaseSingleton
                .getHelper(context).getGenericREDao(TSignature.class);
        RuntimeExceptionDao<TActionList, Integer> actionListDao = DatabaseSingleton
                .getHelper(context).getGenericREDao(TActionList.class);
        RuntimeExceptionDao<TActionListItemLink, Integer> actionListItemLinkDao = DatabaseSingleton
                .getHelper(context).getGenericREDao(TActionListItemLink.class);
        RuntimeExceptionDao<TActionListItem, Integer> actionListItemDao = DatabaseSingleton
                .getHelper(context).getGenericREDao(TActionListItem.class);
        RuntimeExceptionDao<TLog, Integer> logDao = DatabaseSingleton
                .getHelper(context).getGenericREDao(TLog.class);

        // Delete the job's connected data before the job itself
        engineerPlanningDao.delete(engineerPlanning);

        for (TNote note : notes)
        {
            notesDao.delete(note);
            notesDao.delete(workToBeDoneNotes);
            notesDao.delete(actualWorkDoneNotes);
        }

        for (TSignatureInstance signatureInstance : signatureInstances)
        {
            signatureInstanceDao.delete(signatureInstance);
        }

        for (TSignature signature : signatures)
        {
            signatureDao.delete(signature);
        }

        for (TEquipmentLink equipmentLink : equipmentLinks)
        {
            equipmentLinkDao.delete(equipmentLink);
        }

        for (TClassificationLink classificationLink : classificationLinks)
        {
            classificationLinkDao.delete(classificationLink);
        }

        for (TJobItem jobItem : jobItems)
        {
            jobItemDao.delete(jobItem);
        }


        for (int i = 0; i < docCount; i++)
        {
            documentDao.delete(documents);
        }
        // Action list items are deleted before their links, and links before the lists they belong
        // to.
        for (TActionListItem actionListItem : actionListItems)
        {
            actionListItemDao.delete(actionListItem);
        }

        for (TActionListItemLink itemLink : actionListItemLinks)
        {
            actionListItemLinkDao.delete(itemLink);
        }
        for (TActionList actionList : actionLists)
        {
            actionListDao.delete(actionList);
        }
        for (TLog log: logs)
        {
            if (log.getServerID() == job.getServerID())
                logDao.delete(log);
        }

        // The job row is deleted last, after every dependent collected above.
        jobsDao.delete(job);
        engineerPlanningDao.delete(engineerPlanning);
    }

    @Override
    public void run()
    {
        // Runs at background priority so the row-by-row deletes below compete less with foreground
        // work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        Date compareDate = new Date();
        ArrayList<TJob> jobs = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        Preferences preferences = new Preferences();
        // The period is in days, stored as a string; "30" is used when the preference has never
        // been set.
        String jobDeletionPeriod = preferences.getString(context, "db_deletion_period", "30");

        long compareDateInMills = 0;
        // matches with a plain digit pattern only succeeds on the whole string, so "7" selects one
        // week while "70" matches nothing. Any value other than 7, 14, 30, 60 or 90 leaves the
        // cutoff at 0, the start of the epoch.
        if (jobDeletionPeriod.matches("7"))
        {
            compareDateInMills = getLastWeekInMills();
        }else if (jobDeletionPeriod.matches("14"))
        {
            compareDateInMills = getTwoWeeksAgoInMills();
        }else if (jobDeletionPeriod.matches("30"))
        {
            compareDateInMills = getLastMonthInMills();
        }else if (jobDeletionPeriod.matches("60"))
        {
            compareDateInMills = getTwoMonthAgoInMills();
        }else if (jobDeletionPeriod.matches("90"))
        {
            compareDateInMills = getThreeMonthAgoInMills();
        }

        calendar.setTimeInMillis(compareDateInMills);
        compareDate = calendar.getTime();
        try
        {
            // If the query throws, jobs stays the empty list and nothing is deleted.
            jobs = new ArrayList<>(TJob.getArchivedJobsWithDate(context, compareDate));
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        // Each job is passed by server ID, and deleteJob looks it up again before deleting.
        for (TJob job : jobs)
        {
            deleteJob(job.getServerID());
        }
    }
}
