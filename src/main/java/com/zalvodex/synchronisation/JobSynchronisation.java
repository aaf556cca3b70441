/*
 * Downloads the engineer's planned jobs and their job items from the server into the local
 * database, and removes jobs the server reports as removed. run fixes the order: getDeletedJobs,
 * then getClikVersion, then getIDsFromEngineerPlannings, whose job server IDs feed getJobsByID,
 * whose returned sync GUIDs feed syncJobItems. Each response is a JSON array of strings, and each
 * string is a Base64-encoded JSON object for one record. Stop requests are checked before network
 * calls and reported to finishHandler as message -1. A completed run reports 1 unless
 * AUTO_SYNC_MODE is set, then sets a preference that makes later runs send a LastSync date.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zalvodex.SaveClasses.SaveFactory;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TDeletedJobs;
import com.zalvodex.models.TDocument;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Runs one download pass on whatever thread executes run; context, finishHandler, stopRequested,
 * objectsMap and gson come from SynchronisationBase and are shared by every method here.
 */
public class JobSynchronisation extends SynchronisationBase implements
		Runnable {
	public static final String TAG = "JobSynchronisation";

	/**
	 * A null handler is replaced by new Handler(), which binds to the looper of the constructing
	 * thread, so finish and stop messages always have a target.
	 */
	public JobSynchronisation(Context context, Handler finishHandler,
			HashMap<String, Integer> objectsMap) {
		this.context = context;
		this.finishHandler = (finishHandler == null) ? new Handler()
				: finishHandler;
		stopRequested = false;
		this.objectsMap = objectsMap;

	}

	/**
	 * Returns the server IDs of jobs named by planning records whose ForeignTable is "[Job]". It
	 * returns null on a stop request, a failed request, "error", "[\"ERROR\"]", an empty body, an
	 * undecodable array or "[]". run treats null as "do nothing more", so an empty planning list
	 * ends the run without fetching jobs or sending a finish message.
	 */
	public String[] getIDsFromEngineerPlannings() {
		String engineerPlanningListString;
		if (isStopRequested()) {
			finishHandler.sendEmptyMessage(-1);
			return null;
		}
		ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
		ContentValues cv = new ContentValues();
		cv.put("Object", TEngineerPlanning.CLIK_OBJECT_NAME);
		Preferences preferences = new Preferences();
		// LastSync goes to this request only when the server enabled
		// INCLUDE_DATE_ENGINEER_PLANNING and a previous run has completed; getJobsByID tests the
		// negated flag, so at most one of the two requests carries a date.
		if (Config.Boolean.INCLUDE_DATE_ENGINEER_PLANNING
				&& preferences.getBoolean(context,
						Config.Prefs.FIRST_TIME_SYNC_AFTER_UPDATE_11869)) {
			LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
			String syncDate = lastSyncTimeManager.GetLocalLastSyncDate(context);
			cv.put("LastSync", syncDate);
		}
		arrayList.add(cv);
		TLog log;
		// The TLog row is written only after PostRequest returns, so a thrown request leaves no
		// log entry and returns null.
		try {
			log = new TLog();
			log.setLogType("getIDsFromEngineerPlannings");
			log.setTimeStamp(new Date().toString());

			engineerPlanningListString = HttpWrapper.PostRequest(context,
					"/getEngineerPlanning", arrayList);
			log.createTBaseFields(context);
			TLog.getREDao(context).create(log);
		} catch (Exception e) {
			sendDebugToSkynet("Engineer Planning(1): " + e.toString());
			e.printStackTrace();
			return null;
		}
		if (engineerPlanningListString.equals("error")) {
			sendDebugToSkynet("Engineer Planning(2): Issue, received this: "
					+ engineerPlanningListString);
			return null;
		}
		if (Util.isNullOrEmpty(engineerPlanningListString)) {
			sendDebugToSkynet("Engineer Planning(3): Empty");

			return null;
		} else if (!Util.isNullOrEmpty(engineerPlanningListString)
				&& (!engineerPlanningListString.equals("[]"))) {
			if (engineerPlanningListString.equals("[\"ERROR\"]")) {
				sendDebugToSkynet("Engineer Planning(5): "
						+ "Issue, received this: "
						+ engineerPlanningListString);
				return null;
			} else {

				String[] engineerPlanningList = gson.fromJson(
						engineerPlanningListString, String[].class);
				if (!Util.isNullOrEmpty(engineerPlanningList)) {
					sendDebugToSkynet("Engineer Planning(7): Received ok");
					Log.e(TAG, "ENGINEER PLANNING LIST SIZE IS: "
							+ engineerPlanningList.length);
				} else {
					sendDebugToSkynet("Engineer Planning(6): "
							+ "Not de-json-ised");
					return null;
				}
				TEngineerPlanning newTEngineerPlanningJson;

				RuntimeExceptionDao<TEngineerPlanning, Integer> noteTableAccess = TEngineerPlanning
						.getREDao(context);

				ArrayList<String> jobIDList = new ArrayList<String>();

				List<TEngineerPlanning> returnedEngineerPlanning;
				// Each entry is decoded on its own, so one bad entry does not discard the rest of
				// the batch.
				for (String json : engineerPlanningList) {

					// entries that are not valid Base64 are skipped
					try {
						json = new String(Base64.decode(json, Base64.DEFAULT));
					} catch (Exception e) {
						continue;
					}

					newTEngineerPlanningJson = gson.fromJson(json,
							TEngineerPlanning.class);

					newTEngineerPlanningJson
							.setOriginatorDBGUID((new Preferences()
									.getString(context,
											"CLIENT_DB_GUID")));
					// Upsert keyed on ServerID: an existing row lends its local ID so update
					// overwrites it instead of adding a second row for the same server record.
					returnedEngineerPlanning = noteTableAccess
							.queryForEq("ServerID",
									newTEngineerPlanningJson.getServerID());
					if (returnedEngineerPlanning == null
							|| returnedEngineerPlanning.size() == 0) {
						// no local planning exists yet - create it
						noteTableAccess.create(newTEngineerPlanningJson);
					} else {
						// local planning already exists, so take its ID -
						// then update it with the new values
						newTEngineerPlanningJson
								.setID(returnedEngineerPlanning.get(0)
										.getID());
						noteTableAccess.update(newTEngineerPlanningJson);
					}

					// Planning for other foreign tables is still stored, but only "[Job]" rows,
					// matched case-insensitively, contribute an ID to download.
					if (newTEngineerPlanningJson.getForeignTable()
							.equalsIgnoreCase("[Job]")) {
						jobIDList.add(String
								.valueOf(newTEngineerPlanningJson
										.getForeignID()));
					}

				}
				sendDebugToSkynet("Saved Engineer Planning. Received: "
						+ String.valueOf(engineerPlanningList.length));
				// returns a list of all job IDs associated to engineer
				// planning log - to be used to download said jobs.
				return jobIDList.toArray(new String[0]);
			}
		} else {
			engineerPlanningListString = "Issue, received this: "
					+ engineerPlanningListString;
			sendDebugToSkynet("Engineer Planning(4): "
					+ engineerPlanningListString);
			return null;
		}
	}

	@Override
	public void run() {
		getDeletedJobs();

		getClikVersion();

		// fetches the engineer planning and the IDs of the jobs it refers to
		String[] jobIDList = getIDsFromEngineerPlannings();
		// A null list also covers a stop request, whose -1 message was already sent.
		if (jobIDList == null) {
			sendDebugToSkynet("Engineer Planning to Job: " + "JobIDs are null");
			return;
		}

		// The GUIDs returned here include every job that decoded, including ones not saved, so
		// their items are still requested.
		ArrayList<String> jobItemIDList = getJobsByID(jobIDList);

		syncJobItems(jobItemIDList);

		if (!Config.Boolean.AUTO_SYNC_MODE)
			finishHandler.sendEmptyMessage(1);

		// Set only after a completed run, so the very first pass sends no LastSync in either
		// request and later passes do.
		new Preferences().putBoolean(context,
				Config.Prefs.FIRST_TIME_SYNC_AFTER_UPDATE_11869, true);
	}

	/**
	 * Fetches jobs in batches and saves them in groups of up to 500, returning the sync GUID of
	 * each decoded job. A stop request returns an empty list, so syncJobItems then has nothing to
	 * fetch.
	 */
	public ArrayList<String> getJobsByID(String[] ids) {
		// Loaded once before the batches; it holds GUIDs recorded by deleteJob, including any
		// written earlier in this same run by getDeletedJobs.
		ArrayList<TDeletedJobs> deletedJobsList = TDeletedJobs.getList(context,
				TDeletedJobs.class);

		ArrayList<String> jobItemGuids = new ArrayList<String>();
		ArrayList<Integer> jobNumbers = new ArrayList<Integer>();

		// Each element of the result is sent as one request's ID value, so the 50 here bounds the
		// size of each request.
		String[] idPipeArray = Util.createPipeSepGenericArray(ids, 50);
		String jobListString;

		ArrayList<ContentValues> arrayList;
		ContentValues cv;

		sendDebugToSkynet("Jobs: Asking for jobs");

		for (String idPipeString : idPipeArray) {
			if (isStopRequested()) {
				finishHandler.sendEmptyMessage(-1);
				return new ArrayList<String>();
			}
			arrayList = new ArrayList<ContentValues>();

			cv = new ContentValues();
			cv.put("Object", TJob.CLIK_OBJECT_NAME);
			cv.put("ID", idPipeString);

			Preferences preferences = new Preferences();

			// When there is no previous sync ("none"), only incomplete jobs are requested, which
			// avoids pulling the full completed history on a fresh install.
			if (!Config.Boolean.INCLUDE_DATE_ENGINEER_PLANNING
					&& preferences.getBoolean(context,
							Config.Prefs.FIRST_TIME_SYNC_AFTER_UPDATE_11869)) {
				LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
				String syncDate = lastSyncTimeManager
						.GetLocalLastSyncDate(context);
				cv.put("LastSync", syncDate);

				if (syncDate.matches("none"))
					cv.put("IncompleteJobsOnly", "true");

			}

			arrayList.add(cv);
			try {
				TLog log = new TLog();
				log.setLogType("getJobsByID");
				log.setTimeStamp(new Date().toString());

				jobListString = HttpWrapper.PostRequest(context,
						"/exportObjectByID", arrayList);
				log.createTBaseFields(context);
				TLog.getREDao(context).create(log);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			// A failed request, "error", an empty body or "[]" skips only this batch; later
			// batches are still requested.
			if (jobListString.equals("error")) {
				sendDebugToSkynet("Jobs: error");
				continue;
			}
			if (Util.isNullOrEmpty(jobListString)) {
				sendDebugToSkynet("Jobs: response is empty or null");
				continue;
			} else if (!Util.isNullOrEmpty(jobListString)
					&& (!jobListString.equals("[]"))) {

			} else {
				sendDebugToSkynet("Jobs: response is: " + jobListString);
				continue;
			}

			String[] jobList = gson.fromJson(jobListString, String[].class);

			if (!Util.isNullOrEmpty(jobList)) {
				sendDebugToSkynet("Jobs: Received " + String.valueOf(jobList.length));
				Log.e(TAG, "JOB LIST SIZE IS: " + jobList.length);
			} else
				continue;

			boolean areCompleteJobs;
			TJob newTJobJson;

			ArrayList<TBase> objectsToSave = new ArrayList<TBase>();

			// count advances for every entry, including ones that fail to decode, so count ==
			// jobList.length is reached on the last entry and triggers the final flush.
			int count = 0;
			for (String json : jobList) {

				String initialJSON = "";
				try {
					initialJSON = new String(Base64.decode(json,
							Base64.DEFAULT));
					json = initialJSON;
					newTJobJson = gson.fromJson(json, TJob.class);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "CRASHED WITH JSON: " + initialJSON);
					count++;
					continue;
				}
				newTJobJson.setOriginatorDBGUID((new Preferences().getString(
						context, "CLIENT_DB_GUID")));
				// The job number list holds distinct numbers across all batches and is compared
				// with the local job count below.
				jobItemGuids.add(newTJobJson.getSyncGUID());
				if (!jobNumbers.contains(newTJobJson.getJobNumber())) {
					jobNumbers.add(newTJobJson.getJobNumber());
				}

				boolean deletedJobLocally = false;

				// Completion is detected by a literal search on the decoded JSON, so it depends on
				// the exact serialisation without a space after the colon.
				if (!initialJSON.contains("Complete\":true")) {
					areCompleteJobs = false;

				} else {
					areCompleteJobs = true;

					// Only complete jobs are checked against locally deleted GUIDs; an incomplete
					// job is saved even if its GUID was recorded as deleted.
					for (TDeletedJobs job : deletedJobsList) {
						if (newTJobJson.getSyncGUID().matches(
								job.getDeletedJobsGuid())) {
							deletedJobLocally = true;
						}
					}

					if (!deletedJobLocally) {
						TJob localJobObject;
						// A NullPointerException from the lookup is treated as "no local job",
						// leaving the archived flag as the server sent it.
						try {
							localJobObject = TJob.getJobByServerID(context,
									newTJobJson.getServerID(), false);
						} catch (NullPointerException e) {
							localJobObject = null;
						}
						// keep the job archived if it was archived locally
						if (localJobObject != null
								&& (json.contains("Archived\":true") || localJobObject
										.isArchived()))
							newTJobJson.setArchived(true);
					}
				}
				TLog log = new TLog();

				// A job is skipped only when it is both complete and locally deleted; every other
				// job is logged and queued for saving.
				if (!areCompleteJobs || !deletedJobLocally) {
					log.setLogType("Job Download");
					log.setServerID(newTJobJson.getServerID());
					log.setLogID(newTJobJson.getJobNumber());
					log.setServerID(newTJobJson.getServerID());
					log.setTimeStamp(new Date().toString());
					log.setResult("Downloaded - No Error");
					log.createTBaseFields(context);
					TLog.getREDao(context).create(log);

					objectsToSave.add(newTJobJson);
				} else {
					log.setLogType("Job Not Download");
					log.setServerID(newTJobJson.getServerID());
					log.setLogID(newTJobJson.getJobNumber());
					log.setServerID(newTJobJson.getServerID());
					log.setTimeStamp(new Date().toString());
					log.setResult("Downloaded - DID NOT SAVE");
					log.createTBaseFields(context);
					TLog.getREDao(context).create(log);
				}
				count++;
				// Flushes every 500 queued jobs and at the last entry; for example 1,200 entries
				// save as 500, 500 and 200.
				if ((objectsToSave.size() == 500) || (count == jobList.length)) {

					boolean saved = SaveFactory.getFactory().save(context,
							(TBase[]) objectsToSave.toArray(new TJob[0]));
					if (!saved) {
						log.setResult("Download Failed - Error");
						TLog.getREDao(context).update(log);

						// The unchecked exception leaves getJobsByID and run, so no finish message
						// is sent and the preference is not set.
						throw new RuntimeException("JOB DID NOT SAVE!");
					}

					// Holds the size of the most recent flush, not the total downloaded.
					Config.Prefs.NUMBER_OF_JOBS_DOWNLOADED = String
							.valueOf(objectsToSave.size());
					objectsToSave.clear();
				}
			}

			long count2 = 0;
			try{
				// If the count query throws, count2 stays 0 and the success flag is left unchanged
				// for this batch.
				count2 = TJob.getCount(context);

				Log.e("Count", "I've found..." + count2);
			}catch(SQLException s){
				
			}

			// Success means the distinct job numbers seen so far equal the number of local jobs;
			// e.g. 12 numbers and 12 rows set it, 12 numbers and 15 rows do not.
			if (jobNumbers.size() == count2) {
				Config.Boolean.JOB_SYNC_SUCCESS = true;
			}
		}
		// With no IDs there are no batches, and that counts as a successful job sync.
		if (idPipeArray.length == 0)
			Config.Boolean.JOB_SYNC_SUCCESS = true;
		return jobItemGuids;
	}

	/**
	 * Fetches job items for the given job GUIDs in batches sized by Util.getSyncBatchSize and
	 * replaces any local item that has the same SyncGUID.
	 */
	public void syncJobItems(ArrayList<String> jobItemIDList) {
		ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
		ContentValues cv = new ContentValues();

		String[] guidPipeArray = Util.createPipeSepGenericArray(
				jobItemIDList.toArray(new String[0]),
				Util.getSyncBatchSize(context));

		for (String pipeDelimString : guidPipeArray) {
			String jobItemListString;

			if (isStopRequested()) {
				finishHandler.sendEmptyMessage(-1);
				return;
			}

			// One ContentValues is reused; put replaces the previous Object and SyncGUID values,
			// and clearing the list keeps a single parameter set per request.
			arrayList.clear();
			cv.put("Object", TJobItem.CLIK_OBJECT_NAME);

			cv.put("SyncGUID", pipeDelimString);
			arrayList.add(cv);
			try {
				TLog log = new TLog();
				log.setLogType("syncJobItems");
				log.setTimeStamp(new Date().toString());

				jobItemListString = HttpWrapper.PostRequest(context,
						"/getJobItems", arrayList);
				log.createTBaseFields(context);
				TLog.getREDao(context).create(log);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			// A failed request, "error", an empty body or "[]" skips only this batch.
			if (jobItemListString.equals("error")) {
				continue;
			}
			if (Util.isNullOrEmpty(jobItemListString)) {
				continue;
			} else if (!Util.isNullOrEmpty(jobItemListString)
					&& (!jobItemListString.equals("[]"))) {
				// success - chug on.
			} else {
				// Not the right format - bail out
				continue;
			}

			String[] jobItemList = gson.fromJson(jobItemListString,
					String[].class);

			if (!Util.isNullOrEmpty(jobItemList)) {
				Log.e(TAG, "JOBITEM LIST SIZE IS: " + jobItemList.length);
			} else {
				continue;
			}

			TJobItem newTJobItemJson;

			RuntimeExceptionDao<TJobItem, Integer> jobItemTableAccess;

			List<TJobItem> returnedJobItems;

			List<TBase> bulkInsert = new ArrayList<TBase>();

			int count = 0;
			for (String jobItemJson : jobItemList) {
				try {
					jobItemJson = new String(Base64.decode(jobItemJson,
							Base64.DEFAULT));
				} catch (Exception e) {
					count++;
					continue;
				}

				newTJobItemJson = gson.fromJson(jobItemJson,
						TJobItem.class);

				newTJobItemJson
						.setOriginatorDBGUID((new Preferences()
								.getString(context,
										"CLIENT_DB_GUID")));
				// Deleting the existing row with the same SyncGUID before queuing the new one
				// makes the later save a replacement rather than a duplicate.
				jobItemTableAccess = TJobItem.getREDao(context);
				returnedJobItems = jobItemTableAccess.queryForEq(
						"SyncGUID", newTJobItemJson.getSyncGUID());

				if (returnedJobItems != null && returnedJobItems.size() > 0)
					jobItemTableAccess.delete(returnedJobItems.get(0));

				bulkInsert.add(newTJobItemJson);
				count++;
				// Same flush rule as jobs: every 500 items and when count reaches the array
				// length, with undecodable entries also counted.
				if ((bulkInsert.size() == 500) || (count == jobItemList.length)) {
					try {
						boolean savedOK = SaveFactory.getFactory().save(
								context,
								(TBase[]) bulkInsert.toArray(new TJobItem[0]));

						// A false result is turned into an exception so both failure paths end in
						// the same RuntimeException, which leaves run.
						if (!savedOK) {
							throw new Exception();
						}
					} catch (Exception e) {

						Log.e(TAG, "JOBITEM DID NOT SAVE SUCCESSFULLY!");
						throw new RuntimeException("JOB DID NOT SAVE!");

					}
					bulkInsert.clear();
				}

			}
			// Saves anything still queued after the loop; a failure here aborts the run the same
			// way.
			if (!bulkInsert.isEmpty() && !SaveFactory.getFactory().save(context,
					(TBase[]) bulkInsert.toArray(new TJobItem[0]))) {
				Log.e(TAG, "JOBITEM DID NOT SAVE SUCCESSFULLY!");
				throw new RuntimeException("JOB DID NOT SAVE!");
			}
		}
	}

	/**
	 * Asks the server which jobs were removed for the current user's contact ID and deletes each
	 * locally with deleteJob.
	 */
	private void getDeletedJobs() {
		ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
		ContentValues cv = new ContentValues();

		cv.put("Object", TJob.CLIK_OBJECT_NAME);
		cv.put("ContactID", String.valueOf(CurrentUser
				.getUserContactID(context)));

		arrayList.add(cv);

		// Starts empty so that a thrown request falls into the empty check below and returns
		// without deleting anything.
		String removedJobListString = "";
		try {
			TLog log = new TLog();
			log.setLogType("getDeletedJobs");
			log.setTimeStamp(new Date().toString());

			removedJobListString = HttpWrapper.PostRequest(context,
					"/getRemovedObjects", arrayList);
			log.createTBaseFields(context);
			TLog.getREDao(context).create(log);
		} catch (Exception e) {
			e.printStackTrace();

		}

		if (Util.isNullOrEmpty(removedJobListString))
			return;
		else if (!Util.isNullOrEmpty(removedJobListString)
				&& (!removedJobListString.equals("[]"))) {
			String[] jobList = gson.fromJson(removedJobListString, String[].class);
			for (String job : jobList) {
				// Each entry must be a numeric job server ID; a non-numeric entry throws
				// NumberFormatException out of run.
				int jobID = Integer.valueOf(job);
				deleteJob(jobID, context);
			}
		}

	}

	/**
	 * Removes a job and its dependent rows by server ID. A job that does not exist locally is
	 * ignored. All dependents are gathered before any delete, so the lookups that go through the
	 * job still see intact data.
	 */
	private void deleteJob(int ID, Context context) {
		TEngineerPlanning engPlanning = TEngineerPlanning
				.getEngineerPlanningByForeignID(context, ID);
		TJob job = TJob.getJobByServerID(context, ID, false);

		if (job != null) {

			TDeletedJobs djob = new TDeletedJobs();
			RuntimeExceptionDao<TDeletedJobs, Integer> tDeletedAccess = DatabaseSingleton
					.getHelper(context).getGenericREDao(TDeletedJobs.class);
			// Recording the sync GUID lets getJobsByID skip a complete job with this GUID if the
			// server sends it again.
			djob.setDeletedJobsGuid(job.getSyncGUID());

			djob.createTBaseFields(context);
			tDeletedAccess.createOrUpdate(djob);

			ArrayList<TNote> notes = TNote.getList(context, job.getServerID(),
					"[Job]");

			List<TEquipmentLink> link = TEquipmentLink.getList(context, job);
			ArrayList<TSignatureInstance> signInst = TSignatureInstance
					.getList(context, job.getServerID());
			ArrayList<TSignature> signs = TSignature.getList(context,
					job.getServerID());

			long docCount = 0;
			ArrayList<TDocument> docs = null;
			try {
				// If either query fails, docCount stays 0 and no documents are deleted.
				docCount = TDocument.getCountForJob(context, job.getJobNumber());
				docs = TDocument.getList(context, job.getJobNumber());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// WorkToBeDone and ActualWorkDone are collections held on the job object, deleted as
			// whole collections below.
			ArrayList<TNote> WTBD = job.WorkToBeDone;
			ArrayList<TNote> AWD = job.ActualWorkDone;

			ArrayList<TClassificationLink> links = TClassificationLink
					.getList(context, job.getServerID(),
							Enums.eClassificationTableName.JobSheet);
			ArrayList<TJobItem> jobItems = new ArrayList<TJobItem>();
			// Items are gathered across every eItemType value, so no item category of the job is
			// left behind.
			for (Enums.eItemType itemType : Enums.eItemType.values())
				jobItems.addAll(TJobItem.getList(context, job, itemType));
			ArrayList<TActionList> actionlists = TActionList.getActionListForJob(
					context, job.getServerID());

			ArrayList<TActionListItemLink> links2 = new ArrayList<TActionListItemLink>();
			for (TActionList actionlist : actionlists) {
				links2.addAll(TActionListItemLink.getList(context, actionlist));
			}
			ArrayList<Integer> actionListItems = new ArrayList<Integer>();
			for (TActionListItemLink actionListItem : links2) {
				actionListItems.add(actionListItem
						.getActionListItemID());
			}
			ArrayList<TActionListItem> actionListItemsToBeDeleted = TActionListItem
					.getListByID(context, actionListItems);

			// All logs are loaded and filtered by server ID in the delete loop below.
			ArrayList<TLog> logs = TLog.getList(context, TLog.class);

			RuntimeExceptionDao<TJob, Integer> jobREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(TJob.class);
			RuntimeExceptionDao<TEngineerPlanning, Integer> engPlanREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(
							TEngineerPlanning.class);
			RuntimeExceptionDao<TNote, Integer> notesREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(TNote.class);
			DatabaseSingleton.getHelper(context).getGenericREDao(TEquipment.class);
			RuntimeExceptionDao<TEquipmentLink, Integer> equipLinkREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(TEquipmentLink.class);
			RuntimeExceptionDao<TClassificationLink, Integer> classLinkREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(
							TClassificationLink.class);
			RuntimeExceptionDao<TJobItem, Integer> jobItemREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(TJobItem.class);
			RuntimeExceptionDao<TSignatureInstance, Integer> signInstREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(
							TSignatureInstance.class);
			RuntimeExceptionDao<TDocument, Integer> docREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(TDocument.class);
			RuntimeExceptionDao<TSignature, Integer> signREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(TSignature.class);
			RuntimeExceptionDao<TActionList, Integer> actionListREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(TActionList.class);
			RuntimeExceptionDao<TActionListItemLink, Integer> actionListLinkREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(
							TActionListItemLink.class);
			RuntimeExceptionDao<TActionListItem, Integer> actionListItemREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(TActionListItem.class);
			RuntimeExceptionDao<TLog, Integer> logREDao = DatabaseSingleton
					.getHelper(context).getGenericREDao(TLog.class);

			// Children are deleted first, with action list items and their links before the action
			// lists, and the job row near the end.
			engPlanREDao.delete(engPlanning);

			for (TNote note : notes) {
				notesREDao.delete(note);
			}
			notesREDao.delete(WTBD);
			notesREDao.delete(AWD);

			for (TSignatureInstance instance : signInst) {
				signInstREDao.delete(instance);
			}

			for (TSignature signature : signs) {
				signREDao.delete(signature);
			}

			for (TEquipmentLink equipment : link) {
				equipLinkREDao.delete(equipment);
			}

			for (TClassificationLink classLink : links) {
				classLinkREDao.delete(classLink);
			}

			for (TJobItem jobItem : jobItems) {
				jobItemREDao.delete(jobItem);
			}

			for (int i = 0; i < docCount; i++) {
				docREDao.delete(docs);
			}

			for (TActionListItem actionListItem : actionListItemsToBeDeleted) {
				actionListItemREDao.delete(actionListItem);
			}

			for (TActionListItemLink actionListLink : links2) {
				actionListLinkREDao.delete(actionListLink);
			}

			for (TActionList actionList : actionlists) {
				actionListREDao.delete(actionList);
			}

			for (TLog log : logs) {
				// An int comparison, so only logs whose server ID equals the job's are removed.
				if (log.getServerID() == job.getServerID())
					logREDao.delete(log);
			}

			jobREDao.delete(job);
			engPlanREDao.delete(engPlanning);
		}
	}

	/**
	 * Posts a message to the /LogToDebug endpoint; exceptions are swallowed so a failed debug post
	 * never interrupts the sync.
	 */
	private void sendDebugToSkynet(String debug) {

		ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
		ContentValues cv = new ContentValues();

		cv.put("LogMessage", debug);
		arrayList.add(cv);
		try {
			HttpWrapper.PostRequest(context, "/LogToDebug", arrayList);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks /configuration for the EPUpdate option and, if the answer is true, turns on
	 * INCLUDE_DATE_ENGINEER_PLANNING for the rest of the process; nothing here sets it back to
	 * false.
	 */
	private void getClikVersion() {

		ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
		ContentValues cv = new ContentValues();
		String result = "";

		cv.put("option", "EPUpdate");
		arrayList.add(cv);
		try {
			result = HttpWrapper
					.PostRequest(context, "/configuration", arrayList);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// the response is a quoted value, e.g. "true"
		if (!result.matches("error") && result.length() >= 2) {
			String trueOrNot = result.substring(1, result.length() - 1);

			if (trueOrNot.equals("true")) {
				Config.Boolean.INCLUDE_DATE_ENGINEER_PLANNING = true;
			}

		}
		arrayList.clear();
	}
}
