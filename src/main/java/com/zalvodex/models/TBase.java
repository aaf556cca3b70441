/*
 * Abstract base for ORMLite-mapped model rows that carry shared audit and sync columns alongside
 * each subclass's own data. Static helpers get DAOs for any subclass table from DatabaseSingleton,
 * then load rows, server IDs or sync GUIDs. Some of them filter by DateModified against a stored
 * last-sync time. Instance methods stamp the audit and sync fields when a record is created or
 * edited, reading the user ID and client database GUID from Preferences. Most GUID and ID helpers
 * catch SQLException, print it, and return an empty collection instead of throwing.
 */
package com.zalvodex.models;

import android.content.Context;

import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class TBase {

    /**
     * Column names shared by the field annotations below and by the query helpers. Fields
     * annotated without a columnName, such as AddedUserID, get a column named after the field, so
     * COLUMN_GROUPING matches only because its text equals the field name.
     */
    public static final String COLUMN_GROUPING = "Grouping";
    public static final String COLUMN_UPLOADED = "Uploaded";
    public static final String COLUMN_DRAFT = "Draft";
    public static final String COLUMN_DATE_MODIFIED = "DateModified";
    public static final String COLUMN_PREVIOUSLY_ALLOCATED_ID = "PreviouslyAllocatedID";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_ORIGINATOR_GUID = "OriginatorDBGUID";
    public static final String COLUMN_DATE_UPLOADED = "DateLastUploaded";
    public static final String COLUMN_DATE_UPLOADFAILED = "DateUploadFailed";
    public static final String COLUMN_SERVERID = "ServerID";
    public static final String COLUMN_ARCHIVED = "Archived";
    public static final String COLUMN_MODIFIEDUSERIDNONSYSTEM = "ModifiedUserIDNonSystem";
    public static final String COLUMN_UPLOADFAILED = "UploadFailed";
    public static final String COLUMN_VERSION_NUMBER = "VersionNumber";
    public static final String COLUMN_SYNC_GUID = "SyncGUID";
    public static final String COLUMN_SYNC_VERSION_GUID = "SyncVersionGUID";
    public static final String COLUMN_DELETED = "Deleted";
    public static final String COLUMN_IS_EDITED_LOCALLY = "IsEditedLocally";

    // These fields are for the ORM (ie: Android DB schema / object binding)
    @DatabaseField(columnName = COLUMN_ID, generatedId = true, canBeNull = false)
    int ID;
    /**
     * Server-side identity, separate from the locally generated ID. It is 0 until set, and it is
     * the value collected by getAllServerID and matched by GetListIn.
     */
    @DatabaseField(columnName = COLUMN_SERVERID, canBeNull = false)
    int ServerID;
    /**
     * The nullable Boolean columns start at false for objects built in code, but canBeNull lets a
     * row store null here, so the is... getters can hand back null.
     */
    @DatabaseField(columnName = COLUMN_ARCHIVED, canBeNull = true)
    Boolean Archived = false;

    /**
     * Cleared by updateTBaseFields on every local edit; no method in this class sets it back to
     * true.
     */
    @DatabaseField(columnName = COLUMN_UPLOADED, canBeNull = true)
    Boolean Uploaded = false ;
    @DatabaseField(columnName = COLUMN_DATE_UPLOADED, canBeNull = true)
    Date DateLastUploaded;
    @DatabaseField(columnName = COLUMN_DATE_UPLOADFAILED, canBeNull = true)
    Date DateUploadFailed;
    @DatabaseField(columnName = COLUMN_UPLOADFAILED, canBeNull = true)
    Boolean UploadFailed= false ;

    /**
     * Unlike the other Boolean flags, Draft has no initializer, so getDraft returns null until it
     * is set.
     */
    @DatabaseField(columnName = COLUMN_DRAFT, canBeNull = true)
    Boolean Draft;

    /**
     * Set only by createTBaseFields, from the same preference key as the modifying-user fields.
     */
    @DatabaseField(canBeNull = true)
    int AddedUserID;
    @DatabaseField(canBeNull = true)
    int Grouping;
    @DatabaseField(canBeNull = true, columnName = COLUMN_DATE_MODIFIED)
    Date DateModified;
    @DatabaseField(canBeNull = true, columnName = COLUMN_PREVIOUSLY_ALLOCATED_ID)
    int PreviouslyAllocatedID;
    @DatabaseField(canBeNull = true, columnName = COLUMN_ORIGINATOR_GUID)
    String OriginatorDBGUID;
    @DatabaseField(canBeNull = true)
    int ModifiedUserID;
    @DatabaseField(canBeNull = true)
    int ModifiedUserIDNonSystem;

    /**
     * createTBaseFields sets this to true; nothing in this class clears it.
     */
    @DatabaseField(canBeNull = true)
    Boolean CurrentVersion = false;
    @DatabaseField(canBeNull = true)
    Date DateAdded;
    @DatabaseField(canBeNull = true, columnName = COLUMN_VERSION_NUMBER)
    int VersionNumber;

    /**
     * Row identity across syncs. createTBaseFields and createTBaseFieldsForSkynetObject fill it
     * only when it is null or empty, and neither replaces an existing value.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_SYNC_GUID)
    String SyncGUID;
    /**
     * Replaced with a fresh random UUID on every create and every updateTBaseFields call, so a
     * changed value shows the record was edited.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_SYNC_VERSION_GUID)
    String SyncVersionGUID;

    @DatabaseField(canBeNull = true)
    Boolean Queued = false;
    @DatabaseField(canBeNull = true, columnName = COLUMN_DELETED)
    Boolean Deleted = false;
    /**
     * The only flag declared non-null. Local create and update set it true, and
     * createTBaseFieldsForSkynetObject sets it false.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_IS_EDITED_LOCALLY)
    Boolean IsEditedLocally = false;

    /**
     * ORMLite's RuntimeExceptionDao rethrows SQLException as an unchecked exception, so callers
     * need no try/catch; getDao below is the checked variant. Both come from the helper
     * DatabaseSingleton provides for the context.
     */
    public static <T> RuntimeExceptionDao<T, Integer> getREDao(Context context, Class<T> clazz) {
        return DatabaseSingleton.getHelper(context).getGenericREDao(clazz);
    }

    public static <T> Dao<T, Integer> getDao(Context context, Class<T> clazz) throws SQLException {
        return DatabaseSingleton.getHelper(context).getGenericDao(clazz);
    }

    /**
     * Loads every row of the table, archived and deleted ones included, since no where clause is
     * applied.
     */
    public static <T extends TBase> ArrayList<T> getList(Context context, Class<T> clazz) {
        RuntimeExceptionDao<T, Integer> masterDao = getREDao(context, clazz);
        ArrayList<T> objs = (ArrayList<T>) masterDao.queryForAll();
        return objs;
    }

    /**
     * Returns every TContactLink whose AddressGrouping column equals the given value.
     */
    public static List<TContactLink> getLinksByAddressGrouping(Context context, Integer grouping)
            throws SQLException {
        List<TContactLink> retVal;

        RuntimeExceptionDao<TContactLink, Integer> contactLinkDao = TBase.getREDao(context, TContactLink.class);
        Where<TContactLink, Integer> contactLinkWhere = contactLinkDao.queryBuilder().where();
        contactLinkWhere.eq("AddressGrouping", grouping);
        retVal = (ArrayList<TContactLink>) contactLinkWhere.query();

        return retVal;
    }

    /**
     * Filters in memory after loading the whole table. It keeps rows whose DateModified is at or
     * after five minutes before the server sync time stored under CACHE_SERVER_TIME_LAST_SYNC, and
     * drops rows that have no DateModified.
     */
    public static <T extends TBase> ArrayList<T> isDateModifiedAfterLastSyncDate(Context context,
                                                                                 Class<T> clazz) {
        ArrayList<T> objs = new ArrayList<>();
        ArrayList<T> allobjs = getList(context, clazz);

        Preferences pref = new Preferences();
        // When the key is missing, the default "none" cannot be parsed and the exception is
        // swallowed. d then keeps the current time, so only rows modified in the last five minutes
        // pass.
        String dateStr = pref.getString(context, "CACHE_SERVER_TIME_LAST_SYNC", "none");
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date d = new Date();
        try {
            d = dateformat.parse(dateStr);
        } catch (Exception e){}
        // Example: a stored time of 10:00:00.000 gives a cutoff of 09:55:00.000, so rows modified
        // at 09:55:00.000 or 09:58 are kept and one at 09:54:59 is not. The test is inclusive.
        Long time = d.getTime() - 1000 * 60 * 5; //allow 5 minutes of variance
        for (T tObj : allobjs) {
            if (tObj.getDateModified() != null && tObj.getDateModified().getTime() >= time) {
                objs.add(tObj);
            }
        }

        return objs;
    }

    /**
     * Returns the rows of clazz whose ServerID is in locationIDs and whose Archived column is
     * false. An empty list returns an empty result without a query, and rows storing null in
     * Archived do not match the eq(false) test in SQL.
     */
    public static <T extends TBase> ArrayList<T> GetListIn(Context context, ArrayList<Integer> locationIDs, Class clazz) throws SQLException
    {
        ArrayList<T> returnVal = new ArrayList<>();
        if(locationIDs.size() > 0)
        {
            RuntimeExceptionDao<TLocation, Integer> dao = TBase.getREDao(context, clazz);
            Where<TLocation, Integer> dbWhere = dao.queryBuilder().where();

            dbWhere.in(TBase.COLUMN_SERVERID, locationIDs);

            // and() joins the in clause before it and the eq clause after it into one AND
            // condition.
            dbWhere.and();
            dbWhere.eq(TBase.COLUMN_ARCHIVED, false);

            returnVal = new ArrayList<>();
            returnVal.addAll((List) dbWhere.query());
        }

        return returnVal;
    }

    /**
     * Selects only the ServerID column, so the other fields of each loaded object are left unset.
     * If the query throws, the trace is printed and the still-empty list is returned.
     */
    public static <T extends  TBase>ArrayList<Integer> getAllServerID(Context context, Class clazz){
        RuntimeExceptionDao<T, Integer> dao = TBase.getREDao(context, clazz);
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        List<T> tModels = new ArrayList<T>();
        ArrayList<Integer> myVals=new ArrayList<>();
        try {
            tModels = queryBuilder.selectColumns(TBase.COLUMN_SERVERID).query();
            if (tModels !=null && tModels.size()>0){
                for(TBase item: tModels){
                    myVals.add(item.getServerID());

                }
            }
            return  myVals;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  myVals;
    }

    /**
     * Loads every row of clazz and iterates them as TProduct, so clazz must map to TProduct
     * objects. SQL errors yield an empty list.
     */
    public static <T extends TBase> ArrayList<TProduct> getProduct(Context context, Class clazz){
        RuntimeExceptionDao<T, Integer> dao = TBase.getREDao(context, clazz);
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        List<TProduct> tModels = new ArrayList<TProduct>();
        ArrayList<TProduct> myVals=new ArrayList<>();
        try {
            tModels = (List) queryBuilder.query();
            if (tModels !=null && tModels.size()>0){
                for(TProduct item: tModels){
                    myVals.add(item);
                }
            }
            return  myVals;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  myVals;
    }

    /**
     * Collects SyncGUID from every row in query order, keeping nulls and duplicates. DateModified
     * is selected too but not read here.
     */
    public static <T extends TBase> ArrayList<String> getAllSyncGuids(Context context, Class clazz){
        RuntimeExceptionDao<T, Integer> dao = TBase.getREDao(context, clazz);
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        List<T> tModels = new ArrayList<T>();
        ArrayList<String> syncGuids =new ArrayList<>();
        try {
            tModels = queryBuilder.selectColumns(TBase.COLUMN_SYNC_GUID,TBase.COLUMN_DATE_MODIFIED).query();
            if (tModels!=null && tModels.size()>0){
                for(TBase item: tModels){
                    syncGuids.add(item.getSyncGUID());
                }
            }
            return  syncGuids;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  syncGuids;
    }

    /**
     * Same as getAllSyncGuids but for SyncVersionGUID. Because that value changes on every create
     * or edit, the list reflects the current version of each row.
     */
    public static <T extends TBase> ArrayList<String> getAllSyncVersionGuids(Context context, Class clazz){
        RuntimeExceptionDao<T, Integer> dao = TBase.getREDao(context, clazz);
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        List<T> tModels = new ArrayList<T>();
        ArrayList<String> syncGuids =new ArrayList<>();
        try {
            tModels = queryBuilder.selectColumns(TBase.COLUMN_SYNC_VERSION_GUID, TBase.COLUMN_DATE_MODIFIED).query();
            if (tModels!=null && tModels.size()>0){
                for(TBase item: tModels){
                    syncGuids.add(item.getSyncVersionGUID());
                }
            }
            return  syncGuids;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  syncGuids;
    }

    public static <T extends TBase> Map<String,Boolean> getMapForAllSyncVersionGuids(Context context, Class clazz){
        RuntimeExceptionDao<T, Integer> dao = TBase.getREDao(context, clazz);
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        List<T> tModels = new ArrayList<T>();
        // Rows without a SyncVersionGUID are skipped, because Hashtable rejects null keys.
        // Duplicate GUIDs collapse into one entry, and every value stored is true.
        Map<String,Boolean> syncGuids =new Hashtable<>();
        try {
            tModels = queryBuilder.selectColumns(TBase.COLUMN_SYNC_VERSION_GUID, TBase.COLUMN_DATE_MODIFIED).query();
            if (tModels!=null && tModels.size()>0){
                for(TBase item: tModels){
                    if (item.getSyncVersionGUID() != null)
                        syncGuids.put(item.getSyncVersionGUID(),true);
                }
            }
            return  syncGuids;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  syncGuids;
    }

    /**
     * Reads the local last-sync date from LastSyncTimeManager. When it is null or contains "none",
     * every SyncGUID is returned; otherwise only the GUIDs of rows modified strictly after that
     * date are returned. Unlike isDateModifiedAfterLastSyncDate, there is no five-minute margin.
     */
    public static <T extends TBase> ArrayList<String> getSelectedSyncGuids(Context context, Class clazz){
        RuntimeExceptionDao<T, Integer> dao = TBase.getREDao(context, clazz);
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        List<T> tModels = new ArrayList<T>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
        String lastSyncDate = lastSyncTimeManager.GetLocalLastSyncDate(context);

        ArrayList<String> syncGuids =new ArrayList<>();
        Date laskSyncDate1 = null;

        // contains rather than equals, so any stored text that includes "none" is treated as never
        // synced and selects all rows.
        if(lastSyncDate!=null && !lastSyncDate.contains("none")){
            try {
                laskSyncDate1  = dateFormat.parse(lastSyncDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                tModels = queryBuilder.selectColumns(TBase.COLUMN_SYNC_GUID, TBase.COLUMN_DATE_MODIFIED).query();
                if (tModels!=null && tModels.size()>0){
                    for(TBase item: tModels){
                        // Example: with a last sync of 10:00:00.000, a row modified at
                        // 10:00:00.001 is included, while one at exactly 10:00:00.000 or with no
                        // DateModified is not.
                        if(item.getDateModified()!=null && item.getDateModified().after(laskSyncDate1))
                            syncGuids.add(item.getSyncGUID());
                    }
                }
                return  syncGuids;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else{
            try {
                tModels = queryBuilder.selectColumns(TBase.COLUMN_SYNC_GUID, TBase.COLUMN_DATE_MODIFIED).query();
                if (tModels!=null && tModels.size()>0){
                    for(TBase item: tModels){
                        syncGuids.add(item.getSyncGUID());
                    }
                }
                return  syncGuids;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        return  syncGuids;
    }

    /**
     * Mirrors getSelectedSyncGuids but selects ServerID and returns each ID as a decimal string,
     * so 42 becomes "42". The same null or "none" rule decides between all rows and rows modified
     * after the last sync.
     */
    public static <T extends TBase> ArrayList<String> getSelectedIDsSyncLastSync(Context context, Class clazz){
        RuntimeExceptionDao<T, Integer> dao = TBase.getREDao(context, clazz);
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        List<T> tModels = new ArrayList<T>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
        String lastSyncDate = lastSyncTimeManager.GetLocalLastSyncDate(context);

        ArrayList<String> syncGuids =new ArrayList<>();
        Date laskSyncDate1 = null;

        if(lastSyncDate!=null && !lastSyncDate.contains("none")){
            try {
                laskSyncDate1  = dateFormat.parse(lastSyncDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                tModels = queryBuilder.selectColumns(TBase.COLUMN_SERVERID, TBase.COLUMN_DATE_MODIFIED).query();
                if (tModels!=null && tModels.size()>0){
                    for(TBase item: tModels){
                        if(item.getDateModified()!=null && item.getDateModified().after(laskSyncDate1))
                            syncGuids.add(String.valueOf(item.getServerID()));
                    }
                }
                return  syncGuids;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else{
            try {
                tModels = queryBuilder.selectColumns(TBase.COLUMN_SERVERID, TBase.COLUMN_DATE_MODIFIED).query();
                if (tModels!=null && tModels.size()>0){
                    for(TBase item: tModels){
                        syncGuids.add(String.valueOf(item.getServerID()));
                    }
                }
                return  syncGuids;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        return  syncGuids;
    }

    /**
     * Passes all SyncGUIDs to Util.createPipeSepGenericArray with Integer.MAX_VALUE. It returns
     * only the first element of the result, or an empty string when the result is null or empty.
     */
    public static String getAllSyncGuidsAsString(Context context, Class clazz) {
        ArrayList<String> syncGuids = getAllSyncGuids(context,clazz);
        String[] result = Util.createPipeSepGenericArray(syncGuids.toArray(new String[syncGuids.size()]), Integer.MAX_VALUE);
        // Empties only the list that getAllSyncGuids built for this call, after the result string
        // has been computed.
        syncGuids.clear();
        if (result == null || result.length == 0)
            return "";
        else {
            return result[0];
        }
    }

    /**
     * Same conversion as getAllSyncGuidsAsString, applied to the date-filtered GUIDs from
     * getSelectedSyncGuids.
     */
    public static String getSelectedSyncGuidsAsString(Context context, Class clazz) {
        ArrayList<String> syncGuids = getSelectedSyncGuids(context,clazz);
        String[] result = Util.createPipeSepGenericArray(syncGuids.toArray(new String[syncGuids.size()]), Integer.MAX_VALUE);
        syncGuids.clear();
        if (result == null || result.length == 0)
            return "";
        else {
            return result[0];
        }
    }


    public Boolean getDraft() {
        return Draft;
    }

    public void setDraft(Boolean draft) {
        this.Draft = draft;
    }

    public String getOriginatorDBGUID() {
        return OriginatorDBGUID;
    }

    public void setOriginatorDBGUID(String originatorDBGUID) {
        this.OriginatorDBGUID = originatorDBGUID;
    }

    /**
     * Each concrete model supplies its own name; nothing in this class calls it.
     */
    public abstract String getObjectName();

    public int getPreviouslyAllocatedID() {
        return PreviouslyAllocatedID;
    }

    public void setPreviouslyAllocatedID(int previouslyAllocatedID) {
        this.PreviouslyAllocatedID = previouslyAllocatedID;
    }

    public Date getDateLastUploaded() {
        return DateLastUploaded;
    }

    public void setDateLastUploaded(Date dateLastUploaded) {
        this.DateLastUploaded = dateLastUploaded;
    }

    public Date getDateUploadFailed() {
        return DateUploadFailed;
    }

    public void setDateUploadFailed(Date dateLastUploadFailed) {
        this.DateUploadFailed = dateLastUploadFailed;
    }

    public Boolean isQueued() {
        return Queued;
    }

    public void setQueued(Boolean queued) {
        Queued = queued;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getServerID() {
        return ServerID;
    }

    public void setServerID(int serverID) {
        this.ServerID = serverID;
    }

    public Boolean isArchived() {
        return Archived;
    }

    public void setArchived(Boolean archived) {
        this.Archived = archived;
    }

    public Boolean isDeleted() {
        return Deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.Deleted = deleted;
    }

    public Date getDateAdded() {
        return DateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.DateAdded = dateAdded;
    }

    public Date getDateModified() {
        return DateModified;
    }

    public void setDateModified(Date dateModified) {
        this.DateModified = dateModified;
    }

    /**
     * Returns a Boolean, while setIsEditedLocally takes a primitive, so the setter cannot put null
     * into this non-null column.
     */
    public Boolean getIsEditedLocally() {
        return IsEditedLocally;
    }

    public void setIsEditedLocally(boolean isEditedLocally) {
        IsEditedLocally = isEditedLocally;
    }

    public int getAddedUserID() {
        return AddedUserID;
    }

    public void setAddedUserID(int addedUserID) {
        AddedUserID = addedUserID;
    }

    public int getModifiedUserID() {
        return ModifiedUserID;
    }

    public void setModifiedUserID(int modifiedUserID) {
        ModifiedUserID = modifiedUserID;
    }

    public int getVersionNumber() {
        return VersionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        VersionNumber = versionNumber;
    }

    public Boolean isCurrentVersion() {
        return CurrentVersion;
    }

    public void setCurrentVersion(Boolean currentVersion) {
        CurrentVersion = currentVersion;
    }

    public int getGrouping() {
        return Grouping;
    }

    public void setGrouping(int grouping) {
        Grouping = grouping;
    }

    public String getSyncGUID() {
        return SyncGUID;
    }

    public void setSyncGUID(String syncGUID) {
        SyncGUID = syncGUID;
    }

    public String getSyncVersionGUID() {
        return SyncVersionGUID;
    }

    public void setSyncVersionGUID(String syncVersionGUID) {
        this.SyncVersionGUID = syncVersionGUID;
    }

    /**
     * Stamps a local edit: it marks the row as edited locally, clears Uploaded, sets DateModified
     * to now and issues a new SyncVersionGUID. SyncGUID, DateAdded and AddedUserID stay unchanged.
     * With a null context it stops there, so the originator and modifying-user fields keep their
     * previous values.
     */
    public void updateTBaseFields(Context context) {
        setIsEditedLocally(true);   //Record has been edited locally, Set an unsynced status
        setUploaded(false);               //There are some local changes, so it does not matter if it is uploadable now
        setDateModified(new Date());
        setSyncVersionGUID(UUID.randomUUID().toString());   //Get a new version GUID.
        if (context == null) {
            return;
        }

        //Set the user that made the change.
        setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
        // Both modifying-user fields are read from the same preference key, so here they always
        // end up equal.
        setModifiedUserID(new Preferences().getInt(context, "USER_SKYNET_CLIENT_ID"));
        setModifiedUserIDNonSystem(new Preferences().getInt(context, "USER_SKYNET_CLIENT_ID"));
    }

    /**
     * Stamps a newly created local record. It sets the added and modifying user IDs, both dates
     * and the originator, marks the record as the current version, and issues a version GUID. It
     * leaves Uploaded at its initial false.
     */
    public void createTBaseFields(Context context){
        setAddedUserID(new Preferences().getInt(context, "USER_SKYNET_CLIENT_ID"));
        setIsEditedLocally(true);
        setModifiedUserID(new Preferences().getInt(context, "USER_SKYNET_CLIENT_ID"));
        setModifiedUserIDNonSystem(new Preferences().getInt(context, "USER_SKYNET_CLIENT_ID"));
        // DateAdded and DateModified come from two separate new Date() calls, so they can differ
        // by a few milliseconds.
        setDateAdded(new Date());
        setCurrentVersion(true);
        setDateModified(new Date());
        setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
        setSyncVersionGUID(UUID.randomUUID().toString());
        // A SyncGUID already present is kept; only a null or empty one is replaced with a random
        // UUID.
        if (Util.isNullOrEmpty(this.SyncGUID)) {
            setSyncGUID(UUID.randomUUID().toString());
        }
    }

    /**
     * Unlike createTBaseFields, this clears IsEditedLocally and fills SyncGUID only when it is
     * empty. It sets no dates, users or version GUID, and it never reads the context.
     */
    public void createTBaseFieldsForSkynetObject(Context context) {
        setIsEditedLocally(false);
        if (Util.isNullOrEmpty(this.SyncGUID)) {
            this.SyncGUID = UUID.randomUUID().toString();
        }
    }

    public Boolean isUploaded() {
        return Uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.Uploaded = uploaded;
    }

    /**
     * Returns the UploadFailed flag, which starts false; none of the create or update helpers here
     * change it.
     */
    public Boolean uploadFailed() {
        return UploadFailed;
    }

    public void setUploadFailed(Boolean uploadFailed) {
        this.UploadFailed = uploadFailed;
    }

    public int getModifiedUserIDNonSystem() {
        return ModifiedUserIDNonSystem;
    }

    public void setModifiedUserIDNonSystem(int modifiedUserIDNonSystem) {
        ModifiedUserIDNonSystem = modifiedUserIDNonSystem;
    }
}
