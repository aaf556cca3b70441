/*
 * Downloads privilege-related records for the current user and stores them locally.
 * downloadPrivGuidsAndSync posts the user ID to /getPrivilegeItems, sorts each
 * SyncGUID|DateModified|ClassName reply entry by class, then calls syncPrivs per class in a fixed
 * order: privileges, groups, user privileges, group privileges, users. syncPrivs downloads each
 * class in sets and routes each set to the matching decoder, which Base64-decodes and parses
 * entries, stamps them with the client DB GUID and writes them in batches of up to 500.
 * Privileges, groups and users replace stored rows outright; user and group privileges delete only
 * stored rows no newer than the download.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TGroup;
import com.zalvodex.models.TGroupPriv;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TPrivilege;
import com.zalvodex.models.TUser;
import com.zalvodex.models.TUserPriv;
import com.zalvodex.models.TUserSetting;
import com.zalvodex.util.Config;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class PrivilegeSynchronisation extends SynchronisationBase implements Runnable {

	public static final String TAG = MiscSynchronisation.class.getSimpleName();

	/**
	 * Guards the -1 stop message: syncPrivs runs up to five times per sync, and this flag, never
	 * reset, lets the handler receive it once per instance.
	 */
	private boolean stopMessageSent = false;

	public PrivilegeSynchronisation(Context context, Handler handler, HashMap<String, Integer> additionalInformation) {
		super();
		this.context = context;
		this.finishHandler = handler == null ? new Handler() : handler;
		this.stopRequested = false;
		this.objectsMap = additionalInformation;
	}


	@Override
	public void run() {
			// Runs the download when any of the five object counts is positive; no finish message
			// is sent here, unlike the note sync.
			if (getCountForType(TPrivilege.CLIK_OBJECT_NAME) > 0 || getCountForType(TUserPriv.CLIK_OBJECT_NAME) > 0 || getCountForType(TGroup.CLIK_OBJECT_NAME) > 0 || getCountForType(TGroupPriv.CLIK_OBJECT_NAME) > 0 || getCountForType(TUserSetting.CLIK_OBJECT_NAME) > 0 ) {
				downloadPrivGuidsAndSync();
			}
			
	}

	//The main privilege call (which goes in this order)
	// Privileges 
	// Group 
	// UserPrivs
	// GroupPrivs 
	// Users
	public void downloadPrivGuidsAndSync() 
	{
		ArrayList<ContentValues> extraParams = new ArrayList<ContentValues>();
		ContentValues params = new ContentValues();
		String response = "";

		
		// Sent as the decimal string of the stored int preference.
		params.put("UserID", String.valueOf((new Preferences().getInt(context,"USER_SKYNET_CLIENT_ID"))));
		extraParams.add(params);
		
        List<String> privilegeGuids = new ArrayList<String>();
        List<String> groupPrivGuids = new ArrayList<String>();
        List<String> groupGuids = new ArrayList<String>();
        List<String> userPrivGuids = new ArrayList<String>();
        List<String> userGuids = new ArrayList<String>();
        List<String> userSettingGuids = new ArrayList<String>();

        // A failure in the request or in the log write is only printed; an empty response then
        // skips all processing.
        try {
			TLog logItem = new TLog();
			logItem.setLogType("downloadPrivGuidsAndSync");
			logItem.setTimeStamp((new Date()).toString());

			response = HttpWrapper.PostRequest(context, "/getPrivilegeItems", extraParams);

			logItem.createTBaseFields(context);
			TLog.getREDao(context).create(logItem);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        
        // A literal "error" reply ends the sync with nothing stored.
        if (response.equals("error")) {
        	return;
        }
        
		if (!Util.isNullOrEmpty(response)) 
		{
			// The reply must be a JSON array of strings; malformed JSON throws from gson and ends
			// the run.
			String[] SyncGUIDResponse = gson.fromJson(response, String[].class);
			ArrayList<String> SyncGUIDS = new ArrayList<String>(Arrays.asList(SyncGUIDResponse));

			for(String syncGuidVal : SyncGUIDS)
			{
				// Each entry must hold two pipes; e.g. "g1|d|Clik.Data.TUser" gives OneSlash 2,
				// TwoSlash 4, SyncGuid "g1" and class "Clik.Data.TUser". An entry with no pipe
				// makes substring(0, -1) throw and ends the whole run.
				int OneSlash = syncGuidVal.indexOf("|");
				int TwoSlash = syncGuidVal.indexOf("|", OneSlash + 1);
				String SyncGuid = syncGuidVal.substring(0, OneSlash); 
				String DateModifiedStr = syncGuidVal.substring(OneSlash + 1, TwoSlash); 
				String ClassNameStr = syncGuidVal.substring(TwoSlash + 1); 

				// matches needs the whole string to fit the pattern, so Clik.Data.TGroup does not
				// catch TGroupPriv entries and branch order does not matter; entries of any other
				// class are ignored. The dots act as regex wildcards.
				if(ClassNameStr.matches("Clik.Data.TUserPriv")) // SyncGUID|DateModified|ClassName
				{
					userPrivGuids.add(SyncGuid);
				}
				else if(ClassNameStr.matches("Clik.Data.TGroupPriv")) // SyncGUID|DateModified|ClassName
				{
					groupPrivGuids.add(SyncGuid);
				}
				else if(ClassNameStr.matches("Clik.Data.TGroup")) // SyncGUID|DateModified|ClassName
				{
					groupGuids.add(SyncGuid);
				}
				else if(ClassNameStr.matches("Clik.Data.TPrivilege")) // SyncGUID|DateModified|ClassName
				{
					privilegeGuids.add(SyncGuid);
				}
				else if(ClassNameStr.matches("Clik.Data.TUser")) // SyncGUID|DateModified|ClassName
				{
					userGuids.add(SyncGuid);
				}

			}

			// Classes are synced in this order, and an empty list is skipped so no request is made
			// for it.
			if(privilegeGuids.size() > 0)
				syncPrivs(privilegeGuids,  TPrivilege.CLIK_OBJECT_NAME);
			if(groupGuids.size() > 0)
				syncPrivs(groupGuids, TGroup.CLIK_OBJECT_NAME);
			if(userPrivGuids.size() > 0)
			{
				syncPrivs(userPrivGuids, TUserPriv.CLIK_OBJECT_NAME);

				// The privilege cache in PermissionUtils is reset after user privileges and again
				// after group privileges are written.
				PermissionUtils.ResetPrivCache();
			}
			
			if(groupPrivGuids.size() > 0)
			{
				syncPrivs(groupPrivGuids, TGroupPriv.CLIK_OBJECT_NAME);

				PermissionUtils.ResetPrivCache();
			}
			
			if(userGuids.size() > 0)
				syncPrivs(userGuids, TUser.CLIK_OBJECT_NAME);

		}
	}

	
	public void syncPrivs(List<String> syncGuids, String ObjectName) 
	{
		String[] vals = syncGuids.toArray(new String[syncGuids.size()]);
		String[] SyncGuidSets = Util.createPipeSepGUIDArray(vals, Util.getSyncBatchSize(context));

		for (String GUIDSet : SyncGuidSets) 
		{
			// Checked before each set; a stop returns at once, leaving earlier sets stored, and
			// each later class the caller syncs hits this check again.
			if (isStopRequested()) {
				if (!stopMessageSent) {
					stopMessageSent = true;
					finishHandler.sendEmptyMessage(-1);
				}
				return;
			}

			String[] objectList = downloadDataFromGuids(ObjectName, GUIDSet);


			// A set that downloads nothing is skipped without touching any table.
			if (!Util.isNullOrEmpty(objectList))
			{
				Log.e(TAG, "Privilege LIST SIZE IS: " + objectList.length);
				
				// matches treats the name as a regex that must match whole, so each name selects
				// only its own decoder and an unrecognised name downloads but stores nothing.
				if(ObjectName.matches(TPrivilege.CLIK_OBJECT_NAME))
					privilegeDecode(objectList);
				else if(ObjectName.matches(TUserPriv.CLIK_OBJECT_NAME))
					userPrivilegeDecode(objectList);
				else if(ObjectName.matches(TGroup.CLIK_OBJECT_NAME))
					groupDecode(objectList);
				else if(ObjectName.matches(TGroupPriv.CLIK_OBJECT_NAME))
					groupPrivilegeDecode(objectList);
				else if(ObjectName.matches(TUser.CLIK_OBJECT_NAME))
					userDecode(objectList);

			}
		}


		//no batches means there was nothing to download
		if (SyncGuidSets.length == 0)
			Config.Boolean.NOTES_SYNC_SUCCESS = true;
	}


	/**
	 * Privileges are stored without comparing dates: every row with the downloaded SyncGUID is
	 * deleted and the download inserted.
	 */
	private void privilegeDecode(String[] objectList)
	{
		ArrayList<String> syncPrivGuids = new ArrayList<String>();
		final RuntimeExceptionDao<TPrivilege, Integer> reDao = TPrivilege.getREDao(context);
		final ArrayList<TPrivilege> items = new ArrayList<TPrivilege>();
		int i = 0;
		for (String encodedObj : objectList) 
		{
			String jsonStr = "";
			TPrivilege obj;
			try{
				// decode
				jsonStr = new String(android.util.Base64.decode(encodedObj, android.util.Base64.DEFAULT));
				// convert to object
				obj = gson.fromJson(jsonStr, TPrivilege.class);
			}catch(Exception ex){
				ex.printStackTrace();

				Log.e(TAG, "CRASHED WITH JSON: " + jsonStr);
				obj = null;
			}

			if (obj != null) {
				// Every stored record carries this device's CLIENT_DB_GUID preference as
				// originator, read afresh for each entry.
				obj.setOriginatorDBGUID((new Preferences()).getString(context,"CLIENT_DB_GUID"));

				if (!syncPrivGuids.contains(obj.getSyncGUID()))
					syncPrivGuids.add(obj.getSyncGUID());
				items.add(obj);
			}


			i++;
			// i counts failed entries too, so the last entry always flushes; e.g. 1100 entries
			// flush at 500, 1000 and 1100.
			if (items.size() == 500 || i == objectList.length) 
			{
				// callBatchTasks runs the callable as one ORMLite batch before returning, so items
				// can be cleared right after.
				reDao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						// if it exists?
						for (TPrivilege item : items) {
							List<TPrivilege> username = reDao.queryForEq("SyncGUID", item.getSyncGUID());
							if (username != null && username.size() > 0) 
							{
								reDao.delete(username);
							}
							reDao.create(item);
						}
						return null;
					}
				});
				items.clear();
			}
		}
	}

	/**
	 * Same decode and batching as privilegeDecode, but the merge keeps stored rows that are newer
	 * than the download.
	 */
	private void userPrivilegeDecode(String[] objectList)
	{
		ArrayList<String> syncPrivGuids = new ArrayList<String>();
		final RuntimeExceptionDao<TUserPriv, Integer> reDao = TUserPriv.getREDao(context);
		final ArrayList<TUserPriv> items = new ArrayList<TUserPriv>();
		int i = 0;
		for (String encodedObj : objectList) 
		{
			String jsonStr = "";
			TUserPriv obj;
			try{
				// decode
				jsonStr = new String(android.util.Base64.decode(encodedObj, android.util.Base64.DEFAULT));
				// convert to object
				obj = gson.fromJson(jsonStr, TUserPriv.class);
			}catch(Exception ex){
				ex.printStackTrace();

				Log.e(TAG, "CRASHED WITH JSON: " + jsonStr);
				obj = null;
			}

			if (obj != null) {
				obj.setOriginatorDBGUID((new Preferences()).getString(context,"CLIENT_DB_GUID"));

				if (!syncPrivGuids.contains(obj.getSyncGUID()))
					syncPrivGuids.add(obj.getSyncGUID());
				items.add(obj);
			}


			i++;
			if (items.size() == 500 || i == objectList.length) 
			{
				reDao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						// if it exists?
						for (TUserPriv item : items) {
							ArrayList<TUserPriv> delList = new ArrayList<TUserPriv>();
							// Rows are matched by SyncGUID; rows of an equal or older date are
							// deleted, download always inserted.
							List<TUserPriv> username = reDao.queryForEq("SyncGUID", item.getSyncGUID());
							if (username != null && username.size() > 0) 
							{
								for (TUserPriv uPriv: username)
								{
									// E.g. stored rows dated 1 and 3 with a download dated 2: row
									// 1 is deleted, row 3 kept and the download inserted, leaving
									// two rows with this SyncGUID.
									if (!item.getDateModified().before(uPriv.getDateModified())){
										delList.add(uPriv);
									}
								}
								 reDao.delete(delList);
							}
							reDao.create(item);
						}
						return null;
					}
				});
				items.clear();
			}
		}
	}

	/**
	 * Groups use the same unconditional replace as privilegeDecode.
	 */
	private void groupDecode(String[] objectList)
	{
		ArrayList<String> syncPrivGuids = new ArrayList<String>();
		final RuntimeExceptionDao<TGroup, Integer> reDao = TGroup.getREDao(context);
		final ArrayList<TGroup> items = new ArrayList<TGroup>();
		int i = 0;
		for (String encodedObj : objectList) 
		{
			String jsonStr = "";
			TGroup obj;
			try{
				// decode
				jsonStr = new String(android.util.Base64.decode(encodedObj, android.util.Base64.DEFAULT));
				// convert to object
				obj = gson.fromJson(jsonStr, TGroup.class);
			}catch(Exception ex){
				ex.printStackTrace();

				Log.e(TAG, "CRASHED WITH JSON: " + jsonStr);
				obj = null;
			}

			if (obj != null) {
				obj.setOriginatorDBGUID((new Preferences()).getString(context,"CLIENT_DB_GUID"));

				if (!syncPrivGuids.contains(obj.getSyncGUID()))
					syncPrivGuids.add(obj.getSyncGUID());
				items.add(obj);
			}


			i++;
			if (items.size() == 500 || i == objectList.length) 
			{
				reDao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						// if it exists?
						for (TGroup item : items) {
							List<TGroup> username = reDao.queryForEq("SyncGUID", item.getSyncGUID());
							if (username != null && username.size() > 0) 
							{
								reDao.delete(username);
							}
							reDao.create(item);
						}
						return null;
					}
				});
				items.clear();
			}
		}
	}

	/**
	 * Same batch flow and date-aware merge as userPrivilegeDecode.
	 */
	private void groupPrivilegeDecode(String[] objectList)
	{
		ArrayList<String> syncPrivGuids = new ArrayList<String>();
		final RuntimeExceptionDao<TGroupPriv, Integer> reDao = TGroupPriv.getREDao(context);
		final ArrayList<TGroupPriv> items = new ArrayList<TGroupPriv>();
		int i = 0;
		for (String encodedObj : objectList) 
		{
			String jsonStr = "";
			TGroupPriv obj;
			try{
				// decode
				jsonStr = new String(android.util.Base64.decode(encodedObj, android.util.Base64.DEFAULT));
				// convert to object
				obj = gson.fromJson(jsonStr, TGroupPriv.class);
			}catch(Exception ex){
				ex.printStackTrace();

				Log.e(TAG, "CRASHED WITH JSON: " + jsonStr);
				obj = null;
			}

			if (obj != null) {
				obj.setOriginatorDBGUID((new Preferences()).getString(context,"CLIENT_DB_GUID"));

				if (!syncPrivGuids.contains(obj.getSyncGUID()))
					syncPrivGuids.add(obj.getSyncGUID());
				items.add(obj);
			}


			i++;
			if (items.size() == 500 || i == objectList.length) 
			{
				reDao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						// if it exists?
						for (TGroupPriv item : items) {
							ArrayList<TGroupPriv> delList = new ArrayList<TGroupPriv>();
							// Matched by SyncGUID; rows of an equal or older date are
							// deleted, download always inserted.
							List<TGroupPriv> username = reDao.queryForEq("SyncGUID", item.getSyncGUID());
							if (username != null && username.size() > 0) 
							{
								for (TGroupPriv uPriv: username)
								{
									if (!item.getDateModified().before(uPriv.getDateModified())){
										delList.add(uPriv);
									}
								}
								 reDao.delete(delList);
							}
							reDao.create(item);
						}
						return null;
					}
				});
				items.clear();
			}
		}
	}

	/**
	 * Same decode, stamping and 500-row batching as privilegeDecode.
	 */
	private void userDecode(String[] objectList)
	{
		ArrayList<String> syncPrivGuids = new ArrayList<String>();
		final RuntimeExceptionDao<TUser, Integer> reDao = TUser.getREDao(context);
		final ArrayList<TUser> items = new ArrayList<TUser>();
		int i = 0;
		for (String encodedObj : objectList) 
		{
			String jsonStr = "";
			TUser obj;
			try{
				// decode
				jsonStr = new String(android.util.Base64.decode(encodedObj, android.util.Base64.DEFAULT));
				// convert to object
				obj = gson.fromJson(jsonStr, TUser.class);
			}catch(Exception ex){
				ex.printStackTrace();

				Log.e(TAG, "CRASHED WITH JSON: " + jsonStr);
				obj = null;
			}

			if (obj != null) {
				obj.setOriginatorDBGUID((new Preferences()).getString(context,"CLIENT_DB_GUID"));

				if (!syncPrivGuids.contains(obj.getSyncGUID()))
					syncPrivGuids.add(obj.getSyncGUID());
				items.add(obj);
			}


			i++;
			if (items.size() == 500 || i == objectList.length) 
			{
				reDao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						// if it exists?
						for (TUser item : items) {
							// replace any stored copy with the downloaded one
							List<TUser> username = reDao.queryForEq("SyncGUID", item.getSyncGUID());
							if (username != null && username.size() > 0) 
							{
								reDao.delete(username);
							}
							reDao.create(item);
						}
						return null;
					}
				});
				items.clear();
			}
		}
	}
	
	/**
	 * Unlike the other decoders, a failed decode counts the entry and continues at once, so the
	 * batch check runs only after successfully parsed entries; parsed settings replace stored rows
	 * with the same SyncGUID.
	 */
	private void userSetting(String[] objectList)
	{
		ArrayList<String> syncPrivGuids = new ArrayList<String>();
		final RuntimeExceptionDao<TUserSetting, Integer> reDao = TUserSetting.getREDao(context);
		final ArrayList<TUserSetting> items = new ArrayList<TUserSetting>();
		int i = 0;
		for (String encodedObj : objectList) 
		{
			String jsonStr = "";
			TUserSetting obj;
			try{
				// decode
				jsonStr = new String(android.util.Base64.decode(encodedObj, android.util.Base64.DEFAULT));
				// convert to object
				obj = gson.fromJson(jsonStr, TUserSetting.class);
			}catch(Exception ex){
				ex.printStackTrace();

				Log.e(TAG, "CRASHED WITH JSON: " + jsonStr);
				i++;
				continue;
			}

			obj.setOriginatorDBGUID((new Preferences()).getString(context,"CLIENT_DB_GUID"));


			if (!syncPrivGuids.contains(obj.getSyncGUID()))
				syncPrivGuids.add(obj.getSyncGUID());
			items.add(obj);


			i++;
			if (items.size() == 500 || i == objectList.length) 
			{
				reDao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						// if it exists?
						for (TUserSetting item : items) {
							// replace any stored copy with the downloaded one
							List<TUserSetting> username = reDao.queryForEq("SyncGUID", item.getSyncGUID());
							if (username != null && username.size() > 0) 
							{
								reDao.delete(username);
							}
							reDao.create(item);
						}
						return null;
					}
				});
				items.clear();
			}
		}
	}

}
