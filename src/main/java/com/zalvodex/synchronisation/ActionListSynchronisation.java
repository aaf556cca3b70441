/*
 * Downloads action lists, their item links and action list items from the server and stores them
 * in the local database, running as a Runnable. run() uses the selected job GUIDs to fetch
 * action-list GUIDs, then exports the selected templates by ID, then fetches item-link GUIDs for
 * the selected action lists, and last exports the items referenced by links changed since the last
 * sync. Each download posts to an endpoint through HttpWrapper, records a TLog row, and parses a
 * JSON array of Base64-encoded JSON objects with the inherited gson. Rows are written through
 * ORMLite DAO batch tasks after removing the local duplicate. Several paths set the static
 * Config.Boolean.ACTIONLIST_SYNC_SUCCESS to true and none here reset it; a stop request makes a
 * batch loop send -1 to finishHandler and return false.
 */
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
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TLog;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

public class ActionListSynchronisation extends SynchronisationBase implements Runnable {
    public static final String TAG = "ActionListSynchronisation";

    /**
     * A null handler is replaced by a new Handler(), which binds to the constructing thread's
     * Looper, so in that case the constructor must run on a thread that has one.
     */
    public ActionListSynchronisation(Context context, Handler finishHandler, HashMap<String, Integer> objectsMap) {
        this.context = context;
        this.finishHandler = finishHandler == null ? new Handler() : finishHandler;
        this.objectsMap = objectsMap;
    }

    @Override
    public void run() {

        // The global success flag is set at the end of run() only when all three of these are
        // true.
        boolean actionlistSuccess = false;
        boolean actionlistLinkSuccess = false;
        boolean actionListItemSuccess = false;

        // Only element 0 of the pipe-separated result is read, with the batch size passed as
        // Integer.MAX_VALUE.
        String[] arraySelectedJobs = Util.createPipeSepGenericArray(TJob.getSelectedSyncGuids(context, TJob.class).toArray(new String[]{}), Integer.MAX_VALUE);
        // With no selected jobs, action lists and templates are skipped and actionlistSuccess
        // stays false, so run() itself will not set the success flag.
        if (!arraySelectedJobs[0].isEmpty()) {
            actionlistSuccess = downloadActionListGuidsAndSync(arraySelectedJobs[0], null);
            String[] templates = Util.createPipeSepGenericArray(TActionList.getSelectedIDs(context, TActionList.class).toArray(new String[]{}), Integer.MAX_VALUE);
            // The template sync returns nothing, so its outcome does not feed into the three
            // success flags.
            syncActionListTemplates(templates[0], null);
        }

        String[] selectedActionLists = Util.createPipeSepGenericArray(TActionList.getSelectedSyncGuids(context, TActionList.class).toArray(new String[]{}), Integer.MAX_VALUE);
        // Links are requested for the selected action lists with an empty LastSync value.
        actionlistLinkSuccess = downloadActionListItemLinksGuidsAndSync(selectedActionLists[0], "");

        // Item IDs are gathered from links changed since the last sync, so only items behind those
        // links are downloaded.
        ArrayList<TActionListItemLink> lastSync = TActionListItemLink.getLinkSinceLastSync(context);
        ArrayList<String> actionListItemIds = new ArrayList<>();
        if (lastSync.size() > 0) {
            Iterator<TActionListItemLink> i = lastSync.iterator();
            while (i.hasNext()) {
                TActionListItemLink link = i.next();
                actionListItemIds.add(String.valueOf(link.getActionListItemID()));
            }

            actionListItemSuccess = syncActionListItemByID(actionListItemIds.toArray(new String[]{}), "");
        } else {
            // No changed links means there is nothing to fetch, which counts as success.
            actionListItemSuccess = true;
        }

        // The flag is only ever raised here; a true value set earlier by a sync method is left in
        // place even when this check fails.
        if (actionListItemSuccess && actionlistLinkSuccess && actionlistSuccess) {
            Config.Boolean.ACTIONLIST_SYNC_SUCCESS = true;
        }

    }

