package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zalvodex.SaveClasses.SaveFactory;
import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TUserSetting;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the equipment sync passes on a worker thread. finishHandler gets -1 when a stop is
 * requested mid-batch, and 1 at the end of run() unless AUTO_SYNC_MODE is set.
 */
public class EquipmentSynchronisation extends SynchronisationBase implements Runnable  {

    public static final String TAG = "EquipmentSynchronisation";

    //Constructor for this class
    public EquipmentSynchronisation(Context context, Handler handler, HashMap<String, Integer> objectsMap)
    {
        this.context = context;
        // The no-argument Handler binds to the calling thread's Looper, so constructing this with
        // a null handler on a thread without a Looper throws.
        this.finishHandler = handler == null ? new Handler() : handler;
        this.objectsMap = objectsMap;
    }


    //Standard Syncing
    public void syncEquipment(String[] syncGuids)
    {
        // Shared by every batch, so a sync GUID seen in an earlier batch is skipped later, and its
        // size is the running total of distinct items compared at the end of each batch.
        ArrayList<String> added = new ArrayList<>();
        int batchSize = Util.getSyncBatchSize(context);
        String[] request_batches = Util.createPipeSepGUIDArray(syncGuids, batchSize);
        for(String request_batch : request_batches) {
            // Checked before each request, so batches already saved stay saved and the success
            // flag is left untouched.
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }
            String[] newGuids;
            newGuids = downloadDataFromGuids(TEquipment.CLIK_OBJECT_NAME, request_batch);
            if (!Util.isNullOrEmpty(newGuids)) {
                Log.e(TAG,"EQUIPMENT LIST SIZE IS: " + newGuids.length);

                DatabaseHelper helper = DatabaseSingleton.getHelper(context);
                RuntimeExceptionDao<TEquipment, Integer> equipDao = helper.getGenericREDao(TEquipment.class);


                ArrayList<TEquipment> items = new ArrayList<>();
                String decoded = "";
                for (int i = 0; i < newGuids.length; i++) {
                    String encoded = newGuids[i];
                    try {
                        // An entry that fails to decode is skipped. decoded keeps the previous
                        // value, but it is not used after the continue.
                        decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
                    } catch (Exception e3) {
                        //We need to handle this correctly if our communication fails
                        continue;
                    }
                    //Create the Object
                    TEquipment item = gson.fromJson(decoded, TEquipment.class);
                    // Every downloaded item is stamped with this device's CLIENT_DB_GUID before
                    // saving.
                    item.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                    //check we haven't added it already
                    if(!added.contains(item.getSyncGUID()))
                    {
                        added.add(item.getSyncGUID());
                        items.add(item);
                    }
                } //End of For Loop


                //Save our items to the database

                if(!SaveFactory.getFactory().save(context, items.toArray(new TEquipment[]{}))){
                    Log.e(TAG, "CLASSIFICATION LINK DID NOT SAVE SUCCESSFULLY!");

                }
                items.clear();

                //Now lets get our counts and see how we are looking.
                long localcount = 0;
                try{
                    localcount = TEquipment.getCount(context);
                    Log.e("COUNT", "I'm Expecting..." + added.size());
                    Log.e("Count", "I've found..." + localcount);
                }
                catch (SQLException ex){
                    //exception
                }


                // Success needs the running distinct total to match the whole TEquipment table,
                // not just this download. For example, 3 new items into an empty table gives 3 ==
                // 3, but 3 new items into a table already holding 10 gives 3 != 13, so the flag
                // keeps its earlier value. This never sets the flag back to false.
                if(added.size() == localcount)
                {
                    //I'm pretty ok:
                    Config.Boolean.EQUIPMENT_SYNC_SUCCESS = true;
                }

            }
        }
        // Zero batches is treated as an up-to-date list, so the flag is set even though nothing
        // was downloaded.
        if(request_batches.length == 0)
        {
            //If we have no batches, this is because we have an up to date list.
            Config.Boolean.EQUIPMENT_SYNC_SUCCESS = true;  //Because we have a successful existing list.
        }

    }


    /**
     * Same flow as syncEquipment, but the batches hold version GUIDs and are fetched through
     * downloadDataFromVersionGuids.
     */
    public void syncEquipmentByAddressGrouping(String[] syncguids)
    {
        ArrayList<String> added = new ArrayList<>();
        int batchSize = Util.getSyncBatchSize(context);
        String[] request_batches = Util.createPipeSepGUIDArray(syncguids, batchSize);
        for(String request_batch : request_batches) {
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }
            String[] newGuids;
            // Fed from downloadDataFromGroupings with only the version GUIDs missing locally, so
            // an edited record arrives under its new version GUID.
            newGuids = downloadDataFromVersionGuids(TEquipment.CLIK_OBJECT_NAME, request_batch);
            if (!Util.isNullOrEmpty(newGuids)) {
                Log.e(TAG,"EQUIPMENT LIST SIZE IS: " + newGuids.length);

                DatabaseHelper databaseHelper = DatabaseSingleton.getHelper(context);
                RuntimeExceptionDao<TEquipment, Integer> dao = databaseHelper.getGenericREDao(TEquipment.class);


                ArrayList<TEquipment> items = new ArrayList<>();
                String decoded = "";
                for (int i = 0; i < newGuids.length; i++) {
                    String encoded = newGuids[i];
                    try {
                        decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
                    } catch (Exception e3) {
                        //We need to handle this correctly if our communication fails
                        continue;
                    }
                    //Create the Object
                    TEquipment item = gson.fromJson(decoded, TEquipment.class);
                    item.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                    //check we haven't added it already
                    if(!added.contains(item.getSyncGUID()))
                    {
                        added.add(item.getSyncGUID());
                        items.add(item);
                    }
                } //End of For Loop


                //Save our items to the database

                if(!SaveFactory.getFactory().save(context, items.toArray(new TEquipment[]{}))){
                    Log.e(TAG, "CLASSIFICATION LINK DID NOT SAVE SUCCESSFULLY!");

                }
                items.clear();

                //Now lets get our counts and see how we are looking.
                long localcount = 0;
                try{
                    localcount = TEquipment.getCount(context);
                    Log.e("COUNT", "I'm Expecting..." + added.size());
                    Log.e("Count", "I've found..." + localcount);
                }
                catch (SQLException ex){
                    //exception
                }


                if(added.size() == localcount)
                {
                    //I'm pretty ok:
                    Config.Boolean.EQUIPMENT_SYNC_SUCCESS = true;
                }

            }
        }
        if(request_batches.length == 0)
        {
            //If we have no batches, this is because we have an up to date list.
            Config.Boolean.EQUIPMENT_SYNC_SUCCESS = true;  //Because we have a successful existing list.
        }

    }





    public void syncEquipmentByID(String[] ids, String lastSyncDate, boolean doUseLastSyncDate) {
        ArrayList<ContentValues> params = new ArrayList<ContentValues>();
        // One ContentValues serves every batch. Each put replaces Object, ID and LastSync with the
        // current batch's values.
        ContentValues cv = new ContentValues();

        ArrayList<String> added = new ArrayList<>();

        int batchSize = Util.getSyncBatchSize(context);
        String[] request_batches = Util.createPipeSepGenericArray(ids, batchSize);
        for(String request_batch : request_batches) {   //iterate through each batch
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }
            cv.put("Object", TEquipment.CLIK_OBJECT_NAME);
            cv.put("ID", request_batch);
            // LastSync is sent only when asked for. Passing true with an empty date still sends
            // the key with an empty value.
            if (doUseLastSyncDate)
                cv.put("LastSync", lastSyncDate);
            params.clear();
            params.add(cv);
            String response;
            try {
                TLog newlog = new TLog();
                newlog.setLogType("syncEquipmentByID");
                newlog.setTimeStamp(new Date().toString());
                // The log row is written only after the request returns. If the request throws,
                // nothing is logged and the batch is skipped.
                response = HttpWrapper.PostRequest(context,
                        "/exportObjectByID", params);
                newlog.createTBaseFields(context);
                TLog.getREDao(context).create(newlog);
            } catch (Exception e2) {
                e2.printStackTrace();
                continue;
            }

            // An "error", empty or "[]" reply drops just this batch. Later batches are still
            // requested.
            if (response.equals("error") || Util.isNullOrEmpty(response)) {
                //Fail Silently
                continue;
            }
            if(Util.isNullOrEmpty(response))
            {
                //Fail Silently
                continue;
            }
            if (response.equals("[]")) continue;
            String[] newGuids;
            // The reply is a JSON array of Base64 strings, each decoding to one TEquipment JSON
            // object.
            newGuids = gson.fromJson(response, String[].class);
            if (!Util.isNullOrEmpty(newGuids)) {

                Log.e(TAG, "EQUIPMENT LIST SIZE IS: " + newGuids.length);

                DatabaseHelper helper = DatabaseSingleton.getHelper(context);
                RuntimeExceptionDao<TEquipment, Integer> equipDao = helper.getGenericREDao(TEquipment.class);


                ArrayList<TEquipment> items = new ArrayList<>();
                String decoded = "";
                for (int i = 0; i < newGuids.length; i++) {
                    String encoded = newGuids[i];
                    try {
                        decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
                    } catch (Exception e3) {
                        //We need to handle this correctly if our communication fails
                        continue;
                    }
                    //Create the Object
                    TEquipment item = gson.fromJson(decoded, TEquipment.class);
                    item.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                    //check we haven't added it already
                    if (!added.contains(item.getSyncGUID())) {
                        added.add(item.getSyncGUID());
                        items.add(item);
                    }
                } //End of For Loop


                //Save our items to the database

                if (!SaveFactory.getFactory().save(context, items.toArray(new TEquipment[]{}))) {
                    Log.e(TAG, "CLASSIFICATION LINK DID NOT SAVE SUCCESSFULLY!");

                }
                items.clear();

                //Now lets get our counts and see how we are looking.
                long localcount = 0;
                try {
                    localcount = TEquipment.getCount(context);
                    Log.e("COUNT", "I'm Expecting..." + added.size());
                    Log.e("Count", "I've found..." + localcount);
                } catch (SQLException ex) {
                    //exception
                }


                if (added.size() == localcount) {
                    //I'm pretty ok:
                    Config.Boolean.EQUIPMENT_SYNC_SUCCESS = true;
                }

            }
        }
        if(request_batches.length == 0)
        {
            //If we have no batches, this is because we have an up to date list.
            Config.Boolean.EQUIPMENT_SYNC_SUCCESS = true;  //Because we have a successful existing list.
        }

    }




    /**
     * Unlike the equipment methods, this does not dedupe across batches or touch the success flag.
     * Duplicates are handled per item by deleteDuplicate instead.
     */
    public void syncEquipmentLinks(String[] syncGuids)
    {
        int batchSize = Util.getSyncBatchSize(context);
        String[] request_batches = Util.createPipeSepGUIDArray(syncGuids, batchSize);
        for(String request_batch : request_batches) {
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }
            String[] newGuids;
            newGuids = downloadDataFromGuids(TEquipmentLink.CLIK_OBJECT_NAME, request_batch);
            if (!Util.isNullOrEmpty(newGuids)) {
                Log.e(TAG,"EQUIPMENTLINK LIST SIZE IS: " + newGuids.length);

                final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
                final RuntimeExceptionDao<TEquipmentLink, Integer> equipmentDao = helper.getGenericREDao(TEquipmentLink.class);


                final ArrayList<TEquipmentLink> items = new ArrayList<>();
                String decoded = "";
                // Counts failed decodes as well as parsed items, so it can reach newGuids.length
                // and trigger the flush of the last partial chunk.
                int count = 0;
                for (String encoded : newGuids) {
                    try {
                        decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
                    } catch (Exception e3) {
                        //We need to handle this correctly if our communication fails
                        count++; //Increase
                        //This failiere count also needs to be added
                        decoded = null;
                    }
                    if (decoded != null) {
                        //Create the Object
                        TEquipmentLink item = gson.fromJson(decoded, TEquipmentLink.class);
                        item.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                        items.add(item);
                        count++;
                    }

                    // Writes in chunks of at most 500. For example, 1203 entries that all decode
                    // flush at 500, at 1000, and at 1203 with the last 203.
                    if (items.size() == 500 || count == newGuids.length) {
                        // Wrap our calls to the DB in a callable so they can be done in a batch
                        equipmentDao.callBatchTasks(new Callable<Object>() {
                            public Object call() throws Exception {
                                for (TEquipmentLink item : items) {
                                    // Remove any with the same GUID just in case. (Changes..)
                                    helper.deleteDuplicate(item.getSyncGUID(), equipmentDao);
                                    item.createTBaseFieldsForSkynetObject(context);
                                    equipmentDao.createOrUpdate(item);
                                }
                                return null;
                            }
                        });
                        // items must be emptied after each flush, or the next chunk would re-write
                        // these rows. It is final so the anonymous Callable can read it.
                        items.clear();
                    }


                } //End of For Loop
            }



        }
    }



    /****************************Grouping Entry*****************************************/

    public void downloadDataFromGroupings(String groupings)
    {
        ArrayList<ContentValues> params = new ArrayList<ContentValues>();
        ContentValues cv = new ContentValues();

        // The object name is TAddress's, while the endpoint returns equipment version GUIDs for
        // the pipe-separated groupings.
        cv.put("Object", TAddress.CLIK_OBJECT_NAME);
        cv.put("Groupings", groupings);

        params.add(cv);

        String response = "";
        try {
            TLog newlog = new TLog();
            newlog.setLogType("downloadDataFromGroupings");
            newlog.setTimeStamp(new Date().toString());
            response = HttpWrapper.PostRequest(context,
                    "/getEquipmentVersionGUIDsForAddressGroupings", params);
            newlog.createTBaseFields(context);
            TLog.getREDao(context).create(newlog);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        // An exception leaves response as "", so a failed request downloads nothing.
        if(!Util.isNullOrEmpty(response))
        {

            //Download of  List of Alldata if changed....
            String[] downloaded_request_list = gson.fromJson(response, String[].class);
            // Keyed by sync version GUID. Only GUIDs missing from this map are fetched, so
            // unchanged equipment is not downloaded again.
            Map<String, Boolean> mappedSyncGuids = TEquipment.getMapForAllSyncVersionGuids(context,TEquipment.class);
            ArrayList<String> added = new ArrayList<String>();
            for(String clientGuid : downloaded_request_list)
            {
                if(!mappedSyncGuids.containsKey(clientGuid))
                {
                    //If we don't have the key, lets add it to the "to be added" list.
                    added.add(clientGuid);
                }
            }

            //Ok, so we have our list. We now call sync Equipment.
            syncEquipmentByAddressGrouping(added.toArray(new String[added.size()]));
        }

    }


    //run method overriden from our runnable.
    public void run() {
        //Lets syncEquipmentLinks data.
        boolean hasEquipmentLinks = false;
        boolean hasEquipment = false;

        if(getCountForType(TEquipmentLink.CLIK_OBJECT_NAME) > 0) {
            String job = "";
            String addresses = "";
            //first get our ALL ALLOCATED JOBS for comparison.
            ArrayList<String> jobs = TJob.getSelectedSyncGuids(context, TJob.class);
            String[] jobsArray = jobs.toArray(new String[jobs.size()]);
            // Integer.MAX_VALUE puts every selected job GUID into a single pipe-separated batch,
            // so [0] holds them all.
            int batchSize = Integer.MAX_VALUE;
            String[] request_batches = Util.createPipeSepGenericArray(jobsArray, batchSize);
             job = request_batches[0];

            addresses = TAddress.getAllSyncGuidsAsString(context, TAddress.class);

            hasEquipmentLinks = true;
            // No last sync date, so links for all selected jobs and all local addresses are
            // requested.
            downloadEquipLinkGuidsAndSync(job, addresses,null);
        }

        List<String> equipLinkids = new ArrayList<String>();
        if(getCountForType(TEquipment.CLIK_OBJECT_NAME) > 0) {
            hasEquipment = true;

            //Ok, so we have equipment, but it may need some more updating.
            List<String> addressGroupings = null;
            try {
               equipLinkids = TEquipmentLink.getEquipmentIDList(context);
               addressGroupings = TAddress.getAddressByGrouping(context);
            }
            catch (SQLException ex)
            {
                //exception
            }

            //Eventually this will be *doubled up so can only run for updates.
            //1. Lets get all guids for jobs surfaced by this user. Only do this for uncompleted jobs if possible.
            //This is to minimize database load.
            //Do this through the grouping process.

            //Process of downloading the grouping........
            String[] grouping_request_batches = Util.createPipeSepGUIDArray(addressGroupings.toArray(new String[]{}), Util.getSyncBatchSize(context));

            //TODO- this needs to be sorted.
            if(grouping_request_batches.length > 0)
            {
                // Only the first batch of address groupings is sent. Groupings beyond one batch
                // size are not requested here.
                downloadDataFromGroupings(grouping_request_batches[0]);
            }


            // Sends the local last sync date so the server can limit the reply to equipment
            // changed since then.
            syncEquipmentByID(equipLinkids.toArray(new String[]{}), new LastSyncTimeManager().GetLocalLastSyncDate(context), true);


            //TODO - all of this can be done above. 1 call perhaps again
            //This is done via batches
            //Then see what we don't have. Then sync them.
            //checks if updated, if not then not necessary to download.
            //Maybe we ask for a list of updated checks? Only those which have changed.

            // ####################################################
            // TODO: Check local vs remote counts and propagate
            // deletions where possible
            // ####################################################
        }

        //ok, so now we check for the USERSYNCSETTING for the Equipment Sync.
        TUserSetting ussync = TUserSetting.getSync(context, "EquipmentSync");
        // The incremental pass runs when the EquipmentSync setting is absent or its value contains
        // "2".
        if(ussync == null || ussync.getValue().contains("2")) {
            // Skipped while the stored last sync date is "none".
            if (!new LastSyncTimeManager().GetLocalLastSyncDate(context).matches("none")) {
                //Onetime full sync. Interested in getting ALL equipment..

                ArrayList<TAddress> listAddresses = TBase.isDateModifiedAfterLastSyncDate(context, TAddress.class);
                ArrayList<String> edittedAddressesSyncGuids = new ArrayList<String>();
                //We can now surface our modified addresses, and modified equipment.
                //.Get *Equipment Links from these Addresses.
                //one of the addresses above was changed, this will pull enough to adjust equipment how?

                for(TAddress item : listAddresses)
                {
                    if(!listAddresses.contains(item.getSyncGUID()))
                        edittedAddressesSyncGuids.add(item.getSyncGUID());
                }

                //TODO --- Shouldn't we be sending this to jobs with addresses rather than using it like this?

                ArrayList<TJob> listJobs = TBase.isDateModifiedAfterLastSyncDate(context, TJob.class);
                ArrayList<String> edittedJobsSyncGuids = new ArrayList<String>();
                for(TJob item : listJobs)
                {
                    if(!listJobs.contains(item.getSyncGUID()))
                        edittedJobsSyncGuids.add(item.getSyncGUID());
                }

                final String[] request_batches1 = Util.createPipeSepGenericArray(edittedJobsSyncGuids.toArray(new String[edittedJobsSyncGuids.size()]), Integer.MAX_VALUE);
                // A single batch again because of Integer.MAX_VALUE, so [0] is the whole job list.
                String job = request_batches1[0]; //Needed for the next method.
                final String[] request_batches2 = Util.createPipeSepGenericArray(edittedAddressesSyncGuids.toArray(new String[edittedAddressesSyncGuids.size()]), Integer.MAX_VALUE);
                // Links are requested only when at least one job or address changed since the last
                // sync.
                if(edittedAddressesSyncGuids.size() > 0 || edittedJobsSyncGuids.size() > 0) {
                    downloadEquipLinkGuidsAndSync(job, request_batches2[0], null);
                }


                //TODO - TEST THIS WORKS OK
                //TODO - Syncing a full list has proved to be troublesome.

                //Now lets do Equipment {} which we don't have.
                ArrayList<Integer> localEquipment = TEquipment.getAllServerID(context, TEquipment.class);
                ArrayList<Integer> equipmentLinkIDs = TEquipmentLink.getEquipmentIDArrayList(context);
                ArrayList<String> toSync = new ArrayList<String>();
                for(Integer serverid : equipmentLinkIDs)
                {
                    if(!localEquipment.contains(serverid))
                    {
                        //If we don't have the Equipment ServerID then we may need to sync it.
                        toSync.add(String.valueOf(serverid));
                    }
                }


                //Now we ask our server for the data which we don't have for Equipment
                if(toSync.size() > 0) {
                    final String[] request_batches3 = Util.createPipeSepGenericArray(toSync.toArray(new String[toSync.size()]), Integer.MAX_VALUE);
                    // Passing false means no LastSync is sent, so the missing equipment is fetched
                    // in full.
                    syncEquipmentByID(request_batches3, "", false);
                }

            }
        }

        // Without this the flag would stay false when neither type has anything to sync.
        if(!hasEquipment && !hasEquipmentLinks) //If we don't have equipment or equipment link, then we should set this to be true because we need it to be, otherwise it will be permafalse
        Config.Boolean.EQUIPMENT_SYNC_SUCCESS = true;

        // In AUTO_SYNC_MODE no completion message is sent.
        if(!Config.Boolean.AUTO_SYNC_MODE) finishHandler.sendEmptyMessage(1);
    }

    /**
     * Requests link GUIDs for jobs and addresses together and syncs them through
     * syncEquipmentLinks.
     */
    public void downloadEquipLinkGuidsAndSync(String jobs, String addresses, String lastSyncDate)
    {
        ArrayList<ContentValues> params = new ArrayList<ContentValues>();
        ContentValues cv = new ContentValues();
        // Joins the two lists into one pipe-separated value. For example, jobs "a|b" and addresses
        // "c" become "a|b|c".
        cv.put("SyncGUID", String.format("%s|%s", jobs, addresses));    //Pipe separated GUIDs
        if(lastSyncDate != null)
            cv.put("LastSync", lastSyncDate);

        params.add(cv);

        String response = "";
        try {
            TLog newlog = new TLog();
            newlog.setLogType("downloadEquipLinkGuidsAndSync");
            newlog.setTimeStamp(new Date().toString());
            response = HttpWrapper.PostRequest(context,
                    "/getEquipmentLinkGUIDs", params);
            newlog.createTBaseFields(context);
            TLog.getREDao(context).create(newlog);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        // An "error" reply, or the "" left behind by an exception, syncs nothing.
        if(!response.equals("error")) {
            if (!Util.isNullOrEmpty(response))
                {

                    //Download of  List of Alldata if changed....
                    String[] downloaded_request_list = gson.fromJson(response, String[].class);
                    syncEquipmentLinks(downloaded_request_list);

                }
        }
    }


    /**
     * Syncs the equipment IDs linked to one job. On SQLException the ID list stays empty.
     */
    public void downloadEquipGuidsAndSync(int jobID)
    {
        String[] request_batches = {};
        try {
            request_batches = TEquipmentLink.getEquipmentIDListForJob(context, jobID);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // useLastSyncDate is true but the date is "", so LastSync is sent empty.
        syncEquipmentByID(request_batches, "", true);
    }

}
