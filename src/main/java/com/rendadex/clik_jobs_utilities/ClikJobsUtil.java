/*
 * Static helpers for the local database and server uploads. The database helpers wipe the database
 * (with a backup) or clear parts of it, build a demo database, and hand out local negative server
 * IDs. upload and uploadMulti POST objects as form fields and record the outcome on an optional
 * TLog. Two small helpers set the action-bar font and start speech recognition.
 */
package com.rendadex.clik_jobs_utilities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.util.Base64;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TServerID;
import com.zalvodex.util.DatabaseBackup;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.SkynetException;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ClikJobsUtil {
	public static boolean trashDatabase(Activity context) {
		Preferences preferences = new Preferences();

		try {
			DatabaseBackup db = new DatabaseBackup();
			// Exports a backup before anything is deleted, so the data can be restored.
			db.exportDB(context, true);

			// DB_GUID is removed before the delete, so a database opened later does not pick up
			// the old identifier.
			preferences.deleteKey(context, "DB_GUID");
			
			DatabaseSingleton.getHelper(context).deleteDatabase();
			
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		
		preferences.deleteKey(context, "DONE_FIRST_SYNC");
		preferences.deleteKey(context, "COMPLETED_WIZARD");
		preferences.deleteKey(context, "USERNAME");		
		preferences.deleteKey(context, "SERVER_TIME_LAST_SYNC");
		preferences.deleteKey(context, "SERVER_TIME_LAST_SYNC");
		
		preferences.deleteKey(context, "USER_CONTACT_ID");	
		preferences.deleteKey(context, "USER_USER_ID");	
		preferences.deleteKey(context, "USER_SKYNET_CLIENT_ID");		
			
		return true;
	}
	
	/**
	 * Delegates to DatabaseHelper.clearSoftDatabase and returns false only on SQLException.
	 */
	public static boolean softtrashDatabase(Context context) {
		
		try {
			DatabaseHelper helper = DatabaseSingleton.getHelper(context);
			helper.clearSoftDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Prepares the object, POSTs it to /importObject, and returns true only when the response
	 * contains "OK|". It returns false when context is null, and throws SkynetException when the
	 * request itself throws.
	 */
	public static<T extends TBase> boolean upload(Context context, T object, TLog logEntry) throws SkynetException {



		if (context == null)
			return false;

		String objectName = object.getObjectName();
		String jobData;

		// The version goes up on every call, before the request, so a failed upload still leaves
		// the object one version higher.
		object.setVersionNumber(object.getVersionNumber() + 1);

		// GUIDs are created only when they are missing, so repeated uploads keep the same
		// identity.
		if (Util.isNullOrEmpty(object.getSyncGUID()))
			object.setSyncGUID(UUID.randomUUID().toString());
		
		if (Util.isNullOrEmpty(object.getSyncVersionGUID()))
			object.setSyncVersionGUID(UUID.randomUUID().toString());

		// Marked queued before serialising, so the flag is part of the uploaded JSON.
		object.setQueued(true);

		// Base64.DEFAULT inserts line breaks into the encoded JSON.
		jobData =   Base64.encodeToString(Util.getInitialisedGson()
						.toJson(object).getBytes(), Base64.DEFAULT);

		// Each field is its own single-key ContentValues, and HttpWrapper is given them in this
		// order.
		ArrayList<ContentValues> nameValuePairs = new ArrayList<ContentValues>();
		ContentValues nameValuePair1 = new ContentValues();
		ContentValues nameValuePair2 = new ContentValues();
		ContentValues nameValuePair3 = new ContentValues();
		ContentValues nameValuePair4 = new ContentValues();
		nameValuePair1.put("Base64", jobData);
		nameValuePair2.put("Object", objectName);
		nameValuePair3.put("LastSync", "none");
		nameValuePair4.put("AppVersion", Util.getVersionCredentials(context));

		nameValuePairs.add(nameValuePair1);
		nameValuePairs.add(nameValuePair2);
		nameValuePairs.add(nameValuePair3);
		nameValuePairs.add(nameValuePair4);

		if (logEntry != null) {
			// The log type is set only when the object name contains "TJob"; every log entry gets
			// a timestamp.
			if (objectName.contains("TJob"))
				logEntry.setLogType("Job Upload");
			logEntry.setTimeStamp(new Date().toString());
		}
		
		String result = null;
		try {
			result = HttpWrapper.PostRequest(context, "/importObject",  nameValuePairs);
		} catch (Exception e){
			// The failure is saved to the log before the exception is thrown, so the caller still
			// has a record.
			if(logEntry != null) {
				logEntry.setResult("Failed - Error");
				logEntry.createTBaseFields(context);
				TLog.getREDao(context).create(logEntry);
			}
			throw new SkynetException();
		}  
		// An empty response or exactly "error" is saved to the log, as is success. Any other
		// response lacking "OK|" returns false without saving it.
		if(result == null || result.equals("") || result.equals("error")) {
			if(logEntry != null) {
				logEntry.setResult("Failed - Error");
			    logEntry.createTBaseFields(context);
    		    TLog.getREDao(context).create(logEntry);
			}
			return false;
		} else {
			
			if(result.contains("OK|")) {
				if(logEntry != null) {
					logEntry.setResult("Uploaded - No Error");
					logEntry.createTBaseFields(context);
					TLog.getREDao(context).create(logEntry);
				}
			} else {
				nameValuePairs.clear();
				return false;
			}
		}
		nameValuePairs.clear();

		return true;
	}
	
	/**
	 * Like upload, except that jsonString is sent exactly as given, with no encoding or version
	 * changes, to /importMultiObject.
	 */
	public static<T extends TBase> boolean uploadMulti(Context context, String jsonString, String objectName, TLog logEntry) throws SkynetException {
		

		if (context == null)
			return false;

		ArrayList<ContentValues> nameValuePairs = new ArrayList<ContentValues>();
		ContentValues nameValuePair1 = new ContentValues();
		ContentValues nameValuePair2 = new ContentValues();
		ContentValues nameValuePair3 = new ContentValues();
		ContentValues nameValuePair4 = new ContentValues();
		nameValuePair1.put("Base64", jsonString);
		nameValuePair2.put("Object", objectName);
		nameValuePair3.put("LastSync", "none");
		nameValuePair4.put("AppVersion", Util.getVersionCredentials(context));

		nameValuePairs.add(nameValuePair1);
		nameValuePairs.add(nameValuePair2);
		nameValuePairs.add(nameValuePair3);
		nameValuePairs.add(nameValuePair4);

		if (logEntry != null) {
			if (objectName.contains("TJob"))
				logEntry.setLogType("Job Upload");
			logEntry.setTimeStamp(new Date().toString());
		}
		
		String result = null;
		try {
			result = HttpWrapper.PostRequest(context, "/importMultiObject",  nameValuePairs);
		} catch (Exception e){
			if(logEntry != null) {
				logEntry.setResult("Failed - Error");
				logEntry.createTBaseFields(context);
				TLog.getREDao(context).create(logEntry);
			}
			throw new SkynetException();
		}  
		// Here any response containing "error" counts as failure, where upload only rejects
		// exactly "error".
		if(result == null || result.equals("") || result.contains("error")) {
			if(logEntry != null) {
				logEntry.setResult("Failed - Error");
			    logEntry.createTBaseFields(context);
    		    TLog.getREDao(context).create(logEntry);
			}
			return false;
		} else {
			
			// On success the log result is set but not saved here, unlike upload; the caller keeps
			// the entry.
			if(result.contains("OK|")) {
				if(logEntry != null)
					logEntry.setResult("Uploaded - No Error");
			} else {
				nameValuePairs.clear();
				return false;
			}
		}
		nameValuePairs.clear();

		return true;
	}
	
	public static void setupActivity(Activity context) {
		ActionBar bar = context.getActionBar();
		Util.setActionBarFont(context, bar, "fonts/Quicksand/Quicksand-Regular.otf", context.getTitle());
		
	}
	
	/**
	 * Sets up demoDatabase from the helper's empty copy, points DB_GUID at it and turns on demo
	 * mode. It then sets every job's start, end and call dates to now.
	 */
	public static void setupDummyDatabase(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context, "demoDatabase");
		try {

			Preferences pref = new Preferences();
			// The preferences are written first, so that switchDatabase below reads the demo
			// DB_GUID.
			pref.putBoolean(context, "COMPLETED_WIZARD", true);
			pref.putBoolean(context, "DONE_FIRST_SYNC", false);
			pref.putString(context, "DB_GUID","demoDatabase");					
			pref.putBoolean(context, "DEMO_MODE", true);
			
			try {
				helper.createEmptyDataBase();
			} catch (IOException ioe) {
				// IO and SQL failures here are only printed, so the method carries on with
				// whatever database exists.
				ioe.printStackTrace();
			}

			String databasePath = context.getDatabasePath("demoDatabase.db").getPath();
			
			try {
				helper.openDataBase(databasePath);

			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			
			// The open helper still points at the previous database: reopen on DB_GUID.
			DatabaseSingleton.switchDatabase(context);
			List<TJob> jobs = TJob.getList(context);
			for (TJob job : jobs) {
				job.setStartDate(new Date());
				job.setEndDate(new Date());
				job.setCallDate(new Date());
				TJob.getREDao(context).update(job);
			}			

		} finally {
			try {
				// The helper is closed in the finally block, so it is released even if the job
				// updates throw.
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Hands out local server IDs for table as a descending negative counter stored in TServerID.
	 * The first call seeds the counter from existing rows of class c; each later call stores and
	 * returns the counter minus one.
	 */
	public static int getNextServerID(Context context, String table, Class c) {
		RuntimeExceptionDao<TServerID, Integer> serverIdDao = DatabaseSingleton.getHelper(context).getGenericREDao(TServerID.class);
		if(serverIdDao == null)
			throw new NullPointerException("Attempted to get server ID for a class which doesn't have a DAO.");
		
		try {
			QueryBuilder<TServerID, Integer> qb = serverIdDao.queryBuilder();
			qb.where().eq("ObjectType", table);
			TServerID serverID = qb.queryForFirst();
			
			if (serverID == null) {
				//It doesn't exist, so create a new one
				int newServerID = getNextServerIDFromExisting(context, c);
				
				TServerID newServerIDObject = new TServerID();
				newServerIDObject.setObjectType(table);
				
				if(newServerID != 0) {
					// If it's below -10,000 then it won't conflict
				    if(newServerID > -10000)
				    	newServerIDObject.setDBServerID(-10000);
				    else
				    	newServerIDObject.setDBServerID(newServerID);
				} else {
					//No existing objects of this type, so start at -10,000
					newServerIDObject.setDBServerID(-10000);
				}
				
				newServerIDObject.createTBaseFields(context);
								
				TServerID.getREDao(context).createOrUpdate(newServerIDObject);
				
				return newServerIDObject.getDBServerID();
			} else {
				int result = serverID.getDBServerID() - 1;
				serverID.setDBServerID(result);
				TServerID.getREDao(context).update(serverID);
				return result;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after an SQLException, when -10000 is returned without being stored.
		return -10000;
	}
	
	/**
	 * Returns one below the most negative ServerID of class c that is at most -1000, or 0 when
	 * there is none or the query fails. Sorting ascending puts the most negative first, so
	 * queryForFirst gets it.
	 */
	public static int getNextServerIDFromExisting(Context context, Class c) { 
		RuntimeExceptionDao<TBase, Integer> dao = DatabaseSingleton.getHelper(context).getGenericREDao(c);
		
		if(dao == null)
			throw new NullPointerException("Attempted to get server ID for a class which doesn't have a DAO.");
		
		try {
			QueryBuilder<TBase, Integer> qb = dao.queryBuilder();
			
			qb.where().le("ServerID", -1000);
			qb.orderBy("ServerID", true);
			
			TBase result = qb.queryForFirst();
			if(result == null)
				return 0;
			else
				return result.getServerID() - 1;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Start the speech recogniser intent for a result.
	 * 
	 * @param activity The activity to call startActivityForResult on.
	 * @param requestCode The request code for the activity.
	 * @param message The prompt shown to the user.
	 * 
	 * @return True if it worked, false if not.
	 */
	public static boolean startSpeechRecogniserIntent(Activity activity, int requestCode, String message) {
		try {
			Intent recogniserIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			// The calling package is taken from the activity class's package.
			recogniserIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getClass().getPackage().getName());
			recogniserIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, message);
			recogniserIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// The recogniser is asked for a single result, free-form, in the UK locale.
			recogniserIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			
			// Both silence thresholds are 3000 ms, passed as Long values.
			recogniserIntent.putExtra(
							RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, Long.valueOf(3000));
			recogniserIntent.putExtra(
							RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, Long.valueOf(3000));
				
			recogniserIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.UK.toString());
			
			activity.startActivityForResult(recogniserIntent, requestCode);
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	
}
