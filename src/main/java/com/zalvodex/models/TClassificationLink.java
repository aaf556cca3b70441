/*
 * Maps one classification value attached to a row of another table, where the row is named by the
 * ForeignTable enum plus ForeignID, and the value sits in a text, number, yes/no, date or memo
 * column. Static helpers reach the table through the RuntimeExceptionDao that TBase.getREDao
 * supplies: they count rows changed since the last local sync, look up one link by classification,
 * table and foreign ID, list the links for one foreign row, and count the live links of a job.
 * writeToParcel and the private Parcel constructor carry the same fields, this class's own first
 * and then TBase's, in one fixed order. deleteClassificationLinks removes JobSheet and Equipment
 * links whose ForeignID is absent from the server ID lists of TJob and TEquipment.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.Enums;
import com.zalvodex.util.LastSyncTimeManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows live in the ClassificationLink table; ID, ServerID, Archived, DateModified and the other
 * sync fields come from TBase and are carried in the parcel as well.
 */
@DatabaseTable(tableName = "ClassificationLink")
public class TClassificationLink extends TBase implements Parcelable {

    /**
     * getObjectName returns this name; the field is not final, so assigning it elsewhere changes
     * what every instance reports.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TClassificationLink";

    /**
     * These constants must equal the columnName attributes below, since the static queries name
     * columns only through them; COLUMN_TABLE_NAME, for example, is the column that holds the
     * ForeignTable field, not a field called TableName.
     */
    public static final String COLUMN_FOREIGN_ID = "ForeignID";
    public static final String COLUMN_CLASSIFICATION_ID = "ClassificationID";
    public static final String COLUMN_NAME_USERVALUETEXT = "UserValueText";
    public static final String COLUMN_NAME_USERVALUENUMBER = "UserValueNumber";
    public static final String COLUMN_NAME_USERVALUEYESNO = "UserValueYesNo";
    public static final String COLUMN_NAME_USERVALUEDATETIME = "UserValueDateTime";
    public static final String COLUMN_NAME_USERVALUEMEMO = "UserValueMemo";
    public static final String COLUMN_TABLE_NAME = "TableName";

    /**
     * Key has no columnName, so its column takes the field name.
     */
    @DatabaseField(canBeNull = true)
    String Key;

    @DatabaseField(canBeNull = true, columnName = "ForeignID")
    int ForeignID;

    @DatabaseField(canBeNull = true)
    int ForeignGrouping;

    /**
     * Queries on COLUMN_TABLE_NAME pass enum constants such as JobSheet or Equipment, which are
     * compared against this stored value.
     */
    @DatabaseField(canBeNull = true, columnName = "TableName")
    Enums.eClassificationTableName ForeignTable;

    @DatabaseField(canBeNull = true, columnName = "ClassificationID")
    int ClassificationID;

    @DatabaseField(canBeNull = true, columnName = "UserValueText")
    String UserValueText;

    @DatabaseField(canBeNull = true, columnName = "UserValueNumber")
    double UserValueNumber;

    @DatabaseField(canBeNull = true, columnName = "UserValueYesNo")
    boolean UserValueYesNo;

    @DatabaseField(canBeNull = true, columnName = "UserValueDateTime")
    Date UserValueDateTime;

    /**
     * The memo is held in three columns, HTML, plain text and UserValueMemo, and all three are
     * parcelled separately.
     */
    @DatabaseField(canBeNull = true)
    String UserValueMemo_HTML;

    @DatabaseField(canBeNull = true)
    String UserValueMemo_PlainText;

    @DatabaseField(canBeNull = true, columnName = "UserValueMemo")
    String UserValueMemo;



    /**
     * ORMLite builds instances through this no-argument constructor when it reads rows.
     */
    public TClassificationLink() {
    }

    /**
     * Android calls createFromParcel to rebuild a link sent through an Intent or Bundle, and
     * newArray when it needs an array of them.
     */
    public static Creator<TClassificationLink> CREATOR = new Creator<TClassificationLink>() {
        @Override
        public TClassificationLink createFromParcel(Parcel source) {
            return new TClassificationLink(source);
        }

        @Override
        public TClassificationLink[] newArray(int size) {
            return new TClassificationLink[size];
        }
    };

