/*
 * Maps a row of the Signature table to an object through ORMLite field annotations and carries
 * that object between Android components as a Parcel. The static helpers get a DAO from
 * TBase.getREDao and use its query builder to list or count rows by ForeignID, filtering either on
 * the Archived flag or on IsEngineerSignature. writeToParcel and the private Parcel constructor
 * must handle the same fields in the same order, own fields first and then the inherited TBase
 * ones, because a Parcel is read back purely by position. Base64Representation travels in the
 * Parcel but has no DatabaseField annotation, so it is never stored in the table.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "Signature")
public class TSignature extends TBase implements Parcelable {
    /**
     * Returned by getObjectName as the name that identifies this type of record.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TSignature";

    /**
     * Column names shared by the DatabaseField annotations and the query filters below, so a
     * rename through the constant keeps the mapping and the queries in step.
     */
    public static final String COLUMN_SIGNATURE_NAME = "SignatureName";
    public static final String COLUMN_FOREIGN_ID = "ForeignID";
    public static final String COLUMN_FOREIGN_TABLE = "ForeignTable";
    public static final String COLUMN_IS_ENGINEER_SIGNATURE = "IsEngineerSignature";
    public static final String COLUMN_FROM_REMOTE = "IsFromRemote";
    //private data

    @DatabaseField(canBeNull = true)
    Date SignatureDate;
    /**
     * ORMLite needs an explicit data type for a byte[] field; BYTE_ARRAY stores the bytes as they
     * are rather than as a serialized object.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.BYTE_ARRAY)
    byte[] SignatureData;
    /**
     * Must be set before the row is saved; every lookup in this class filters on this column.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_FOREIGN_ID)
    int ForeignID;
    @DatabaseField(canBeNull = true)
    double LongitudeOfSig;
    @DatabaseField(canBeNull = true)
    double LatitudeOfSig;
    @DatabaseField(canBeNull = true, columnName = COLUMN_SIGNATURE_NAME)
    String SignatureName;
    /**
     * Not annotated, so it lives only in memory and in the Parcel, and comes back null from any
     * database query.
     */
    String Base64Representation;
    @DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_TABLE)
    String ForeignTable;
    @DatabaseField(canBeNull = true, columnName = COLUMN_IS_ENGINEER_SIGNATURE)
    Boolean IsEngineerSignature = true;
    @DatabaseField(canBeNull = true, columnName = COLUMN_FROM_REMOTE)
    Boolean IsFromRemote = true;


    //end private data

    public TSignature() {
        super();
    }

    /**
     * Every static query in this class gets its DAO through here, and TBase resolves it for this
     * class.
     */
    public static RuntimeExceptionDao<TSignature, Integer> getREDao(Context context) {
        RuntimeExceptionDao<TSignature, Integer> ThisDao = TBase.getREDao(context, TSignature.class);
        return ThisDao;
    }


    public Boolean getIsFromRemote() {
        return IsFromRemote;
    }

    public void setIsFromRemote(Boolean value) {
        IsFromRemote = value;
    }

    public String getBase64Representation() {
        return Base64Representation;
    }

    public void setBase64Representation(String value) {
        Base64Representation = value;
    }

    /**
     * Returns the boxed value, so it is null after setIsEngineerSignature(null); unboxing it in a
     * condition would then throw.
     */
    public Boolean isEngineerSignature() {
        return IsEngineerSignature;
    }

    public void setIsEngineerSignature(Boolean value) {
        IsEngineerSignature = value;
    }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    public double getLongitudeOfSig() {
        return LongitudeOfSig;
    }

    public void setLongitudeOfSig(double lonOfSig) {
        LongitudeOfSig = lonOfSig;
    }

    public double getLatitudeOfSig() {
        return LatitudeOfSig;
    }

    public void setLatitudeOfSig(double latOfSig) {
        LatitudeOfSig = latOfSig;
    }

    public String getSignatureName() {
        return SignatureName;
    }

    public void setSignatureName(String value) {
        SignatureName = value;
    }

    public Date getSignatureDate() {
        return SignatureDate;
    }

    public void setSignatureDate(Date value) {
        SignatureDate = value;
    }

    public byte[] getSignatureData() {
        return SignatureData;
    }

    public void setSignatureData(byte[] value) {
        SignatureData = value;
    }

    public int getForeignID() {
        return ForeignID;
    }

    public void setForeignID(int value) {
        ForeignID = value;
    }

    public String getForeignTable() {
        return ForeignTable;
    }

    public void setForeignTable(String value) {
        ForeignTable = value;
    }


    /**
     * Reads values in exactly the order writeToParcel writes them; moving, adding or dropping one
     * read shifts every later field.
     */
    private TSignature(Parcel in) {
        SignatureName = in.readString();
        long tmpSignatureDate = in.readLong();
        // -1 is the marker writeToParcel uses for a null date, so it is turned back into null
        // here.
        SignatureDate = tmpSignatureDate == -1 ? null : new Date(tmpSignatureDate);
        // createByteArray returns null when writeByteArray was given null, so a missing signature
        // image survives the round trip.
        SignatureData = in.createByteArray();
        ForeignID = in.readInt();
        LongitudeOfSig = in.readDouble();
        LatitudeOfSig = in.readDouble();
        Base64Representation = in.readString();
        ForeignTable = in.readString();
        // readValue reads the type tag written by writeValue, which lets a null Boolean come back
        // as null.
        IsFromRemote = (Boolean) in.readValue(Boolean.class.getClassLoader());
        IsEngineerSignature = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Inherited TBase fields follow in the same order they are written after the signature's
        // own fields.
        ID = in.readInt();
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

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor field for field.
        dest.writeString(SignatureName);
        // A null date becomes -1L and a date at 1000 ms becomes 1000, which the constructor reads
        // back unchanged.
        dest.writeLong(SignatureDate != null ? SignatureDate.getTime() : -1L);
        dest.writeByteArray(SignatureData);
        dest.writeInt(ForeignID);
        dest.writeDouble(LongitudeOfSig);
        dest.writeDouble(LatitudeOfSig);
        dest.writeString(Base64Representation);
        dest.writeString(ForeignTable);
        dest.writeValue(IsFromRemote);
        dest.writeValue(IsEngineerSignature);
        dest.writeInt(ID);
        dest.writeInt(ServerID);
        dest.writeValue(Uploaded);
        dest.writeValue(Archived);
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
     * Android uses this to rebuild a TSignature, or an array of them, from a Parcel produced by
     * writeToParcel.
     */
    public static Creator<TSignature> CREATOR = new Creator<TSignature>() {
        @Override
        public TSignature createFromParcel(Parcel in) {
            return new TSignature(in);
        }

        @Override
        public TSignature[] newArray(int size) {
            return new TSignature[size];
        }
    };

    /**
     * Returns the non-archived signatures for one ForeignID; on SQLException it prints the trace
     * and returns an empty list, so a failed query looks the same as no rows.
     */
    public static ArrayList<TSignature> getList(Context context, int pForeignID) {
        RuntimeExceptionDao<TSignature, Integer> tSignatureBuilder = getREDao(context);
        Where where = tSignatureBuilder.queryBuilder().where();

        try {
            // In SQL, a row whose Archived column is NULL does not satisfy "<> true", so such rows
            // are left out as well as archived ones.
            List<TSignature> res = where.eq(COLUMN_FOREIGN_ID, pForeignID).and().ne("Archived", true).query();
            return new ArrayList<TSignature>(res);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<TSignature>();
    }

    /**
     * Get count of non-archived TSignature for specific ForeignID
     *
     * @param context
     * @param pForeignID ForeignID
     * @return
     */
    public static long getAllSigCountForJob(Context context, int pForeignID) {
        // Stays 0 when building the query throws SQLException.
        long retVal = 0;

        try {
            RuntimeExceptionDao<TSignature, Integer> tSignatureBuilder = getREDao(context);
            QueryBuilder<TSignature, Integer> expBuilder = tSignatureBuilder.queryBuilder();
            // Makes the built statement a COUNT query instead of a select of rows.
            expBuilder.setCountOf(true);
            Where<TSignature, Integer> where = expBuilder.where();
            where.isNotNull("ID");
            where.and();
            where.eq("ForeignID", pForeignID);
            where.and();
            where.ne("Archived", true);
            // RuntimeExceptionDao.countOf wraps a SQLException in a RuntimeException, so a failure
            // at this step is not caught below; only failures while building or preparing the
            // WHERE are.
            retVal = tSignatureBuilder.countOf(where.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * get the number of customer signatures for a specific ForeignID
     *
     * @param context
     * @param pForeignID
     * @return long with the number of items
     * @throws SQLException
     */
    public static long getCustomerSigCount(Context context, int pForeignID) throws SQLException {
        // Unlike getAllSigCountForJob, this count does not filter on Archived, so archived
        // customer signatures are counted, and any SQLException goes to the caller; rows with a
        // NULL IsEngineerSignature match neither this count nor getEngineerSigCount.
        long retVal = 0;
        RuntimeExceptionDao<TSignature, Integer> tSignatureBuilder = getREDao(context);
        QueryBuilder<TSignature, Integer> expBuilder = tSignatureBuilder.queryBuilder();
        expBuilder.setCountOf(true);
        Where<TSignature, Integer> where = expBuilder.where();
        where.isNotNull("ID");
        where.and();
        where.eq("ForeignID", pForeignID);
        where.and();
        where.eq("IsEngineerSignature", false);
        retVal = tSignatureBuilder.countOf(where.prepare());
        return retVal;
    }

    /**
     * get the number of engineer signatures for a specific ForeignID
     *
     * @param context
     * @param pForeignID
     * @return long with the number of items
     * @throws SQLException
     */
    public static long getEngineerSigCount(Context context, int pForeignID) throws SQLException {
        // Counts rows for the ForeignID with IsEngineerSignature stored true, archived ones
        // included; a SQLException while building the query goes to the caller.
        long retVal = 0;
        RuntimeExceptionDao<TSignature, Integer> tSignatureBuilder = getREDao(context);
        QueryBuilder<TSignature, Integer> expBuilder = tSignatureBuilder.queryBuilder();
        expBuilder.setCountOf(true);
        Where<TSignature, Integer> where = expBuilder.where();
        where.isNotNull("ID");
        where.and();
        where.eq("ForeignID", pForeignID);
        where.and();
        where.eq("IsEngineerSignature", true);
        retVal = tSignatureBuilder.countOf(where.prepare());
        return retVal;
    }
}
