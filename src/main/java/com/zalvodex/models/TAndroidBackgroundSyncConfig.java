/*
 * Holds the background sync settings (start and end time, frequency, connection and charging
 * values) and sync status (in-progress flag, last sync time, failure count) as one ORMLite-mapped
 * table row, and lets that row be passed between Android components as a Parcelable. Static
 * helpers get the typed DAO through TBase, then either count rows with a non-null ID or load the
 * first such row. writeToParcel and the private Parcel constructor handle this class's fields
 * first and the inherited fields after, and both must use the same order; CREATOR connects
 * Android's unparceling to that constructor.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

/*
 * Android Background Sync Scheduling Options
 * Android Background Sync Settings
 */
@DatabaseTable(tableName = "AndroidBackgroundSyncConfig")
public class TAndroidBackgroundSyncConfig extends TBase implements Parcelable {
    /**
     * Returned by getObjectName; unlike the column names below it is not final, so it is not a
     * compile-time constant and could not be used inside an annotation.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TAndroidBackgroundSyncConfig";

    public static final String COLUMN_SYNC_START_TIME = "StartTime";
    public static final String COLUMN_SYNC_FREQUENCY = "Frequency";
    public static final String COLUMN_SYNC_END_TIME = "EndTime";
    public static final String COLUMN_SYNC_CONNECTION = "ConnectionType";
    public static final String COLUMN_SYNC_CHARGING = "Charging";

    public static final String COLUMN_IS_SYNCING = "IsSyncing";

    public static final String COLUMN_SYNC_FAIL_COUNTER = "SyncFailCounter";
    public static final String COLUMN_LAST_SYNC_DATETIME = "LastSyncDateTime";

    /* Start Time */
    @DatabaseField(canBeNull=true, columnName = COLUMN_SYNC_START_TIME)
    int StartTime;

    /* End Time */
    @DatabaseField(canBeNull=true, columnName = COLUMN_SYNC_END_TIME)
    int EndTime;

    /** Frequency
     */
    @DatabaseField(canBeNull=true, columnName = COLUMN_SYNC_FREQUENCY)
    int Frequency;

    /** Connection type
     */
    @DatabaseField(canBeNull=true, columnName = COLUMN_SYNC_CONNECTION)
    int Connection;

    /** Charging type
     */
    @DatabaseField(canBeNull=true, columnName = COLUMN_SYNC_CHARGING)
    int Charging;

    /** Sync Status
     * True or False (whether or not we are currently syncing)
     */
    @DatabaseField(canBeNull=true, columnName = COLUMN_IS_SYNCING)
    boolean isSyncing;

    /** Last Sync Date Time
     * Last time we sync'd to the server
     */
    @DatabaseField(canBeNull=true, columnName = COLUMN_LAST_SYNC_DATETIME)
    String LastSyncDateTime;

    /** Sync Fail Counter
     * number of times Sync Failed
     */
    @DatabaseField(canBeNull=true, columnName = COLUMN_SYNC_FAIL_COUNTER)
    int SyncFailCounter;

    /**
     * setCountOf(true) turns the select into a COUNT query, which countOf needs; the isNotNull
     * filter on ID makes it count every row that has an ID.
     */
    public static long getCount(Context context) throws SQLException{
        RuntimeExceptionDao<TAndroidBackgroundSyncConfig, Integer> sr = getREDao(context);
        QueryBuilder<TAndroidBackgroundSyncConfig, Integer> tQb = sr.queryBuilder();
        tQb.setCountOf(true);
        Where<TAndroidBackgroundSyncConfig, Integer> tWhere = tQb.where();
        // "ID" is a literal column name, not one of the constants above.
        tWhere.isNotNull("ID");
        PreparedQuery<TAndroidBackgroundSyncConfig> pq = tWhere.prepare();
        return sr.countOf(pq);
    }