    /**
     * Posts the job GUIDs with TemplatesOnly=false to /getActionListGUIDS and passes the returned
     * GUID array to syncActionLists. It returns false when the response is "error" or empty,
     * including the case where the post throws and the response stays "".
     */
    public boolean downloadActionListGuidsAndSync(String syncGuid, String lastSync) {
        ArrayList<ContentValues> listOfKeyConstraints = new ArrayList<ContentValues>();
        ContentValues contentValues = new ContentValues();
        // String.format turns a null syncGuid into the text "null" rather than leaving the value
        // out.
        contentValues.put("SyncGUID",
                String.format("%s", syncGuid));
        contentValues.put("TemplatesOnly", "false");
        listOfKeyConstraints.add(contentValues);
        String contentFromResponse = "";
        try {
            TLog tLog = new TLog();
            tLog.setLogType("downloadActionListGuidsAndSync");
            tLog.setTimeStamp(new Date().toString());
            // The TLog row is stored only after the post returns, so a failed request leaves no
            // log entry.
            contentFromResponse = HttpWrapper.PostRequest(context,
                    "/getActionListGUIDS", listOfKeyConstraints);
            tLog.createTBaseFields(context);
            TLog.getREDao(context).create(tLog);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (contentFromResponse.equals("error")) {
            return false;
        }
        if (!Util.isNullOrEmpty(contentFromResponse)) {
            return syncActionLists(gson.fromJson(contentFromResponse, String[].class));
        } else {
            return false;
        }
    }

    /**
     * Posts an object name and ID to the same GUID endpoint as the job-based download and syncs
     * the returned GUIDs the same way, with the same false cases.
     */
    public boolean downloadActionListTemplatesGuidsAndSync(String id, String lastSync) {
        ArrayList<ContentValues> listOfKeyConstraints = new ArrayList<ContentValues>();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Object", TActionList.CLIK_OBJECT_NAME);
        contentValues.put("ID", id);
        listOfKeyConstraints.add(contentValues);
        String contentFromResponse = "";
        try {
            TLog tLog = new TLog();
            tLog.setLogType("downloadActionListGuidsAndSync");
            tLog.setTimeStamp(new Date().toString());
            contentFromResponse = HttpWrapper.PostRequest(context,
                    "/getActionListGUIDS", listOfKeyConstraints);
            tLog.createTBaseFields(context);
            TLog.getREDao(context).create(tLog);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (contentFromResponse.equals("error")) {
            return false;
        }
        if (!Util.isNullOrEmpty(contentFromResponse)) {
            return syncActionLists(gson.fromJson(contentFromResponse, String[].class));
        } else {
            return false;
        }
    }

    /**
     * Posts the action-list GUIDs and LastSync to /getActionListItemLinkGUIDS and hands the
     * returned link GUIDs to syncActionListLinks; an "error", empty or failed response gives
     * false.
     */
    public boolean downloadActionListItemLinksGuidsAndSync(String syncGuid, String lastSync) {
        ArrayList<ContentValues> listOfKeyConstraints = new ArrayList<ContentValues>();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SyncGUID",
                String.format("%s", syncGuid));
        contentValues.put("LastSync", lastSync);
        listOfKeyConstraints.add(contentValues);
        String contentFromResponse = "";
        try {
            TLog tLog = new TLog();
            tLog.setLogType("downloadActionListItemLinksGuidsAndSync");
            tLog.setTimeStamp(new Date().toString());
            contentFromResponse = HttpWrapper.PostRequest(context,
                    "/getActionListItemLinkGUIDS", listOfKeyConstraints);
            tLog.createTBaseFields(context);
            TLog.getREDao(context).create(tLog);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (contentFromResponse.equals("error")) {
            return false;
        }
        if (!Util.isNullOrEmpty(contentFromResponse)) {
            return syncActionListLinks(gson.fromJson(contentFromResponse, String[].class));
        } else {
            return false;
        }
    }

    /**
     * Downloads action lists in batches of the configured sync size and stores them, skipping
     * copies whose version is already local and keeping the highest VersionNumber among repeated
     * new GUIDs. It returns true unless a stop is requested, even when a batch download comes back
     * empty.
     */
    public boolean syncActionLists(String[] guids) {
        // Holds GUIDs first seen in this run that are not stored locally; it spans all batches and
        // is the expected count compared with the table count.
        ArrayList<String> guidCheck = new ArrayList<>();
        String[] batches = Util.createPipeSepGUIDArray(guids, Util.getSyncBatchSize(context));

        for (String batch : batches) {
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return false;
            }
            String[] content = downloadDataFromGuids(TActionList.CLIK_OBJECT_NAME, batch);
            if (!Util.isNullOrEmpty(content)) {
                Log.e(TAG, "ACTION LIST, LIST SIZE IS: " + content.length);
                final DatabaseHelper databaseHelper = DatabaseSingleton.getHelper(context);
                final RuntimeExceptionDao dao = databaseHelper.getGenericREDao(TActionList.class);
                final ArrayList<TActionList> list = new ArrayList<TActionList>();
                TActionList.getAllSyncVersionGuids(context, TActionList.class);
                // Maps each local SyncGUID to its SyncVersionGUID and is reloaded per batch, so
                // lists saved in earlier batches count as local.
                HashMap<String, String> oldObjects = TActionList.getGuidAndVersionGuid(context);
                // Counts every element including ones that fail to decode, so the flush check can
                // detect the last element.
                int counter = 0;
                for (String stringData : content) {
                    String decoded;
                    try {
                        // An element that is not valid Base64 is skipped; it still advances the
                        // counter but never reaches the flush check.
                        decoded = new String(Base64.decode(stringData, Base64.DEFAULT));
                    } catch (Exception e) {
                        counter++;
                        continue;
                    }
                    TActionList ActionList = gson.fromJson(decoded, TActionList.class);
                    // Every downloaded list is stamped with this client's database GUID from
                    // preferences before being saved.
                    ActionList.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                    counter++;
                    // A GUID already stored locally is queued only when its version GUID differs,
                    // so an unchanged list is not rewritten.
                    if (oldObjects.containsKey(ActionList.getSyncGUID())) {
                        // already stored locally: only take it when the version changed
                        if (!oldObjects.get(ActionList.getSyncGUID()).matches(ActionList.getSyncVersionGUID())) {
                            list.add(ActionList);
                        }
                    } else if (!guidCheck.contains(ActionList.getSyncGUID())) {
                        guidCheck.add(ActionList.getSyncGUID());
                        list.add(ActionList);
                    } else if (guidCheck.contains(ActionList.getSyncGUID())) {
                        for (TActionList temp : list) {
                            String guid = temp.getSyncGUID();
                            if (guid.matches(ActionList.getSyncGUID())) {
                                if (ActionList.getVersionNumber() > temp.getVersionNumber()) {
                                    list.remove(temp);
                                    list.add(ActionList);
                                    break;
                                }
                            }
                        }
                    }
                    // Flushes when 500 lists are queued or the last element is reached; for
                    // example with 3 elements the third one brings counter to 3 and triggers the
                    // save.
                    if (list.size() == 500 || counter == content.length) {
                        saveActionLists(list, databaseHelper, dao);
                    }
                }
                // Because the save empties the list, this extra save only runs when the last
                // element failed to decode and skipped the flush check.
                if (!list.isEmpty()) {
                    saveActionLists(list, databaseHelper, dao);
                }
                long count = 0;
                // If counting fails, count stays 0 and the flag can only be set when no new GUIDs
                // were seen.
                try {
                    count = TActionList.getCount(context);
                    Log.e("COUNT", "I'm Expecting..." + guidCheck.size());

                    Log.e("Count", "I've found..." + count);
                } catch (SQLException e) {
                }
                // Compares the number of new GUIDs seen so far with the total number of
                // action-list rows stored locally.
                if (guidCheck.size() == count) {
                    Config.Boolean.ACTIONLIST_SYNC_SUCCESS = true;
                }
                if (batches.length == 0) {
                    Config.Boolean.ACTIONLIST_SYNC_SUCCESS = true;
                }
            }
        }
        return true;
    }

    /** Writes the kept action lists in one batch, each replacing its local duplicate, then empties the list. */
    private void saveActionLists(final ArrayList<TActionList> list, final DatabaseHelper databaseHelper, final RuntimeExceptionDao dao) {
        dao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (TActionList apList : list) {
                    // The local row with the same SyncGUID is removed first so createOrUpdate
                    // writes a fresh copy.
                    databaseHelper.deleteDuplicate(apList.getSyncGUID(), dao);
                    apList.createTBaseFieldsForSkynetObject(context);
                    dao.createOrUpdate(apList);
                }
                return null;
            }
        });
        // Clearing lets callers reuse the same list for their next chunk and read an empty list as
        // nothing pending.
        list.clear();
    }

    /**
     * Exports action-list templates by ID from /exportObjectByID and saves every decoded entry in
     * chunks of 500, with no version or duplicate filtering; saving still replaces each local row
     * with the same SyncGUID. A failed request, an empty or "[]" response, or an empty array ends
     * the method quietly.
     */
    public void syncActionListTemplates(String id, String lastSync) {
        ArrayList<String> guidCheck = new ArrayList<>();
        final ArrayList<TActionList> list = new ArrayList<TActionList>();
        ArrayList<ContentValues> listOfKeyConstraints = new ArrayList<ContentValues>();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Object", TActionList.CLIK_OBJECT_NAME);
        contentValues.put("ID", id);
        listOfKeyConstraints.add(contentValues);
        String contentFromResponse = "";
        try {
            TLog tLog = new TLog();
            tLog.setLogType("syncTemplates");
            tLog.setTimeStamp(new Date().toString());
            contentFromResponse = HttpWrapper.PostRequest(context,
                    "/exportObjectByID", listOfKeyConstraints);
            tLog.createTBaseFields(context);
            TLog.getREDao(context).create(tLog);
        } catch (Exception e1) {
            e1.printStackTrace();
            // Unlike the GUID downloads, a request exception returns at once, and no TLog row is
            // stored.
            return;
        }
        if (Util.isNullOrEmpty(contentFromResponse)) {
            return;
        }
        String[] content;
        if (!Util.isNullOrEmpty(contentFromResponse) && !contentFromResponse.equals("[]")) {
            content = gson.fromJson(contentFromResponse, String[].class);
        } else {
            return;
        }
        if (Util.isNullOrEmpty(content)) {
            return;
        }
        Log.e(TAG, "ACTION LIST, LIST SIZE IS: " + content.length);
        final DatabaseHelper databaseHelper = DatabaseSingleton.getHelper(context);
        final RuntimeExceptionDao dao = databaseHelper.getGenericREDao(TActionList.class);
        int counter = 0;
        for (String stringData : content) {
            String decoded;
            try {
                decoded = new String(Base64.decode(stringData, Base64.DEFAULT));
            } catch (Exception e) {
                counter++;
                continue;
            }
            TActionList hs = gson.fromJson(decoded, TActionList.class);
            hs.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
            list.add(hs);
            counter++;
            // Same flush rule as syncActionLists: 500 queued entries or the final element, counted
            // including undecodable ones.
            if (list.size() == 500 || counter == content.length) {
                saveActionLists(list, databaseHelper, dao);
            }
        }
        if (!list.isEmpty()) {
            saveActionLists(list, databaseHelper, dao);
        }
        long count = 0;
        try {
            count = TActionList.getCount(context);
            Log.e("COUNT", "I'm Expecting..." + guidCheck.size());

            Log.e("Count", "I've found..." + count);
        } catch (SQLException e) {
        }
        // guidCheck is never filled in this method, so this compares 0 with the local action-list
        // count.
        if (guidCheck.size() == count) {
            Config.Boolean.ACTIONLIST_SYNC_SUCCESS = true;
        }
    }

    /**
     * Downloads item links in batches of GUIDs and saves each batch's kept links in one batch
     * task. Among repeated GUIDs the copy seen last is kept, with no version comparison.
     */
    public boolean syncActionListLinks(String[] guids) {
        final ArrayList<TActionListItemLink> list = new ArrayList<TActionListItemLink>();
        ArrayList<String> guidCheck = new ArrayList<>();
        String[] batches = Util.createPipeSepGUIDArray(guids, Util.getSyncBatchSize(context));
        // The local version GUIDs are loaded once before the batches, so links saved during this
        // run are not counted as local.
        ArrayList<String> oldObjects = TActionListItemLink.getAllSyncVersionGuids(context, TActionListItemLink.class);

        for (String batch : batches) {
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return false;
            }
            String[] content = downloadDataFromGuids(TActionListItemLink.CLIK_OBJECT_NAME, batch);
            if (!Util.isNullOrEmpty(content)) {
                Log.e(TAG, "ACTION LIST ITEM LINK SIZE IS: " + content.length);
                final DatabaseHelper databaseHelper = DatabaseSingleton.getHelper(context);
                final RuntimeExceptionDao dao = databaseHelper.getGenericREDao(TActionListItemLink.class);
                for (String stringData : content) {
                    String decoded;
                    try {
                        decoded = new String(Base64.decode(stringData, Base64.DEFAULT));
                    } catch (Exception e) {
                        continue;
                    }
                    TActionListItemLink link = gson.fromJson(decoded, TActionListItemLink.class);
                    link.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                    String uniqueID = link.getSyncGUID();
                    //if duplicate continue
                    boolean duplicate = false;
                    // Only with USE_EXTRA_SYNC_CATCHER on is a link whose version GUID already
                    // exists locally skipped; otherwise every decoded link goes on to the GUID
                    // check.
                    if (Config.Boolean.USE_EXTRA_SYNC_CATCHER) {
                        if (oldObjects.contains(link.getSyncVersionGUID())) {
                            duplicate = true;
                        }
                    }
                    if (duplicate == false) {
                        if (!guidCheck.contains(link.getSyncGUID())) {
                            guidCheck.add(link.getSyncGUID());
                            list.add(link);
                        } else if (guidCheck.contains(link.getSyncGUID())) {
                            for (TActionListItemLink temp : list) {
                                String guid = temp.getSyncGUID();
                                if (guid.matches(link.getSyncGUID())) {
                                    list.remove(temp);
                                    list.add(link);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Each batch is written in one batch task with no 500-item cap, and each link
                // replaces any local row with the same SyncGUID.
                dao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (TActionListItemLink apList : list) {
                            databaseHelper.deleteDuplicate(apList.getSyncGUID(), dao);
                            apList.createTBaseFieldsForSkynetObject(context);
                            dao.createOrUpdate(apList);
                        }
                        return null;
                    }
                });
                // The list is cleared after each write so the next batch starts empty, while
                // guidCheck keeps accumulating.
                list.clear();
                long count = 0;
                try {
                    count = TActionListItemLink.getCount(context);
                    Log.e("COUNT", "I'm Expecting..." + guidCheck.size());

                    Log.e("Count", "I've found..." + count);
                } catch (SQLException e) {
                }
                if (guidCheck.size() == count) {
                    Config.Boolean.ACTIONLIST_SYNC_SUCCESS = true;
                }
                if (batches.length == 0) {
                    Config.Boolean.ACTIONLIST_SYNC_SUCCESS = true;
                }
            }
        }
        return true;
    }

    /**
     * Exports action list items by ID in batches of the configured size and saves them through
     * SaveFactory. A failed, "error", empty or "[]" response skips only that batch, and the method
     * returns true unless a stop is requested.
     */
    public boolean syncActionListItemByID(String[] selectedGuids, String lastSync) {
        ArrayList<TBase> list = new ArrayList<TBase>();
        ArrayList<ContentValues> listOfKeyConstraints = new ArrayList<ContentValues>();
        ArrayList<String> guidCheck = new ArrayList<>();
        String[] batches = Util.createPipeSepGenericArray(selectedGuids, Util.getSyncBatchSize(context));

        for (String batch : batches) {
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("Object", TActionListItem.CLIK_OBJECT_NAME);
            contentValues.put("ID", batch);
            contentValues.put("LastSync", lastSync);
            // The constraint list is shared across batches, so it is cleared before this batch's
            // values are added.
            listOfKeyConstraints.clear();
            listOfKeyConstraints.add(contentValues);
            String contentFromResponse = "";
            try {
                TLog tLog = new TLog();
                tLog.setLogType("syncActionListItemByID");
                tLog.setTimeStamp(new Date().toString());
                contentFromResponse = HttpWrapper.PostRequest(context,
                        "/exportObjectByID", listOfKeyConstraints);
                tLog.createTBaseFields(context);
                TLog.getREDao(context).create(tLog);
            } catch (Exception e1) {
                e1.printStackTrace();
                continue;
            }

            if (contentFromResponse.equals("error")) {
                continue;
            }
            String[] content;
            if (Util.isNullOrEmpty(contentFromResponse) || contentFromResponse.equals("[]")) {
                continue;
            } else {
                content = gson.fromJson(contentFromResponse, String[].class);
            }
            if (Util.isNullOrEmpty(content)) {
                continue;
            }
            Log.e(TAG, "ACTION LIST ITEM LIST SIZE IS: " + content.length);
            DatabaseSingleton.getHelper(context);
            // Reloaded per batch, so with the extra catcher on, items saved in earlier batches are
            // treated as existing.
            ArrayList<String> oldObjects = TActionListItem.getAllSyncVersionGuids(context, TActionListItem.class);
            for (int i = 0; i < content.length; i++) {
                String decoded;
                try {
                    decoded = new String(Base64.decode(content[i], Base64.DEFAULT));
                } catch (Exception e) {
                    continue;
                }
                TActionListItem hs = gson.fromJson(decoded, TActionListItem.class);
                hs.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                boolean duplicate = false;
                if (Config.Boolean.USE_EXTRA_SYNC_CATCHER) {
                    if (oldObjects.contains(hs.getSyncVersionGUID())) {
                        duplicate = true;
                    }
                }
                // Only the first copy of each GUID in the whole run is kept; later copies, even in
                // other batches, are dropped.
                if (duplicate == false && !guidCheck.contains(hs.getSyncGUID())) {
                    guidCheck.add(hs.getSyncGUID());
                    list.add(hs);
                }
            }
            // The list is typed as TBase but holds only TActionListItem objects, so the copy into
            // a TActionListItem array succeeds.
            boolean result = SaveFactory.getFactory().save(context, list.toArray(new TActionListItem[]{}));
            // A failed save is only logged; the batch still counts and the method still returns
            // true.
            if (result == false) {
                Log.e(TAG, "ACTION LIST ITEM(S) DID NOT SAVE SUCCESSFULLY!");
            }
            list.clear();
            long count = 0;
            try {
                count = TActionListItem.getCount(context);
                Log.e("COUNT", "I'm Expecting..." + guidCheck.size());

                Log.e("Count", "I've found..." + count);
            } catch (SQLException e) {
            }
            // Compares the number of distinct item GUIDs kept so far with the number of items
            // stored locally.
            if (guidCheck.size() == count) {
                Config.Boolean.ACTIONLIST_SYNC_SUCCESS = true;
            }
            listOfKeyConstraints.clear();
        }
        // An empty ID list yields no batches, which counts as success and sets the flag.
        if (batches.length == 0) {
            Config.Boolean.ACTIONLIST_SYNC_SUCCESS = true;
        }
        return true;
    }
}
