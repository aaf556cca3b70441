/*
 * Maps one row of the ActionList table through ORMLite and adds static helpers that read these
 * rows through a RuntimeExceptionDao. The helpers return rows, server IDs, sync GUIDs, counts or
 * maps for jobs, templates or recent changes. Most of them exclude archived rows in both the SQL
 * and a second check on each loaded object. SQL errors are printed and turned into empty or
 * partial results, so callers get no exception. getActionListProgress turns a list's items into a
 * percentage. The Parcelable part copies own and inherited fields in a fixed order that the
 * private constructor and writeToParcel must both keep.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "ActionList")
public class TActionList extends TBase implements Parcelable {

    /**
     * Value that getObjectName returns for this type.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TActionList";
    /**
     * Public flag for the ItemLinks cache; setting it back to false makes the next ItemLinks call
     * query the links again.
     */
    public boolean ItemLinks_CACHED = false;
    public static final String COLUMN_ANDROID_IS_COMPLETE = "AndroidIsComplete";
    public static final String COLUMN_IS_ACTIONLIST_COMPLETE = "IsActionListComplete";
    public static final String COLUMN_IS_TEMPLATE = "IsTemplate";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_SHORT_CODE = "ShortCode";
    public static final String COLUMN_CATEGORY = "Category";
    public static final String COLUMN_FOREIGN_ID = "ForeignID";
    public static final String COLUMN_FOREIGN_TABLE = "ForeignTable";
    public static final String COLUMN_IS_SALES_PROCESS = "IsSalesProcess";
    public static final String COLUMN_TEMPLATE_ID = "TemplateID";
    public static final String COLUMN_ANDROID_EDITED = "AndroidEdited";

    /**
     * Lists nine of the column names, leaving out both completion columns, AndroidIsComplete and
     * IsActionListComplete.
     */
    public static final String[] SELECTABLE_COLUMNS = {
            COLUMN_IS_TEMPLATE,
            COLUMN_DESCRIPTION,
            COLUMN_SHORT_CODE,
            COLUMN_CATEGORY,
            COLUMN_FOREIGN_ID,
            COLUMN_IS_SALES_PROCESS,
            COLUMN_TEMPLATE_ID,
            COLUMN_FOREIGN_TABLE,
            COLUMN_ANDROID_EDITED
    };


    @DatabaseField(canBeNull = true, columnName = COLUMN_IS_TEMPLATE)
    Boolean IsTemplate;
    @DatabaseField(canBeNull = true, columnName = COLUMN_DESCRIPTION)
    String Description;
    @DatabaseField(canBeNull = true, columnName = COLUMN_SHORT_CODE)
    String ShortCode;
    @DatabaseField(canBeNull = true, columnName = COLUMN_CATEGORY)
    String Category;
    @DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_ID)
    int ForeignID;
    @DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_TABLE)
    String ForeignTable;
    @DatabaseField(canBeNull = true, columnName = COLUMN_IS_SALES_PROCESS)
    Boolean IsSalesProcess;
    @DatabaseField(canBeNull = true, columnName = COLUMN_TEMPLATE_ID)
    int TemplateID;
    @DatabaseField(canBeNull = true, columnName = COLUMN_ANDROID_EDITED)
    Boolean AndroidEdited;
    @DatabaseField(canBeNull = true, columnName = COLUMN_ANDROID_IS_COMPLETE)
    Boolean AndroidIsComplete;
    @DatabaseField(canBeNull = true, columnName = COLUMN_IS_ACTIONLIST_COMPLETE)
    Boolean IsActionListComplete;
    /**
     * Filled only by ItemLinks and never written to a Parcel, so an unparcelled copy loads its
     * links again.
     */
    private List<TActionListItemLink> _ItemLinks;

    public TActionList() {

    }

    /**
     * Loads the links once per instance, using the ServerID at the time of the first call; later
     * calls ignore context and return the same list even if ServerID or the stored links change,
     * until ItemLinks_CACHED is reset.
     */
    @SuppressWarnings("unchecked")
    public List<TActionListItemLink> ItemLinks(Context context) {
        if (ItemLinks_CACHED == false) {
            _ItemLinks = TActionListItemLink.getLinksByOrder(context, this.getServerID());
            ItemLinks_CACHED = true;
        }

        return _ItemLinks;
    }


    public Boolean isAndroidIsComplete() {
        return AndroidIsComplete;
    }

    public void setAndroidIsComplete(Boolean androidIsComplete) {
        AndroidIsComplete = androidIsComplete;
    }

    public Boolean isActionListComplete() {
        return IsActionListComplete;
    }

    public Boolean getIsTemplate() {
        return IsTemplate;
    }

    public void setIsTemplate(Boolean isTemplate) {
        IsTemplate = isTemplate;
    }


    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getShortCode() {
        return ShortCode;
    }

    public void setShortCode(String shortCode) {
        ShortCode = shortCode;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }


    public int getForeignID() {
        return ForeignID;
    }

    public void setForeignID(int foreignID) {
        ForeignID = foreignID;
    }

    public String getForeignTable() {
        return ForeignTable;
    }

    public void setForeignTable(String foreignTable) {
        ForeignTable = foreignTable;
    }

    public Boolean getIsSalesProcess() {
        return IsSalesProcess;
    }

    public void setIsSalesProcess(Boolean isSalesProcess) {
        IsSalesProcess = isSalesProcess;
    }

    public int getTemplateID() {
        return TemplateID;
    }

    public void setTemplateID(int templateID) {
        TemplateID = templateID;
    }

    public Boolean getAndroidEdited() {
        return AndroidEdited;
    }

    public void setAndroidEdited(Boolean androidEdited) {
        AndroidEdited = androidEdited;
    }

    public void setIsActionListComplete(Boolean isActionListComplete) {
        IsActionListComplete = isActionListComplete;
    }


    /**
     * Loads the list's non-template items by its ServerID (the false flag is passed to
     * getItemsForActionList) and delegates to the three-argument overload.
     */
    public static int getActionListProgress(Context context, TActionList actionList) {
        return getActionListProgress(context, actionList, TActionListItem.getItemsForActionList(context, actionList.getServerID(), false));
    }

    /**
     * Averages getCompletePercent over the non-question items; questions only count through the
     * rule on the last item.
     */
    public static int getActionListProgress(Context context, TActionList actionList, ArrayList<TActionListItem> items) {

        if (items.size() == 0) {
            return 0;
        }

        // Only the final item is checked for an answer, so an unanswered question earlier in the
        // list does not force 0.
        TActionListItem lastItem = items.get(items.size() - 1);

        // The literal "<Answer Question>" counts as no answer, the same as a null or empty Answer.
        if (lastItem.getIsQuestion() &&
                (Util.isNullOrEmpty(lastItem.Answer) || lastItem.Answer.equalsIgnoreCase("<Answer Question>"))) {
            return 0;
        }

        int total = 0;
        int itemCount = 0;

        for (TActionListItem item : items) {
            total += (item.getIsQuestion() ? 0 : item.getCompletePercent());

            if (!item.getIsQuestion()) {
                itemCount++;
            }
        }

        // A non-empty list made only of questions, whose last one is answered, counts as fully
        // done.
        if (itemCount == 0) {
            return 100;
        } else {
            // total / itemCount is integer division, so the fraction is gone before Math.round
            // sees it: total 250 over 3 items gives 83.
            return (int) Math.round(Double.valueOf(total / itemCount));
        }
    }

    /**
     * Returns non-template lists whose ForeignID equals ServerID; unlike getList it does not check
     * ForeignTable, so lists tied to other tables with the same ID also match.
     */
    public static ArrayList<TActionList> getActionListForJob(Context context, int ServerID) {

        ArrayList<TActionList> list = new ArrayList<TActionList>();

        RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
        List<TActionList> results = new ArrayList<TActionList>();

        try {
            // In SQL, a row whose Archived is NULL also fails the ne test, so only rows with a
            // non-null, non-true Archived value come back.
            results = dao.queryBuilder().where().eq(TActionList.COLUMN_IS_TEMPLATE, false).and().eq(TActionList.COLUMN_FOREIGN_ID, ServerID).and().ne("Archived",true).query();;

            for (TActionList row : results) {

                if (row.isArchived()) {
                    continue;
                }

                // Rows for which Util.isNullOrEmpty returns true are left out.
                if (!Util.isNullOrEmpty(row)) {
                    list.add(row);
                }
            }

        } catch (SQLException ex) {

            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Builds one list of GUIDs: each job list's own SyncGUID, followed by the SyncGUIDs of the
     * non-archived templates whose ServerID equals that list's TemplateID.
     */
    public static ArrayList<String> getActionListGUIDSForJob(Context context, int ServerID) {

        ArrayList<String> actionListSyncGuids = new ArrayList<String>();

        RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
        List<TActionList> results = new ArrayList<TActionList>();
        List<TActionList> templateResults = new ArrayList<TActionList>();

        try {
            results = dao.queryBuilder().where().eq(TActionList.COLUMN_IS_TEMPLATE, false).and().eq(TActionList.COLUMN_FOREIGN_ID, ServerID).and().ne("Archived",true).query();;

            for (TActionList row : results) {

                if (row.isArchived()) {
                    continue;
                }

                if (!Util.isNullOrEmpty(row)) {
                    actionListSyncGuids.add(row.getSyncGUID());
                }

                // Runs once per non-archived list, even when the list's own GUID was skipped
                // above; two lists sharing a template add that template's GUID twice.
                templateResults = dao.queryBuilder().where().eq(TActionList.COLUMN_IS_TEMPLATE, true).and().eq("ServerID", row.getTemplateID()).and().ne("Archived",true).query();

                for (TActionList templateRow : templateResults) {
                    actionListSyncGuids.add(templateRow.getSyncGUID());
                }
            }

        } catch (SQLException ex) {

            ex.printStackTrace();
        }

        return actionListSyncGuids;
    }


    /**
     * Returns the SyncGUID of the first row whose ServerID matches, whether template or archived;
     * returns "" when there is no match or the query fails.
     */
    public static String getSyncGuidFromActionList(Context context, int ServerID) {

        ArrayList<TActionList> listSyncGuids = new ArrayList<TActionList>();

        RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
        List<TActionList> results = new ArrayList<TActionList>();

        try {
            results = dao.queryBuilder().where().eq("ServerID", ServerID).query();

            for (TActionList row : results) {

                return row.getSyncGUID();
            }

        } catch (SQLException ex) {

            ex.printStackTrace();

        }

        return "";
    }

    /**
     * Returns the ServerIDs of non-archived lists changed since the last local sync, or of all
     * non-archived lists when no sync has been recorded.
     */
    public static ArrayList<Integer> getActionListJustDownloaded(Context context)
            throws SQLException {
        ArrayList<Integer> ActionListIDs = new ArrayList<Integer>();

        RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
        SimpleDateFormat df1 = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
        Date lastSyncDate = null;
        String syncDate = lastSyncTimeManager.GetLocalLastSyncDate(context);

        // The stored value "none" marks a device that has never synced; getCount tests for it with
        // contains instead of equals.
        if (!"none".equals(syncDate)) {

            try {
                // If parsing fails, the exception is printed and lastSyncDate stays null when the
                // query runs.
                lastSyncDate = df1.parse(syncDate);

            } catch (Exception e) {
                e.printStackTrace();
            }

            List<TActionList> results = new ArrayList<TActionList>();

            try {
                results = dao.queryBuilder().where().gt("DateModified", lastSyncDate).and().ne("Archived",true).query();

                for (TActionList row : results) {

                    if (row.isArchived()) {
                        continue;
                    }

                    if (!Util.isNullOrEmpty(row)) {
                        ActionListIDs.add(row.getServerID());
                    }

                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {

            List<TActionList> results = new ArrayList<TActionList>();

            try {
                results = dao.queryBuilder().where().ne("Archived",true).query();;

                for (TActionList row : results) {

                    if (row.isArchived()) {
                        continue;
                    }

                    if (!Util.isNullOrEmpty(row)) {
                        ActionListIDs.add(row.getServerID());
                    }


                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        }

        return ActionListIDs;

    }

    /**
     * Returns nothing for a null job; otherwise matches both the job's ServerID and the
     * ForeignTable value "[Job]".
     */
    public static ArrayList<TActionList> getList(Context context, TJob job) {
        ArrayList<TActionList> list = new ArrayList<TActionList>();

        RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);

        if (job != null) {
            List<TActionList> results = new ArrayList<TActionList>();

            try {
                results = dao.queryBuilder().where().eq(COLUMN_FOREIGN_ID, job.getServerID()).and().eq(TActionList.COLUMN_FOREIGN_TABLE, "[Job]").and().ne("Archived",true).query();

                for (TActionList row : results) {

                    if (row.isArchived()) {
                        continue;
                    }

                    if (!Util.isNullOrEmpty(row)) {
                        list.add(row);
                    }
                }

            } catch (SQLException ex) {

                ex.printStackTrace();

            }
        }

        return list;
    }


    /**
     * Returns every non-archived template row, in the order the query yields them.
     */
    public static ArrayList<TActionList> getTemplateList(Context context) {
        ArrayList<TActionList> list = new ArrayList<TActionList>();

        RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
        List<TActionList> results = new ArrayList<TActionList>();

        try {
            results = dao.queryBuilder().where().eq(TActionList.COLUMN_IS_TEMPLATE, true).and().ne("Archived",true).query();

            for (TActionList row : results) {

                if (row.isArchived()) {
                    continue;
                }

                if (!Util.isNullOrEmpty(row)) {
                    list.add(row);
                }

            }

        } catch (SQLException ex) {

            ex.printStackTrace();

        }

        return list;
    }

    /**
     * Maps a template's ServerID to its SyncGUID; if two rows share a ServerID, the first one
     * returned keeps its entry.
     */
    public static HashMap<Integer, String> getTemplateListHashMap(Context context) {
        HashMap<Integer, String> templateList = new HashMap<Integer, String>();

        RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
        List<TActionList> results = new ArrayList<TActionList>();

        try {
            results = dao.queryBuilder().where().eq(TActionList.COLUMN_IS_TEMPLATE, true).and().ne("Archived",true).query();

            for (TActionList row : results) {

                if (row.isArchived()) {
                    continue;
                }

                if (!Util.isNullOrEmpty(row) && !templateList.containsKey(row.getServerID())) {
                    templateList.put(row.getServerID(), row.getSyncGUID());
                }

            }

        } catch (SQLException ex) {

            ex.printStackTrace();

        }

        return templateList;
    }

    /**
     * Returns the ServerIDs of non-archived templates that are absent from excludedIDs. The match is
     * on decimal strings, so "07" never matches 7.
     */
    public static <T extends TBase> ArrayList<String> getSelectedIDs(Context context, ArrayList<String> excludedIDs) {
        // Unlike the other helpers, the loop does not call isArchived or Util.isNullOrEmpty and
        // relies on the query's Archived filter alone.
        RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
        List<TActionList> results = new ArrayList<TActionList>();
        ArrayList<String> list = new ArrayList<>();
        try {
            results = dao.queryBuilder().where().eq(TActionList.COLUMN_IS_TEMPLATE, true).and().ne("Archived",true).query();

            for (TActionList row : results) {
                // ArrayList.contains scans the whole excluded list for each template row.
                if (!excludedIDs.contains(String.valueOf(row.getServerID()))) {
                    list.add(String.valueOf(row.getServerID()));
                }
            }
        } catch (SQLException ex) {

            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the distinct TemplateID values, as strings in first-seen order, over every row of
     * the mapped table, with no template or archived filter.
     */
    public static <T extends TBase> ArrayList<String> getSelectedIDs(Context context, Class classType) {
        RuntimeExceptionDao<T, Integer> dao = getREDao(context, classType);
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        // Only these three columns are loaded, so the other fields of each returned object stay
        // unset.
        String columnNames[] = {
                "ServerID",
                "DateModified",
                COLUMN_TEMPLATE_ID
        };
        ArrayList<String> list = new ArrayList<>();
        List<TActionList> results = new ArrayList<TActionList>();
        try {
            // The rows are iterated as TActionList, so classType has to map to TActionList or a
            // subclass or the loop throws ClassCastException.
            results = (List<TActionList>) queryBuilder.selectColumns(columnNames).query();

            if (results != null && results.size() > 0) {
                for (TActionList row : results) {
                    if (!list.contains(String.valueOf(row.getTemplateID()))) {
                        list.add(String.valueOf(row.getTemplateID()));
                    }
                }
            }

        } catch (SQLException e) {

            e.printStackTrace();

        }

        return list;
    }

    /**
     * Returns server IDs as strings, one or more for each non-archived job list, all built from
     * that list's TemplateID.
     */
    public static ArrayList<String> getTemplateGUIDSForJob(Context context, int ServerID) {

        ArrayList<String> actionListTemplateSyncGuids = new ArrayList<String>();

        RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
        List<TActionList> results = new ArrayList<TActionList>();
        List<TActionList> templateResults = new ArrayList<TActionList>();

        try {
            results = dao.queryBuilder().where().eq(TActionList.COLUMN_IS_TEMPLATE, false).and().eq(TActionList.COLUMN_FOREIGN_ID, ServerID).and().ne("Archived",true).query();;

            for (TActionList row : results) {

                if (row.isArchived()) {
                    continue;
                }

                templateResults = dao.queryBuilder().where().eq(TActionList.COLUMN_IS_TEMPLATE, true).and().eq("ServerID", row.getTemplateID()).and().ne("Archived",true).query();

                // When no live template matches, the list's own TemplateID is added; when
                // templates match, each one's ServerID is added, and that equals the same
                // TemplateID, so TemplateID 12 gives "12" either way, repeated once per matching
                // template row.
                if (templateResults.isEmpty()) {
                    actionListTemplateSyncGuids.add(String.valueOf(row.getTemplateID()));
                } else {
                    for (TActionList templateRow : templateResults) {
                        actionListTemplateSyncGuids.add(String.valueOf(templateRow.getServerID()));
                    }
                }
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return actionListTemplateSyncGuids;

    }


    /**
     * Typed shortcut to TBase.getREDao for this class, used by all the static helpers.
     */
    public static RuntimeExceptionDao<TActionList, Integer> getREDao(Context context) {
        return TBase.getREDao(context, TActionList.class);
    }

    /**
     * Returns the SyncGUID of each row whose IsTemplate equals boTemplates, archived rows
     * included; only SyncGUID and DateModified are loaded.
     */
    public static <T extends TBase> ArrayList<String> getAllALSyncGuids(Context context, Class classType, Boolean boTemplates) {
        RuntimeExceptionDao<T, Integer> dao = getREDao(context, classType);
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        String columnNames[] = {
                "SyncGUID",
                "DateModified"
        };
        ArrayList<String> list = new ArrayList<>();
        List<TBase> results = new ArrayList<TBase>();
        try {
            // Rows whose IsTemplate is NULL match neither true nor false, so neither call below
            // returns them.
            results = (List<TBase>) queryBuilder.selectColumns(columnNames).where().eq(COLUMN_IS_TEMPLATE,boTemplates).query();

            if (results != null && results.size() > 0) {
                for (TBase row : results) {
                    list.add(row.getSyncGUID());
                }
            }

        } catch (SQLException e) {

            e.printStackTrace();

        }

        return list;
    }

    /**
     * Passes the non-template GUIDs to Util.createPipeSepGenericArray with Integer.MAX_VALUE as
     * its second argument and keeps only element 0; returns "" when the result is null or empty.
     */
    public static String getAllSyncGuidsForActionListsAsString(Context context) {
        ArrayList<String> allActionListSyncGuids = new ArrayList<String>();
        allActionListSyncGuids = getAllALSyncGuids(context,TActionList.class, false);
        String actionListSyncGuidsStr = "";
        String[] splittedSyncGuids = Util.createPipeSepGenericArray(allActionListSyncGuids.toArray(new String[0]), Integer.MAX_VALUE);
        allActionListSyncGuids.clear();

        if (splittedSyncGuids != null && splittedSyncGuids.length != 0) {
            actionListSyncGuidsStr = splittedSyncGuids[0];
        }

        return actionListSyncGuidsStr;
    }

    /**
     * Same as getAllSyncGuidsForActionListsAsString, but for the rows marked as templates.
     */
    public static String getAllSyncGuidsForTemplatesAsString(Context context) {
        ArrayList<String> allActionListTemplatesSyncGuids = new ArrayList<String>();
        allActionListTemplatesSyncGuids = getAllALSyncGuids(context,TActionList.class, true);
        String actionListTemplatesSyncGuidsStr = "";
        String[] splittedSyncGuids = Util.createPipeSepGenericArray(allActionListTemplatesSyncGuids.toArray(new String[0]), Integer.MAX_VALUE);
        allActionListTemplatesSyncGuids.clear();

        if (splittedSyncGuids != null && splittedSyncGuids.length != 0) {
            actionListTemplatesSyncGuidsStr = splittedSyncGuids[0];
        }

        return actionListTemplatesSyncGuidsStr;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in one method without the other shifts every later read.
     */
    private TActionList(Parcel in) {
        this.ID = in.readInt();
        this.ForeignID = in.readInt();
        this.Description = in.readString();
        // readValue keeps null Booleans as null, while readInt fields come back as plain values.
        this.IsTemplate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.AndroidIsComplete = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.IsActionListComplete = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.TemplateID = in.readInt();
        this.IsSalesProcess = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.AndroidEdited = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.ShortCode = in.readString();
        this.Category = in.readString();
        this.ForeignTable = in.readString();
        this.ServerID = in.readInt();
        this.Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long tmpDateAdded = in.readLong();
        // -1 stands for a null date, so a Date whose getTime() is exactly -1 also comes back as
        // null.
        this.DateAdded = tmpDateAdded == -1 ? null : new Date(tmpDateAdded);
        long tmpDateModified = in.readLong();
        this.DateModified = tmpDateModified == -1 ? null : new Date(tmpDateModified);
        long tmpDateLastUploaded = in.readLong();
        this.DateLastUploaded = tmpDateLastUploaded == -1 ? null : new Date(tmpDateLastUploaded);
        this.AddedUserID = in.readInt();
        this.ModifiedUserID = in.readInt();
        this.VersionNumber = in.readInt();
        this.CurrentVersion = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Grouping = in.readInt();
        this.Queued = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.SyncGUID = in.readString();
        this.SyncVersionGUID = in.readString();
        this.PreviouslyAllocatedID = in.readInt();
        this.OriginatorDBGUID = in.readString();
    }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here sets the format the private Parcel constructor reads; ItemLinks_CACHED and
     * _ItemLinks are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeInt(this.ForeignID);
        dest.writeString(this.Description);
        dest.writeValue(this.IsTemplate);
        dest.writeValue(this.AndroidIsComplete);
        dest.writeValue(this.IsActionListComplete);
        dest.writeInt(this.TemplateID);
        dest.writeValue(this.IsSalesProcess);
        dest.writeValue(this.AndroidEdited);
        dest.writeString(this.ShortCode);
        dest.writeString(this.Category);
        dest.writeString(this.ForeignTable);
        dest.writeInt(this.ServerID);
        dest.writeValue(this.Uploaded);
        dest.writeValue(this.Archived);
        dest.writeLong(this.DateAdded != null ? this.DateAdded.getTime() : -1);
        dest.writeLong(this.DateModified != null ? this.DateModified.getTime() : -1);
        dest.writeLong(this.DateLastUploaded != null ? this.DateLastUploaded.getTime() : -1);
        dest.writeInt(this.AddedUserID);
        dest.writeInt(this.ModifiedUserID);
        dest.writeInt(this.VersionNumber);
        dest.writeValue(this.CurrentVersion);
        dest.writeInt(this.Grouping);
        dest.writeValue(this.Queued);
        dest.writeString(this.SyncGUID);
        dest.writeString(this.SyncVersionGUID);
        dest.writeInt(this.PreviouslyAllocatedID);
        dest.writeString(this.OriginatorDBGUID);
    }

    /**
     * Counts every row, templates and archived rows included, when no sync is recorded; otherwise
     * counts rows whose DateModified is after the parsed last sync time.
     */
    public static long getCount(Context context) throws SQLException {
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date lastSyncDate = null;

        LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
        String syncDate = lastSyncTimeManager.GetLocalLastSyncDate(context);
        if (!syncDate.contains("none")) {
            try {
                lastSyncDate = df1.parse(syncDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
            QueryBuilder<TActionList, Integer> queryBuilder = dao.queryBuilder();
            // setCountOf makes the prepared query a COUNT, which dao.countOf needs.
            queryBuilder.setCountOf(true);
            Where<TActionList, Integer> whereClause = queryBuilder.where();
            // The NOT NULL test on ID gives the Where a first clause, so the and() below joins it
            // to the DateModified test.
            Where<TActionList, Integer> objColumnCheck = whereClause.isNotNull("ID");
            whereClause.and();
            objColumnCheck = objColumnCheck.gt("DateModified", lastSyncDate);
            return dao.countOf(objColumnCheck.prepare());
        } else {
            RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
            QueryBuilder<TActionList, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.setCountOf(true);
            Where<TActionList, Integer> whereClause = queryBuilder.where();
            Where<TActionList, Integer> objColumnCheck = whereClause.isNotNull("ID");
            return dao.countOf(objColumnCheck.prepare());
        }
    }

    /**
     * Counts non-archived rows by ForeignID only, without the IsTemplate or ForeignTable filters
     * other job queries use, so its total can differ from their list sizes.
     */
    public static long getCountForJob(Context context, int jobId) throws SQLException {
        RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
        QueryBuilder<TActionList, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.setCountOf(true);
        Where<TActionList, Integer> whereClause = queryBuilder.where();
        whereClause.eq(COLUMN_FOREIGN_ID, jobId);
        whereClause.and();
        whereClause.ne("Archived", true);

        return whereClause.countOf();
    }

    /**
     * Android finds this by the field name CREATOR to rebuild instances through the private Parcel
     * constructor.
     */
    public static Parcelable.Creator<TActionList> CREATOR =
            new Parcelable.Creator<TActionList>() {

                public TActionList createFromParcel(Parcel in) {
                    return new TActionList(in);
                }

                public TActionList[] newArray(int size) {
                    return new TActionList[size];
                }
            };

    /**
     * Looks up by the DAO's id column; returns null when no row matches or when any exception is
     * thrown.
     */
    public static TActionList getActionListByID(Context context, int actionListID) {
        try {
            RuntimeExceptionDao<TActionList, Integer> dao = getREDao(context);
            return dao.queryForId(actionListID);
        } catch (Exception ex) {
            return null;
        }

    }

    public static String getColumnAndroidIsComplete() {
        return COLUMN_ANDROID_IS_COMPLETE;
    }


    /**
     * Maps each row's SyncGUID to its SyncVersionGUID over the whole table; if a GUID repeats, the
     * last row returned overwrites the earlier entry.
     */
    public static HashMap<String, String> getGuidAndVersionGuid(Context context) {
        QueryBuilder<?, Integer> queryBuilder = TActionList.getREDao(context, TActionList.class).queryBuilder();

        HashMap<String, String> list = new HashMap<String, String>();

        String columnNames[] = {
                "SyncGUID",
                "SyncVersionGUID"
        };


        try {
            // Only the two GUID columns are selected, so the rest of each loaded object is left
            // unset.
            List<?> results = queryBuilder.selectColumns(columnNames).query();

            if (results != null && results.size() > 0) {
                for (TActionList row : (List<TActionList>) results) {
                    list.put(row.getSyncGUID(), row.getSyncVersionGUID());

                }
            }

        } catch (SQLException e) {

            e.printStackTrace();

        }
        return list;
    }

}