    /**
     * Reads must follow writeToParcel step for step; a field added to or moved in only one of the
     * two shifts every read after it onto the wrong bytes.
     */
    private TClassificationLink(Parcel in) {

        this.ForeignID = in.readInt();
        this.ForeignGrouping = in.readInt();
        int tmpForeignTable = in.readInt();
        // -1 stands for null, and any other value indexes values(), so ordinal 2 gives the third
        // constant; the enum must keep the same constant order on the writing and the reading
        // side.
        this.ForeignTable = tmpForeignTable == -1 ? null : Enums.eClassificationTableName.values()[tmpForeignTable];
        this.ClassificationID = in.readInt();
        this.UserValueText = in.readString();
        this.UserValueNumber = in.readDouble();
        // The flag arrives as byte 1 or 0, and any non-zero byte reads as true.
        this.UserValueYesNo = in.readByte() != 0;
        long tmpUserValueDateTime = in.readLong();
        // -1 stands for a null date, so a Date whose getTime() is exactly -1 would also come back
        // as null.
        this.UserValueDateTime = tmpUserValueDateTime == -1 ? null : new Date(tmpUserValueDateTime);
        this.UserValueMemo_HTML = in.readString();
        this.UserValueMemo_PlainText = in.readString();
        this.UserValueMemo = in.readString();
        this.Key = in.readString();

        // TBase's fields follow, in the same order as the second half of writeToParcel.
        this.ID = in.readInt();
        this.ServerID = in.readInt();
        // readValue matches writeValue, which can carry a null Boolean, something a plain byte
        // cannot.
        this.Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long tmpDateAdded = in.readLong();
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

    /**
     * The returned DAO rethrows SQL failures as unchecked exceptions, so callers need no try
     * block.
     */
    public static RuntimeExceptionDao<TClassificationLink, Integer> getREDao(Context context) {
        return TBase.getREDao(context, TClassificationLink.class);
    }

    /**
     * Counts rows with a non-null ID; when the stored last sync string contains "none" every such
     * row counts, otherwise only rows whose DateModified is later than the parsed sync time.
     */
    public static long getCount(Context context) throws SQLException
    {
        // The stored sync string must match this pattern down to the milliseconds, or parse
        // throws.
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        LastSyncTimeManager lstm = new LastSyncTimeManager();
        String strDt = lstm.GetLocalLastSyncDate(context);
        Date dt = null;

        if (!strDt.contains("none")) {
            try {
                // When parsing fails the stack trace is printed, dt stays null, and the query
                // below still runs with it.
                dt = dfm.parse(strDt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RuntimeExceptionDao ed = getREDao(context);
            QueryBuilder<TClassificationLink, Integer> qb = ed.queryBuilder();
            qb.setCountOf(true);
            Where<TClassificationLink, Integer> where = qb.where();
            where.isNotNull("ID");
            where.and();
            where.gt("DateModified", dt);

            // setCountOf(true) makes the prepared statement a COUNT query, so countOf returns a
            // number, not rows.
            return ed.countOf(where.prepare());
        } else {
            RuntimeExceptionDao ed = getREDao(context);
            QueryBuilder<TClassificationLink, Integer> qb = ed.queryBuilder();
            qb.setCountOf(true);
            Where<TClassificationLink, Integer> where = qb.where();
            where.isNotNull("ID");
            return ed.countOf(where.prepare());
        }
    }

    /**
     * Returns the first link matching classification, table and foreign ID, or null when none
     * match or any exception is thrown.
     */
    public static TClassificationLink getClassificationLink(Context context, int classificationID, int foreignID, Enums.eClassificationTableName foreignTable) {
        TClassificationLink tcl = null;

        try {
            RuntimeExceptionDao re = getREDao(context);
            Where<TClassificationLink, Integer> where = re.queryBuilder().where();
            where.eq(COLUMN_CLASSIFICATION_ID, classificationID);
            where.and();
            where.eq(COLUMN_TABLE_NAME,foreignTable);
            where.and();
            where.eq(COLUMN_FOREIGN_ID,foreignID);

            // Each where.query() call runs the SELECT again, so a match costs two database reads.
            if(where.query().size() > 0) {
                tcl = where.query().get(0);
            }
        } catch (Exception e) {
        }

        return tcl;
    }

    /**
     * Same as the four-argument form with archived and draft links removed.
     */
    public static ArrayList<TClassificationLink> getList(Context context, int foreignID, Enums.eClassificationTableName foreignTable)
    {
        return getList(context, foreignID, foreignTable, true);
    }

    /**
     * Any exception is swallowed, so a failed query gives an empty list, not an error.
     */
    public static ArrayList<TClassificationLink> getList(Context context, int foreignID, Enums.eClassificationTableName foreignTable, boolean stripArchived)
    {
        ArrayList<TClassificationLink> list = new ArrayList<TClassificationLink>();

        try {
            RuntimeExceptionDao re = getREDao(context);
            Where<TClassificationLink, Integer> where = re.queryBuilder().where();
            where.eq(COLUMN_TABLE_NAME,foreignTable);
            where.and();
            where.eq(COLUMN_FOREIGN_ID,foreignID);

            // ne compiles to SQL <>, so a row whose Archived or Draft is NULL also fails the test
            // and is dropped along with rows set to true.
            if (stripArchived) {
                where.and();
                where.ne("Archived", true);

                where.and();
                where.ne("Draft", true);
            }

            list.addAll(where.query());
        } catch (Exception e) {
        }

        return  list;

    }

    /**
     * Counts a job's links that are not archived; unlike getList it does not filter on Draft.
     */
    public static long getCountForJob(Context context, int foreignID) throws SQLException
    {
        RuntimeExceptionDao ed = getREDao(context);
        QueryBuilder<TClassificationLink, Integer> qb = ed.queryBuilder();
        qb.setCountOf(true);
        Where<TClassificationLink, Integer> where = qb.where();

        where.eq(COLUMN_TABLE_NAME, Enums.eClassificationTableName.JobSheet);
        where.and();
        where.eq(COLUMN_FOREIGN_ID, foreignID);
        where.and();
        where.ne("Archived", true);

        // where.countOf runs the count that setCountOf(true) set up on the owning builder.
        return where.countOf();

    }

    public int getForeignID() {
        return ForeignID;
    }

    public void setForeignID(int foreignID) {
        ForeignID = foreignID;
    }

    public int getForeignGrouping() {
        return ForeignGrouping;
    }

    public void setForeignGrouping(int foreignGrouping) {
        ForeignGrouping = foreignGrouping;
    }

    public Enums.eClassificationTableName getForeignTable() {
        return ForeignTable;
    }

    public void setForeignTable(Enums.eClassificationTableName foreignTable) {
        ForeignTable = foreignTable;
    }

    public int getClassificationID() {
        return ClassificationID;
    }

    public void setClassificationID(int classificationID) {
        ClassificationID = classificationID;
    }

    public String getUserValueText() {
        return UserValueText;
    }

    public void setUserValueText(String userValueText) {
        UserValueText = userValueText;
    }

    public double getUserValueNumber() {
        return UserValueNumber;
    }

    public void setUserValueNumber(double userValueNumber) {
        UserValueNumber = userValueNumber;
    }

    public boolean isUserValueYesNo() {
        return UserValueYesNo;
    }

    public void setUserValueYesNo(boolean userValueYesNo) {
        UserValueYesNo = userValueYesNo;
    }

    public Date getUserValueDateTime() {
        return UserValueDateTime;
    }

    public void setUserValueDateTime(Date userValueDateTime) {
        UserValueDateTime = userValueDateTime;
    }

    public String getUserValueMemo_HTML() {
        return UserValueMemo_HTML;
    }

    public void setUserValueMemo_HTML(String userValueMemo_HTML) {
        UserValueMemo_HTML = userValueMemo_HTML;
    }

    public String getUserValueMemo_PlainText() {
        return UserValueMemo_PlainText;
    }

    public void setUserValueMemo_PlainText(String userValueMemo_PlainText) {
        UserValueMemo_PlainText = userValueMemo_PlainText;
    }

    public String getUserValueMemo() {
        return UserValueMemo;
    }

    public void setUserValueMemo(String userValueMemo) {
        UserValueMemo = userValueMemo;
    }

    public String getKey() { return Key; }

    public void setKey(String key) { Key = key; }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing order is the contract the private constructor reads by.
        dest.writeInt(this.ForeignID);
        dest.writeInt(this.ForeignGrouping);
        // A null table is written as -1, otherwise as the ordinal, which the reader looks up again
        // in values().
        dest.writeInt(this.ForeignTable == null ? -1 : this.ForeignTable.ordinal());
        dest.writeInt(this.ClassificationID);
        dest.writeString(this.UserValueText);
        dest.writeDouble(this.UserValueNumber);
        // Parcel has no boolean writer here, so true becomes byte 1 and false byte 0.
        dest.writeByte(this.UserValueYesNo ? (byte) 1 : (byte) 0);
        dest.writeLong(this.UserValueDateTime != null ? this.UserValueDateTime.getTime() : -1);
        dest.writeString(this.UserValueMemo_HTML);
        dest.writeString(this.UserValueMemo_PlainText);
        dest.writeString(this.UserValueMemo);
        dest.writeString(this.Key);

        dest.writeInt(this.ID);
        dest.writeInt(this.ServerID);
        // writeValue tags its type, which lets the reader recover null Booleans.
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
     * Uses no instance fields; it deletes every JobSheet or Equipment link whose ForeignID is not
     * among the current server IDs of its table.
     */
    public void deleteClassificationLinks(Context context){
        RuntimeExceptionDao re = getREDao(context);
        QueryBuilder<TClassificationLink, Integer> qb = re.queryBuilder();
        List<TClassificationLink> list;
        ArrayList jobs;
        ArrayList equipment;
        try{
            // The server ID lists feed the notIn filters below.
            jobs = TJob.getAllServerID(context, TJob.class);
            equipment = TEquipment.getAllServerID(context, TEquipment.class);
            // Links to jobs are collected first, then the equipment links are appended to the same
            // list.
            list = qb.where().eq("TableName", Enums.eClassificationTableName.JobSheet)
                                                    .and().notIn("ForeignID", jobs).query();
            list.addAll(qb.where().eq("TableName", Enums.eClassificationTableName.Equipment)
                    .and().notIn("ForeignID", equipment).query());
            // Each link is deleted by entity, one statement per row.
            for (TClassificationLink tcl:list){
                re.delete(tcl);
            }
        } catch (SQLException e){
            e.printStackTrace();
        }
    }
}
