/*
 * Refreshes one locally stored job on a background thread by deleting its dependent records and
 * downloading the job and its related data again from the server. doInBackground loads the old
 * job's children and calls deleteFields to remove them. It then runs the synchronisation helpers
 * in a fixed sequence: job, job items, equipment, classifications, notes, action lists with their
 * templates, links and items, and finally company. oldJob and newJob are instance fields that
 * doInBackground and deleteFields share, so oldJob must be set before deleteFields runs. When the
 * work finishes, onPostExecute signals a static handler and hides the activity's progress spinner.
 */
package com.rendadex.clik_jobs_utilities;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TDocument;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.synchronisation.ActionListSynchronisation;
import com.zalvodex.synchronisation.ClassificationSynchronisation;
import com.zalvodex.synchronisation.CompanySynchronisation;
import com.zalvodex.synchronisation.EquipmentSynchronisation;
import com.zalvodex.synchronisation.JobSynchronisation;
import com.zalvodex.synchronisation.MiscSynchronisation;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class JobRefreshAsyncTask extends AsyncTask<TJob, Void, Boolean> {
    /**
     * Static, so all instances share one handler. The last value set by any constructor call or by
     * setFinishHandler wins, and onPostExecute reads it only when the task finishes.
     */
    private static Handler finishHandler;
    private final ActionListSynchronisation actionListSynchronisation;
    private final ClassificationSynchronisation classificationSynchronisation;
    private final CompanySynchronisation companySynchronisation;
    private final EquipmentSynchronisation equipmentSynchronisation;
    private final MiscSynchronisation miscSynchronisation;
    private final Context context;
    private TJob oldJob;
    private TJob newJob;
    private JobSynchronisation jobSynchronisation;

    public JobRefreshAsyncTask(Context context, Handler finishHandler) {
        super();
        this.context = context;
        JobRefreshAsyncTask.finishHandler = finishHandler;
        // All six synchronisation helpers are built with this context and null for their second
        // and third arguments.
        jobSynchronisation = new JobSynchronisation(context, null, null);
        equipmentSynchronisation = new EquipmentSynchronisation(context, null, null);
        classificationSynchronisation = new ClassificationSynchronisation(context, null, null);
        miscSynchronisation = new MiscSynchronisation(context, null, null);
        companySynchronisation = new CompanySynchronisation(context, null, null);
        actionListSynchronisation = new ActionListSynchronisation(context, null, null);
    }

    public static void setFinishHandler(Handler finishHandler) {
        JobRefreshAsyncTask.finishHandler = finishHandler;
    }

    /**
     * Deletes the rows tied to oldJob: job items, classification links, equipment and its link
     * rows, notes, signatures, signature instances and documents. It reads oldJob's collection
     * fields directly, so oldJob must already be populated by populateDeepJob. Null collections
     * are skipped, but signatures, instances and documents are always queried by server ID.
     */
    public void deleteFields(){
        if(oldJob.TimeItems != null)
            TJobItem.getREDao(context).delete(oldJob.TimeItems);

        if(oldJob.MaterialItems != null)
            TJobItem.getREDao(context).delete(oldJob.MaterialItems);

        if(oldJob.ClassificationLinks != null)
            TClassificationLink.getREDao(context).delete(oldJob.ClassificationLinks);

        if(oldJob.Equipment != null) {
            try {
                // If loading or deleting the equipment link rows fails, the error is printed and
                // swallowed, so the equipment rows themselves are still deleted.
                List<TEquipmentLink> equipmentLinks = TEquipmentLink.getList(context, oldJob);
                TEquipmentLink.getREDao(context).delete(equipmentLinks);
            }catch (Exception e){
                e.printStackTrace();
            }
            TEquipment.getREDao(context).delete(oldJob.Equipment);
        }

        RuntimeExceptionDao<TNote, Integer> noteDao = TNote.getREDao(context);
        if(oldJob.Notes != null)
            noteDao.delete(oldJob.Notes);

        if(oldJob.WorkToBeDone != null)
            noteDao.delete(oldJob.WorkToBeDone);

        if(oldJob.ActualWorkDone != null)
            noteDao.delete(oldJob.ActualWorkDone);

        ArrayList<TSignature> signatures = TSignature.getList(context, oldJob.getServerID());
        TSignature.getREDao(context).delete(signatures);

        ArrayList<TSignatureInstance> signatureInstances = TSignatureInstance.getList(context, oldJob.getServerID());
        TSignatureInstance.getREDao(context).delete(signatureInstances);

        // Documents are matched where their ForeignID column equals the job's server ID.
        List<TDocument> documents = TDocument.getREDao(context).queryForEq("ForeignID",oldJob.getServerID());
        TDocument.getREDao(context).delete(documents);
    }

    @Override
    protected Boolean doInBackground(TJob... params) {
        // Only the first task argument is used.
        oldJob = params[0];

        //Load Job Object Children
        oldJob = TJob.populateDeepJob(context,oldJob);

        //Delete old Job Object children before redownloading
        deleteFields();

        // The job is re-downloaded by its server ID, and newJob is then read back from local
        // storage using the same ID.
        jobSynchronisation.getJobsByID(new String[]{String.valueOf(oldJob.getServerID())});
        newJob = TJob.getJobByServerID(context, oldJob.getServerID(),false);

        // Item, equipment, note and action list syncs are keyed on the sync GUID taken from
        // oldJob, not from newJob.
        ArrayList<String> jobGuids = new ArrayList<>();
        jobGuids.add(oldJob.getSyncGUID());
        jobSynchronisation.syncJobItems(jobGuids);
        equipmentSynchronisation.downloadEquipLinkGuidsAndSync(oldJob.getSyncGUID(),"","");
        equipmentSynchronisation.downloadEquipGuidsAndSync(oldJob.getServerID());
        classificationSynchronisation.downloadClassificationGuidsAndSync();
        classificationSynchronisation.downloadClassificationTableGuidsAndSync();
        ArrayList<String> note_guids = this.miscSynchronisation.downloadJobNoteGuidsAndSync(oldJob.getSyncGUID());
        String[] notestring = note_guids.toArray(new String[note_guids.size()]);
        this.miscSynchronisation.syncNotes(notestring);

        //Sync Action Lists
        jobGuids = new ArrayList<>();
        jobGuids.add(oldJob.getSyncGUID());
        // Only element 0 of the returned array is passed to the download call.
        String[] jobGUIDS = Util.createPipeSepGenericArray(jobGuids.toArray(new String[0]), Integer.MAX_VALUE);
        actionListSynchronisation.downloadActionListGuidsAndSync(jobGUIDS[0], null);
        //2 - Sync Action list templates
        ArrayList<String> unique_tals_linked_to_job = TActionList.getTemplateGUIDSForJob(context,oldJob.getServerID());
        String[] guids = Util.createPipeSepGenericArray(unique_tals_linked_to_job.toArray(new String[0]), Integer.MAX_VALUE);
        actionListSynchronisation.syncActionListTemplates(guids[0], null);
        ArrayList<TActionList> lists = TActionList.getActionListForJob(context,oldJob.getServerID());
        for(TActionList list :lists){
            unique_tals_linked_to_job.add(String.valueOf(list.getServerID()));
        }
        ArrayList<String> sync_guids = new ArrayList<>();
        for(String id_str : unique_tals_linked_to_job){
            // Converts each collected ID into its action list sync GUID, which keys the link
            // download below.
            sync_guids.add(TActionList.getSyncGuidFromActionList(context, Integer.valueOf(id_str)));
        }
        guids = Util.createPipeSepGenericArray(sync_guids.toArray(new String[0]), Integer.MAX_VALUE);

        //3 - Sync Action list item links by action list guids
        actionListSynchronisation.downloadActionListItemLinksGuidsAndSync(guids[0], "");
        ArrayList<TActionListItemLink> all_taliis = new ArrayList<>();
        for(String tal_id_str : unique_tals_linked_to_job){
            all_taliis.addAll(TActionListItemLink.getLinksByOrder(context, Integer.valueOf(tal_id_str)));
        }
        ArrayList<String> action_guids = new ArrayList<>();

        // Item sync is skipped when there are no links. Only links whose action list ID appears in
        // the collected list add their item ID. For example, with links on lists 5 and 9 and a
        // collected list of ["5"], only the item from list 5 is synced.
        if(all_taliis.size()>0){
            for(TActionListItemLink taili : all_taliis){
                if(unique_tals_linked_to_job.contains(String.valueOf(taili.getActionListID()))){
                    action_guids.add(String.valueOf(taili.getActionListItemID()));
                }
            }
            actionListSynchronisation.syncActionListItemByID(action_guids.toArray(new String[0]), "");
        }

        //sync company
        companySynchronisation.run();

        //Load Job Object Children
        newJob = TJob.populateDeepJob(context,newJob);

        // Returns null rather than a Boolean, so onPostExecute always receives null for uploaded.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        // Sends an empty message with what = 1 to the shared handler, if one has been set.
        if (finishHandler != null)
            finishHandler.sendEmptyMessage(1);

        // The spinner is hidden only when the context is an Activity; any exception is printed and
        // ignored.
        if (context instanceof Activity) {
            try {
                ((Activity) context).setProgressBarIndeterminateVisibility(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
