/*
 * Maps one row of the Classification table to an ORMLite entity that Android can also pass around
 * as a Parcelable. Static helpers look classifications up by server ID, by the description of a
 * root entry, or through TClassificationTable rows for a table name. Parent and child rows are
 * joined by comparing Parent_ID with the parent's ServerID. getClassificationChildren builds a
 * tree by filling each node's children array in place. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.util.Enums;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fields such as ID, ServerID, Archived, the dates and the sync GUIDs are not declared in this
 * class, so they come from TBase; they are still parcelled here alongside the classification
 * columns.
 */
@DatabaseTable(tableName = "Classification")
public class TClassification extends TBase implements Parcelable {

    /**
     * getObjectName returns this value as the name that identifies the entity type.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TClassification";

    /**
     * Both column names are used as query keys below, so renaming either column means changing
     * these constants, not the field names.
     */
    public static final String COLUMN_PARENT_ID = "Parent_ID";
    public static final String COLUMN_DESCRIPTION = "ClassificationDescription";

    /**
     * Each of these names is matched against the description column to find the root
     * classification whose direct children getListByDescription returns.
     */
    public static final String JOB_ITEM_STATUS_NAME = "Job Item Status";
    public static final String JOB_STATUS_NAME = "Job Status";
    public static final String JOB_CATEGORY_NAME = "Job Category";
    public static final String JOB_FAULT_CODE_NAME = "Job Fault Code";
    public static final String EQUIPMENT_CATEGORY_NAME = "Equipment Category";

    //db columns
    @DatabaseField(canBeNull = true, columnName = COLUMN_PARENT_ID)
    int ParentID;
    /**
     * The queries sort by this column, and toString returns it.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_DESCRIPTION)
    String ClassificationDescription;
    @DatabaseField(canBeNull = true)
    Enums.eClassificationType ClassificationType;
    @DatabaseField(canBeNull = true)
    Enums.eClassificationFreeType FreeType;
    @DatabaseField(canBeNull = true)
    Enums.eClassificationFreeNumberFormat FreeNumericFormat;
    @DatabaseField(canBeNull = true)
    boolean AllowUserValues;
    @DatabaseField(canBeNull = true)
    boolean Internal;
    @DatabaseField(canBeNull = true)
    String ParentClassifications;
    @DatabaseField(canBeNull = true)
    boolean ReadOnly;
    @DatabaseField(canBeNull = true)
    String DefaultValue;
    @DatabaseField(canBeNull = true)
    String FullPath;
    @DatabaseField(canBeNull = true)
    int RootClassificationID;//The ID of the base classification of the current classification.

    //values to keep track of multiple choice values / type
    public TClassification[] children;

    /**
     * Rebuilds an instance from the order written by writeToParcel, one read per write. Enums
     * travel as ordinals, with -1 for null, so the ordinals only map back correctly while both
     * sides share the same enum declaration order. The children array is not parcelled, so a tree
     * comes back without its children.
     */
    private TClassification(Parcel in) {
        ParentID = in.readInt();
        ClassificationDescription = in.readString();
        int tmpClassificationType = in.readInt();
        // For example, a stored 2 becomes values()[2], and -1 becomes null.
        ClassificationType = tmpClassificationType == -1 ? null : Enums.eClassificationType.values()[tmpClassificationType];
        int tmpFreeType = in.readInt();
        FreeType = tmpFreeType == -1 ? null : Enums.eClassificationFreeType.values()[tmpFreeType];
        int tmpFreeNumericFormat = in.readInt();
        FreeNumericFormat = tmpFreeNumericFormat == -1 ? null : Enums.eClassificationFreeNumberFormat.values()[tmpFreeNumericFormat];
        AllowUserValues = in.readByte() != 0;
        Internal = in.readByte() != 0;
        ParentClassifications = in.readString();
        ReadOnly = in.readByte() != 0;
        DefaultValue = in.readString();
        FullPath = in.readString();
        RootClassificationID = in.readInt();
        ID = in.readInt();
        ServerID = in.readInt();
        // readValue is used so that a null Boolean wrapper survives the round trip, unlike the
        // single bytes used for the primitive flags.
        Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long tmpDateAdded = in.readLong();
        // The date was written as epoch milliseconds, with -1 standing for null.
        DateAdded = tmpDateAdded == -1 ? null : new Date(tmpDateAdded);
        long tmpDateModified = in.readLong();
        DateModified = tmpDateModified == -1 ? null : new Date(tmpDateModified);
        long tmpDateLastUploaded = in.readLong();
        DateLastUploaded = tmpDateLastUploaded == -1 ? null : new Date(tmpDateLastUploaded);
        AddedUserID = in.readInt();
        ModifiedUserID = in.readInt();
        VersionNumber = in.readInt();
        CurrentVersion = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Grouping = in.readInt();
        Queued = (Boolean) in.readValue(Boolean.class.getClassLoader());
        SyncGUID = in.readString();
        SyncVersionGUID = in.readString();
        PreviouslyAllocatedID = in.readInt();
        OriginatorDBGUID = in.readString();
    }

