/*
 * Downloads server objects type by type in pages, stores them in the local database and reports
 * progress, then removes locally the jobs, companies and products that the server lists as
 * removed. run walks the map of type names to type IDs and posts one request per page. It
 * Base64-decodes each returned string and hands it to stringToObject, which parses the JSON,
 * buffers the object in a per-type list and saves the whole page through SaveFactory once the
 * page's last decoded item arrives. The sync GUIDs that stringToObject returns are joined with "|"
 * and, for a primary sync, posted back after each page. Action-list templates named by downloaded
 * action lists are fetched after the download. The deletion requests run before the download for
 * desktop sync version 4 or higher and after it otherwise, and the failure paths call the result
 * and sync callbacks without a null check, so those callbacks must be set before run.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TClassification;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TClassificationTable;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TContact;
import com.zalvodex.models.TContactItem;
import com.zalvodex.models.TContactLink;
import com.zalvodex.models.TDeletedJobs;
import com.zalvodex.models.TDocument;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.TGroup;
import com.zalvodex.models.TGroupPriv;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TObjectPackage;
import com.zalvodex.models.TPrivilege;
import com.zalvodex.models.TProduct;
import com.zalvodex.models.TProductAllocation;
import com.zalvodex.models.TProductCategory;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.models.TUser;
import com.zalvodex.models.TUserPriv;
import com.zalvodex.models.TUserSetting;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.synchronisation.interfaces.ISyncCallback;
import com.zalvodex.synchronisation.interfaces.ISyncResult;
import com.zalvodex.synchronisation.interfaces.IUsefulSyncProgressCallback;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Runnable, and all of the download work happens in run. Every field below belongs to
 * the instance except SyncableItems, which is static.
 */
