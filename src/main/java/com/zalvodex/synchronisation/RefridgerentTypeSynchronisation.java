/*
 * Decodes an array of Base64-encoded JSON entries into TRefridgerentType rows and stores them in
 * batches of up to 500, replacing any rows that have the same SyncGUID. It then sets
 * FGAS_SYNC_SUCCESS by comparing the table's row count with the number of distinct GUIDs received.
 * run calls the download step when the objects map gives a positive count or has no entry for the
 * type. Afterwards it sends 1 to the finish handler unless background sync mode is on.
 */
package com.zalvodex.synchronisation;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zalvodex.models.TRefridgerentType;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class RefridgerentTypeSynchronisation extends SynchronisationBase implements Runnable {

    public static final String TAG = "CylinderSynchronisation";


    /**
     * constructor with the finish handler
     */
    public RefridgerentTypeSynchronisation(Context context, Handler handler, HashMap<String, Integer> objectsMap) {
        this.context = context;
        // A null handler is replaced by one bound to the constructing thread's Looper, so run can
        // always send its finish message.
        this.finishHandler = handler == null ? new Handler() : handler;
        this.stopRequested = false;
        this.objectsMap = objectsMap;
    }

    @Override
    public void run() {

        // getCountForType returns Integer.MAX_VALUE when the map is null or lacks the key, so only
        // an explicit count of zero or below skips the download.
        if (getCountForType(TRefridgerentType.CLIK_OBJECT_NAME) > 0) {
            downloadRefridgerentType();
        }
        if (!Config.Boolean.IN_BACKGROUND_SYNC_MODE) {
            finishHandler.sendEmptyMessage(1);
        }
    }

    public void downloadRefridgerentType() {

    }

    public void syncRefridgerentTypes(String[] data) {
        ArrayList<String> guids = new ArrayList<>();
        Log.e(TAG, "CYLINDERS LIST SIZE IS: " + data.length);

        final RuntimeExceptionDao<TRefridgerentType, Integer> reDao = TRefridgerentType.getREDao(context);
        final ArrayList<TRefridgerentType> items = new ArrayList<TRefridgerentType>();

        // i counts every handled entry, whether decoded or failed, and the final flush fires when
        // i equals data.length. With 1200 good entries, writes happen at 500, at 1000 and then 200
        // at the end.
        int i = 0;
        for (String base64 : data) {

            TRefridgerentType refridgerentType = null;
            String json = "";
            try {
                json = new String(Base64.decode(base64, Base64.DEFAULT));
                refridgerentType = gson.fromJson(json, TRefridgerentType.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "CRASHED WITH JSON: " + json);
                i++;
                // If the last entry fails, it falls through with a null object so that the final
                // partial batch is still written.
                if (i < data.length) {
                    continue;
                }
            }


            if (refridgerentType != null) {
                refridgerentType.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

                if (!guids.contains(refridgerentType.getSyncGUID())) {
                    guids.add(refridgerentType.getSyncGUID());
                }

                items.add(refridgerentType);
                i++;
            }

            if ((items.size() == 500) || (i == data.length)) {
                // Inside one ORMLite batch call, the rows with the same SyncGUID are deleted
                // before the new copy is created, so a re-sent record replaces the stored one
                // rather than adding to it.
                reDao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (TRefridgerentType refridgerentType : items) {
                            List<TRefridgerentType> existing = reDao.queryForEq("SyncGUID", refridgerentType.getSyncGUID());
                            if (existing != null && existing.size() > 0) {
                                reDao.delete(existing);
                            }

                            reDao.create(refridgerentType);
                        }
                        return null;
                    }
                });

                items.clear();
            }
        }

        long count = 0;
        try {
            count = TRefridgerentType.getCount(context);
            Log.e("COUNT", "I'm expecting" + guids.size());
            Log.e("Count", "I've found..." + count);
        } catch (SQLException ex) {

        }

        // Success needs the whole table to hold exactly as many rows as distinct GUIDs were
        // received, so rows kept under other GUIDs make it false. If getCount throws, count stays
        // 0 and only an empty download counts as success.
        if (guids.size() == count) {
            Config.Boolean.FGAS_SYNC_SUCCESS = true;
        } else {
            Config.Boolean.FGAS_SYNC_SUCCESS = false;
        }
    }
}
