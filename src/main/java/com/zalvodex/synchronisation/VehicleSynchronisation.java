/*
 * Fetches vehicle records since the last local sync and stores them. downloadVehicles posts the
 * LastSync value to /getVehicles and passes the returned array of Base64 JSON entries to
 * syncVehicles. syncVehicles decodes each entry, tags it with the local CLIENT_DB_GUID and writes
 * in batches of up to 500 that replace rows with the same SyncGUID. It then sets
 * VEHICLES_SYNC_SUCCESS when the table row count equals the number of distinct GUIDs received. run
 * sends 1 to the finish handler afterwards unless background sync mode is on.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TVehicle;
import com.zalvodex.util.Config;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class VehicleSynchronisation extends SynchronisationBase implements Runnable {


    public static final String TAG = "VehicleSynchronisation";


    /**
     * constructor with the finish handler
     */
    public VehicleSynchronisation(Context context, Handler handler, HashMap<String, Integer> objectsMap) {
        this.context = context;
        finishHandler = handler == null ? new Handler() : handler;
        stopRequested = false;
        this.objectsMap = objectsMap;
    }

    @Override
    public void run() {

        // A missing map or map entry yields Integer.MAX_VALUE here, so the download is skipped
        // only for a count of zero or below.
        if (getCountForType(TVehicle.CLIK_OBJECT_NAME) > 0) {
            downloadVehicles();
        }
        if (!Config.Boolean.IN_BACKGROUND_SYNC_MODE) {
            finishHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Download JSON vehicles from the server.
     */
    public void downloadVehicles() {
        String url = "/getVehicles";
        String json = "";
        ArrayList<ContentValues> nvps = new ArrayList<>();
        ContentValues nvp = new ContentValues();
        nvp.put("LastSync", new LastSyncTimeManager().GetLocalLastSyncDate(context));
        nvps.add(nvp);

        try {
            json = HttpWrapper.PostRequest(context, url, nvps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json.equals("error")) return;
        if (!Util.isNullOrEmpty(json)) {
            String[] data = gson.fromJson(json, String[].class);
            syncVehicles(data);
        }
    }

    public void syncVehicles(String[] data) {
        ArrayList<String> guids = new ArrayList<>();
        Log.e(TAG, "VEHICLE LIST SIZE IS: " + data.length);

        final RuntimeExceptionDao<TVehicle, Integer> reDao = TVehicle.getREDao(context);
        final ArrayList<TVehicle> items = new ArrayList<>();

        int i = 0;
        for (String base64 : data) {

            TVehicle vehicle = null;
            String json = "";
            try {
                json = new String(Base64.decode(base64, Base64.DEFAULT));
                vehicle = gson.fromJson(json, TVehicle.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "CRASHED WITH JSON: " + json);
                // Undecodable entries are skipped but still counted, so i reaches data.length for the final flush.
            }


            if (vehicle != null) {
                vehicle.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

                if (!guids.contains(vehicle.getSyncGUID())) {
                    guids.add(vehicle.getSyncGUID());
                }

                items.add(vehicle);
            }
            // Every entry is counted here, not just the decoded ones. For three entries with a bad
            // middle one, i still reaches 3 and the two decoded vehicles are written together in
            // the final flush.
            i++;

            // Each flush runs as one ORMLite batch call, deleting any rows that share an incoming
            // SyncGUID before creating the new row.
            if ((items.size() == 500) || (i == data.length)) {
                reDao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (TVehicle vehicle : items) {
                            List<TVehicle> existing = reDao.queryForEq("SyncGUID", vehicle.getSyncGUID());
                            if (existing != null && existing.size() > 0) {
                                reDao.delete(existing);
                            }

                            reDao.create(vehicle);
                        }
                        return null;
                    }
                });

                // Clearing the list captured by the Callable lets it collect the next batch.
                items.clear();
            }
        }

        long count = 0;
        try {
            count = TVehicle.getCount(context);
            Log.e("COUNT", "I'm expecting" + guids.size());
            Log.e("Count", "I've found..." + count);
        } catch (SQLException ex) {

        }

        // Only a match sets the flag, so a mismatch leaves any earlier value in place. A mismatch
        // includes a getCount failure that leaves count at 0 after vehicles were received, and
        // rows stored under other GUIDs also make the counts differ.
        if (guids.size() == count) {
            Config.Boolean.VEHICLES_SYNC_SUCCESS = true;
        }
    }
}
