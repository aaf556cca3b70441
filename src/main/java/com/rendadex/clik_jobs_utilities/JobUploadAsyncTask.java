/*
 * Uploads one job and its related records to a server on a background thread, reporting progress
 * through a notification and optional callbacks. doInBackground first re-authenticates and sends a
 * greeting request. It then reads each related group from the local database (classifications,
 * equipment, time, material and misc items, plannings, equipment links, signatures, notes,
 * documents, action lists) and passes each group to upload. upload sends only locally edited, not
 * yet uploaded records in one pipe-separated Base64 payload, then marks them uploaded in the
 * database. A failed group sets the job's attachment-failure flag, and later groups are still
 * sent. The job itself goes last; onPostExecute then decides its uploaded and archived state from
 * its failure flag and the static authenticationFailure flag, saves the job and reports the
 * outcome.
 */
package com.rendadex.clik_jobs_utilities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.rendadex.clikmobile.R;
import com.zalvodex.WebService.LoginService;
import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TDocument;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TProductAllocation;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.SkynetException;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Takes TJob parameters, though only params[0] is used, and publishes Message progress values; it
 * produces no result value.
 */
public class JobUploadAsyncTask extends AsyncTask<TJob, Message, Void> {

    private static final String TAG = "JobUploadAsyncTask";
    private Context context;
    /**
     * The manager and builder drive a single notification, because every notify call uses id 0, so
     * each update replaces the previous one.
     */
    NotificationManager manager;
    NotificationCompat.Builder builder;
    /**
     * Holds the deletion request given at construction; onPostExecute forces it to false when the
     * upload fails and reports its final value to the completion callback.
     */
    private boolean shouldDelete;
    /**
     * Either callback may be null; both are invoked on the UI thread, from onProgressUpdate and
     * onPostExecute.
     */
    private Handler.Callback mSimpleCompleteCallback;
    private Handler.Callback mSimpleProgressCallback;
    public static final String MESSAGE_KEY = "MESSAGE";
    public static final String SUB_MESSAGE_KEY = "SUB_MESSAGE";
    /**
     * Set true in onPreExecute and false in onPostExecute.
     */
    Boolean uploading = false;
    /**
     * Static, so one value is shared by every instance; this class only reads it, in
     * onPostExecute.
     */
    public static boolean authenticationFailure = false;
    /**
     * Assigned in doInBackground and read in onPostExecute, which the AsyncTask framework runs
     * only after doInBackground returns.
     */
    TJob finalJob;

    /**
     * Creates the upload notification channel before building the notification, because the
     * builder is bound to that channel's id string.
     */
    public JobUploadAsyncTask(Context context, boolean deleteJobAfterUpload, Handler.Callback simpleCompleteCallback, Handler.Callback mSimpleProgressCallback) {
        super();
        this.context = context;
        this.manager = NotificationUtils.createUploadSyncNotificationChannel(context);
        this.builder = new NotificationCompat.Builder(context, context.getString(R.string.uploadNotificationChannelID));
        this.shouldDelete = deleteJobAfterUpload;
        this.mSimpleCompleteCallback = simpleCompleteCallback;
        this.mSimpleProgressCallback = mSimpleProgressCallback;
    }

