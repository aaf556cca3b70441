/*
 * Downloads user setting records in two steps. First a POST to /getUserSettings with the stored
 * user id returns "guid|version|class" strings, and the GUIDs whose class field matches
 * TUserSetting are kept. Those GUIDs are then fetched in pipe-separated batches through
 * downloadDataFromGuids. Each batch of Base64 JSON entries is decoded and written with
 * replace-by-SyncGUID semantics. A stop request is checked before each download and reported to
 * the finish handler with -1, while a normal finish sends no message.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TUserSetting;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class UserSettingSynchronisation extends SynchronisationBase implements Runnable {

    public static final String TAG = "MiscSynchronisation";


    /**
     * constructor with the finish handler
     */
    public UserSettingSynchronisation(Context context, Handler handler, HashMap<String, Integer> objectsMap) {
        this.context = context;
        finishHandler = handler == null ? new Handler() : handler;
        stopRequested = false;
        this.objectsMap = objectsMap;
    }

    @Override
    public void run() {

        int userSettingCount = getCountForType(TUserSetting.CLIK_OBJECT_NAME);

        // An absent map entry makes getCountForType return Integer.MAX_VALUE, so the sync runs
        // unless the count is zero or below.
        if (userSettingCount > 0)
            downloadUserSettingGuidsAndSync();
    }

    public void downloadUserSettingGuidsAndSync() {

        ArrayList<ContentValues> nvps = new ArrayList<ContentValues>();
        Preferences preferences = new Preferences();


        ContentValues nvpUserID = new ContentValues();
        nvpUserID.put("UserID", String.valueOf(preferences.getInt(context, "USER_SKYNET_CLIENT_ID")));
        nvps.add(nvpUserID);

        String json = "";

        List<String> guids = new ArrayList();
        try {
            TLog settings = new TLog();
            settings.setLogType("downloadUserSettingGuidsAndSync");
            settings.setTimeStamp(new Date().toString());
            // The TLog row is only written after the request returns. A thrown exception leaves
            // json empty, which the checks below treat as nothing to do.
            json = HttpWrapper.PostRequest(context, "/getUserSettings", nvps);
            settings.createTBaseFields(context);
            TLog.getREDao(context).create(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json.equals("error")) {
            return;
        }
        if (!Util.isNullOrEmpty(json)) {
            String[] JSONDataAsString = gson.fromJson(json, String[].class);

            ArrayList<String> guidClassIDList = new ArrayList<String>(Arrays.asList(JSONDataAsString));
            for (String guidClassIdString : guidClassIDList) {

                // Each entry is expected to hold two pipes. For "G|V|C", the GUID is "G", the
                // version is "V" and the class id is "C".
                int pipeIndex = guidClassIdString.indexOf("|");
                int secondPipeIndex = guidClassIdString.indexOf("|", pipeIndex + 1);

                String guid = guidClassIdString.substring(0, pipeIndex);
                String version = guidClassIdString.substring(pipeIndex + 1, secondPipeIndex);
                String clasId = guidClassIdString.substring(secondPipeIndex + 1);

                // matches tests the class id as a regular expression that must cover the whole
                // string, so an id that merely contains the name is not kept.
                if (clasId.matches("Clik.Data.TUserSetting")) {
                    guids.add(guid);
                }
            }

            if (guids.size() > 0) {

                syncUserSettings(guids, TUserSetting.CLIK_OBJECT_NAME);
            }
        }
    }

    public void syncUserSettings(List<String> guids, String objectName) {
        // The configured batch size is passed to createPipeSepGUIDArray, and each string it
        // returns is sent as the SyncGUID argument of one download.
        int batchSize = Util.getSyncBatchSize(context);

        String[] batches = Util.createPipeSepGUIDArray(guids.toArray(new String[guids.size()]), batchSize);
        String[] data = null;

        //If any object exists on the server to be sync'd we must download this data in to the client
        for (String requestBatch : batches) {
            // This check runs before every network call, so a stop takes effect between batches
            // and never inside one; the handler then receives -1.
            if (this.isStopRequested()) {
                this.finishHandler.sendEmptyMessage(-1);
                return;
            }

            data = downloadDataFromGuids(objectName, requestBatch);

            // downloadDataFromGuids returns an empty array on a request exception, an "error"
            // reply or "[]", so those batches are skipped without writing anything.
            if (!Util.isNullOrEmpty(data)) {
                Log.e(TAG, "User Setting" + " LIST SIZE IS: " + data.length);

                if (objectName.matches(TUserSetting.CLIK_OBJECT_NAME))
                    userSetting(data);

            }

        }

        // NOTES_SYNC_SUCCESS is set only here, when there were no batches at all. Runs that
        // download data leave it unchanged.
        if (batches.length == 0) {
            Config.Boolean.NOTES_SYNC_SUCCESS = true;
        }
    }


    private void userSetting(final String[] data) {
        ArrayList<String> userSettingGuids = new ArrayList<String>();
        final RuntimeExceptionDao<TUserSetting, Integer> reDao = TUserSetting.getREDao(context);
        final ArrayList<TUserSetting> items = new ArrayList<TUserSetting>();

        int i = 0;
        for (String base64 : data) {

            TUserSetting userSetting = null;
            String json = "";
            try {
                json = new String(Base64.decode(base64, Base64.DEFAULT));
                userSetting = gson.fromJson(json, TUserSetting.class);
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.e(TAG, "CRASHED WITH JSON: " + json);
                i++;
                // A failed entry skips ahead unless it is the last one and items still holds
                // unwritten records. In that case it falls through with a null object, and since i
                // now equals data.length, those records are flushed.
                if (i < data.length || items.isEmpty()) continue;
            }

            /*
             * Set the client DBGUID in the originator DBGUID.
             */
            if (userSetting != null) {
                // The local CLIENT_DB_GUID preference is stamped on each record as its originator
                // before it is stored.
                String backendDBGUID = new Preferences().getString(context, "CLIENT_DB_GUID");
                userSetting.setOriginatorDBGUID(backendDBGUID);

                if (!userSettingGuids.contains(userSetting.getSyncGUID())) userSettingGuids.add(userSetting.getSyncGUID());

                items.add(userSetting);

                i++;
            }

            // Records are written every 500 and once more at the end. Within each batch, the
            // existing rows for each SyncGUID are deleted before the new row is created.
            if ((items.size() == 500) || (i == data.length)) {
                reDao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (TUserSetting userSetting : items) {
                            List<TUserSetting> existing = reDao.queryForEq("SyncGUID", userSetting.getSyncGUID());
                            if (existing != null && existing.size() > 0) {
                                reDao.delete(existing);
                            }

                            reDao.create(userSetting);
                        }
                        return null;
                    }
                });

                items.clear();
            }
        }
    }

}