    /**
     * Returns the settings info from the local database, or null if none could be read.
     * @return TAndroidBackgroundSyncConfig
     */
    public static TAndroidBackgroundSyncConfig getSyncConfig(Context c){
        // Any failure returns null: a database error, or get(0) on an empty result list, which
        // throws IndexOutOfBoundsException. The query has no ORDER BY, so if several rows exist,
        // which one comes first is up to the database.
        try {
            RuntimeExceptionDao<TAndroidBackgroundSyncConfig, Integer> sr = getREDao(c);
            QueryBuilder<TAndroidBackgroundSyncConfig, Integer> tQb = sr.queryBuilder();
            Where<TAndroidBackgroundSyncConfig, Integer> tWhere = tQb.where();
            tWhere.isNotNull("ID");
            return tWhere.query().get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public int getSyncFailCounter() {
        return SyncFailCounter;
    }

    public void setSyncFailCounter(int mSyncFailCounter) {
        this.SyncFailCounter = mSyncFailCounter;
    }

    public String getLastSyncDateTime() {
        return LastSyncDateTime;
    }

    /**
     * Stored and returned as given; no date format is parsed or enforced here.
     */
    public void setLastSyncDateTime(String mLastSyncDateTime) {
        this.LastSyncDateTime = mLastSyncDateTime;
    }

    public int getStartTime() {
        return StartTime;
    }

    public void setStartTime(int mStartTime) {
        this.StartTime = mStartTime;
    }

    public int getFrequency() {
        return Frequency;
    }

    public void setFrequency(int mFrequency) {
        this.Frequency = mFrequency;
    }

    public int getEndTime() {
        return EndTime;
    }

    public void setEndTime(int mEndTime) {
        this.EndTime = mEndTime;
    }

    public int getConnection() {
        return Connection;
    }

    public void setConnection(int mConnection) {
        this.Connection = mConnection;
    }

    public int getCharging() {
        return Charging;
    }

    public void setCharging(int mCharging) {
        this.Charging = mCharging;
    }

    /**
     * The getter is named isSyncing and the setter setIsSyncing, so both name styles must be kept
     * wherever this property is accessed by name.
     */
    public boolean isSyncing() {
        return isSyncing;
    }

    public void setIsSyncing(boolean isSyncing) {
        this.isSyncing = isSyncing;
    }

    /**
     * ORMLite builds rows read from the table through a no-argument constructor, so this must stay
     * public and must not take arguments.
     */
    public TAndroidBackgroundSyncConfig() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later value.
     */
    private TAndroidBackgroundSyncConfig(Parcel in) {
        StartTime = in.readInt();
        EndTime = in.readInt();
        Frequency = in.readInt();
        Connection = in.readInt();
        Charging = in.readInt();
        // writeValue stores the boxed flag, so readValue returns a Boolean that is cast and
        // unboxed back into the primitive field.
        isSyncing = (Boolean) in.readValue(Boolean.class.getClassLoader());
        LastSyncDateTime = in.readString();
        SyncFailCounter = in.readInt();
        ID = in.readInt();
        ServerID = in.readInt();
        Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // A value of -1 marks a null date, for example a null DateAdded is written as -1L and read
        // back as null; any other value is a millisecond time passed to new Date.
        long tmpDateAdded = in.readLong();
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
     * Returns a database-specific castings of its {@link RuntimeExceptionDao}
     * @return {@link RuntimeExceptionDao}<{@link TAndroidBackgroundSyncConfig}, {@link Integer}>
     */
    public static  RuntimeExceptionDao<TAndroidBackgroundSyncConfig, Integer> getREDao(Context c){
        // Passes this class's literal to the shared TBase lookup so callers get a DAO already
        // typed to this table with Integer keys.
        return TBase.getREDao(c, TAndroidBackgroundSyncConfig.class);
    }

    /**
     * this returns the object name
     */
    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Own fields are written first and inherited fields after; the Parcel constructor must mirror
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(StartTime);
        dest.writeInt(EndTime);
        dest.writeInt(Frequency);
        dest.writeInt(Connection);
        dest.writeInt(Charging);
        // Boolean fields use writeValue rather than a primitive write, matching the readValue
        // calls on the reading side.
        dest.writeValue(isSyncing);
        dest.writeString(LastSyncDateTime);
        dest.writeInt(SyncFailCounter);
        dest.writeInt(ID);
        dest.writeInt(ServerID);
        dest.writeValue(Uploaded);
        dest.writeValue(Archived);
        // Null dates are written as -1L because writeLong cannot carry null; the constructor turns
        // -1 back into null.
        dest.writeLong(DateAdded != null ? DateAdded.getTime() : -1L);
        dest.writeLong(DateModified != null ? DateModified.getTime() : -1L);
        dest.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1L);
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
     * Android calls createFromParcel to rebuild an instance through the private constructor, and
     * newArray when it unparcels an array of these objects.
     */
    public static Parcelable.Creator<TAndroidBackgroundSyncConfig> CREATOR = new Parcelable.Creator<TAndroidBackgroundSyncConfig>() {
        @Override
        public TAndroidBackgroundSyncConfig createFromParcel(Parcel in) {
            return new TAndroidBackgroundSyncConfig(in);
        }

        @Override
        public TAndroidBackgroundSyncConfig[] newArray(int size) {
            return new TAndroidBackgroundSyncConfig[size];
        }
    };

}