    /**
     * ORMLite creates instances from query results through this no-argument constructor.
     */
    public TClassification() {
    }

    /**
     * Returns the unchecked DAO from TBase, so callers get RuntimeException-wrapped SQL errors
     * instead of checked SQLException.
     */
    public static RuntimeExceptionDao<TClassification, Integer> getREDao(Context context) {
        return getREDao(context, TClassification.class);
    }

    /**
     * Counts rows that have a non-null ID. If a last sync time has been recorded, the count is
     * limited to rows modified after it, so after a sync it counts only changes made since then.
     */
    public static long getCount(Context context) throws SQLException {
        //set the date format
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date lastSyncDate = null;
        String lastSyncDateString = new LastSyncTimeManager().GetLocalLastSyncDate(context);
        // The string "none" means no sync has been recorded, and the else branch then counts every
        // row with an ID.
        if (!"none".equals(lastSyncDateString)) {
            try {
                // If parsing fails, the stack trace is printed, lastSyncDate stays null, and the
                // filtered query below still runs with that null date.
                lastSyncDate = sdfDate.parse(lastSyncDateString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RuntimeExceptionDao<TClassification, Integer> dao = getREDao(context);
            QueryBuilder<TClassification, Integer> queryBuilder = dao.queryBuilder();
            // setCountOf turns the query into a COUNT, which countOf needs when given a prepared
            // statement.
            queryBuilder.setCountOf(true);
            Where<TClassification, Integer> where = queryBuilder.where();
            where.isNotNull("ID");
            where.and();
            where.gt("DateModified", lastSyncDate);
            return dao.countOf(where.prepare());
        } else {
            RuntimeExceptionDao<TClassification, Integer> dao = getREDao(context);
            QueryBuilder<TClassification, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.setCountOf(true);
            Where<TClassification, Integer> where = queryBuilder.where();
            where.isNotNull("ID");
            return dao.countOf(where.prepare());
        }
    }

    /**
     * Unlike getREDao, this returns the raw checked DAO straight from the database helper, so its
     * callers must handle SQLException.
     */
    public static Dao getDao(Context context) throws SQLException {
        return DatabaseSingleton.getHelper(context).getGenericDao(TClassification.class);
    }

    /**
     * Returns every row, archived ones included.
     */
    public static List getList(Context context) {
        RuntimeExceptionDao<TClassification, Integer> dao = getREDao(context);
        return dao.queryForAll();
    }

    public static List getJobStatusClassificationList(Context context) {
        return getListByDescription(context, JOB_STATUS_NAME);
    }

    public static List getJobCategoryClassificationList(Context context) {
        return getListByDescription(context, JOB_CATEGORY_NAME);
    }

    public static List getJobFaultCodeClassificationList(Context context) {
        return getListByDescription(context, JOB_FAULT_CODE_NAME);
    }

    public static List getEquipmentCategoryClassificationList(Context context) {
        return getListByDescription(context, EQUIPMENT_CATEGORY_NAME);
    }

    /**
     * Finds rows whose description equals the given name and uses the first one's ServerID as the
     * parent key. It returns only that parent's direct, non-archived children, sorted by
     * description ascending. For example, a "Job Status" root with ServerID 12 yields the rows
     * whose Parent_ID is 12. An empty list comes back when no root matches or the query fails,
     * never null.
     */
    public static List getListByDescription(Context context, String description) {
        RuntimeExceptionDao<TClassification, Integer> dao = getREDao(context);

        //get the root classification with this description
        List<TClassification> roots = dao.queryForEq(COLUMN_DESCRIPTION, description);
        // With duplicate roots of the same description, only the first returned is used; which one
        // that is depends on the database's row order.
        if (!Util.isNullOrEmpty(roots)) {

            QueryBuilder<TClassification, Integer> queryBuilder = dao.queryBuilder();

            //sort ascending by description
            queryBuilder.orderBy(COLUMN_DESCRIPTION, true);
            Where<TClassification, Integer> where = queryBuilder.where();
            try {
                where.eq("Archived", false);
                where.and();
                where.eq(COLUMN_PARENT_ID, roots.get(0).getServerID());

                //get only the non-archived children of the root
                List<TClassification> childList = where.query();

                // The children arrays of these rows are not filled; call getClassificationChildren
                // on a row for a full subtree.
                return childList;

            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        return new ArrayList<TClassification>();
    }

    /**
     * Despite the parameter name, the match is on ServerID. The result is a list because nothing
     * here enforces one row per server ID.
     */
    public static List getClassificationByID(Context context, int ID) {
        RuntimeExceptionDao<TClassification, Integer> dao = getREDao(context);
        List<TClassification> clikList = dao.queryForEq("ServerID", ID);
        if (Util.isNullOrEmpty(clikList)) {
            return new ArrayList<TClassification>();
        } else {
            return clikList;
        }
    }

    /**
     * getListFaultCode
     * Returns the classifications with the given server ID.
     *
     */
    public static List getListFaultCode(Context context, int serverID) {
        // Performs the same ServerID lookup as getClassificationByID, returning an empty list in
        // place of null.
        RuntimeExceptionDao<TClassification, Integer> dao = getREDao(context);
        List<TClassification> clikList = dao.queryForEq("ServerID", serverID);
        if (Util.isNullOrEmpty(clikList)) {
            return new ArrayList<TClassification>();
        } else {
            return clikList;
        }
    }

    /**
     * Each TClassificationTable row whose TableName matches supplies a ClassificationID, which is
     * treated as a ServerID. The first matching classification is expanded into a full tree. IDs
     * with no matching classification are skipped, so the result can be shorter than the table
     * list.
     */
    public static List<TClassification> getClassificationList(Context context, String tableName) {
        DatabaseSingleton.getHelper(context);
        RuntimeExceptionDao<TClassification, Integer> dao = getREDao(context);

        //get classification Table list with passing table name
        List<TClassificationTable> classificationTableList = TClassificationTable.getREDao(context).queryForEq("TableName", tableName);

        List<TClassification> classificationCHildrenList = new ArrayList<TClassification>();

        for (TClassificationTable classificationTable : classificationTableList) {
            List<TClassification> itemList = dao.queryForEq("ServerID", classificationTable.getClassificationID());
            if (!itemList.isEmpty()) {
                // Only the first row per server ID is expanded; any duplicates are ignored.
                TClassification classification = getClassificationChildren(itemList.get(0), dao);
                classificationCHildrenList.add(classification);
            }
        }

        return classificationCHildrenList;
    }

    /**
     * Loads children only for Single, Multi and NA types, matching Parent_ID to this node's
     * ServerID, then recurses into each child. Other types keep whatever children array they
     * already had, null by default. The argument is changed in place and returned as the same
     * object. For example, a Single root with ServerID 5 and rows 7 and 8 under it gets children
     * [7, 8], and each of those is then expanded the same way, at one query per expandable node.
     */
    public static TClassification getClassificationChildren(TClassification classification, RuntimeExceptionDao<TClassification, Integer> dao) {
        Enums.eClassificationType classificationType = classification.getClassificationType();

        if (classificationType == Enums.eClassificationType.Single || classificationType == Enums.eClassificationType.Multi || classificationType == Enums.eClassificationType.NA) {
            List<TClassification> childList = dao.queryForEq(COLUMN_PARENT_ID, classification.getServerID());
            // A node of an expandable type with no children gets an empty array, not null.
            TClassification[] classificationArray = childList.toArray(new TClassification[childList.size()]);
            classification.children = classificationArray;

            for (TClassification child : classificationArray) {
                getClassificationChildren(child, dao);
            }
        }
        return classification;
    }

    /**
     * The link's ClassificationID is looked up as a ServerID. It returns the first match with its
     * subtree loaded, or null when nothing matches.
     */
    public static TClassification getClassificationFromLink(Context context, TClassificationLink link) {
        int classificationID = link.getClassificationID();
        List<TClassification> classificationQuery = getREDao(context).queryForEq("ServerID", classificationID);
        if (classificationQuery.size() > 0) {
            TClassification aClassification = getClassificationChildren(classificationQuery.get(0), getREDao(context));
            return aClassification;
        }
        return null;
    }

    /**
     * Behaves like getClassificationFromLink but takes the server ID directly, and likewise
     * returns null when nothing matches.
     */
    public static TClassification getClassificationByServerID(Context context, int serverID) {
        List<TClassification> classificationQuery = getREDao(context).queryForEq("ServerID", serverID);
        if (classificationQuery.size() > 0) {
            TClassification aClassification = getClassificationChildren(classificationQuery.get(0), getREDao(context));
            return aClassification;
        }
        return null;
    }

    public int getRootClassificationID() {
        return RootClassificationID;
    }

    public void setRootClassificationID(int rootClassificationID) {
        this.RootClassificationID = rootClassificationID;
    }

    public String getFullPath() {
        return FullPath;
    }

    public void setFullPath(String fullPath) {
        this.FullPath = fullPath;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        this.ParentID = parentID;
    }

    public String getClassificationDescription() {
        return ClassificationDescription;
    }

    public void setClassificationDescription(String classificationDescription) {
        this.ClassificationDescription = classificationDescription;
    }

    public Enums.eClassificationType getClassificationType() {
        return ClassificationType;
    }

    public void setClassificationType(Enums.eClassificationType classificationType) {
        this.ClassificationType = classificationType;
    }

    public Enums.eClassificationFreeType getFreeType() {
        return FreeType;
    }

    public void setFreeType(Enums.eClassificationFreeType freeType) {
        this.FreeType = freeType;
    }

    public Enums.eClassificationFreeNumberFormat getFreeNumericFormat() {
        return FreeNumericFormat;
    }

    public void setFreeNumericFormat(Enums.eClassificationFreeNumberFormat freeNumericFormat) {
        this.FreeNumericFormat = freeNumericFormat;
    }

    public boolean isAllowUserValues() {
        return AllowUserValues;
    }

    public void setAllowUserValues(boolean allowUserValues) {
        this.AllowUserValues = allowUserValues;
    }

    public boolean isInternal() {
        return Internal;
    }

    public void setInternal(boolean internal) {
        this.Internal = internal;
    }

    public String getParentClassifications() {
        return ParentClassifications;
    }

    public void setParentClassifications(String parentClassifications) {
        this.ParentClassifications = parentClassifications;
    }

    public boolean isReadOnly() {
        return ReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.ReadOnly = readOnly;
    }

    public String getDefaultValue() {
        return DefaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.DefaultValue = defaultValue;
    }

    /**
     * The string form is just the description, so it is null when no description is set.
     */
    @Override
    public String toString() {
        return getClassificationDescription();
    }

    /**
     * Supplies the constant above as this entity's type name to TBase callers.
     */
    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    /**
     * Android finds the Parcelable factory through a static field that must be named CREATOR.
     */
    public static Parcelable.Creator<TClassification> CREATOR
            = new Parcelable.Creator<TClassification>() {
        public TClassification createFromParcel(Parcel in) {
            return new TClassification(in);
        }

        public TClassification[] newArray(int size) {
            return new TClassification[size];
        }
    };

    /**
     * The write order is a contract with the parcel constructor: adding, removing or reordering a
     * field here needs the same change there. The children array is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ParentID);
        dest.writeString(ClassificationDescription);
        // Enums are written as ordinals so they fit in an int, with -1 marking null, since
        // ordinals start at 0.
        dest.writeInt(ClassificationType == null ? -1 : ClassificationType.ordinal());
        dest.writeInt(FreeType == null ? -1 : FreeType.ordinal());
        dest.writeInt(FreeNumericFormat == null ? -1 : FreeNumericFormat.ordinal());
        // Primitive booleans go out as one byte, 1 for true and 0 for false, and are read back as
        // nonzero meaning true.
        dest.writeByte((byte) (AllowUserValues ? 1 : 0));
        dest.writeByte((byte) (Internal ? 1 : 0));
        dest.writeString(ParentClassifications);
        dest.writeByte((byte) (ReadOnly ? 1 : 0));
        dest.writeString(DefaultValue);
        dest.writeString(FullPath);
        dest.writeInt(RootClassificationID);
        dest.writeInt(ID);
        dest.writeInt(ServerID);
        // writeValue records a type tag, which lets a null Boolean wrapper be told apart from
        // false.
        dest.writeValue(Uploaded);
        dest.writeValue(Archived);
        // Null dates are written as -1. A real date of exactly -1 milliseconds would also read
        // back as null.
        dest.writeLong(DateAdded != null ? DateAdded.getTime() : -1);
        dest.writeLong(DateModified != null ? DateModified.getTime() : -1);
        dest.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1);
        dest.writeInt(AddedUserID);
        dest.writeInt(ModifiedUserID);
        dest.writeInt(VersionNumber);
        dest.writeValue(CurrentVersion);
        dest.writeInt(Grouping);
        dest.writeValue(Queued);
        dest.writeString(SyncGUID);
        dest.writeString(SyncVersionGUID);
        dest.writeInt(PreviouslyAllocatedID);
        dest.writeString(OriginatorDBGUID);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