public class GenericSynchronisation extends SynchronisationBase implements
		Runnable {

	public static final String TAG = "JobSynchronisation";
	/**
	 * Static, so every instance shares it. DidItemSave fills it the first time it needs it, with
	 * one blank instance of each model type, and then uses it to map a type name to its database
	 * table.
	 */
	static List<TBase> SyncableItems = new ArrayList<TBase>();
	/**
	 * Refers to the same map as objectsMap. Keys are server type names and values are type IDs,
	 * which are passed on to the progress reports.
	 */
	HashMap<String, Integer> objects;

	/**
	 * Set by setCallback. It is told about a failed type during a first-time sync and about
	 * completion, with a progress value of 90.
	 */
	private ISyncCallback iSyncCall;

	/**
	 * Each model type has its own buffer for stringToObject. Items collect in it until its size
	 * equals the totalToSave passed in, then the whole list is saved in one call and cleared.
	 */
	ArrayList<TCompany> companyArrayList = new ArrayList<>();
	ArrayList<TJob> jobArrayList = new ArrayList<>();
	ArrayList<TAddress> addressArrayList = new ArrayList<>();
	ArrayList<TContact> contactArrayList = new ArrayList<>();
	ArrayList<TContactItem> contactItemArrayList = new ArrayList<>();
	ArrayList<TClassification> classificationArrayList = new ArrayList<>();
	ArrayList<TClassificationTable> classificationTableArrayList = new ArrayList<>();
	ArrayList<TClassificationLink> classificationLinkArrayList = new ArrayList<>();
	ArrayList<TEquipment> equipmentArrayList = new ArrayList<>();
	ArrayList<TEquipmentLink> equipmentLinkArrayList = new ArrayList<>();
	ArrayList<TJobItem> jobItemArrayList = new ArrayList<>();
	ArrayList<TContactLink> contactLinkArrayList = new ArrayList<>();
	ArrayList<TProductCategory> productCategoryArrayList = new ArrayList<>();
	ArrayList<TProduct> productArrayList = new ArrayList<>();
	ArrayList<TProductAllocation> productAllocationArrayList = new ArrayList<>();
	ArrayList<TActionList> actionListArrayList = new ArrayList<>();
    /**
     * Template IDs taken from downloaded action lists that are not templates themselves.
     * requestActionListTemplates later requests the ones not already stored. Repeated IDs are
     * kept, not removed.
     */
    ArrayList<Integer> actionListTemplateArrayList = new ArrayList<>();
	ArrayList<TActionListItem> actionListItemArrayList = new ArrayList<>();
	ArrayList<TActionListItemLink> actionListItemLinkArrayList = new ArrayList<>();
    ArrayList<TEquipmentActionListLink> actionListEquipmentLinkArrayList = new ArrayList<>();
    ArrayList<TEngineerPlanning> engineerPlanningArrayList = new ArrayList<>();
	ArrayList<TGroup> groupArrayList = new ArrayList<>();
	ArrayList<TGroupPriv> groupPrivArrayList = new ArrayList<>();
	ArrayList<TNote> noteArrayList = new ArrayList<>();
	ArrayList<TPrivilege> privilegeArrayList = new ArrayList<>();
	ArrayList<TUser> userArrayList = new ArrayList<>();
	ArrayList<TUserPriv> userPrivArrayList = new ArrayList<>();
	ArrayList<TUserSetting> userSettingArrayList = new ArrayList<>();

    ArrayList<TObjectPackage> packages = new ArrayList<TObjectPackage>();


	/**
	 * The pattern gives a two-digit day and month, a four-digit year and a 24-hour time. Only
	 * convertDate uses it.
	 */
	SimpleDateFormat skynetFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * At 4 or above, run fetches the removed jobs, companies and products before downloading
	 * rather than after.
	 */
	int desktopSyncVersion = 1;

	/**
	 * pageSize is stored in batchSize. run then sets batchSize to 1000, or 50 for object packages,
	 * for every type, so the value given here does not reach the page requests.
	 */
	public GenericSynchronisation(Context context, Handler finishHandler, HashMap<String, Integer> objects, boolean primary, boolean firstTime, int pageSize,int desktopSyncVersion) {
		this.context = context;
		this.desktopSyncVersion = desktopSyncVersion;
		this.firstTime = firstTime;
		// A missing handler is replaced only for a sync that is not first-time. The no-argument
		// Handler binds to the Looper of the thread running this constructor. For a first-time
		// sync, a null handler stays null.
		if (this.firstTime == false && finishHandler == null) {this.finishHandler = new Handler();}
		else this.finishHandler = finishHandler;
		this.stopRequested = false;
		// After the next line, objectsMap and objects refer to the same map, so both see the same
		// entries.
		this.objectsMap = objects;
		this.objects = objectsMap;
		this.primary = primary;
        this.batchSize = pageSize;
	}

	/**
	 * Optional. Every progress report checks it for null before calling it.
	 */
	private IUsefulSyncProgressCallback SyncReporter;
	public void SetSyncReporter(IUsefulSyncProgressCallback iReportProgress){
		SyncReporter = iReportProgress;
	}

	/**
	 * The context must implement ISyncCallback, otherwise this cast throws ClassCastException.
	 */
	public void setCallback(Context context){
		this.iSyncCall = (ISyncCallback) context;
	}

	private ISyncResult iSyncResult;
	/**
	 * The context must implement ISyncResult, otherwise the cast throws. run calls this callback
	 * on its failure paths without a null check.
	 */
	public void setSyncResultCallBack(Context context){
		this.iSyncResult=(ISyncResult) context;
	}

	/* Convert the skynet string that is provided to a version number */
	public static int GetSyncVerisonFromSkynetstring(String version){

		// Keeps only the digit characters, in order, and parses them. For example "v4.2" becomes
		// "42" and so 42, not 4. If there are no digits, or the digits exceed the int range,
		// parseInt throws and the default of 1 is returned.
		String dummy = "";
		int returnval = 1;
		for (int i=0; i<version.length(); i++){
			if (Character.isDigit(version.charAt(i))) dummy += version.charAt(i);
		}
		try {
			returnval = Integer.parseInt(dummy);
		}
		catch (NumberFormatException ex)
		{

		}
		return returnval;
	}



	/**
	 * Order of work: an optional early deletion pass, one paged download loop per type, template
	 * requests, the deletion pass if it has not run yet, then the completion callbacks. A failed
	 * request or an empty reply returns at once and skips everything after it.
	 */
	public void run() {
		// data carries the single vPairs entry. Both are reused for every page request and cleared
		// after each page.
		ArrayList<ContentValues> data = new ArrayList<>();
		ContentValues vPairs = new ContentValues();
		// This local array hides the field of the same name. It holds the raw strings of the
		// current page and drives the paging condition.
		String[] objects;
		// Collects the sync GUIDs of stored items, separated by "|", so they can be acknowledged
		// to the server.
		StringBuilder prevItems = new StringBuilder();
		// Starts true and changes only on the two failure paths, which return straight away. It is
		// therefore true whenever run reaches its end.
		boolean ReturnMe = true;

		boolean DidGetDeletedObjects = false;
		// Version 4 or above gets the removed objects before any download, and the flag stops them
		// being fetched again at the end.
		if (desktopSyncVersion>=4){
			getDeletedJobs();
			getDeletedCompanies();
			getDeletedProducts();
			DidGetDeletedObjects=true;
		}


		String objectName;
		int objectTypeID;
		int objectsSynced = 0;

		// Types are handled in the map's iteration order. Each type is fully paged before the next
		// one starts.
		for (Map.Entry<String, Integer> item : this.objects.entrySet())
		{
			objectName = item.getKey();
			objectTypeID = item.getValue();
			// Counts the types visited, including the skipped one, and is reported as the position
			// out of objectsMap.size() types.
			objectsSynced++;

			// This type gets no request, but it is still counted in objectsSynced.
			if (objectName.equals("Clik.Data.TTool")) continue; // Bypass this

			if (firstTime == true) {
				if (SyncReporter != null) {
					// Reports the start of each type with a count of 0 during a first-time sync.
					SyncReporter.ReportProgress(item.getKey(), objectTypeID, 0, objectsMap.size(), objectsSynced);
				}
			}



			// get the page size in so we can handle large number of objects
			batchSize = 1000;

			// Reset before paging so nothing from the previous type's request is posted again.
			vPairs.clear();
			data.clear();

			// Only a sync that is neither first-time nor primary sends the local last-sync date.
			// vPairs is cleared at the end of every page, so only the first page's request for
			// each type carries it.
			if (this.firstTime == false && this.primary == false){
				vPairs.put("LastSync", new LastSyncTimeManager().GetLocalLastSyncDate(this.context));
			}

			// Page numbers start at 1. objectsDownloadedTotal counts this type's stored items over
			// all of its pages.
			int pageNumber = 1;
			int objectsDownloadedTotal = 0;
			// Keeps paging while a page comes back full. With pages of 1000 and 2500 items, the
			// pages hold 1000, 1000 and 500 and the loop ends after page 3. With exactly 2000
			// items, page 3 is empty and the empty check breaks out. The test uses the raw entry
			// count, so entries that fail to decode still count toward a full page.
			do {
				vPairs.put("ObjectType", item.getKey());
				// Object packages are fetched 50 at a time. The test uses contains, so any type
				// name with this text anywhere in it gets the smaller page.
				if (objectName.contains("ObjectPackage")) batchSize = 50;
				if (this.firstTime == false){
					// Primary is put back on every page because the end-of-page clear removes it.
					vPairs.put("Primary", this.primary);
				}
				vPairs.put("FirstTime", this.firstTime);
				// Page size and page number are sent as strings.
				vPairs.put("PageSize", String.valueOf(batchSize));
				vPairs.put("PageNumber", String.valueOf(pageNumber));
				// data is cleared at the end of each page, so it holds exactly one entry per
				// request.
				data.add(vPairs);

				String responseString;
				try {
					responseString = HttpWrapper.PostRequest(this.context, "/v2GetObjects", data);
				} catch (Exception e) {
					// On a network error the result callback gets false and run ends. Later types,
					// template requests and deletions are skipped and the success flag is not set.
					// During a first-time sync the sync callback also gets the failing type with a
					// progress of 10.
					ReturnMe = false;
					iSyncResult.SyncResult(ReturnMe);
					if (this.firstTime) {
						iSyncCall.iSync(false, item.getKey(), String.valueOf(item
                                .getValue()), 10);

					}
					return;
				}


				// An empty body is handled like a failed request and also ends run.
				if (Util.isNullOrEmpty(responseString)) {
					if (this.firstTime) {
						iSyncCall.iSync(false, item.getKey(), String.valueOf(item
								.getValue()), 10);

					}
					ReturnMe = false;
					iSyncResult.SyncResult(ReturnMe);
					return;
				}
				// The body is a JSON array of strings, each holding one object as Base64 text.
				objects = gson.fromJson(responseString, String[].class);
				// An empty page stops this type's paging and moves on to the next type, after a
				// debug message is sent to the server. This also happens when the previous page
				// was exactly full.
				if (Util.isNullOrEmpty(objects)) {
					sendDebugToSkynet(objectName+" is null or empty");
					break;
				}

				// Small wrapper to skip incorrectly encoded strings and carry on.
				ArrayList<String> decodedItems = new ArrayList<String>();
				// Entries that fail to decode are dropped silently, so decodedItems can be shorter
				// than objects.
				for (String sitem : objects) {
					try {decodedItems.add(new String(Base64.decode(sitem, Base64.DEFAULT)));}
					catch (Exception ex){}
				}
				for (String decoded : decodedItems) {
					// stringToObject keeps each item in a per-type list and writes that list only
					// when its size equals totalToSave, which here is the number of items of this
					// page that decoded, so the page is written when its last item is parsed.
					String onDone = stringToObject(objectName, decoded, decodedItems.size());
					// An empty return means the type was not recognised or a package failed. Such
					// items are neither counted nor acknowledged.
					if (!onDone.equals("")) {
						if (prevItems.length() > 0) prevItems.append("|");
						prevItems.append(onDone);
						// Counts only items whose GUID came back, and the running count is
						// reported after each one.
						objectsDownloadedTotal++;
						if (SyncReporter != null) {
							SyncReporter.ReportProgress(item.getKey(), objectTypeID, objectsDownloadedTotal, objectsMap.size(), objectsSynced);
						}
					}

				}

                // matches treats the object name as a regular expression, in which a dot matches
                // any character; the exact name still matches itself. The stored count is the
                // running total of jobs downloaded over all pages so far.
                if (objectName.matches(TJob.CLIK_OBJECT_NAME)){
                    Preferences p = new Preferences();
                    // The value stored is the running total so far, so after the last page it
                    // holds the total for this type.
                    p.putString(this.context, Config.Prefs.NUMBER_OF_JOBS_DOWNLOADED, String.valueOf(objectsDownloadedTotal));
                }

				// matches treats the constants as regular expressions, as in the job check above.
				if (objectName.matches(TUserPriv.CLIK_OBJECT_NAME) || objectName.matches(TGroupPriv.CLIK_OBJECT_NAME)){
					// invalidate the priv. cache
					PermissionUtils.ResetPrivCache();
				}
				// During a first-time sync there is one more progress report at the end of each
				// page, even when no item was counted.
				if (this.firstTime == true) {
					if (SyncReporter != null) {
						SyncReporter.ReportProgress(item.getKey(), objectTypeID, objectsDownloadedTotal, objectsMap.size(), objectsSynced);
					}
				}

				// Clearing here also drops LastSync and Primary. Primary is put again on each
				// page, but LastSync is not.
				data.clear();
				vPairs.clear();
				pageNumber++;

				// A primary sync acknowledges the stored GUIDs after each page and then empties
				// the buffer. Otherwise the buffer keeps growing across pages and types and is not
				// posted by run.
				if (this.primary) {
					sendResultsToSkynet(prevItems.toString());
					prevItems.delete(0, prevItems.length());
				}

			} while (objects.length == batchSize);
        }

        // if we have got this far then get the other various bit that may need to be brought in
        requestActionListTemplates();


		// Reached only when the deletions were not fetched at the start, that is when the desktop
		// sync version is below 4.
		if (DidGetDeletedObjects==false) {
			getDeletedJobs();
			getDeletedCompanies();
			getDeletedProducts();

		}
        // Completion is reported only when the sync callback is set, and the result callback is
        // reached only in that case.
        if (iSyncCall != null){
			iSyncCall.iSync(true,null,null,90);
			if(iSyncResult != null){
			iSyncResult.SyncResult(ReturnMe);}
		}
        // Set at the end of every run that gets this far, whatever the deletion and template steps
        // did.
        Config.Boolean.JOB_SYNC_SUCCESS = true;
    }

	/* Sends to skynet 'Debug' table */
	private void sendDebugToSkynet(String whatToLog)
	{
		// Posts a single LogMessage field. A failed post is printed and otherwise ignored, so
		// logging does not stop the sync.
		ArrayList<ContentValues> data = new ArrayList<>();
		ContentValues vPairs = new ContentValues();

		vPairs.put("LogMessage", whatToLog);
		data.add(vPairs);

		try {
			HttpWrapper.PostRequest(this.context, "/LogToDebug", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Checks against the TDatabase to determine whether or not an item was saved */
	private boolean DidItemSave(String GUID, String DatabaseToCheckName)
	{
		// first check that we have the objects
		if (SyncableItems.size()==0)
		{
			// The first call fills the static list with one instance of each model type, and later
			// calls reuse it.
			SyncableItems.add(new TCompany());SyncableItems.add(new TJob());SyncableItems.add(new TAddress());SyncableItems.add(new TContact());
			SyncableItems.add(new TContactItem());SyncableItems.add(new TClassification());SyncableItems.add(new TClassificationTable());
			SyncableItems.add(new TClassificationLink());SyncableItems.add(new TEquipment());SyncableItems.add(new TEquipmentLink());
			SyncableItems.add(new TJobItem());SyncableItems.add(new TContactLink());SyncableItems.add(new TProductCategory());
			SyncableItems.add(new TProduct());SyncableItems.add(new TProductAllocation());SyncableItems.add(new TActionListItem());
			SyncableItems.add(new TEngineerPlanning());SyncableItems.add(new TGroup());SyncableItems.add(new TGroupPriv());SyncableItems.add(new TNote());
			SyncableItems.add(new TPrivilege());SyncableItems.add(new TUser());SyncableItems.add(new TUserPriv());SyncableItems.add(new TUserSetting());
			SyncableItems.add(new TActionList());SyncableItems.add(new TActionListItemLink());SyncableItems.add(new TEquipmentActionListLink());
            SyncableItems.add(new TObjectPackage());

		}
		// find the object

		TBase foundItem = null;
		// Takes the first instance whose object name equals the given name exactly.
		for (TBase item : SyncableItems){
			if (item.getObjectName().equals(DatabaseToCheckName)){
				foundItem = item;
				break;
			}
		}
		if (foundItem != null){
			Class<? extends TBase> namedClass = foundItem.getClass();

			// The ORMLite DatabaseTable annotation on the model class gives the SQLite table name
			// for the query, and the GUID is bound as a parameter.
			DatabaseTable dbTableAnnotation = namedClass.getAnnotation(DatabaseTable.class);
			if (dbTableAnnotation != null){
				String tableName = dbTableAnnotation.tableName();
				SQLiteDatabase db = DatabaseSingleton.getHelper(this.context).getReadableDatabase();
				String query = String.format("select count(*) from %s where SyncVersionGUID=?",tableName);
				Cursor c = db.rawQuery(query,new String[]{GUID});
				try{
					c.moveToFirst();
					if (c.getColumnCount()>0){
						// True when at least one row of that table carries the GUID.
						if (c.getInt(0)>0) return true;
						else return false;
					}
				}
				finally{
					// Both the cursor and the database handle are closed, even when the method
					// returns from inside the try block.
					c.close();
					db.close();
				}
			}
		}

		// Reached when the type is unknown, the class has no table annotation or the cursor has no
		// columns, and each of these cases reports true.
		return true;
	}

	/**
	 * Every recognised branch works the same way. It parses the JSON into its model, stamps it
	 * with the CLIENT_DB_GUID preference and appends it to that type's buffer. When the buffer
	 * size equals totalToSave, the whole buffer is saved in one call and cleared. For a page of 3
	 * companies the sizes go 1, 2, 3, and the save happens on the third. The item's sync GUID is
	 * returned whether or not a save happened. If a buffer already holds more than totalToSave
	 * items, equality is never met and nothing is saved.
	 */
	private String stringToObject(String objectName, String text, int totalToSave) {
		if (objectName.equals(TCompany.CLIK_OBJECT_NAME)) {
			TCompany comp = gson.fromJson(text, TCompany.class);
			comp.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			companyArrayList.add(comp);
			int compArraySize = companyArrayList.size();
			if (compArraySize == totalToSave) {
				// time to save

				SaveFactory.getFactory().save(this.context, companyArrayList.toArray(new TCompany[0]));
				companyArrayList.clear();
				return comp.getSyncVersionGUID();
			}
			return comp.getSyncVersionGUID();
		} else if (objectName.equals(TJob.CLIK_OBJECT_NAME)) {
			TJob job = gson.fromJson(text, TJob.class);
			job.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			jobArrayList.add(job);
			int jobArraySize = jobArrayList.size();
			if (jobArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, jobArrayList.toArray(new TJob[0]));
				jobArrayList.clear();
				return job.getSyncVersionGUID();
			}
			return job.getSyncVersionGUID();
		} else if (objectName.equals(TAddress.CLIK_OBJECT_NAME)) {
			TAddress address = gson.fromJson(text, TAddress.class);
			address.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			addressArrayList.add(address);
			int addressArraySize = addressArrayList.size();
			if (addressArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, addressArrayList.toArray(new TAddress[0]));
				addressArrayList.clear();
				return address.getSyncVersionGUID();
			}
			return address.getSyncVersionGUID();
		} else if (objectName.equals(TContact.CLIK_OBJECT_NAME)) {
			TContact contact = gson.fromJson(text, TContact.class);
			contact.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			contactArrayList.add(contact);
			int contactArraySize = contactArrayList.size();
			if (contactArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, contactArrayList.toArray(new TContact[0]));
				contactArrayList.clear();
				return contact.getSyncVersionGUID();
			}
			return contact.getSyncVersionGUID();
		} else if (objectName.equals(TContactItem.CLIK_OBJECT_NAME)) {
			TContactItem contactItem = gson.fromJson(text, TContactItem.class);
			contactItem.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			contactItemArrayList.add(contactItem);
			int contactItemArraySize = contactItemArrayList.size();
			if (contactItemArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, contactItemArrayList.toArray(new TContactItem[0]));
				contactItemArrayList.clear();
				return contactItem.getSyncVersionGUID();
			}
			return contactItem.getSyncVersionGUID();
		} else if (objectName.equals(TClassification.CLIK_OBJECT_NAME)) {
			TClassification classification = gson.fromJson(text, TClassification.class);
			classification.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			classificationArrayList.add(classification);
			int classificationArraySize = classificationArrayList.size();
			if (classificationArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, classificationArrayList.toArray(new TClassification[0]));
				classificationArrayList.clear();
				return classification.getSyncVersionGUID();
			}
			return classification.getSyncVersionGUID();
		} else if (objectName.equals(TClassificationTable.CLIK_OBJECT_NAME)) {
			TClassificationTable classificationTable = gson.fromJson(text, TClassificationTable.class);
			classificationTable.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			classificationTableArrayList.add(classificationTable);
			int classificationTableArraySize = classificationTableArrayList.size();
			if (classificationTableArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, classificationTableArrayList.toArray(new TClassificationTable[0]));
				classificationTableArrayList.clear();
				return classificationTable.getSyncVersionGUID();
			}
			return classificationTable.getSyncVersionGUID();
		} else if (objectName.equals(TClassificationLink.CLIK_OBJECT_NAME)) {
			TClassificationLink classificationLink = gson.fromJson(text, TClassificationLink.class);
			classificationLink.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			classificationLinkArrayList.add(classificationLink);
			int classificationLinkArraySize = classificationLinkArrayList.size();
			if (classificationLinkArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, classificationLinkArrayList.toArray(new TClassificationLink[0]));
				classificationLinkArrayList.clear();
				return classificationLink.getSyncVersionGUID();
			}
			return classificationLink.getSyncVersionGUID();
		} else if (objectName.equals(TEquipment.CLIK_OBJECT_NAME)) {
			TEquipment equipment = gson.fromJson(text, TEquipment.class);
			equipment.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			equipmentArrayList.add(equipment);
			int equipmentArraySize = equipmentArrayList.size();
			if (equipmentArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, equipmentArrayList.toArray(new TEquipment[0]));
				equipmentArrayList.clear();
				return equipment.getSyncVersionGUID();
			}
			return equipment.getSyncVersionGUID();
		} else if (objectName.equals(TEquipmentLink.CLIK_OBJECT_NAME)) {
			TEquipmentLink equipmentLink = gson.fromJson(text, TEquipmentLink.class);
			equipmentLink.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			equipmentLinkArrayList.add(equipmentLink);
			int equipmentLinkArraySize = equipmentLinkArrayList.size();
			if (equipmentLinkArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, equipmentLinkArrayList.toArray(new TEquipmentLink[0]));
				equipmentLinkArrayList.clear();
				return equipmentLink.getSyncVersionGUID();
			}
			return equipmentLink.getSyncVersionGUID();
		} else if (objectName.equals(TJobItem.CLIK_OBJECT_NAME)) {
			TJobItem jobItem = gson.fromJson(text, TJobItem.class);
			jobItem.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			jobItemArrayList.add(jobItem);
			int jobItemArraySize = jobItemArrayList.size();
			if (jobItemArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, jobItemArrayList.toArray(new TJobItem[0]));
				jobItemArrayList.clear();
				return jobItem.getSyncVersionGUID();
			}
			return jobItem.getSyncVersionGUID();
		} else if (objectName.equals(TContactLink.CLIK_OBJECT_NAME)) {
			TContactLink contactLink = gson.fromJson(text, TContactLink.class);
			contactLink.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			contactLinkArrayList.add(contactLink);
			int contactLinkArraySize = contactLinkArrayList.size();
			if (contactLinkArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, contactLinkArrayList.toArray(new TContactLink[0]));
				contactLinkArrayList.clear();
				return contactLink.getSyncVersionGUID();
			}
			return contactLink.getSyncVersionGUID();
		} else if (objectName.equals(TProductCategory.CLIK_OBJECT_NAME)) {
			TProductCategory productCategory = gson.fromJson(text, TProductCategory.class);
			productCategory.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			productCategoryArrayList.add(productCategory);
			int productCategoryArraySize = productCategoryArrayList.size();
			if (productCategoryArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, productCategoryArrayList.toArray(new TProductCategory[0]));
				productCategoryArrayList.clear();
				return productCategory.getSyncVersionGUID();
			}
			return productCategory.getSyncVersionGUID();

		} else if (objectName.equals(TProduct.CLIK_OBJECT_NAME)) {
			TProduct product = gson.fromJson(text, TProduct.class);
			product.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			productArrayList.add(product);
			int productArraySize = productArrayList.size();
			if (productArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, productArrayList.toArray(new TProduct[0]));
				productArrayList.clear();
				return product.getSyncVersionGUID();
			}
			return product.getSyncVersionGUID();

		} else if (objectName.equals("Clik.Data.TProductAllocation")) {
			TProductAllocation productAllocation = gson.fromJson(text, TProductAllocation.class);
			productAllocation.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			productAllocationArrayList.add(productAllocation);
			int productAllocationArraySize = productAllocationArrayList.size();
			if (productAllocationArraySize == totalToSave) {
				SaveFactory.getFactory().save(this.context, productAllocationArrayList.toArray(new TProductAllocation[0]));
				productAllocationArrayList.clear();
				return productAllocation.getSyncVersionGUID();
			}
			return productAllocation.getSyncVersionGUID();
		} else if (objectName.equals(TActionListItem.CLIK_OBJECT_NAME)) {
            TActionListItem actionListItem = gson.fromJson(text, TActionListItem.class);
            actionListItem.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
            actionListItemArrayList.add(actionListItem);
			int actionListItemArrayListSize = actionListItemArrayList.size();
			if (actionListItemArrayListSize == totalToSave) {
				SaveFactory.getFactory().save(this.context, actionListItemArrayList.toArray(new TActionListItem[0]));
				actionListItemArrayList.clear();
				return actionListItem.getSyncVersionGUID();
			}
			return actionListItem.getSyncVersionGUID();
        } else if (objectName.equals(TEngineerPlanning.CLIK_OBJECT_NAME)) {
            TEngineerPlanning engineerPlanning = gson.fromJson(text, TEngineerPlanning.class);
            engineerPlanning.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
            engineerPlanningArrayList.add(engineerPlanning);
            int engineerPlanningArrayListSize = engineerPlanningArrayList.size();
            if (engineerPlanningArrayListSize == totalToSave) {
                SaveFactory.getFactory().save(this.context, engineerPlanningArrayList.toArray(new TEngineerPlanning[0]));
                engineerPlanningArrayList.clear();
                return engineerPlanning.getSyncVersionGUID();
            }
            return engineerPlanning.getSyncVersionGUID();
		} else if (objectName.equals(TGroup.CLIK_OBJECT_NAME)) {
            TGroup group = gson.fromJson(text, TGroup.class);
            group.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
            groupArrayList.add(group);
			int groupArrayListSize = groupArrayList.size();
			if (groupArrayListSize == totalToSave) {
				SaveFactory.getFactory().save(this.context, groupArrayList.toArray(new TGroup[0]));
				groupArrayList.clear();
				return group.getSyncVersionGUID();
			}
			return group.getSyncVersionGUID();
		} else if (objectName.equals(TGroupPriv.CLIK_OBJECT_NAME)) {
            TGroupPriv groupPriv = gson.fromJson(text, TGroupPriv.class);
            groupPriv.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
            groupPrivArrayList.add(groupPriv);
			int groupPrivArrayListSize = groupPrivArrayList.size();
			if (groupPrivArrayListSize == totalToSave) {
				SaveFactory.getFactory().save(this.context, groupPrivArrayList.toArray(new TGroupPriv[0]));
				groupPrivArrayList.clear();
				return groupPriv.getSyncVersionGUID();
			}
			return groupPriv.getSyncVersionGUID();
		} else if (objectName.equals(TNote.CLIK_OBJECT_NAME)) {
            TNote note = gson.fromJson(text, TNote.class);
            note.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
            noteArrayList.add(note);

			int noteArrayListSize = noteArrayList.size();
			if (noteArrayListSize == totalToSave) {
				SaveFactory.getFactory().save(this.context, noteArrayList.toArray(new TNote[0]));
				noteArrayList.clear();
				return note.getSyncVersionGUID();
			}
			return note.getSyncVersionGUID();
		} else if (objectName.equals(TPrivilege.CLIK_OBJECT_NAME)) {
            TPrivilege privilege = gson.fromJson(text, TPrivilege.class);
            privilege.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
            privilegeArrayList.add(privilege);

			int privilegeArrayListSize = privilegeArrayList.size();
			if (privilegeArrayListSize == totalToSave) {
				SaveFactory.getFactory().save(this.context, privilegeArrayList.toArray(new TPrivilege[0]));
				privilegeArrayList.clear();
				return privilege.getSyncVersionGUID();
			}
			return privilege.getSyncVersionGUID();
		} else if (objectName.equals(TUser.CLIK_OBJECT_NAME)) {
            TUser user = gson.fromJson(text, TUser.class);
            user.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
            userArrayList.add(user);
			int userArrayListSize = userArrayList.size();
			if (userArrayListSize == totalToSave) {
				SaveFactory.getFactory().save(this.context, userArrayList.toArray(new TUser[0]));
				userArrayList.clear();
				return user.getSyncVersionGUID();
			}
			return user.getSyncVersionGUID();
		} else if (objectName.equals(TUserPriv.CLIK_OBJECT_NAME)) {
            TUserPriv userPriv = gson.fromJson(text, TUserPriv.class);
            userPriv.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
            userPrivArrayList.add(userPriv);
			int userPrivArrayListSize = userPrivArrayList.size();
			if (userPrivArrayListSize == totalToSave) {
				SaveFactory.getFactory().save(this.context, userPrivArrayList.toArray(new TUserPriv[0]));
				userPrivArrayList.clear();
				return userPriv.getSyncVersionGUID();
			}
			return userPriv.getSyncVersionGUID();
		} else if (objectName.equals(TUserSetting.CLIK_OBJECT_NAME)) {
			TUserSetting userSetting = gson.fromJson(text, TUserSetting.class);
			userSetting.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			userSettingArrayList.add(userSetting);
            int userSettingArrayListSize = userSettingArrayList.size();
            if (userSettingArrayListSize == totalToSave)
            {
                SaveFactory.getFactory().save(this.context, userSettingArrayList.toArray(new TUserSetting[0]));
				userSettingArrayList.clear();
				return userSetting.getSyncVersionGUID();
            }
            return userSetting.getSyncVersionGUID();
		} else if (objectName.equals(TActionList.CLIK_OBJECT_NAME)) {
			TActionList actionList = gson.fromJson(text, TActionList.class);
			actionList.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			actionListArrayList.add(actionList);

			// if this is not a template then remember its template id so the template can be requested later
			if (actionList.getIsTemplate() == false){
				// An ID is recorded for every such list, even when that template is already
				// stored. requestActionListTemplates filters out the stored ones.
				this.actionListTemplateArrayList.add(actionList.getTemplateID());
			}
            int actionListArrayListSize = actionListArrayList.size();
            if (actionListArrayListSize == totalToSave)
            {
                SaveFactory.getFactory().save(this.context, actionListArrayList.toArray(new TActionList[0]));
				actionListArrayList.clear();
				return actionList.getSyncVersionGUID();
			}
			return actionList.getSyncVersionGUID();

		} else if (objectName.equals(TActionListItemLink.CLIK_OBJECT_NAME)) {
			TActionListItemLink actionListItemLink = gson.fromJson(text, TActionListItemLink.class);
			actionListItemLink.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
			actionListItemLinkArrayList.add(actionListItemLink);
            int actionListItemLinkArrayListSize = actionListItemLinkArrayList.size();
            if (actionListItemLinkArrayListSize == totalToSave)
            {
                SaveFactory.getFactory().save(this.context, actionListItemLinkArrayList.toArray(new TActionListItemLink[0]));
				actionListItemLinkArrayList.clear();
				return actionListItemLink.getSyncVersionGUID();
            }
			return actionListItemLink.getSyncVersionGUID();
        } else if (objectName.equals(TEquipmentActionListLink.CLIK_OBJECT_NAME)) {
			TEquipmentActionListLink equipmentActionListLink = gson.fromJson(text, TEquipmentActionListLink.class);
			equipmentActionListLink.setOriginatorDBGUID(new Preferences().getString(this.context, "CLIENT_DB_GUID"));
            actionListEquipmentLinkArrayList.add(equipmentActionListLink);
            int equipmentActionListLinkArrayListSize = actionListEquipmentLinkArrayList.size();
            if (equipmentActionListLinkArrayListSize == totalToSave)
            {
                SaveFactory.getFactory().save(this.context, actionListEquipmentLinkArrayList.toArray(new TEquipmentActionListLink[0]));
				actionListEquipmentLinkArrayList.clear();
				return equipmentActionListLink.getSyncVersionGUID();
            }
			return equipmentActionListLink.getSyncVersionGUID();
        } else if (objectName.equals(TObjectPackage.CLIK_OBJECT_NAME)){
            try {
                // A package carries several entities in one JSON string.
                TObjectPackage pack = gson.fromJson(text, TObjectPackage.class);
                String strJSON = pack.getJson();
                // Entities are separated by one control character, and inside an entity the type
                // name and the body are separated by another.
                String split1 = String.valueOf('\u001D');
                String split2 = String.valueOf('\u001E');
                String[] Packages = strJSON.split(split1);
                for (String item : Packages) {
                    String[] objectStrings = item.split(split2);
                    String objectStr = objectStrings[0];
                    // Drops the first two characters and the last one from the type part, and the
                    // first one and the last two from the body. For a 10-character type part,
                    // indices 2 to 8 are kept, and for a 10-character body, indices 1 to 7.
                    objectStr = objectStr.substring(2, objectStr.length() - 1);
                    String entityStr = objectStrings[1];
                    entityStr = entityStr.substring(1, entityStr.length() - 2);
                    // Each inner entity is passed with a total of one, so it is saved at once when
                    // its buffer is empty. The inner GUIDs are discarded, and only the package's
                    // own GUID goes back for acknowledgement.
                    stringToObject(objectStr, entityStr, 1);
                }

                return pack.getSyncVersionGUID();
            }
            catch (java.lang.Exception ex){
                // Any error, such as a segment without the inner separator causing an index out of
                // range, returns an empty string, so the package counts as not stored. Entities
                // handled before the error stay saved.
                Log.e("Object Package Error",ex.toString());
                ex.printStackTrace();
                return "";
            }
        }

		// Unrecognised type names leave every buffer untouched and produce an empty string.
		return "";

	}

	private String convertDate(Date date) {

		// Uses the shared formatter, giving day/month/year and a 24-hour time with seconds.
		return skynetFormatter.format(date);

	}

    private void requestActionListTemplates()
    {
        // collect the template ids that are not already stored locally
        HashMap<Integer, String> existingList = TActionList.getTemplateListHashMap(this.context);
        ArrayList<String> arr = new ArrayList<>();
        for (int templateID : this.actionListTemplateArrayList){

            // An ID that appears more than once passes this check each time, so the same template
            // can be requested more than once.
            if(!existingList.containsKey(templateID)){
                arr.add(String.valueOf(templateID));
            }
        }

        if (arr.size()>0){
            for (String templateID : arr){
                ArrayList<ContentValues> data = new ArrayList<>();
                ContentValues vPairs = new ContentValues();
                String[] objects;
                // Requests one action list by its ID from the package endpoint.
                vPairs.put("ObjectType", "Clik.Data.TActionList");
                vPairs.put("ObjectID",templateID);
                data.add(vPairs);
                String responseString;
                try {
                    responseString = HttpWrapper.PostRequest(this.context,
                            "/v2GetObjectPackage", data);
                } catch (Exception e) {
                    // After a failed request the response is set to empty, so the empty check
                    // below also runs. The result callback then gets false twice and the method
                    // returns.
                    iSyncResult.SyncResult(false);
                    if (this.firstTime) {
                        iSyncCall.iSync(false, "ActionList", "0", 0);

                    }
                    responseString = "";
                }
                // if no responsestring end.
                if (Util.isNullOrEmpty(responseString)) {
                    sendDebugToSkynet("Engineer Planning(3): Empty");

                    if (this.firstTime) {
                        iSyncCall.iSync(false, "ActionList", "0", 0);

                    }
                    iSyncResult.SyncResult(false);
                    // Returning here skips any template IDs not yet requested, but run still
                    // carries on with the deletions and completion callbacks.
                    return;
                }
                // A response containing the text "error" anywhere is skipped, and the next
                // template is requested.
                if (!responseString.contains("error")) {
                    objects = gson.fromJson(responseString, String[].class);

                    if (Util.isNullOrEmpty(objects)) {
                        sendDebugToSkynet("ActionList is null or empty");
                    } else {
                        for (String itemb64 : objects) {
                            // Small wrapper to skip incorrectly encoded strings and carry on.
                            String item;
                            try {
                                item = new String(Base64.decode(itemb64, Base64.DEFAULT));
                            } catch (Exception ex) {
                                continue;
                            }
                            // Passes the type name "ActionList", with the raw array length as the
                            // total, and that length counts entries that failed to decode. The
                            // returned GUID is neither collected nor acknowledged.
                            stringToObject("ActionList", item, objects.length);
                        }
                    }
                }
            }
        }

    }

	/**
	 * Public entry to the same three deletion requests, in the same order that run uses.
	 */
	public void getDeletedObjects()
	{
		this.getDeletedJobs();
		this.getDeletedCompanies();
		this.getDeletedProducts();
	}

	private void getDeletedJobs() {
		ArrayList<ContentValues> data = new ArrayList<>();
		ContentValues vPairs = new ContentValues();

		// Asks the server which jobs were removed, for the current user's contact ID.
		vPairs.put("Object", TJob.CLIK_OBJECT_NAME);
		vPairs.put("ContactID",String.valueOf(CurrentUser.getUserContactID(this.context)));
		data.add(vPairs);

		String responseString = "";
		try {
			// The log row is written only after the request returns. If the request throws, no log
			// is created and the response stays empty.
			TLog l = new TLog();
			l.setLogType("getDeletedJobs");
			Date d = new Date();
			l.setTimeStamp(d.toString());
			responseString = HttpWrapper.PostRequest(this.context, "/getRemovedObjects", data);
			l.createTBaseFields(this.context);
			TLog.getREDao(this.context).create(l);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty response means nothing to delete, and so does a literal "[]" below.
		if (Util.isNullOrEmpty(responseString)) {
			return;
		}

		if (!Util.isNullOrEmpty(responseString)) {
			if (!responseString.equals("[]")) {
				// Each entry is a server ID as text. Integer.valueOf throws NumberFormatException
				// on anything else, and it is not caught here.
				String[] objects = gson.fromJson(responseString, String[].class);
				for (String Oitem : objects) {
					deleteJob(Integer.valueOf(Oitem),this.context);
				}
			}
		}
	}

	private void deleteJob(int i, Context context){
		// The planning row is looked up by the same server ID before the job is checked.
		TEngineerPlanning objPlanning = TEngineerPlanning.getEngineerPlanningByForeignID(context,i);
		TJob j = TJob.getJobByServerID(context,i,false);
		// When the job is not stored locally, nothing at all is deleted.
		if (j != null) {
			TDeletedJobs del = new TDeletedJobs();

			RuntimeExceptionDao<TDeletedJobs, Integer> deletedJobREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TDeletedJobs.class);
			// First records the job's sync GUID in TDeletedJobs, creating or updating that row.
			del.setDeletedJobsGuid(j.getSyncGUID());
			del.createTBaseFields(context);
			deletedJobREDao.createOrUpdate(del);

			// All related rows are collected before any delete, because some lookups depend on
			// rows deleted later. The action list items are found through the item links, and the
			// links through the action lists.
			ArrayList<TNote> notes = TNote.getList(context,j.getServerID(), "[Job]");
			List<TEquipmentLink> equipLinks = TEquipmentLink.getList(context, j);
			ArrayList<TSignatureInstance> signatureInstances = TSignatureInstance.getList(context, j.getServerID());
			ArrayList<TSignature> signatures = TSignature.getList(context, j.getServerID());
			ArrayList<TDocument> documents = null;
			long docCount = 0;
			try {
				// If the count query throws, docCount stays 0 and the document loop does not run.
				docCount = TDocument.getCountForJob(context,j.getJobNumber());
				documents = TDocument.getList(context,j.getJobNumber());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ArrayList<TNote> workToBeDone = j.WorkToBeDone;
			ArrayList<TNote> actualWorkDone = j.ActualWorkDone;
			ArrayList<TClassificationLink> classificationLinks = TClassificationLink.getList(context, j.getServerID(), Enums.eClassificationTableName.JobSheet);
			ArrayList<TJobItem> jobItems = new ArrayList<>();
			// Job items are gathered for every value of the item type enum.
			for (Enums.eItemType itemType : Enums.eItemType.values()) jobItems.addAll(TJobItem.getList(context, j, itemType));
			ArrayList<TActionList> actionListJobs = TActionList.getActionListForJob(context, j.getServerID());
			ArrayList<TActionListItemLink> allActionListsItemLinks = new ArrayList<>();
			for (TActionList actionList : actionListJobs)
			{
				allActionListsItemLinks.addAll(TActionListItemLink.getList(context, actionList));
			}
			ArrayList<Integer> actionListItemIDs = new ArrayList<>();
			for (TActionListItemLink item : allActionListsItemLinks) actionListItemIDs.add(item.getActionListItemID());
			ArrayList<TActionListItem> actionListItems = TActionListItem.getListByID(context,actionListItemIDs);
			// Loads every log row, and only those whose server ID equals the job's are deleted
			// below.
			ArrayList<TLog> TLogs = TLog.getList(context,TLog.class);

			RuntimeExceptionDao<TJob, Integer> jobREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TJob.class);
			RuntimeExceptionDao<TEngineerPlanning, Integer> engineerPlanningREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TEngineerPlanning.class);
			RuntimeExceptionDao<TNote, Integer> noteREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TNote.class);
			RuntimeExceptionDao<TEquipment, Integer> equipRedao = DatabaseSingleton.getHelper(context).getGenericREDao(TEquipment.class);
			RuntimeExceptionDao<TEquipmentLink, Integer> equipLinkRedao = DatabaseSingleton.getHelper(context).getGenericREDao(TEquipmentLink.class);
			RuntimeExceptionDao<TClassificationLink, Integer> classificationLinkREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TClassificationLink.class);
			RuntimeExceptionDao<TJobItem, Integer> jobItemREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TJobItem.class);
			RuntimeExceptionDao<TSignatureInstance, Integer> signatureInstanceREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TSignatureInstance.class);
			RuntimeExceptionDao<TDocument, Integer> documentREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TDocument.class);
			RuntimeExceptionDao<TSignature, Integer> signatureREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TSignature.class);
			RuntimeExceptionDao<TActionList, Integer> actionListREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TActionList.class);
			RuntimeExceptionDao<TActionListItemLink, Integer> actionListItemLinkREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TActionListItemLink.class);
			RuntimeExceptionDao<TActionListItem, Integer> actionListItemREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TActionListItem.class);
			RuntimeExceptionDao<TLog, Integer> TLogREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TLog.class);

			// The planning row is deleted both before the children and again after the job.
			engineerPlanningREDao.delete(objPlanning);

			// workToBeDone and actualWorkDone are passed to delete inside this loop, so that call
			// happens once for each note found by the lookup.
			for (TNote nte : notes){
				noteREDao.delete(nte);
				noteREDao.delete(workToBeDone);
				noteREDao.delete(actualWorkDone);
			}
			for (TSignatureInstance sInstance : signatureInstances){
				signatureInstanceREDao.delete(sInstance);
			}
			for (TSignature sig : signatures){
				signatureREDao.delete(sig);
			}
			for (TEquipmentLink eLink : equipLinks){
				equipLinkRedao.delete(eLink);
			}
			for (TClassificationLink cLink : classificationLinks){
				classificationLinkREDao.delete(cLink);
			}
			for (TJobItem jItem : jobItems){
				jobItemREDao.delete(jItem);
			}
			// Calls delete on the whole documents collection once per counted document.
			for (int doc = 0; doc < docCount; doc++){
				documentREDao.delete(documents);
			}
			// Items go before their links and links before their lists, following the collection
			// order above.
			for (TActionListItem actionItem : actionListItems)
			{
				actionListItemREDao.delete(actionItem);
			}
			for (TActionListItemLink alil : allActionListsItemLinks)
			{
				actionListItemLinkREDao.delete(alil);
			}
			for (TActionList actionList : actionListJobs)
			{
				actionListREDao.delete(actionList);
			}
			for (TLog tLog : TLogs)
			{
				if (tLog.getServerID() == j.getServerID())
					TLogREDao.delete(tLog);
			}
			// The job row itself is removed after all of its children.
			jobREDao.delete(j);
			engineerPlanningREDao.delete(objPlanning);


		}
	}

	private void getDeletedCompanies() {
		ArrayList<ContentValues> data = new ArrayList<>();
		ContentValues vPairs = new ContentValues();
		ContentValues vPairs1 = new ContentValues();

		// Asks about removed addresses. The type name and the contact ID go in as two separate
		// entries of the request list, unlike the job and product requests.
		vPairs.put("Object", TAddress.CLIK_OBJECT_NAME);
		vPairs1.put("ContactID", String.valueOf(CurrentUser.getUserContactID(this.context)));
		data.add(vPairs);
		data.add(vPairs1);

		String responseString = "";

		try {
			TLog l = new TLog();
			l.setLogType("getDeletedCompanies");
			Date d = new Date();
			l.setTimeStamp(d.toString());
			// As with jobs, the log row is written only when the request returns without throwing.
			responseString = HttpWrapper.PostRequest(this.context,"/getRemovedObjects",data);
			l.createTBaseFields(this.context);
			TLog.getREDao(this.context).create(l);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Util.isNullOrEmpty(responseString)) {
			return;
		}

		if (!Util.isNullOrEmpty(responseString)) {
			if (!responseString.equals("[]")) {
				String[] objects = gson.fromJson(responseString, String[].class);
				for (String Oitem : objects) {
					// Each ID is handled by deleteCompany as an address grouping.
					deleteCompany(Integer.valueOf(Oitem),this.context);
				}
			}
		}
	}

	private void deleteCompany(Integer serverID, Context context){
		RuntimeExceptionDao<TContactItem, Integer> contactItemREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TContactItem.class);
		RuntimeExceptionDao<TContact, Integer> contactREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TContact.class);
		RuntimeExceptionDao<TContactLink, Integer> contactLinkREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TContactLink.class);
		RuntimeExceptionDao<TCompany, Integer> companyREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TCompany.class);
		RuntimeExceptionDao<TAddress, Integer> addressREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TAddress.class);
		RuntimeExceptionDao<TEquipment, Integer> equipREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TEquipment.class);
		RuntimeExceptionDao<TEquipmentLink, Integer> equipLinkREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TEquipmentLink.class);

		// The server ID is used as an address grouping, and nothing happens when no address
		// matches.
		TAddress address = TAddress.getAddressByGrouping(context,serverID,false);
		if (address != null){


			// Only remove the company when no jobs use the address and no other company shares it.
			try {
				if (TJob.getJobCountByAddress(context, serverID) == 0
						&& TAddress.getCompanyCountByAddress(context, serverID) <= 1)
				{

					// Each contact linked to the address is deleted together with its link.
					List<TContactLink> contactLinkList = TContactLink.getLinksByAddressGrouping(context, serverID);
					for (TContactLink cl : contactLinkList) {
						TContact tContact = TContact.getContactByServerID(context, cl.getContactID(),false);
						contactREDao.delete(tContact);
						contactLinkREDao.delete(cl);
					}

					// Contact items of the address grouping are deleted next.
					List<TContactItem> contactItemList = TContactItem.getItemsByAddressGrouping(context, serverID);
					for (TContactItem ci : contactItemList) {
						contactItemREDao.delete(ci);
					}

					// Delete all equipment links then equipment
					ArrayList<TEquipment> equipmentList = TEquipment.getListByAddressGrouping(context, serverID);

					// A link whose foreign ID has no jobs is deleted together with its equipment,
					// and equipment with no links at all is deleted outright. With two links, one
					// free of jobs and one used by a job, the first link and the equipment are
					// deleted while the second link remains.
					for (TEquipment e : equipmentList) {
						List<TEquipmentLink> equipLinkList = TEquipmentLink.getListByEquipmentID(context, e.getServerID());
						for (TEquipmentLink el : equipLinkList) {
							long jCount = TJob.getJobCountForEquipment(context, el.getForeignID());
							if (jCount == 0) {
								equipLinkREDao.delete(el);
								equipREDao.delete(e);
							}
						}
						if (equipLinkList.size() == 0) {
							equipREDao.delete(e);
						}
					}

					// The company is found through the address's foreign ID and is deleted before
					// the address itself.
					TCompany comp = TCompany.getCompanyByServerID(context, address.getForeignID(),false);
					companyREDao.delete(comp);
					addressREDao.delete(address);
				}
			} catch (SQLException e) {
				// A SQL error at any step stops the removal there, and rows already deleted stay
				// deleted.
				e.printStackTrace();
			}
		}
	}

	private void getDeletedProducts()
	{
		ArrayList<ContentValues> data = new ArrayList<>();
		ContentValues vPairs = new ContentValues();

		// Same request shape as for jobs, but for products.
		vPairs.put("Object", TProduct.CLIK_OBJECT_NAME);
		vPairs.put("ContactID", String.valueOf(CurrentUser.getUserContactID(this.context)));
		data.add(vPairs);

		String responseString = "";
		try {
			TLog l = new TLog();
			l.setLogType("getDeletedProducts");
			Date d = new Date();
			l.setTimeStamp(d.toString());
			// The log row is created only after the request returns without throwing.
			responseString = HttpWrapper.PostRequest(this.context,"/getRemovedObjects",data);
			l.createTBaseFields(this.context);
			TLog.getREDao(this.context).create(l);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Util.isNullOrEmpty(responseString)) {
			return;
		}

		if (!Util.isNullOrEmpty(responseString)) {
			if (!responseString.equals("[]")) {
				String[] objects = gson.fromJson(responseString, String[].class);
				for (String Oitem : objects) {
					// Each ID goes to deleteProduct, which needs no other related rows.
					deleteProduct(Integer.valueOf(Oitem),this.context);
				}
			}
		}
	}

	private void deleteProduct(Integer serverID, Context context){
		RuntimeExceptionDao<TProduct, Integer> productREDao = DatabaseSingleton.getHelper(context).getGenericREDao(TProduct.class);

		// Only a product stored locally is deleted, and unknown IDs are ignored.
		TProduct prd = TProduct.getProductByServerID(context,serverID,false);
		if (prd != null){
			productREDao.delete(prd);
		}

	}

	private void sendResultsToSkynet(String VersionGUIDs) {
		ArrayList<ContentValues> data = new ArrayList<>();
		ContentValues vPairs = new ContentValues();

		// One field holds all the GUIDs joined with "|". A failed post is printed and ignored, so
		// the stored items stay in place even when the server is not told.
		vPairs.put("VersionGUIDs", VersionGUIDs);
		data.add(vPairs);

		try {
			HttpWrapper.PostRequest(this.context, "/v2ObjectsReceived", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
