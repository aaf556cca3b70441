/*
 * Maps one refrigerant allocation row of the RefrigerantAllocation table through ORMLite and lets
 * it travel between Android components as a Parcelable. Static helpers get the DAO through
 * TBase.getREDao and build filtered queries on it. The queries select rows by origin or
 * destination record, optionally only those with a negative ServerID, and one helper counts rows.
 * writeToParcel and the private Parcel constructor must write and read the same fields in the same
 * order, because a Parcel carries no field names. createAllocationIncoming copies a row into a
 * TRefrigerantAllocationIncomming, which holds the same data without database annotations.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.LastSyncTimeManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The queries below build their clauses from the COLUMN_ constants, so each constant must match a
 * column name in this table.
 */
@DatabaseTable(tableName = "RefrigerantAllocation")
public class TRefrigerantAllocation extends TBase implements Parcelable{

    public static final String COLUMN_AMOUNT = "Amount";
    public static final String COLUMN_ORIGINTABLE = "OriginTable";
    public static final String COLUMN_ORIGINID = "OriginID";
    public static final String COLUMN_DESTINATIONTABLE = "DestinationTable";
    public static final String COLUMN_DESTINATION_ID = "DestinationID";
    public static final String COLUMN_TRANSACTION_GUID = "TransactionGUID";
    public static final String COLUMN_TRANSACTION_TYPE = "TransactionType";
    public static final String COLUMN_TRANSACTION_GROUPING_TYPE = "TransactionGroupingType";
    public static final String COLUMN_ENGINEERID = "EngineerID";
    public static final String COLUMN_LOCATIONID = "LocationID";
    public static final String COLUMN_LOCATION_FOREIGN_TABLE = "LocationForeignTable";
    public static final String COLUMN_REFRIDGERANT_TYPEID = "RefrigerantTypeID";

    public static final String COLUMN_ALLOCATION_NOTES = "AllocationNotes";
    public static final String COLUMN_CORRECTION_REASON = "CorrectionReason";
    public static final String COLUMN_ALLOCATION_DATE = "AllocationDate";

    /**
     * Returned by getObjectName; it is public, static and not final, so any code can reassign it.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TRefrigerentAllocation";

    /**
     * writeToParcel writes this with writeValue, so a null Amount comes back as null when the
     * object is read from a parcel.
     */
    @DatabaseField(columnName = COLUMN_AMOUNT, canBeNull = true)
    Float Amount;

    /**
     * getListForID and getLogsForIDCreatedOnDevice compare this column to the table name wrapped
     * in square brackets, so matching rows must store it in that form, e.g. "[Job]".
     */
    @DatabaseField(columnName = COLUMN_ORIGINTABLE, canBeNull = true)
    String OriginTable;

    @DatabaseField(columnName = COLUMN_ORIGINID, canBeNull = true)
    int OriginID;

    /**
     * getLogsForIDCreatedOnDevice2 compares this column to the bracketed table name, e.g. "[Job]",
     * in the same way OriginTable is matched.
     */
    @DatabaseField(columnName = COLUMN_DESTINATIONTABLE, canBeNull = true)
    String DestinationTable;

    @DatabaseField(columnName = COLUMN_DESTINATION_ID, canBeNull = true)
    int DestinationID;

    @DatabaseField(columnName = COLUMN_TRANSACTION_GUID, canBeNull = true)
    String TransactionGUID;

    @DatabaseField(columnName = COLUMN_TRANSACTION_TYPE, canBeNull = true)
    int TransactionType;

    @DatabaseField(columnName = COLUMN_TRANSACTION_GROUPING_TYPE, canBeNull = true)
    int TransactionGroupingType;

    @DatabaseField(columnName = COLUMN_ENGINEERID, canBeNull = true)
    int EngineerID;

    @DatabaseField(columnName = COLUMN_LOCATIONID, canBeNull = true)
    int LocationID;

    @DatabaseField(columnName = COLUMN_LOCATION_FOREIGN_TABLE, canBeNull = true)
    String LocationForeignTable;

    @DatabaseField(columnName = COLUMN_CORRECTION_REASON, canBeNull = true)
    int CorrectionReason;

