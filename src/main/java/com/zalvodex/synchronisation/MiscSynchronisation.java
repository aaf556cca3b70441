/*
 * Pulls note versions from the server for the locally stored jobs and equipment and writes them
 * into the note table. run collects the SyncGUIDs of all jobs and of all equipment and posts each
 * list to /getNoteVersionGUIDs. It keeps only version GUIDs not already known locally, then passes
 * the combined list to syncNotes, which downloads them in sets, decodes each Base64 JSON entry and
 * inserts or replaces rows in batches. Results reach callers through the shared
 * Config.Boolean.NOTES_SYNC_SUCCESS flag and through finishHandler messages: 1 when a foreground
 * run finishes, -1 when a stop is seen between sets.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TNote;
import com.zalvodex.util.Config;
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

public class MiscSynchronisation extends SynchronisationBase implements Runnable {

    public static final String TAG = MiscSynchronisation.class.getSimpleName();

    /**
     * Set by either GUID download when its request fails, reset at the start of each run and read
     * at its end to force NOTES_SYNC_SUCCESS to false after syncNotes, which can only set the flag
     * true.
     */
    private boolean noteGuidRequestFailed = false;

    public MiscSynchronisation(Context context, Handler handler, HashMap<String, Integer> additionalInformation) {
        super();
        this.context = context;
        // Without a caller handler a new Handler is made so messages still have a target;
        // Handler() binds to the constructing thread's looper, so construction must happen on a
        // thread that has one.
        this.finishHandler = handler == null ? new Handler() : handler;
        this.stopRequested = false;
        this.objectsMap = additionalInformation;
    }

    @Override
    public void run() {
        // Stays false when the server reports no notes; the note step then counts as successful
        // without any request.
        boolean requestMade = false;
        noteGuidRequestFailed = false;

        //download all the note guids and sync all the note versions
        if (getCountForType(TNote.CLIK_OBJECT_NAME) > 0) {
            requestMade = true;
            String jobSyncGuids = (TBase.getAllSyncGuidsAsString(context, TJob.class));
            String equipmentSyncGuids = (TBase.getAllSyncGuidsAsString(context, TEquipment.class));

            ArrayList<String> allNoteGuids = downloadJobNoteGuidsAndSync(jobSyncGuids);
            ArrayList<String> equipmentNoteGuids = downloadEquipmentNoteGuidsAndSync(equipmentSyncGuids);
            // No dedup here, so a version GUID returned by both requests is passed on twice.
            for (String equipmentNoteGuid : equipmentNoteGuids) {
                allNoteGuids.add(equipmentNoteGuid);
            }
            //now sync all of the notes which they own
            syncNotes(allNoteGuids.toArray(new String[allNoteGuids.size()]));
            if (noteGuidRequestFailed)
                Config.Boolean.NOTES_SYNC_SUCCESS = false;
        }
        if (!requestMade)
            Config.Boolean.NOTES_SYNC_SUCCESS = true;
        // Message 1 signals completion only for foreground syncs; after a stop, syncNotes has
        // already sent -1, and this check keeps a second message from following it.
        if(!Config.Boolean.IN_BACKGROUND_SYNC_MODE && !isStopRequested())
            finishHandler.sendEmptyMessage(1);
    }

    //methods for getting all of the notes
    public ArrayList<String> downloadJobNoteGuidsAndSync(String jobSyncGuids) {
        ArrayList<ContentValues> extraParams = new ArrayList<ContentValues>();
        ContentValues params = new ContentValues();
        String response = "";

        params.put("SyncGUID", jobSyncGuids);
        params.put("Object", TJob.CLIK_OBJECT_NAME);
        extraParams.add(params);


        try {
            TLog logItem = new TLog();
            logItem.setLogType("downloadJobNoteGuidsAndSync");
            logItem.setTimeStamp((new Date()).toString());

            response = HttpWrapper.PostRequest(context, "/getNoteVersionGUIDs", extraParams);

            logItem.createTBaseFields(context);
            TLog.getREDao(context).create(logItem);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Only an empty response means the request itself failed; a reply followed by a
            // failing log write is still used below.
            if (Util.isNullOrEmpty(response))
                noteGuidRequestFailed = true;
        }

        // A literal "error" reply counts as failure and yields no GUIDs.
        if (response.equals("error")) {
            noteGuidRequestFailed = true;
        	return new ArrayList<String>();
        }
        
        if (!Util.isNullOrEmpty(response)) {
            String[] allJobGuids = gson.fromJson(response, String[].class);

            //create an easy lookup table for if we have each note in the db
            Map<String, Boolean> allNoteSyncGuids =
                    TNote.getMapForAllSyncVersionGuids(context, true);
            ArrayList<String> allNotes = new ArrayList<String>();
            // Version GUIDs already in the local map are dropped, so only unknown versions are
            // returned; e.g. server [a, b, c] with b stored gives [a, c].
            for (String note : allJobGuids) {
                if (!allNoteSyncGuids.containsKey(note))
                    allNotes.add(note);
            }
            return allNotes;
        } else {
            return new ArrayList<String>();
        }
    }


    /**
     * Same flow as the job variant, but sends the equipment SyncGUIDs and builds the local lookup
     * with false instead of true.
     */
    public ArrayList<String> downloadEquipmentNoteGuidsAndSync(String equipmentSyncGuids) {
        ArrayList<ContentValues> extraParams = new ArrayList<ContentValues>();
        ContentValues params = new ContentValues();
        String response = "";

        params.put("SyncGUID", equipmentSyncGuids);
        params.put("Object", TEquipment.CLIK_OBJECT_NAME);
        extraParams.add(params);


        try {
            TLog logItem = new TLog();
            logItem.setLogType("downloadEquipmentNoteGuidsAndSync");
            logItem.setTimeStamp((new Date()).toString());

            response = HttpWrapper.PostRequest(context, "/getNoteVersionGUIDs", extraParams);

            logItem.createTBaseFields(context);
            TLog.getREDao(context).create(logItem);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (Util.isNullOrEmpty(response))
                noteGuidRequestFailed = true;
        }

        if (response.equals("error")) {
            noteGuidRequestFailed = true;
        	return new ArrayList<String>();
        }
        
        if (!Util.isNullOrEmpty(response)) {
            String[] allEquipmentGuids = gson.fromJson(response, String[].class);

            //create an easy lookup table for if we have each note in the db
            Map<String, Boolean> allNoteSyncGuids =
                    TNote.getMapForAllSyncVersionGuids(context, false);
            ArrayList<String> allNotes = new ArrayList<String>();
            for (String note : allEquipmentGuids) {
                if (!allNoteSyncGuids.containsKey(note))
                    allNotes.add(note);
            }
            return allNotes;
        } else {
            return new ArrayList<String>();
        }
    }


    public void syncNotes(String[] noteGuids) {


        ArrayList<String> syncNoteGuids = new ArrayList<String>();

        // Each returned set is fetched with one download call; an empty input gives no sets, which
        // the check at the end treats as success.
        String[] noteSyncVersionGuidSets = Util.createPipeSepGUIDArray(noteGuids, Util.getSyncBatchSize(context));

        for (String GUIDSet : noteSyncVersionGuidSets) {

            // Stops only between sets, so a set already downloaded is fully stored before the next
            // check.
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            String[] noteList = downloadDataFromVersionGuids(TNote.CLIK_OBJECT_NAME, GUIDSet);

            if (!Util.isNullOrEmpty(noteList)) {
                Log.e(TAG, "NOTE LIST SIZE IS: " + noteList.length);
                final RuntimeExceptionDao<TNote, Integer> reDao = TNote.getREDao(context);
                final ArrayList<TNote> items = new ArrayList<TNote>();
                int i = 0;
                for (String encodedNote : noteList) {
                    String jsonStr = "";
                    TNote note;
                    // A bad Base64 string leaves jsonStr empty, so the log shows nothing; bad JSON
                    // logs the decoded text; either way the entry is skipped.
                    try{
                        // decode
                        jsonStr = new String(android.util.Base64.decode(encodedNote, android.util.Base64.DEFAULT));
                        // convert to object
                        note = gson.fromJson(jsonStr, TNote.class);
                    }catch(Exception ex){
                        ex.printStackTrace();

                        Log.e(TAG, "CRASHED WITH JSON: " + jsonStr);
                        note = null;
                    }

                    if (note != null) {
                        // Every stored note carries this device's CLIENT_DB_GUID preference as
                        // originator, read afresh for each entry.
                        note.setOriginatorDBGUID((new Preferences()).getString(context,"CLIENT_DB_GUID"));


                        // Distinct SyncGUIDs gathered across all sets; the check below looks each
                        // one up in the note table.
                        if (!syncNoteGuids.contains(note.getSyncGUID()))
                            syncNoteGuids.add(note.getSyncGUID());
                        items.add(note);
                    }



                    i++;
                    // i counts every entry, decoded or not, so the last one always triggers a
                    // flush; e.g. 1200 good entries flush 500, 500, then 200. The list is cleared
                    // only after callBatchTasks returns, since the callable reads it.
                    if (items.size() == 500 || i == noteList.length) {
                        reDao.callBatchTasks(new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                // if it exists?
                                for (TNote note : items) {
                                    List<TNote> username = reDao.queryForEq("SyncGUID", note.getSyncGUID());
                                    // The download replaces stored rows only if it is strictly
                                    // newer than the first stored match; an equal or older copy is
                                    // discarded, and an unknown SyncGUID is simply inserted.
                                    if (username != null && username.size() > 0) {
                                        // get the highest version
                                        if (note.getDateModified().after(username.get(0).getDateModified())) {
                                            // then delete
                                            reDao.delete(username);
                                            reDao.create(note);
                                        }
                                    } else {
                                        reDao.create(note);
                                    }
                                }
                                return null;
                            }
                        });
                        items.clear();
                    }
                }


                // The count is fetched only for the log lines; a SQLException is ignored.
                long l = 0L;
                try {
                    l = TNote.getCount(context);
                    Log.e("COUNT", "I'm expecting" + syncNoteGuids.size());
                    Log.e("Count", "I've found..." + l);
                } catch (SQLException e) {
                }
                // Counts how many tracked SyncGUIDs now have at least one row, with one query per
                // GUID, a number that grows with every set.
                long found = 0L;
                for (String syncGuid : syncNoteGuids) {
                    if (!reDao.queryForEq("SyncGUID", syncGuid).isEmpty()) found++;
                }
                // Re-checked after every set; every SyncGUID seen so far must be stored locally.
                if (syncNoteGuids.size() == found) Config.Boolean.NOTES_SYNC_SUCCESS = true;
            }
        }


        //no batches means there was nothing to download
        if (noteSyncVersionGuidSets.length == 0)
            Config.Boolean.NOTES_SYNC_SUCCESS = true;
    }
}
