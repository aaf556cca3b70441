/*
 * Downloads the linker rows tying refrigeration records to the jobs on the device and stores them,
 * replacing any row with the same SyncGUID, then goes on to the refrigeration systems those
 * linkers point at and the refrigerant allocations. Each step runs only when getCountForType
 * reports a positive count for its object type. Linkers are stored in groups of up to 500 inside
 * ORMLite batch tasks. When all steps run, the main thread gets message 1 unless background sync
 * mode is on; a stop request inside syncLinkers sends -1 instead.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TLinker;
import com.zalvodex.models.TRefrigerantAllocation;
import com.zalvodex.models.TRefrigerationSystem;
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

public class RefridgerationSystemSynchronisation extends SynchronisationBase implements Runnable {

    public static final String TAG = "CylinderSynchronisation";


    /**
     * stopRequested is cleared here so a stop request left in the inherited field does not end
     * this run early.
     */
    public RefridgerationSystemSynchronisation(Context context, Handler h, HashMap<String, Integer> objMap) {
        this.context = context;
        this.finishHandler = h != null ? h : new Handler();
        stopRequested = false;
        this.objectsMap = objMap;
    }


    @Override
    public void run() {

        if (getCountForType(TLinker.CLIK_OBJECT_NAME) > 0) {
            // Every local job's SyncGUID goes out in one request string, so the server returns the
            // linkers for all jobs together.
            String guids = TBase.getAllSyncGuidsAsString(context, TJob.class);
            downloadLinkers(guids);
            // Returning here skips the systems, the allocations and the finish message 1;
            // syncLinkers has already sent -1.
            if (isStopRequested())
                return;
        }

        if (getCountForType(TRefrigerationSystem.CLIK_OBJECT_NAME) > 0) {
            ArrayList<String> sysGUIDs = new ArrayList<String>();
            // Either side of a linker may name a refrigeration system, so both ends are checked
            // and each ID is kept once.
            for (TLinker linker : TLinker.getREDao(context)) {
                if (linker.getTable1().contains("RefrigerationSystem")) {
                    if (!sysGUIDs.contains(String.valueOf(linker.getId1())))
                        sysGUIDs.add(String.valueOf(linker.getId1()));
                }

                if (linker.getTable2().contains("RefrigerationSystem")) {
                    if (!sysGUIDs.contains(String.valueOf(linker.getId2())))
                        sysGUIDs.add(String.valueOf(linker.getId2()));
                }
            }

            // Integer.MAX_VALUE as the batch size puts every system ID into one joined string,
            // which is why only the first element is passed on.
            String[] systems = Util.createPipeSepGenericArray(sysGUIDs.toArray(new String[0]), Integer.MAX_VALUE);
            syncSystems(systems[0]);
        }

        if (getCountForType(TRefrigerantAllocation.CLIK_OBJECT_NAME) > 0) {
            String[] refrigerantGUIDs = Util.getGuids(context, TRefrigerantAllocation.CLIK_OBJECT_NAME, TRefrigerantAllocation.getREDao(context));
            syncRefrigerantAllocations(refrigerantGUIDs);
        }

        //Notify the main thread that we have finished the download process
        if (!Config.Boolean.IN_BACKGROUND_SYNC_MODE)
            finishHandler.sendEmptyMessage(1);
    }

    public void syncRefrigerantAllocations(String[] syncGuids) {}

    public void syncSystems(String guids) {}

    /**
     * Asks /getRefrigerationLinkerGUIDs for the linker SyncGUIDs tied to the given jobs and
     * changed since the last sync, then downloads those linkers.
     */
    public void downloadLinkers(String guids) {

        String response = "";
        ArrayList<ContentValues> parameters = new ArrayList<ContentValues>();
        ContentValues values = new ContentValues();
        values.put("SyncGUID", guids);
        values.put("LastSync", new LastSyncTimeManager().GetLocalLastSyncDate(context));
        parameters.add(values);

        try {
            response = HttpWrapper.PostRequest(context, "/getRefrigerationLinkerGUIDs", parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed request leaves the response empty, so neither the "error" check nor the
        // download runs.
        if (response.equals("error"))
            return;

        if (!Util.isNullOrEmpty(response)) {
            syncLinkers(gson.fromJson(response, String[].class));
        }

    }

    /**
     * Downloads linkers by SyncGUID batch and replaces stored copies, setting
     * VEHICLES_SYNC_SUCCESS when the linker table count matches the distinct SyncGUIDs in a batch.
     */
    public void syncLinkers(String[] syncGuids) {
        ArrayList<String> synchedList = new ArrayList<String>();

        syncGuids = Util.createPipeSepGUIDArray(syncGuids, Util.getSyncBatchSize(context));

        for (String sync : syncGuids) {

            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            String[] list = downloadDataFromGuids(TLinker.CLIK_OBJECT_NAME, sync);
            if (!Util.isNullOrEmpty(list)) {
                Log.e(TAG, "LINKERS LIST SIZE IS: " + list.length);

                final RuntimeExceptionDao<TLinker, Integer> linkerDao = TLinker.getREDao(context);
                final ArrayList<TLinker> linkers = new ArrayList<TLinker>();
                int countSaved = 0;
                for (int i = 0; i < list.length; i++) {
                    String customer = list[i];
                    String decodedJson = "";
                    TLinker linker;
                    try {
                        decodedJson = new String(Base64.decode(customer, Base64.DEFAULT));
                        linker = gson.fromJson(decodedJson, TLinker.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "CRASHED WITH JSON: " + decodedJson);
                        // A failed entry still advances countSaved so that countSaved can reach
                        // list.length and the last group is flushed even when some entries are
                        // bad.
                        countSaved++;
                        linker = null;
                    }
                    if (linker != null) {
                        linker.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

                        if (!synchedList.contains(linker.getSyncGUID())) {
                            synchedList.add(linker.getSyncGUID());
                        }

                        linkers.add(linker);
                        countSaved++;
                    }

                    // Replace existing linkers with the same SyncGUID in batches of 500
                    if (linkers.size() == 500 || countSaved == list.length) {
                        // callBatchTasks runs the whole group as one ORMLite batch. For a batch of
                        // 1200 good entries the groups are written after entries 500, 1000 and
                        // 1200.
                        linkerDao.callBatchTasks(new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                for (TLinker linker : linkers) {
                                    // Deleting rows with the same SyncGUID before the insert makes
                                    // each write a replacement, so a repeated linker ends as one
                                    // row holding the last copy.
                                    List<TLinker> ls = linkerDao.queryForEq("SyncGUID", linker.getSyncGUID());
                                    if (ls != null && ls.size() > 0) {
                                        linkerDao.delete(ls);
                                    }
                                    linkerDao.create(linker);
                                }
                                return null;
                            }
                        });
                        // The list is final so the Callable can read it, and it is cleared and
                        // reused for the next group instead of being replaced.
                        linkers.clear();
                    }
                }

                long count = 0;
                try {
                    count = TLinker.getCount(context);
                    Log.e("COUNT", "I'm expecting" + synchedList.size());
                    Log.e("Count", "I've found..." + count);
                } catch (SQLException e) {

                }
                // The count compared here covers the whole linker table against the distinct
                // SyncGUIDs of this batch only; a failed count query leaves it at 0.
                if (synchedList.size() == count)
                    Config.Boolean.VEHICLES_SYNC_SUCCESS = true;

            }
        }
    }
}
