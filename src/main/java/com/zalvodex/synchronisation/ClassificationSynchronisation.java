/*
 * Downloads classifications, classification tables and classification links from the server and
 * stores them locally, running as a Runnable. run() checks each type's count, gets its GUID list
 * and passes it to a sync method, which batches the GUIDs, downloads Base64-encoded JSON objects,
 * decodes them with gson, drops repeated server IDs and saves through SaveFactory. Static flags in
 * Config.Boolean hold shared state: CLASSIFICIATIONS_SYNC_SUCCESS records success, and
 * GOT_ALL_CLASS_LINKS_FROM_SKYNET must be set before syncClassificationLinks runs because it picks
 * that method's mode. finishHandler gets -1 when a stop request ends a sync loop early, and 1 when
 * run completes outside auto-sync mode.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zalvodex.SaveClasses.SaveFactory;
import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TClassification;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TClassificationTable;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TUserSetting;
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

public class ClassificationSynchronisation extends SynchronisationBase implements Runnable{

	public static final String TAG = ClassificationSynchronisation.class.getSimpleName();

	/**
	 * A null finishHandler is replaced by a Handler created on the constructing thread, so later
	 * sendEmptyMessage calls always have a target.
	 */
	public ClassificationSynchronisation(Context c, Handler finishHandler,
			HashMap<String, Integer> objectsMap) {
		super();
		this.context = c;
		this.finishHandler = finishHandler != null ? finishHandler : new Handler();
		this.objectsMap = objectsMap;
	}

	/**
	 * Splits the GUIDs into groups of the configured batch size and downloads each group. Each
	 * Base64 entry is decoded to a TClassificationTable and stamped with this device's
	 * CLIENT_DB_GUID, and only the first copy of each server ID is kept; entries that fail Base64
	 * decoding are skipped. After each group the list is saved, and the local row count is
	 * compared with the number of distinct server IDs seen so far.
	 */
	public void syncClassificationTables(String[] guids) {
		ArrayList<Integer> guidsAlreadySynced = new ArrayList<Integer>();
		ArrayList<TBase> list = new ArrayList<TBase>();

		int batch = Util.getSyncBatchSize(context);

		String[] commaSepGuids = Util.createPipeSepGUIDArray(guids, batch);

		long totalTables = 0;
		for (String guidString : commaSepGuids) {

			if (isStopRequested()) {
				finishHandler.sendEmptyMessage(-1);
				return;
			}

			String[] tablesList = downloadDataFromGuids(TClassificationTable.CLIK_OBJECT_NAME, guidString);

			if (!Util.isNullOrEmpty(tablesList)) {

				Log.e(TAG, "CLASSIFICATION TABLE LIST SIZE IS: " + tablesList.length);

				for (int i = 0; i < tablesList.length; i++) {

					String classificationTable = tablesList[i];

					String classificationTableJson;
					try {
						classificationTableJson = new String(Base64.decode(
								classificationTable, Base64.DEFAULT));
					} catch (Exception e) {
						continue;
					}

					TClassificationTable classificationTable2 = gson.fromJson(
							classificationTableJson, TClassificationTable.class);
					
					classificationTable2.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

					// guidsAlreadySynced lives across all groups, so a server ID that comes back
					// in a later group is dropped as well.
					if (!guidsAlreadySynced.contains(classificationTable2
							.getServerID())) {
						guidsAlreadySynced.add(classificationTable2.getServerID());
						list.add(classificationTable2);
					}
				}

				if (!SaveFactory.getFactory().save(context, list.toArray(new TClassificationTable[0]))) {
					Log.e(TAG, "CLASSIFICATION TABLE DID NOT SAVE SUCCESSFULLY!");
				}

				try {
					totalTables = TClassificationTable.getCount(context);
					Log.e("Count", "I've found..." + totalTables);
				} catch (SQLException e) {
				}

				// The flag is only ever set to true here. For example, 40 distinct IDs against 40
				// local rows sets it, while 40 against 42 leaves it unchanged.
				if (guidsAlreadySynced.size() == totalTables) {
					Config.Boolean.CLASSIFICIATIONS_SYNC_SUCCESS = true;
				}
			}
		}
		// When batching yields no groups there is nothing to fetch, so the type counts as synced.
		if (commaSepGuids.length == 0) {
			Config.Boolean.CLASSIFICIATIONS_SYNC_SUCCESS = true;
		}

	}

	/**
	 * Works like syncClassificationTables, with two modes chosen by
	 * GOT_ALL_CLASS_LINKS_FROM_SKYNET. When the flag is clear, each batch of GUIDs is downloaded.
	 * When it is set, the guids array already holds the encoded links, so nothing is downloaded,
	 * and only links whose foreign ID matches a local job or equipment server ID are kept. Pending
	 * links are saved in chunks so the list stays bounded.
	 */
	public void syncClassificationLinks(String[] guids) {

		ArrayList<Integer> guidsAlreadySynced = new ArrayList<Integer>();
		ArrayList<TBase> list = new ArrayList<TBase>();

		int batch = Util.getSyncBatchSize(context);

		String[] commaSepGuids = Util.createPipeSepGUIDArray(guids, batch);
		
		ArrayList<Integer> jobAndEquipIds = new ArrayList<Integer>();
		// Loaded once before the loop because, in the filtered mode, every decoded link is checked
		// against this list.
		if(Config.Boolean.GOT_ALL_CLASS_LINKS_FROM_SKYNET)
		{
			//do a query to get all job and equipment server ids
			jobAndEquipIds.addAll(TJob.getAllServerID(context, TJob.class));
			jobAndEquipIds.addAll(TEquipment.getAllServerID(context, TEquipment.class));
		}
	
		long totalClassLinks = 0;
		// Starts as the input so that the filtered mode decodes the passed array. It is reset to
		// the input after each batch, so a downloaded array never carries into the next group.
		String[] classificationLinksList = guids;
		for (String guidString : commaSepGuids) {

			if (isStopRequested()) {
				finishHandler.sendEmptyMessage(-1);
				return;
			}
			
			if(!Config.Boolean.GOT_ALL_CLASS_LINKS_FROM_SKYNET)
					classificationLinksList = downloadDataFromGuids(TClassificationLink.CLIK_OBJECT_NAME, guidString);
			
			if (!Util.isNullOrEmpty(classificationLinksList)) {

				Log.e(TAG, "CLASSIFICATION LINK LIST SIZE IS: " + classificationLinksList.length);

				for (int i = 0; i < classificationLinksList.length; i++) {
					
					String classificationLink = classificationLinksList[i];

					try {
						String classificationLinkJson = new String(Base64.decode(
								classificationLink, Base64.DEFAULT));

						TClassificationLink classificationLink2 = gson.fromJson(
								classificationLinkJson, TClassificationLink.class);
						
						classificationLink2.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

						if(Config.Boolean.GOT_ALL_CLASS_LINKS_FROM_SKYNET)
						{
							for(Integer id: jobAndEquipIds)
							{
								// A link is kept only if it points at a job or equipment present
								// on this device; the loop stops at the first match.
								if(classificationLink2.getForeignID() == id.intValue())
								{
									//then we have direct link on this device
									if(!guidsAlreadySynced.contains(classificationLink2.getServerID()))
									{
										guidsAlreadySynced.add(classificationLink2.getServerID());
										list.add(classificationLink2);
									}
									
									break;
								}
							}
						}
						else if (!guidsAlreadySynced.contains(classificationLink2.getServerID())) {
							guidsAlreadySynced
									.add(classificationLink2.getServerID());
							list.add(classificationLink2);
						}
						
						// This lookup runs for every decoded link. For a link just kept above, any
						// local row with the same SyncGUID is removed, so the following save
						// inserts the downloaded copy instead of duplicating it.
						RuntimeExceptionDao<TClassificationLink, Integer> dao = TClassificationLink.getREDao(context);
						List<TClassificationLink> hasExistingRecord = dao.queryForEq("SyncGUID", classificationLink2.getSyncGUID());
						
						if(hasExistingRecord != null && hasExistingRecord.size() > 0 && list.contains(classificationLink2))
						{
							dao.delete(hasExistingRecord.get(0));
						}
					} catch (Exception e) {
						continue;
					}
					
					// Saves and clears the pending list once it holds 500 links, or when the index
					// reaches 500, so each SaveFactory call stays bounded; whatever remains is
					// saved after the loop.
					if (i == 500 || list.size() == 500) {

						if (!SaveFactory.getFactory().save(context, list.toArray(new TClassificationLink[0]))) {
							Log.e(TAG, "CLASSIFICATION LINK DID NOT SAVE SUCCESSFULLY!");
						}

						list.clear();
					} 
				}
				// Saves what is left of this batch; clearing afterwards stops these links from
				// being saved again with the next batch.
				if (!SaveFactory.getFactory().save(context, list.toArray(new TClassificationLink[0]))) {
					Log.e(TAG, "CLASSIFICATION LINK DID NOT SAVE SUCCESSFULLY!");
				}

				list.clear();
				try {
					totalClassLinks =  TClassificationLink.getCount(context);
					Log.e("Count", "I've found..." + totalClassLinks);
				} catch (SQLException e) {
				} 
				
				if (guidsAlreadySynced.size() == totalClassLinks) {
					Config.Boolean.CLASSIFICIATIONS_SYNC_SUCCESS = true;
				}
			}
			classificationLinksList = guids;
		}

		if (commaSepGuids.length == 0) {
			Config.Boolean.CLASSIFICIATIONS_SYNC_SUCCESS = true;
		}
	}

	/**
	 * Same flow as syncClassificationTables; success compares the deduplicated count received so
	 * far with the local total.
	 */
	public void syncClassifications(String[] guids) {
		ArrayList<Integer> guidsAlreadySynced = new ArrayList<Integer>();
		ArrayList<TBase> list = new ArrayList<TBase>();

		int batch = Util.getSyncBatchSize(context);

		String[] commaSepGuids = Util.createPipeSepGUIDArray(guids, batch);

		long totalClassifications = 0;
		for (String guidString : commaSepGuids) {

			if (isStopRequested()) {
				finishHandler.sendEmptyMessage(-1);
				return;
			}

			String[] classificationsList = downloadDataFromGuids(TClassification.CLIK_OBJECT_NAME, guidString);

			if (!Util.isNullOrEmpty(classificationsList)) {

				Log.e(TAG, "CLASSIFICATION LIST SIZE IS: " + classificationsList.length);

				for (int i = 0; i < classificationsList.length; i++) {

					String classification = classificationsList[i];

					String classificationJson;
					try {
						classificationJson = new String(Base64.decode(
								classification, Base64.DEFAULT));
					} catch (Exception e) {
						continue;
					}

					TClassification classification2 = gson.fromJson(
							classificationJson, TClassification.class);
					
					classification2.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

					if (!guidsAlreadySynced.contains(classification2
							.getServerID())) {
						guidsAlreadySynced.add(classification2.getServerID());
						list.add(classification2);
					}
				}

				if (!SaveFactory.getFactory().save(context, list.toArray(new TClassification[0]))) {
					Log.e(TAG, "CLASSIFICATION DID NOT SAVE SUCCESSFULLY!");
				}

				// Clearing after the save means each batch saves only its own new entries.
				list.clear();
				try {
					totalClassifications = TClassification.getCount(context);
					Log.e("Count", "I've found..." + totalClassifications);
				} catch (SQLException e) {
				} 

				if (guidsAlreadySynced.size() == totalClassifications) {
					Config.Boolean.CLASSIFICIATIONS_SYNC_SUCCESS = true;
				}
			}
		}

		if (commaSepGuids.length == 0) {
			Config.Boolean.CLASSIFICIATIONS_SYNC_SUCCESS = true;
		}

	}
	
	/**
	 * Fetches classifications by server ID rather than GUID. The ID strings are batched with the
	 * same helper and downloaded with downloadDataFromIds, then decoded, deduplicated by server ID
	 * and saved per batch, as in syncClassifications. No comparison against the local row count is
	 * made.
	 */
	public void syncClassificationsByID(ArrayList<String> ids) {
		ArrayList<Integer> idsAlreadySynced = new ArrayList<Integer>();
		ArrayList<TBase> list = new ArrayList<TBase>();

		int batch = Util.getSyncBatchSize(context);
		String[] idsArray = ids.toArray(new String[ids.size()]);
		String[] commaSepIds = Util.createPipeSepGUIDArray(idsArray, batch);

		for (String idsString : commaSepIds) {

			if (isStopRequested()) {
				finishHandler.sendEmptyMessage(-1);
				return;
			}

			String[] classificationsList = downloadDataFromIds(TClassification.CLIK_OBJECT_NAME, idsString);

			if (!Util.isNullOrEmpty(classificationsList)) {

				Log.e(TAG, "CLASSIFICATION LIST SIZE IS: " + classificationsList.length);

				for (int i = 0; i < classificationsList.length; i++) {

					String classification = classificationsList[i];

					String classificationJson;
					try {
						classificationJson = new String(Base64.decode(
								classification, Base64.DEFAULT));
					} catch (Exception e) {
						continue;
					}

					TClassification classification2 = gson.fromJson(
							classificationJson, TClassification.class);
					
					classification2.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

					if (!idsAlreadySynced.contains(classification2.getServerID())) {
						idsAlreadySynced.add(classification2.getServerID());
						list.add(classification2);
					}
				}

				if (!SaveFactory.getFactory().save(context, list.toArray(new TClassification[0]))) {
					Log.e(TAG, "CLASSIFICATION DID NOT SAVE SUCCESSFULLY!");
				}

				list.clear();

				if (classificationsList.length == 0) {
					Config.Boolean.CLASSIFICIATIONS_SYNC_SUCCESS = true;
				}
			}
		}

		// An empty ID batching leaves nothing to fetch, so the type counts as synced.
		if (commaSepIds.length == 0) {
			Config.Boolean.CLASSIFICIATIONS_SYNC_SUCCESS = true;
		}

	}

	/**
	 * Runs the classification, table and link downloads in that order, checking for a stop request
	 * between steps. A stop at this level returns without sending a message to finishHandler.
	 */
	@Override
	public void run() {
		
		boolean classificationToSync = false;
		boolean tableToSync = false;
		boolean linksToSync = false;

		// CLASSIFICATIONS
		if (getCountForType(TClassification.CLIK_OBJECT_NAME) > 0) {
			downloadClassificationGuidsAndSync();
			classificationToSync = true;
		}
		if (isStopRequested()) {
			return;
		}
		
		if (getCountForType(TClassificationTable.CLIK_OBJECT_NAME) > 0) {
			downloadClassificationTableGuidsAndSync();
			tableToSync = true;
		}
		if (isStopRequested()) {
			return;
		}
		
		// CLASSIFICATION LINKS
		if (getCountForType(TClassificationLink.CLIK_OBJECT_NAME) > 0) { 
			long jobs = 0;
			long equips = 0;
			try 
			{
				equips = TEquipment.getEquipCount(context);
				jobs = TJob.getJobCount(context);
			}
			catch (SQLException e) {}
			// The download-all path is taken only when the server reports few links and the device
			// holds many jobs and equipment. For example, 10 links with 300 jobs and 250 equipment
			// (550) takes it; 25 links, or 400 in total, takes the per-item path.
			if(getCountForType(TClassificationLink.CLIK_OBJECT_NAME) <=20 && (equips+jobs)>=500)
			{
				// Set before the download because syncClassificationLinks reads it to choose
				// between decoding its input directly and downloading per batch.
				Config.Boolean.GOT_ALL_CLASS_LINKS_FROM_SKYNET = true;
				downloadAllClassificationLinkGuidsAndSync();
			}
			else
			{
				Config.Boolean.GOT_ALL_CLASS_LINKS_FROM_SKYNET = false;
				// Otherwise the server is asked for links by the SyncGUIDs of all local jobs and
				// equipment, limited by the last sync date.
				String allSyncGuidJobs = TJob.getAllSyncGuidsAsString(context, TJob.class);
				String allSyncGuidEquip = TEquipment.getAllSyncGuidsAsString(context, TEquipment.class);
				downloadClassificationLinkGuidsAndSync(allSyncGuidJobs, allSyncGuidEquip,true);
			}
			linksToSync = true;
		}
		if (isStopRequested()) {
			return;
		}
		
		// Re-sync the classification links of jobs and equipment modified since the last sync,
		// then the classifications referenced by modified links and tables.
		TUserSetting userSetting = TUserSetting.getSync(context, "ClassificationSync");
		boolean performSync = true;
		// A ClassificationSync setting that exists but whose value lacks "2" turns off this pass;
		// when the setting is absent, the pass runs.
		if (userSetting != null && !userSetting.getValue().contains("2")) {
			performSync = false;
		}
		
		LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
		String testTime = lastSyncTimeManager.GetLocalLastSyncDate(context);
		// Skipped when the stored last sync date is the literal "none", since there is no earlier
		// sync to compare modification dates against.
		if(performSync && !(testTime.matches("none")))
		{
			ArrayList<TJob> dateModTestJobs = TBase.isDateModifiedAfterLastSyncDate(context, TJob.class);
			ArrayList<TEquipment> dateModTestEquipment = TBase.isDateModifiedAfterLastSyncDate(context, TEquipment.class);
			
			ArrayList<String> checkedGuid = new ArrayList<String>();
			
			for(TBase triggeredItem : dateModTestJobs)
			{
				if(!checkedGuid.contains(triggeredItem.getSyncGUID()))
					checkedGuid.add(triggeredItem.getSyncGUID());
			}
			
			for(TBase triggeredItem : dateModTestEquipment)
			{
				if(!checkedGuid.contains(triggeredItem.getSyncGUID()))
					checkedGuid.add(triggeredItem.getSyncGUID());
			}
			
			if(checkedGuid.size()>0)
			{
				// Cleared so syncClassificationLinks downloads per batch instead of treating the
				// GUID array as encoded links.
				Config.Boolean.GOT_ALL_CLASS_LINKS_FROM_SKYNET = false;
				
				String[] guidArray = new String[checkedGuid.size()];
				guidArray = checkedGuid.toArray(guidArray);
				
				// A batch size of Integer.MAX_VALUE puts every GUID into one group, so element 0
				// holds them all; for example, two changed items give one string containing both
				// GUIDs.
				String jobListString = Util.createPipeSepGenericArray(guidArray, Integer.MAX_VALUE)[0];
				
				// The equipment part is empty because job and equipment GUIDs are already merged,
				// and no LastSync value is sent for these items.
				downloadClassificationLinkGuidsAndSync(jobListString, "", false);
			}
			dateModTestJobs.clear();
			dateModTestEquipment.clear();
			
			ArrayList dateModTestClassLink = TBase.isDateModifiedAfterLastSyncDate(context, TClassificationLink.class);
			
			ArrayList<String> classIds = new ArrayList<String>();
			
			// Classification IDs from changed links and, below, changed tables are collected
			// without repeats and then fetched by ID.
			for(TClassificationLink CL : (ArrayList<TClassificationLink>)dateModTestClassLink )
			{
				if(!classIds.contains(String.valueOf(CL.getClassificationID())))
					classIds.add(String.valueOf(CL.getClassificationID()));
			}
			
			ArrayList dateModTestTable = TBase.isDateModifiedAfterLastSyncDate(context, TClassificationTable.class);
			
			for(TClassificationTable CT : (ArrayList<TClassificationTable>)dateModTestTable )
			{
				if(!classIds.contains(String.valueOf(CT.getClassificationID())))
					classIds.add(String.valueOf(CT.getClassificationID()));
			}
			
			if(classIds.size()>0)
				syncClassificationsByID(classIds);
			
			dateModTestClassLink.clear();
			dateModTestTable.clear();
			classIds.clear();
			
		}

		if (isStopRequested()) {
			return;
		}

		// If the server reported none of the three types, nothing needed syncing and the run
		// counts as successful.
		if(!classificationToSync && !tableToSync && !linksToSync)
			Config.Boolean.CLASSIFICIATIONS_SYNC_SUCCESS = true;

		// In auto-sync mode no completion message is sent.
		if (!Config.Boolean.AUTO_SYNC_MODE) {
			finishHandler.sendEmptyMessage(1);
		}
	}

	public void downloadClassificationGuidsAndSync() {

		// Gets the classification GUID list through Util.getGuids with the classification DAO and
		// syncs it.
		RuntimeExceptionDao<TClassification, Integer> REDAO = TClassification
				.getREDao(context);
		String[] guids = Util.getGuids(context, TClassification.CLIK_OBJECT_NAME,
				REDAO);
		syncClassifications(guids);
	}
	
	public void downloadClassificationTableGuidsAndSync() {
		RuntimeExceptionDao<TClassificationTable, Integer> REDAO = TClassificationTable
				.getREDao(context);
		String[] guids = Util.getGuids(context, TClassificationTable.CLIK_OBJECT_NAME,
				REDAO);
		syncClassificationTables(guids);
	}

	/**
	 * Posts the job and equipment SyncGUIDs, joined by "|", to /getClassificationLinkGUIDs, adding
	 * the local last sync date when useLastSync is true. The returned JSON string array is fed to
	 * syncClassificationLinks. A TLog row timestamped before the request is stored once the
	 * request returns. A response of "error" ends the call, and any exception is printed and
	 * swallowed.
	 */
	public void downloadClassificationLinkGuidsAndSync(String allSyncGuidJobs, String allSyncGuidsEquip, boolean useLastSync) {
		
		String jobsAndEquip = allSyncGuidJobs + "|" + allSyncGuidsEquip;
		
		ArrayList<ContentValues> nameValuePairs = new ArrayList<ContentValues>();
		ContentValues cv = new ContentValues();
		cv.put("SyncGUID", jobsAndEquip);
		
		ContentValues lastSyncCV = new ContentValues();
		
		nameValuePairs.add(cv);
		if(useLastSync)
		{
			lastSyncCV.put("LastSync",new LastSyncTimeManager().GetLocalLastSyncDate(context));
			nameValuePairs.add(lastSyncCV);
		}
		
		String listOfEncodedObjectsJson = "";
		try {
			
			TLog newTimerLog = new TLog();
			newTimerLog.setLogType("downloadClassificationLinkGuidsAndSync");
			Date date= new Date();
			newTimerLog.setTimeStamp(date.toString());
			
			listOfEncodedObjectsJson = HttpWrapper.PostRequest(context,
					"/getClassificationLinkGUIDs", nameValuePairs);
			
			newTimerLog.createTBaseFields(context);
			RuntimeExceptionDao<TLog, Integer> REDAOLog = TLog.getREDao(context);
			REDAOLog.create(newTimerLog);
			if (listOfEncodedObjectsJson.equals("error")) {
				return;
			}

			if (!Util.isNullOrEmpty(listOfEncodedObjectsJson)) {
				String[] result = gson.fromJson(listOfEncodedObjectsJson,
						String[].class);
				syncClassificationLinks(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the link object name and last sync date to /exportObjectsByDate. The returned array is
	 * passed on as encoded links, which syncClassificationLinks decodes directly because run sets
	 * GOT_ALL_CLASS_LINKS_FROM_SKYNET first. Exceptions are printed and swallowed.
	 */
	public void downloadAllClassificationLinkGuidsAndSync()
	{
		ArrayList<ContentValues> nameValuePairs = new ArrayList<ContentValues>();
		ContentValues cv = new ContentValues();
		cv.put("Object", TClassificationLink.CLIK_OBJECT_NAME);
		
		ContentValues cv2 = new ContentValues();
		cv2.put("LastSync",new LastSyncTimeManager().GetLocalLastSyncDate(context));
		
		nameValuePairs.add(cv);
		nameValuePairs.add(cv2);
		
		String res = "";
		try {
			
			TLog newTimerLog = new TLog();
			newTimerLog.setLogType("downloadAllClassificationLinkGuidsAndSync");
			Date date= new Date();
			newTimerLog.setTimeStamp(date.toString());
			
			res = HttpWrapper.PostRequest(context,
					"/exportObjectsByDate", nameValuePairs);
			
			newTimerLog.createTBaseFields(context);
			RuntimeExceptionDao<TLog, Integer> REDAOLog = TLog.getREDao(context);
			REDAOLog.create(newTimerLog);

			if (!Util.isNullOrEmpty(res)) {
				String[] result = gson.fromJson(res,
						String[].class);
				syncClassificationLinks(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
}
