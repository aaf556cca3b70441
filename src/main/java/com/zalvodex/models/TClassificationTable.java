/*
 * Maps which tables each classification applies to, with a show-by-default flag and an ordering
 * value, in the ORMLite table ClassificationTable. getCount counts rows with an ID, limited to
 * those modified after the last local sync time whenever that time parses, and getList returns
 * every row unfiltered. writeToParcel and the private Parcel constructor move this class's four
 * fields and then TBase's fields in one shared order, with -1 marking null dates.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.LastSyncTimeManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * ID, ServerID, Archived, the dates and the sync GUIDs are inherited from TBase.
 */
@DatabaseTable(tableName = "ClassificationTable")
public class TClassificationTable extends TBase implements Parcelable {

    /**
     * getObjectName returns this name; it is not final, so reassigning it changes every instance.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TClassificationTable";

    public static final String COLUMN_CLASSIFICATION_ID = "ClassificationID";
    public static final String COLUMN_TABLE_NAME = "TableName";
    public static final String COLUMN_SHOW_BY_DEFAULT = "ShowByDefault";

    @DatabaseField(canBeNull = true, columnName = "ClassificationID")
    int ClassificationID;

    /**
     * Stores the target table as plain text, unlike TClassificationLink, which keeps its table as
     * an enum.
     */
    @DatabaseField(canBeNull = true, columnName = "TableName")
    String TableName;

    @DatabaseField(canBeNull = true, columnName = "ShowByDefault")
    boolean ShowByDefault;

    /**
     * Order has no columnName, so its column is named after the field.
     */
    @DatabaseField(canBeNull = true)
    int Order;

    /**
     * ORMLite creates instances through this no-argument constructor when reading rows.
     */
    public TClassificationTable() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; a change to one side only
     * misaligns every later read.
     */
    private TClassificationTable(Parcel in) {

        this.ClassificationID = in.readInt();
        this.TableName = in.readString();
        // Any non-zero byte reads as true.
        this.ShowByDefault = in.readByte() != 0;
        this.Order = in.readInt();
        this.ID = in.readInt();
        this.ServerID = in.readInt();
        this.Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long tmpDateAdded = in.readLong();
        // -1 stands for null, so a Date whose getTime() is exactly -1 also comes back as null.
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
     * Android uses createFromParcel to rebuild an object from a Parcel and newArray to allocate
     * arrays of them.
     */
    public static Creator<TClassificationTable> CREATOR = new Creator<TClassificationTable>() {
        @Override
        public TClassificationTable createFromParcel(Parcel source) {
            return new TClassificationTable(source);
        }

        @Override
        public TClassificationTable[] newArray(int size) {
            return new TClassificationTable[size];
        }
    };

    public static RuntimeExceptionDao<TClassificationTable, Integer> getREDao(Context context) {
        return TBase.getREDao(context, TClassificationTable.class);
    }

    /**
     * Only the exact string "none" counts all rows; any other value is parsed, and the
     * DateModified filter is added only when parsing succeeds, so an unparseable date also counts
     * every row with an ID.
     */
    public static long getCount(Context context) throws SQLException
    {
        // Stored sync times must match this pattern, milliseconds included.
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        LastSyncTimeManager lstm = new LastSyncTimeManager();
        String strDt = lstm.GetLocalLastSyncDate(context);
        Date dt = null;

        if (!"none".equals(strDt)) {
            try {
                dt = dfm.parse(strDt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RuntimeExceptionDao ed = getREDao(context);
            QueryBuilder<TClassificationTable, Integer> qb = ed.queryBuilder();
            qb.setCountOf(true);
            Where<TClassificationTable, Integer> where = qb.where();
            where.isNotNull("ID");
            // Skipping the condition when dt is null keeps a failed parse from putting a null
            // comparison into the query.
            if (dt != null) {
                where.and();
                where.gt("DateModified", dt);
            }

            // setCountOf(true) makes the statement a COUNT, so countOf returns the row total.
            return ed.countOf(where.prepare());
        } else {
            RuntimeExceptionDao ed = getREDao(context);
            QueryBuilder<TClassificationTable, Integer> qb = ed.queryBuilder();
            qb.setCountOf(true);
            Where<TClassificationTable, Integer> where = qb.where();
            where.isNotNull("ID");
            return ed.countOf(where.prepare());
        }
    }

    /**
     * Returns a raw List of every row, archived ones included, straight from queryForAll.
     */
    public static List getList(Context context) {
        return getREDao(context).queryForAll();
    }

    @Override
    public String getObjectName() { return CLIK_OBJECT_NAME; }

    public int getClassificationID() {
        return ClassificationID;
    }

    public void setClassificationID(int classificationID) {
        ClassificationID = classificationID;
    }

    public String getTableName() {
        return TableName;
    }

    public void setTableName(String tableName) {
        TableName = tableName;
    }

    public boolean isShowByDefault() {
        return ShowByDefault;
    }

    public void setShowByDefault(boolean showByDefault) {
        ShowByDefault = showByDefault;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract the private constructor reads by.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ClassificationID);
        dest.writeString(this.TableName);
        // The flag is written as byte 1 or 0.
        dest.writeByte(this.ShowByDefault ? (byte) 1 : (byte) 0);
        dest.writeInt(this.Order);

        dest.writeInt(this.ID);
        dest.writeInt(this.ServerID);
        // writeValue tags the type, so null Booleans survive the round trip.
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
}