    @Override
    protected Void doInBackground(TJob... params) {

        // Only requests a collection; the runtime may ignore it.
        System.gc();

        finalJob = params[0];
        // These collections are nulled on the job object; each group is instead read fresh from
        // the database below and sent in its own request.
        finalJob.TimeItems = null;
        finalJob.MaterialItems = null;
        finalJob.ClassificationLinks = null;
        finalJob.Equipment = null;

        // Before attempting upload, check if login is still valid
        Preferences prefs = new Preferences();
        // Re-authentication runs only when a non-empty password is stored; the result of doCall is
        // not inspected here.
        if (!"".equals(prefs.getString(context, "PASSWORD"))){
            LoginService loginService = new LoginService();
            loginService.setContext(context);
            loginService.doCall(prefs.getString(context, "USERNAME"), prefs.getString(context, "PASSWORD"), "/authenticateUser");
        }

        String autoOrManual = Config.Prefs.AUTO_OR_MANUAL_SYNC;

        // matches needs the whole string to equal "ManualSync"; a longer value does not match.
        if (autoOrManual.matches("ManualSync")) {
            Config.Boolean.AUTO_SYNC_MODE = true;
        }

        // The sync type is labelled for this direction, so "ManualSync" is reported as "ManualSync
        // - Upload".
        autoOrManual += " - Upload";

        ArrayList<ContentValues> values = new ArrayList<ContentValues>();
        ContentValues val1 = new ContentValues();
        ContentValues val2 = new ContentValues();
        val1.put("Version", Util.getVersionCredentials(context));
        val2.put("SyncType", autoOrManual);
        values.add(val1);
        values.add(val2);
        // A failed greeting request is ignored so that the upload still goes ahead.
        try {
            HttpWrapper.PostRequest(context, "/Hello", values);
        }
        catch (Exception e) {
            //do nothing
        }
        // The list is emptied so it can be reused for the closing debug log request.
        values.clear();


        //Get all sub-items for upload
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(MESSAGE_KEY, "Uploading job: " + finalJob.getJobNumber());
        b.putString(SUB_MESSAGE_KEY, "Preparing Data");
        msg.setData(b);
        publishProgress(msg);

        //### Log variables ###
        TLog log = new TLog();
        // The log gathers per-group counts and is sent along with the job at the end.
        log.setLogID(finalJob.getJobNumber());
        log.setServerID(finalJob.getServerID());

        // Classifications
        ArrayList<TClassificationLink> classifications =
                TClassificationLink.getList(context, finalJob.getServerID(), Enums.eClassificationTableName.JobSheet, false);

        // Each equipment item's classification links are appended to the job sheet links, so one
        // upload call sends both kinds.
        ArrayList<TEquipment> equipment = TEquipment.getList(context, finalJob);
        for (TEquipment item: equipment){
            classifications.addAll(TClassificationLink.getList(context, item.getServerID(), Enums.eClassificationTableName.Equipment));
        }

        // Time & Materials
        ArrayList<TJobItem> timeItems = TJobItem.getList(context, finalJob, Enums.eItemType.Time);
        ArrayList<TJobItem> materialItems = TJobItem.getList(context, finalJob, Enums.eItemType.Material);
        ArrayList<TJobItem> miscItems = TJobItem.getList(context, finalJob, Enums.eItemType.Misc);

        //Engineer Plannings
        ArrayList<TEngineerPlanning> plannings = TEngineerPlanning.getPlannings(context, finalJob.getJobNumber());

        // Equipment Links
        ArrayList<TEquipmentLink> equipmentLinks = TEquipmentLink.getList_IncludingDeleted(context, finalJob.getServerID());

        // Signatures
        long numOfSignatures = TSignature.getAllSigCountForJob(context, finalJob.getServerID());

        //Notes
        ArrayList<TNote> notes = TNote.getList(context, finalJob.getServerID(), "[Job]");

        // Action Lists
        ArrayList<TActionList> actionLists = TActionList.getList(context, finalJob);
        ArrayList<TActionList> actionListsForUpload = new ArrayList<>();

        long numOfDocuments = 0;
        // If the count query fails, numOfDocuments stays 0 and the document section is skipped.
        try {
            numOfDocuments = TDocument.getCountForJob(context, finalJob.getServerID());
        }
        catch (SQLException sqle){

        }

        ArrayList<TActionListItemLink> actionListItemLinks = new ArrayList<>();
        ArrayList<TActionListItem> actionListItems = new ArrayList<>();

        for (TActionList actionList: actionLists) {

            // Only action lists whose AndroidEdited flag is non-null and true are sent, together
            // with their item links.
            if (actionList.getAndroidEdited() != null && actionList.getAndroidEdited()){
                for(TActionListItemLink itemLink: TActionListItemLink.getListForUpload(context, actionList)) {
                    actionListItemLinks.add(itemLink);
                }
                actionListsForUpload.add(actionList);
            }

        }

        // Items are fetched per link through its ActionListItemID, so only items reachable from
        // edited lists are collected.
        for (TActionListItemLink itemLink: actionListItemLinks) {
            for (TActionListItem actionListItem: TActionListItem.getItemsForLinkForUpload(context, itemLink.getActionListItemID())){
                actionListItems.add(actionListItem);
            }
        }

        // Add all notes for equipment on the job
        for(TEquipment item : equipment){
            notes.addAll(TNote.getList(context, item.getServerID(), "[Equipment]"));
        }

        //Equipment action lists
        ArrayList<TActionList> equipmentActionListsForUpload = new ArrayList<>();
        ArrayList<TActionListItemLink> equipmentActionListItemLinks = new ArrayList<>();
        ArrayList<TActionListItem> equipmentActionListItems = new ArrayList<>();
        ArrayList<TEquipmentActionListLink> equipmentActionListLinks = new ArrayList<>();

        try {
            List<TEquipmentActionListLink> linksFromDb = TEquipmentActionListLink.getList(context, finalJob.getServerID(), false);
            for (TEquipmentActionListLink link:linksFromDb){
                TActionList actionList = link.getActionlist(context);
                if (actionList != null && actionList.getAndroidEdited() != null && actionList.getAndroidEdited()){
                    // Add to action list items for upload
                    int firstNewLink = equipmentActionListItemLinks.size();
                    for (TActionListItemLink itemLink: TActionListItemLink.getListForUpload(context, actionList)){
                        equipmentActionListItemLinks.add(itemLink);
                    }
                    equipmentActionListsForUpload.add(actionList);

                    // Do item links list
                    for (TActionListItemLink itemLink: equipmentActionListItemLinks.subList(firstNewLink, equipmentActionListItemLinks.size())) {
                        for (TActionListItem actionListItem: TActionListItem.getItemsForLinkForUpload(context, itemLink.getActionListItemID())){
                            equipmentActionListItems.add(actionListItem);
                        }
                    }

                    // The equipment-to-action-list link itself is queued only when its action list
                    // is edited.
                    equipmentActionListLinks.add(link);

                }
            }
        }
        catch (SQLException sqle){
            // After a failure here the lists keep whatever was gathered before it, and the upload
            // continues with them.
            sqle.printStackTrace();
        }

        // Set the upload date to now.
        finalJob.setDateLastUploaded(new Date());

        //Engineer Plannings
        boolean uploadFailed = false;
        // The attachment-failure flag starts false for this run, and any failing group below sets
        // it true; uploadFailed is reused by every section.
        finalJob.setJobAttachmentUploadFailed(false);
        // Each section runs only for a non-empty list.
        if (!Util.isNullOrEmpty(plannings) && plannings.size() > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading engineer plannings");
            publishProgress(msg);
            try{
                // upload returns true when the server rejects the batch, and false when it
                // succeeds or when nothing in the list was edited locally.
                uploadFailed = upload(plannings);
                // The log records the size of the whole list, not only the edited records that
                // were sent.
                log.setEngineerPlannings(plannings.size());
                plannings.clear();
            }
            catch (SkynetException skynetException){
                log.setEngineerPlannings(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
            if (uploadFailed) {
                log.setEngineerPlannings(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }

        // Time items
        if (!Util.isNullOrEmpty(timeItems) && timeItems.size() > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading time items");
            publishProgress(msg);

            try{
                uploadFailed = upload(timeItems);
                log.setTimeItems(timeItems.size());
                timeItems.clear();
            }
            catch (SkynetException skynetException){
                log.setTimeItems(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
            if (uploadFailed) {
                log.setTimeItems(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }

        // Misc items
        if (!Util.isNullOrEmpty(miscItems) && miscItems.size() > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading Misc Items");
            publishProgress(msg);

            try{
                // Misc items leave no count in the log.
                uploadFailed = upload(miscItems);
                miscItems.clear();
            }
            catch (SkynetException skynetException){
                finalJob.setJobAttachmentUploadFailed(true);
            }
            if (uploadFailed) {
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }

        // Material items
        if (!Util.isNullOrEmpty(materialItems) && materialItems.size() > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading product allocations");
            publishProgress(msg);

            // Grab product allocations to upload with material items
            ArrayList<TProductAllocation> productAllocations = new ArrayList<>();
            for (TJobItem mat: materialItems) {
                if (mat.getProductAllocationID() != 0){
                    TProductAllocation alloc = TProductAllocation.getByAllocationID(context, mat.getProductAllocationID());
                    if (alloc != null){
                        productAllocations.add(alloc);
                    }
                }
            }
            try{
                uploadFailed = upload(productAllocations);
                productAllocations.clear();
            }
            catch (SkynetException skynetException){
                finalJob.setJobAttachmentUploadFailed(true);
            }

            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading material items");
            publishProgress(msg);

            try{
                uploadFailed = upload(materialItems);
                log.setMaterialItems(materialItems.size());
                materialItems.clear();
            }
            catch (SkynetException skynetException){
                log.setMaterialItems(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }

            if (uploadFailed) {
                log.setMaterialItems(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }



        // Classifications
        if (!Util.isNullOrEmpty(classifications) && classifications.size() > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading user fields");
            publishProgress(msg);
            try{
                uploadFailed = upload(classifications);
                log.setUserFields(classifications.size());
                classifications.clear();
            }
            catch (SkynetException skynetException){
                log.setUserFields(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
            if (uploadFailed) {
                log.setUserFields(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }

        // Equipment
        if (!Util.isNullOrEmpty(equipment) && equipment.size() > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading equipment");
            publishProgress(msg);
            try{
                uploadFailed = upload(equipment);
                log.setEquipment(equipment.size());
                equipment.clear();
            }
            catch (SkynetException skynetException){
                log.setEquipment(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
            if (uploadFailed) {
                log.setEquipment(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }

        // Signatures
        if (numOfSignatures > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading signatures (may take some time)");
            publishProgress(msg);
            ArrayList<TSignature> sigForUpload = new ArrayList<>();
            int numofSigs = 0;

            try {
                // Streams non-archived signatures for this job through an ORMLite iterator, so
                // large signature data is read one row at a time.
                QueryBuilder<TSignature, Integer> qbSig = TSignature.getREDao(context).queryBuilder();
                qbSig.where()
                        .eq("ForeignID", finalJob.getServerID()).and()
                        .ne("Archived", Boolean.TRUE);

                CloseableIterator<TSignature> cit = qbSig.iterator();
                while (cit.hasNext()) {
                    numofSigs++;
                    TSignature sig = cit.next();
                    try {
                        // The binary data is converted to a Base64 string and the raw bytes are
                        // dropped, so the serialized object carries only text.
                        byte[] data = sig.getSignatureData();
                        sig.setBase64Representation(Base64.encodeToString(data, Base64.DEFAULT));
                        sig.setIsFromRemote(true);
                        sig.setSignatureData(null);
                        sigForUpload.add(sig);

                        if (uploadFailed) {
                            log.setSignatures(0);
                            finalJob.setJobAttachmentUploadFailed(true);
                        }
                    } catch (Exception e) {
                    }
                }

                try {
                    uploadFailed = upload(sigForUpload);
                    sigForUpload.clear();
                    log.setSignatures(numofSigs);
                } catch (SkynetException skynetException) {
                    log.setSignatures(0);
                    finalJob.setJobAttachmentUploadFailed(true);
                }
            } catch (Exception e) {
                log.setSignatures(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }

            // Signature instances are sent after the signatures, even when the signature batch
            // failed.
            try {
                ArrayList<TSignatureInstance> signatureInstances =
                        TSignatureInstance.getList(context, finalJob.getServerID());
                uploadFailed = upload(signatureInstances);
            } catch (SkynetException skynetException) {
                finalJob.setJobAttachmentUploadFailed(true);
            }
            if (uploadFailed) {
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }

        // Equipment Links
        if (!Util.isNullOrEmpty(equipmentLinks) && equipmentLinks.size() > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading equipment links");
            publishProgress(msg);

            try{
                // Unlike the earlier groups, this list is not cleared after sending.
                uploadFailed = upload(equipmentLinks);
                log.setEquipmentLinks(equipmentLinks.size());
            }
            catch (SkynetException skynetException){
                log.setEquipmentLinks(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }

            if (uploadFailed) {
                log.setEquipmentLinks(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }

        // Notes
        if (!Util.isNullOrEmpty(notes) && notes.size() > 0) {
            // We don't display status while notes are being uploaded, hence no "msg" update below
            try {
                uploadFailed = upload(notes);
                log.setNotes(notes.size());
            } catch (SkynetException skynetException){
                log.setNotes(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
            if (uploadFailed) {
                log.setNotes(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }
        // Documents are uploaded one at a time
        if (numOfDocuments > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading documents (may take some time)");
            publishProgress(msg);

            // Each document is sent in its own single-item batch, so only one document's encoded
            // content is held at a time.
            try {
                QueryBuilder<TDocument, Integer> qbDoc = TDocument.getREDao(context).queryBuilder();
                qbDoc.where()
                        .eq("ForeignID", finalJob.getServerID());

                CloseableIterator<TDocument> cit = qbDoc.iterator();
                int numOfDocs = 0;
                while (cit.hasNext()) {
                    numOfDocs++;
                    TDocument d = cit.next();
                    // Fills the document's Base64 content and then drops the raw data, so only the
                    // encoded form is serialized.
                    d.populateBase64New(context);
                    d.setData(null);
                    if (d.getImageFile() != null) {
                        d.setFilename(d.getImageFile().getName());
                    }
                    ArrayList<TDocument> forUpload = new ArrayList<>();
                    forUpload.add(d);

                    try {
                        uploadFailed = upload(forUpload);
                        // Records the running count, so it is 3 after the third document succeeds;
                        // a later failure resets it to 0.
                        log.setDocuments(numOfDocs);
                    } catch (SkynetException skynetException) {
                        log.setDocuments(0);
                        finalJob.setJobAttachmentUploadFailed(true);
                    } finally {
                        // Runs even when the upload throws, so each document's memory is released
                        // before the next one is read.
                        d.freeUpMemory();
                    }
                    if (uploadFailed) {
                        log.setDocuments(0);
                        finalJob.setJobAttachmentUploadFailed(true);
                    }
                }
            }
            catch (Exception e){
                log.setDocuments(0);
                finalJob.setJobAttachmentUploadFailed(true);
            }

        }

        //ACTION LISTS
        if (!Util.isNullOrEmpty(actionListsForUpload) && actionListsForUpload.size() > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading action lists");
            publishProgress(msg);
            try{
                // Sent in the order lists, item links, items; a SkynetException at any step skips
                // the rest.
                uploadFailed = upload(actionListsForUpload);
                log.setUserFields(actionListsForUpload.size());
                actionListsForUpload.clear();

                uploadFailed = upload(actionListItemLinks);
                actionListItemLinks.clear();

                uploadFailed = upload(actionListItems);
                actionListItems.clear();
            }
            catch (SkynetException skynetException){
                finalJob.setJobAttachmentUploadFailed(true);
            }

            if (uploadFailed) {
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }

        // Equipment Action Lists
        if (!Util.isNullOrEmpty(equipmentActionListLinks) && equipmentActionListLinks.size() > 0) {
            msg.getData().putString(SUB_MESSAGE_KEY, "Uploading equipment action lists");
            publishProgress(msg);
            try{
                TEquipmentActionListLink.getREDao(context);
                // Sent in the order links, lists, item links, items; a SkynetException at any step
                // skips the rest.
                uploadFailed = upload(equipmentActionListLinks);
                log.setUserFields(equipmentActionListLinks.size());
                equipmentActionListLinks.clear();

                uploadFailed = upload(equipmentActionListsForUpload);
                log.setUserFields(equipmentActionListsForUpload.size());
                equipmentActionListsForUpload.clear();

                uploadFailed = upload(equipmentActionListItemLinks);
                equipmentActionListItemLinks.clear();

                uploadFailed = upload(equipmentActionListItems);
                equipmentActionListItems.clear();
            }
            catch (SkynetException skynetException){
                finalJob.setJobAttachmentUploadFailed(true);
            }
            if (uploadFailed) {
                finalJob.setJobAttachmentUploadFailed(true);
            }
        }

        try {
            // Now upload the job itself.
            ArrayList<TJob> singleJobArray = new ArrayList<>();
            singleJobArray.add(finalJob);
            // The job is sent last, together with the counts collected in the log.
            uploadFailed = ClikJobsUtil.upload(context, finalJob, log);
            singleJobArray.clear();
            finalJob.setUploadFailed(false);
        } catch (SkynetException se) {
            // On an exception the job is marked failed with the current date and kept unarchived,
            // so onPostExecute treats it as not uploaded.
            finalJob.setUploadFailed(true);
            finalJob.setDateUploadFailed(new Date());
            finalJob.setArchived(false);

        }
        if (!uploadFailed) {
            finalJob.setUploadFailed(true);
            finalJob.setDateUploadFailed(new Date());
            finalJob.setArchived(false);
        }

        ContentValues syncStatus = new ContentValues();
        ContentValues syncType = new ContentValues();
        // A closing GOODBYE entry is posted to the debug log; like the greeting, any failure is
        // ignored.
        syncStatus.put("LogMessage", "GOODBYE");
        syncType.put("details", "Upload");

        values.add(syncStatus);
        values.add(syncType);
        try {
            HttpWrapper.PostRequest(context, "/LogToDebug", values);
        }
        catch (Exception e) {
            //do nothing
        }
        return null;
    }

    /**
     * Returns false when no item is both edited locally and not yet uploaded, otherwise the
     * negation of uploadMulti's result; on success it flags the edited items in memory and sets
     * Uploaded = 1 in the database for the listed rows.
     */
    private <T extends TBase> Boolean upload(ArrayList<T> items) throws SkynetException {
        Boolean uploadFailed = true;

        ArrayList<T> edited = new ArrayList<>();
        Boolean editedLocally;
        Boolean alreadyUploaded;
        for (T item : items) {
            editedLocally = item.getIsEditedLocally();
            alreadyUploaded = item.isUploaded();
            // Only records edited on the device and not already marked uploaded go into the batch.
            if (editedLocally && !alreadyUploaded) {
                edited.add(item);
            }
        }

        if (Util.isNullOrEmpty(edited)) {
            return false;
        }

        try {
            // The whole batch is sent under the object name of the first edited item.
            String table = edited.get(0).getObjectName();
            StringBuilder jsonArray = new StringBuilder();
            // Joins the encoded items with a bar and no trailing separator, so three items give
            // "A|B|C"; the bar is not a Base64 character, so it cannot clash with item content.
            int index = 1;
            for (T item : edited) {
                jsonArray.append(multiUploadPrep(item));
                if (index < edited.size())
                    jsonArray.append("|");
                index++;
            }
            uploadFailed = !ClikJobsUtil.uploadMulti(context, jsonArray.toString(), table, null);

            // Only the edited items that were sent get the in-memory uploaded flag.
            if (!uploadFailed) {
                for (T item : edited)
                    item.setUploaded(true);
                // Groups the full input list by runtime class, using streams on API 24 and later
                // and a manual loop on older versions; the database update below then covers every
                // item in the list, not only the edited ones.
                Map<Class<?>, List<T>> byClassMap =  new HashMap<>();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    byClassMap = items.stream().collect(Collectors.groupingBy(TBase::getClass));
                }
                else {
                    // Old style sorting out groups instead of streams.
                    for (T item : items) {
                        Class<?> key = item.getClass();
                        if (!byClassMap.containsKey(key)) {
                            List<T> newList = new ArrayList<>();
                            newList.add(item);
                            byClassMap.put(key, newList);
                        }
                        else{
                            byClassMap.get(key).add(item);
                        }
                    }
                }

                DatabaseHelper dbhelper = DatabaseSingleton.getHelper(context);
                DatabaseType dbType = dbhelper.getConnectionSource().getDatabaseType();

                if(byClassMap.size() > 0){
                    for (Map.Entry<Class<?>, List<T>> groupOfType : byClassMap.entrySet())
                    {
                        StringBuilder tempObjectIds = new StringBuilder();
                        for (T item : groupOfType.getValue()) {
                            tempObjectIds.append(item.getID());
                            tempObjectIds.append(",");
                        }
                        // The table name comes from the ORMLite configuration of each class, so
                        // each group gets its own UPDATE.
                        String tableName = DatabaseTableConfig.extractTableName(dbType, groupOfType.getKey());
                        // The trailing comma is trimmed, so IDs 4 and 7 build "4,7," and give
                        // WHERE ID in (4,7).
                        String strSql = "UPDATE " + tableName + " SET Uploaded = 1 WHERE ID in (" +
                                tempObjectIds.substring(0, tempObjectIds.length() - 1) + ")";

                        dbhelper.getGenericREDao(groupOfType.getKey()).updateRaw(strSql);
                    }
                }
            }
        } catch (SkynetException e) {
            // A SkynetException during sending or marking is passed on to the caller, whose
            // section then marks the job.
            throw new SkynetException();
        }

        return uploadFailed;
    }

    /**
     * Prepares one record for sending: it increments its version, gives it sync GUIDs if they are
     * missing, flags it queued, and returns its Gson JSON as Base64.
     */
    private static <T extends TBase> String multiUploadPrep(T uploadable){
        // Set the next version number
        uploadable.setVersionNumber(uploadable.getVersionNumber() + 1);
        // Make sure the item has sync GUIDs
        if (Util.isNullOrEmpty(uploadable.getSyncGUID())) {
            // A GUID is only created when missing, so a record sent again keeps the same sync
            // identity.
            uploadable.setSyncGUID(UUID.randomUUID().toString());
        }
        if (Util.isNullOrEmpty(uploadable.getSyncVersionGUID())){
            uploadable.setSyncVersionGUID(UUID.randomUUID().toString());
        }
        uploadable.setQueued(true);
        String uploadableJSON =
                Base64.encodeToString(Util.getInitialisedGson().toJson(uploadable).getBytes(),Base64.DEFAULT);
        return uploadableJSON;
    }

    /**
     * Runs on the UI thread; only the first Message is used, and only its sub-message is shown,
     * with "" when the key is absent.
     */
    @Override
    protected void onProgressUpdate(Message... msg) {
        super.onProgressUpdate(msg);
        if (msg.length > 0) {
            String message = msg[0].getData().getString(SUB_MESSAGE_KEY, "");
            builder.setContentText(message);
            manager.notify(0, builder.build());
            if (mSimpleProgressCallback != null) {
                mSimpleProgressCallback.handleMessage(msg[0]);
            }
        }
    }

    /**
     * Shows an indeterminate upload notification before the background work starts, and turns on
     * the Activity's title-bar spinner when the context is an Activity, logging any error from
     * that call.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        uploading = true;
        builder.setContentTitle("Uploading Job");
        builder.setContentText("Job upload in progress");
        builder.setSmallIcon(android.R.drawable.stat_sys_upload);
        builder.setTicker(context.getString(R.string.notification_ticker_upload));
        builder.setProgress(100,0,true);
        manager.notify(0, builder.build());
        if (this.context instanceof Activity) {
            try {
                ((Activity) this.context).setProgressBarIndeterminateVisibility(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread after doInBackground, so finalJob is already set.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        uploading = false;

        // An authentication failure forces the job into the failed state and shows its own
        // notification text, which then suppresses the generic failure text below.
        if(authenticationFailure){
            builder.setContentTitle("Uploading Job Failed");
            builder.setContentText("Authentication Failed");
            builder.setSmallIcon(R.drawable.cross_white);
            builder.setProgress(0,0,false);
            manager.notify(0, builder.build());
            finalJob.setUploadFailed(true);
        }

        // A failed job stays unarchived and cannot be deleted, so the callback reports JOB_DELETED
        // as false.
        if(finalJob.uploadFailed()){
            finalJob.setUploaded(false);
            finalJob.setArchived(false);
            shouldDelete = false;
        }
        else{
            finalJob.setUploaded(true);
            // Archiving happens only when the caller asked for deletion and the upload succeeded.
            if(shouldDelete) {
                finalJob.setArchived(true);
                finalJob.setArchivedOnDeviceDate(new Date());
            }
        }

        // The changed flag is cleared whether the upload succeeded or failed.
        finalJob.setChangedOnDevice(false);

        // Persist the job's upload state.
        TJob.getREDao(context).update(finalJob);

        builder.setProgress(0,100,false);

        // The final notification reflects the uploaded flag set just above.
        if (finalJob.isUploaded()){
            builder.setContentText("Job upload is complete");
            builder.setSmallIcon(R.drawable.tick_white);
            manager.notify(0, builder.build());
        }
        else if (finalJob.uploadFailed() && !authenticationFailure){
            builder.setContentText("Job upload failed");
            builder.setSmallIcon(R.drawable.cross_white);
            manager.notify(0, builder.build());
        }
        if (this.context instanceof Activity) {
            try {
                ((Activity) this.context).setProgressBarIndeterminateVisibility(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The completion message carries only the JOB_DELETED boolean, that is, the final value of
        // shouldDelete.
        if(mSimpleCompleteCallback != null){
            Message m = new Message();
            Bundle b = new Bundle();
            b.putBoolean("JOB_DELETED",shouldDelete);
            m.setData(b);
            mSimpleCompleteCallback.handleMessage(m);
        }
    }
}
