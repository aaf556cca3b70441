/*
 * Maps the Linker table, where each row ties a (Table1, ID1) pair to a (Table2, ID2) pair with an
 * optional reason, and runs job-centred queries over it through an ORMLite DAO obtained from
 * TBase. The two job lookups query each side of the link separately and combine the results. On
 * one side they match the literal "[Job]" in the table column and the job ID in that side's ID
 * column. getCount narrows rows by the locally stored last sync time, and getAllSystemIDSAsString
 * flattens the rows' sync GUIDs into one string. Parcel support writes and reads the link fields,
 * then the inherited TBase fields, in one fixed order.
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

@DatabaseTable(tableName = "Linker")
public class TLinker extends TBase implements Parcelable {

    /**
     * Returned by getObjectName as this type's object name.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TLinker";

    /**
     * The field annotations and the query builders below share these column names, so a rename
     * here changes both.
     */
    public static final String COLUMN_TABLE1 = "Table1";
    public static final String COLUMN_ID1 = "ID1";
    public static final String COLUMN_TABLE2 = "Table2";
    public static final String COLUMN_ID2 = "ID2";
    public static final String COLUMN_REASON_STRING = "ReasonString";

    /**
     * Table label of the first side; the job queries compare it with the literal "[Job]", brackets
     * included.
     */
    @DatabaseField(columnName = COLUMN_TABLE1, canBeNull = true)
    String Table1;
    @DatabaseField(columnName = COLUMN_ID1, canBeNull = true)
    int ID1;

    /**
     * The second side mirrors the first, so a link can name the job on either side.
     */
    @DatabaseField(columnName = COLUMN_TABLE2, canBeNull = true)
    String Table2;
    @DatabaseField(columnName = COLUMN_ID2, canBeNull = true)
    int ID2;

    @DatabaseField(columnName = COLUMN_REASON_STRING, canBeNull = true)
    String ReasonString;

    /**
     * No-argument constructor that ORMLite needs to build instances from query results.
     */
    public TLinker() {
        super();
    }

    /**
     * Returns the IDs on the far side of each non-archived link that names the given job on either
     * side. The first query matches Table1 "[Job]" with ID1 == jobid and collects ID2; the second
     * matches Table2 and ID2 and collects ID1. For jobid 5, a row (Job, 5, X, 12) adds 12 and a
     * row (Y, 7, Job, 5) adds 7. The far side's table is not read, so callers get bare IDs
     * whatever table they belong to. The list can hold duplicates, and deleted rows are not
     * filtered here.
     */
    public static ArrayList<Integer> getLinkersFromJob(Context context, int jobid) {
        ArrayList ex = new ArrayList(), linkID = new ArrayList();
        RuntimeExceptionDao<TLinker, Integer> linkerDao = TLinker.getREDao(context);
        ArrayList<TLinker> tempLink;

        // Each side gets its own query builder because a Where keeps appending clauses; one shared
        // Where would AND the second side's conditions onto the first.
        Where<TLinker, Integer> linkIdCol = linkerDao.queryBuilder().where();
        Where<TLinker, Integer> linkIdWhere = linkerDao.queryBuilder().where();

        try {
            linkIdCol.eq(TLinker.COLUMN_TABLE1, "[Job]");
            linkIdCol.and();
            linkIdCol.eq(TLinker.COLUMN_ID1, jobid);
            linkIdCol.and();
            linkIdCol.ne("Archived", true);
            // ex gathers the rows as a raw list, which is then used as the typed tempLink.
            ex.addAll(linkIdCol.query());
            tempLink = ex;

            for (TLinker t : tempLink) {
                linkID.add(t.getId2());
            }
            // ex is reused for the second query, so it must be emptied here; otherwise the second
            // loop would also add ID1 of the first query's rows, which is the job ID itself.
            ex.clear();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            linkIdWhere.eq(TLinker.COLUMN_TABLE2, "[Job]");
            linkIdWhere.and();
            linkIdWhere.eq(TLinker.COLUMN_ID2, jobid);
            linkIdWhere.and();
            linkIdWhere.ne("Archived", true);

            ex.addAll(linkIdWhere.query());
            tempLink = ex;
            for (TLinker t : tempLink) {
                linkID.add(t.getId1());
            }
            ex.clear();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return linkID;
    }

    /**
     * Counts links that name the job on either side, leaving out archived and deleted rows, by
     * running two COUNT queries and adding their results. A side whose query throws is printed and
     * counts as 0. Because deleted rows are excluded here but not in getLinkersFromJob, this count
     * can differ from that list's size.
     */
    public static long getCountForJob(Context context, int jobId) throws SQLException {
        ArrayList ex = new ArrayList();
        RuntimeExceptionDao<TLinker, Integer> linkerDao = TLinker.getREDao(context);
        ArrayList<TEngineerPlanning> tempLink = new ArrayList<TEngineerPlanning>();
        // setCountOf(true) turns each builder into a COUNT query, which countOf on the Where then
        // runs.
        Where<TLinker, Integer> linkIdCol = linkerDao.queryBuilder().setCountOf(true).where();
        Where<TLinker, Integer> linkIdWhere = linkerDao.queryBuilder().setCountOf(true).where();

        long to1 = 0, to2 = 0;
        try {
            linkIdCol.eq(TLinker.COLUMN_TABLE1, "[Job]");
            linkIdCol.and();
            linkIdCol.eq(TLinker.COLUMN_ID1, jobId);
            linkIdCol.and();
            linkIdCol.ne("Archived", true);
            linkIdCol.and();
            linkIdCol.ne("Deleted", true);

            to1 = linkIdCol.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            linkIdWhere.eq(TLinker.COLUMN_TABLE2, "[Job]");
            linkIdWhere.and();
            linkIdWhere.eq(TLinker.COLUMN_ID2, jobId);
            linkIdWhere.and();
            linkIdWhere.ne("Archived", true);
            linkIdWhere.and();
            linkIdWhere.ne("Deleted", true);

            to2 = linkIdWhere.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A link with "[Job]" and jobId on both sides matches both queries and is counted once per
        // side.
        return to1 + to2;

    }

    /**
     * Typed shortcut to the TBase DAO lookup for this class.
     */
    public static RuntimeExceptionDao<TLinker, Integer> getREDao(Context context) {
        return TBase.getREDao(context, TLinker.class);
    }

    public int getId1() {
        return ID1;
    }

    public void setId1(int id1) {
        this.ID1 = id1;
    }

    public int getId2() {
        return ID2;
    }

    public void setId2(int id2) {
        this.ID2 = id2;
    }

    public String getReasonString() {
        return ReasonString;
    }

    public void setReasonString(String reasonString) {
        this.ReasonString = reasonString;
    }

    public String getTable1() {
        return Table1;
    }

    public void setTable1(String table) {
        Table1 = table;
    }

    public String getTable2() {
        return Table2;

    }

    public void setTable2(String table2) {
        Table2 = table2;
    }

    /**
     * Counts rows with a non-null ID. When a stored last sync time exists, only rows whose
     * DateModified is later than it are counted; the "none" marker selects the count of all such
     * rows. The stored value is parsed with the millisecond pattern below, and a parse failure
     * prints its trace and leaves lastSyncDate null.
     */
    public static long getCount(Context context) throws SQLException{
        long count;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        Date lastSyncDate = null;
        LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();

        String lstSyncDate = lastSyncTimeManager.GetLocalLastSyncDate(context);

        if(lstSyncDate != "none") {
            try {
                lastSyncDate = format.parse(lstSyncDate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RuntimeExceptionDao<TLinker, Integer> Dao = TLinker.getREDao(context);
            QueryBuilder<TLinker, Integer> qb = Dao.queryBuilder();
            qb.setCountOf(true);
            qb.where().isNotNull("ID").and().gt("DateModified", lastSyncDate);

            count = Dao.countOf(qb.prepare());

        } else {
            RuntimeExceptionDao<TLinker, Integer> Dao = TLinker.getREDao(context);
            QueryBuilder<TLinker, Integer> qb = Dao.queryBuilder();
            qb.setCountOf(true);
            qb.where().isNotNull("ID");

            count = Dao.countOf(qb.prepare());
        }

        return count;
    }

    /**
     * Collects the sync GUIDs of all TLinker rows and passes them to
     * Util.createPipeSepGenericArray with Integer.MAX_VALUE as its limit. Returns the first
     * resulting string, or "" when the helper returns null or an empty array.
     */
    public static String getAllSystemIDSAsString(Context context) {

        ArrayList<String> systemIDs = getAllSyncGuids(context, TLinker.class);
        String[] sysIds=  Util.createPipeSepGenericArray(systemIDs.toArray(new String[0]), Integer.MAX_VALUE);
        systemIDs.clear();

        return sysIds != null && sysIds.length > 0 ? sysIds[0] : "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field is misread.
     */
    private TLinker(Parcel in) {
        Table1 = in.readString();
        ID1 = in.readInt();
        Table2 = in.readString();
        ID2 = in.readInt();
        ReasonString = in.readString();
        ID = in.readInt();
        ServerID = in.readInt();
        // Nullable Booleans go through readValue, so a null written by writeValue comes back as
        // null.
        Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long tpDate = in.readLong();
        // -1 is the marker writeToParcel uses for a null date; any other long is read as epoch
        // milliseconds.
        DateAdded = tpDate == -1 ? null : new Date(tpDate);
        tpDate = in.readLong();
        DateModified = tpDate == -1 ? null : new Date(tpDate);
        tpDate = in.readLong();
        DateLastUploaded = tpDate == -1 ? null : new Date(tpDate);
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
     * Parcelable factory that Android uses to rebuild TLinker instances and arrays from a Parcel.
     */
    public static Creator<TLinker> CREATOR = new Creator<TLinker>() {
        @Override
        public TLinker createFromParcel(Parcel in) {
            return new TLinker(in);
        }

        @Override
        public TLinker[] newArray(int size) {
            return new TLinker[size];
        }
    };

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    /**
     * Writes the link fields first and the inherited TBase state after them; the private Parcel
     * constructor reads them in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Table1);
        dest.writeInt(ID1);
        dest.writeString(Table2);
        dest.writeInt(ID2);
        dest.writeString(ReasonString);
        dest.writeInt(ID);
        dest.writeInt(ServerID);
        dest.writeValue(Uploaded);
        dest.writeValue(Archived);
        // A null date is written as -1, so the reader can restore null.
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
     * 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
