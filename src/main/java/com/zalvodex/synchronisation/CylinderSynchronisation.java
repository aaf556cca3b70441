/*
 * Downloads cylinders changed since the last sync and writes them to the local database. run calls
 * downloadCylinders when getCountForType reports cylinders. downloadCylinders posts the last sync
 * date to /getCylinders, parses the JSON array of Base64 strings and passes it to syncCylinders.
 * syncCylinders decodes the entries, replaces existing rows with the same SyncGUID in batches of
 * up to 500, and sets FGAS_SYNC_SUCCESS from a count check.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TCylinder;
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

public class CylinderSynchronisation extends SynchronisationBase implements Runnable{

	public static final String TAG = CylinderSynchronisation.class.getSimpleName();
	
	public CylinderSynchronisation(Context c, Handler finishHandler,
			HashMap<String, Integer> objectsMap) {
		super(); 
		this.context = c;
		this.finishHandler = finishHandler != null ? finishHandler : new Handler();
		// Resets the stop flag so a new instance starts unstopped.
		this.stopRequested = false;
		this.objectsMap = objectsMap;
	}

	@Override
	public void run() {
		//Download cylinders
		if (getCountForType(TCylinder.CLIK_OBJECT_NAME) > 0) {
			downloadCylinders();
		}

		// The completion message is sent only outside background sync mode.
		if(!Config.Boolean.IN_BACKGROUND_SYNC_MODE) {
			finishHandler.sendEmptyMessage(1);
		}
	}
	
	/***
	 * Server call
	 * Used to retrieve the base64 encoded cylinders from the system
	 */
	public void downloadCylinders() {
		//PREPARE SERVER CALL
		ArrayList<ContentValues> nameValuePairs = new ArrayList<ContentValues>();
		//Get last sync time
		ContentValues cv2 = new ContentValues();
		cv2.put("LastSync",new LastSyncTimeManager().GetLocalLastSyncDate(context));
		nameValuePairs.add(cv2);
		
		//Get results
		String equipGuidToDownload;
		try {
			equipGuidToDownload = HttpWrapper.PostRequest(context, "/getCylinders", nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request is treated like an empty response, so nothing is synced and no
			// exception escapes.
			equipGuidToDownload = "";
		}

		if (equipGuidToDownload.equals("error")) {
			return;
		}
	
		if (!Util.isNullOrEmpty(equipGuidToDownload)) {
			//Process results table
			String [] tables = gson.fromJson(equipGuidToDownload, String[].class);
			syncCylinders(tables);
		}
	}
	
	/***
	 * Populate the base64 encoded elements in db
	 * @param cylinderList
	 */
	public void syncCylinders(String[] cylinderList) {
		ArrayList<String> guidsAlreadyCheckedOrModified = new ArrayList<String>();

		Log.e(TAG, "CYLINDERS LIST SIZE IS: " + cylinderList.length);
		
		RuntimeExceptionDao<TCylinder, Integer> selectedDao = TCylinder.getREDao(context);
		
		ArrayList<TCylinder> cylList = new ArrayList<TCylinder>();
		// count tracks entries handled, whether they failed or not, so the final flush fires after
		// the last entry.
		int count = 0;
		for (String base64 : cylinderList) {
			String cylinderJson = "";
			TCylinder cylinder;
			try {
				//convert each of the base 64 encoded strings to cylinder
				cylinderJson = new String(Base64.decode(base64,
						Base64.DEFAULT));
				cylinder = gson.fromJson(cylinderJson,
						TCylinder.class);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "CRASHED WITH JSON: " + cylinderJson);
				count++;
				cylinder = null;
				// A failure on the last entry does not skip ahead, so the flush below still saves
				// the pending batch; for example, with 3 entries and the third failing, count
				// reaches 3 and the batch is written.
				if (count < cylinderList.length) {
					continue;
				}
			}
				
			if (cylinder != null) {
				cylinder.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
				if (!guidsAlreadyCheckedOrModified.contains(cylinder.getSyncGUID())) {
					guidsAlreadyCheckedOrModified.add(cylinder.getSyncGUID());
				}

				cylList.add(cylinder);
				count++;
			}
			
			//batch create
			if (cylList.size()==500 || (count == cylinderList.length)) {
				//BATCH CALL
				selectedDao.callBatchTasks(new Callable<Object>() {
				   @Override
				   public Object call() throws Exception {
					   	
					   for (TCylinder guid : cylList) {
							List<TCylinder> hasExistingGuid = selectedDao.queryForEq(
									"SyncGUID", guid.getSyncGUID());
							if (hasExistingGuid != null
									&& hasExistingGuid.size() > 0) {
								selectedDao.delete(hasExistingGuid);
							}
							selectedDao.create(guid);
						}

						return null;
					}
				});
				
				// Cleared so the next chunk starts empty and saved cylinders are not written
				// twice.
				cylList.clear();	
			}
		}
		
		long totalCount = 0;
		try {
			totalCount = TCylinder.getCount(context);
			Log.e("COUNT", "I'm expecting" + guidsAlreadyCheckedOrModified.size());
			Log.e("Count", "I've found..." + totalCount);
		} catch (SQLException e) {
		}
		
		//Compare the local count with the number of cylinders received
		if (guidsAlreadyCheckedOrModified.size() == totalCount) {
			Config.Boolean.FGAS_SYNC_SUCCESS = true;
		} else {
			Config.Boolean.FGAS_SYNC_SUCCESS = false;
		}
	}
}