    @DatabaseField(columnName = COLUMN_ALLOCATION_NOTES, canBeNull = true)
    String AllocationNotes;

    /**
     * getListForID sorts ascending on this column, and a parcel sends a null value as -1.
     */
    @DatabaseField(columnName = COLUMN_ALLOCATION_DATE, canBeNull = true)
    Date AllocationDate;

    @DatabaseField(columnName = COLUMN_REFRIDGERANT_TYPEID, canBeNull = true)
    int  RefrigerentTypeID;

    // Construct new object
    public TRefrigerantAllocation()
    {

    }

    // Construct new object from parcel
    private TRefrigerantAllocation(Parcel in) {

        // Reads must follow writeToParcel's order exactly; readValue pairs with writeValue so that
        // null Float and Boolean values come back as null.
        Amount = (Float) in.readValue(Float.class.getClassLoader());
        OriginTable = in.readString();
        OriginID = in.readInt();
        DestinationTable = in.readString();
        DestinationID = in.readInt();
        TransactionGUID = in.readString();
        TransactionType = in.readInt();
        TransactionGroupingType = in.readInt();
        EngineerID = in.readInt();
        LocationID = in.readInt();
        LocationForeignTable = in.readString();
        CorrectionReason = in.readInt();
        AllocationNotes = in.readString();
        // -1 is the marker writeToParcel uses for a null date, so it maps back to null here.
        long tmpAllocationDate = in.readLong();
        AllocationDate = tmpAllocationDate == -1 ? null : new Date(tmpAllocationDate);
        // ID and most fields read after it are inherited from TBase; they sit in the stream
        // wherever writeToParcel placed them, interleaved with this class's own fields.
        ID = in.readInt();
        RefrigerentTypeID = in.readInt();
        ServerID = in.readInt();
        Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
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

    /*
        All of the Getters/Setters for the allocation
    */
    public Float getAmount() {
        return Amount;
    }

    public void setAmount(Float amount) {
        Amount = amount;
    }

    public int getCorrectionReason() {
        return CorrectionReason;
    }

    public void setCorrectionReason(int correctionReason) {
        CorrectionReason = correctionReason;
    }

    public int getDestinationID() {
        return DestinationID;
    }

    public void setDestinationID(int destinationID) {
        DestinationID = destinationID;
    }

    public String getDestinationTable() {
        return DestinationTable;
    }

    public void setDestinationTable(String destinationTable) {
        DestinationTable = destinationTable;
    }

    public int getEngineerID() {
        return EngineerID;
    }

    public void setEngineerID(int engineerID) {
        EngineerID = engineerID;
    }

    public String getLocationForeignTable() {
        return LocationForeignTable;
    }

    public void setLocationForeignTable(String locationForeignTable) {
        LocationForeignTable = locationForeignTable;
    }

    public int getLocationID() {
        return LocationID;
    }

    public void setLocationID(int locationID) {
        LocationID = locationID;
    }

    public int getOriginID() {
        return OriginID;
    }

    public void setOriginID(int originID) {
        OriginID = originID;
    }

    public String getOriginTable() {
        return OriginTable;
    }

    public void setOriginTable(String originTable) {
        OriginTable = originTable;
    }

    public int getRefrigerantTypeID() {
        return RefrigerentTypeID;
    }

    public void setRefrigerantTypeID(int refrigerantTypeID) {
        RefrigerentTypeID = refrigerantTypeID;
    }

    public int getTransactionGroupingType() {
        return TransactionGroupingType;
    }

    public void setTransactionGroupingType(int transactionGroupingType) {
        TransactionGroupingType = transactionGroupingType;
    }

    public String getTransactionGUID() {
        return TransactionGUID;
    }

    public void setTransactionGUID(String transactionGUID) {
        TransactionGUID = transactionGUID;
    }

    public int getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(int transactionType) {
        TransactionType = transactionType;
    }

    public String getAllocationNotes() {
        return AllocationNotes;
    }

    public void setAllocationNotes(String allocationNotes) {
        AllocationNotes = allocationNotes;
    }

    public Date getAllocationDate() {
        return AllocationDate;
    }

    public void setAllocationDate(Date allocationDate) {
        AllocationDate = allocationDate;
    }

    /**
     * @param context A context object used to create the database instance.
     */
    public static RuntimeExceptionDao<TRefrigerantAllocation, Integer> getREDao(Context context)
    {
        // Delegates to TBase's generic lookup with this class; because it is a
        // RuntimeExceptionDao, its calls report SQL errors as runtime exceptions instead of a
        // checked SQLException.
        return TBase.getREDao(context, TRefrigerantAllocation.class);
    }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    /**
     * Ignores this instance and copies every field from oLog, so the result depends only on the
     * argument, even when called on an empty new TRefrigerantAllocation().
     */
    public TRefrigerantAllocationIncomming createAllocationIncoming(TRefrigerantAllocation oLog)
    {
        return new TRefrigerantAllocationIncomming(oLog);
    }

    /**
     * Returns the non-archived allocations whose origin is record ID in table Table, with the
     * oldest AllocationDate first.
     */
    public static ArrayList<TRefrigerantAllocation> getListForID(Context context, int ID, String Table)
    {
        ArrayList<TRefrigerantAllocation> oLogs;
        RuntimeExceptionDao<TRefrigerantAllocation, Integer> oDao = getREDao(context);
        // Table is wrapped in brackets to match stored OriginTable values, e.g. "Job" becomes
        // "[Job]".
        String sTable = "[" + Table + "]";

        try
        {
            QueryBuilder<TRefrigerantAllocation, Integer> qb = TRefrigerantAllocation.getREDao(context).queryBuilder();
            qb.orderBy(TRefrigerantAllocation.COLUMN_ALLOCATION_DATE, true);

            // The conditions are chained with and(), so a row must be unarchived, have OriginID
            // equal to ID and have OriginTable equal to the bracketed name.
            Where where = qb.where();
            where.ne("Archived", true).and();
            where.eq(COLUMN_ORIGINID, ID).and();
            where.eq(COLUMN_ORIGINTABLE,sTable);

            PreparedQuery<TRefrigerantAllocation> preparedQuery = qb.prepare();
            oLogs = (ArrayList<TRefrigerantAllocation>) oDao.query(preparedQuery);

        }
        catch(Exception e)
        {
            // Any failure while building or running the query yields an empty list instead of an
            // exception, so callers cannot tell an error from having no matches.
            oLogs = new ArrayList<TRefrigerantAllocation>();
        }

        return oLogs;
    }

    /**
     * Counts the rows whose ID is not null. The last sync date from LastSyncTimeManager selects a
     * branch, and both branches build the same count query.
     */
    public static long getCount(Context context) throws SQLException {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        LastSyncTimeManager syncTime = new LastSyncTimeManager();
        String currentDate = syncTime.GetLocalLastSyncDate(context);
        if (currentDate != "none") {
            try {
                // A parse failure is only printed, and the count below still runs.
                formatter.parse(currentDate);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            RuntimeExceptionDao<TRefrigerantAllocation, Integer> dao = TRefrigerantAllocation.getREDao(context);
            QueryBuilder<TRefrigerantAllocation, Integer> queryBuilder = dao.queryBuilder();
            // setCountOf makes the builder produce a COUNT query, which countOf requires of the
            // prepared statement it is given.
            queryBuilder.setCountOf(true);
            Where where = queryBuilder.where();
            where.isNotNull("ID");
            return dao.countOf(where.prepare());
        }
        else
        {
            // There has been no sync
            RuntimeExceptionDao<TRefrigerantAllocation, Integer> dao = TRefrigerantAllocation.getREDao(context);
            QueryBuilder<TRefrigerantAllocation, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.setCountOf(true);
            Where where = queryBuilder.where();
            where.isNotNull("ID");
            return dao.countOf(where.prepare());
        }
    }

    /**
     * Filters like getListForID but without ordering, and keeps only rows with a negative
     * ServerID, e.g. -1 matches and 0 does not.
     */
    public static ArrayList<TRefrigerantAllocation> getLogsForIDCreatedOnDevice(Context context, int ID, String Table) {
        ArrayList<TRefrigerantAllocation> oLogs;

        String sTable = "[" + Table + "]";

        try {
            QueryBuilder<TRefrigerantAllocation, Integer> qb = TRefrigerantAllocation.getREDao(context).queryBuilder();
            Where where = qb.where();

            where.ne("Archived", true).and();
            where.eq(COLUMN_ORIGINID, ID).and();
            where.eq(COLUMN_ORIGINTABLE, sTable).and();
            where.lt("ServerID", 0);

            PreparedQuery<TRefrigerantAllocation> preparedQuery = qb.prepare();
            oLogs = (ArrayList<TRefrigerantAllocation>) getREDao(context).query(preparedQuery);

        } catch (Exception e) {
            oLogs = new ArrayList<TRefrigerantAllocation>();
        }

        return oLogs;
    }

    /**
     * Uses the same filter as getLogsForIDCreatedOnDevice, but matches the destination record and
     * table instead of the origin.
     */
    public static ArrayList<TRefrigerantAllocation> getLogsForIDCreatedOnDevice2(Context context, int ID, String Table) {
        ArrayList<TRefrigerantAllocation> oLogs;

        String sTable = "[" + Table + "]";

        try {
            QueryBuilder<TRefrigerantAllocation, Integer> qb = TRefrigerantAllocation.getREDao(context).queryBuilder();
            Where where = qb.where();

            where.ne("Archived", true).and();
            where.eq(COLUMN_DESTINATION_ID, ID).and();
            where.eq(COLUMN_DESTINATIONTABLE, sTable).and();
            where.lt("ServerID", 0);

            PreparedQuery<TRefrigerantAllocation> preparedQuery = qb.prepare();
            oLogs = (ArrayList<TRefrigerantAllocation>) getREDao(context).query(preparedQuery);

        } catch (Exception e) {
            oLogs = new ArrayList<TRefrigerantAllocation>();
        }

        return oLogs;
    }

    //----------------------------------------------------------------------------------------------
    // Implementation of Parcelable definition

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {

        // The order of these writes defines the parcel layout that the private constructor reads
        // back; a new field must go at the same position in both methods.
        destination.writeValue(Amount);
        destination.writeString(OriginTable);
        destination.writeInt(OriginID);
        destination.writeString(DestinationTable);
        destination.writeInt(DestinationID);
        destination.writeString(TransactionGUID);
        destination.writeInt(TransactionType);
        destination.writeInt(TransactionGroupingType);
        destination.writeInt(EngineerID);
        destination.writeInt(LocationID);
        destination.writeString(LocationForeignTable);
        destination.writeInt(CorrectionReason);
        destination.writeString(AllocationNotes);
        // Dates are sent as epoch milliseconds, with -1 standing for null.
        destination.writeLong(AllocationDate != null ? AllocationDate.getTime() : -1);
        destination.writeInt(ID);
        destination.writeInt(RefrigerentTypeID);
        destination.writeInt(ServerID);
        destination.writeValue(Uploaded);
        destination.writeValue(Archived);
        destination.writeLong(DateAdded != null ? DateAdded.getTime() : -1);
        destination.writeLong(DateModified != null ? DateModified.getTime() : -1);
        destination.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1);
        destination.writeInt(AddedUserID);
        destination.writeInt(ModifiedUserID);
        destination.writeInt(VersionNumber);
        destination.writeValue(CurrentVersion);
        destination.writeInt(Grouping);
        destination.writeValue(Queued);
        destination.writeString(SyncGUID);
        destination.writeString(SyncVersionGUID);
        destination.writeInt(PreviouslyAllocatedID);
        destination.writeString(OriginatorDBGUID);
    }

    /**
     * Android rebuilds parcelled objects through this static field; createFromParcel passes the
     * parcel to the private constructor.
     */
    public static Parcelable.Creator<TRefrigerantAllocation> CREATOR = new Parcelable.Creator<TRefrigerantAllocation>() {
        @Override
        public TRefrigerantAllocation createFromParcel(Parcel in) {
            return new TRefrigerantAllocation(in);
        }

        @Override
        public TRefrigerantAllocation[] newArray(int size) {
            return new TRefrigerantAllocation[size];
        }
    };
}
