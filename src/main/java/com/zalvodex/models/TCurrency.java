/*
 * Maps a currency row (rate, rate date, display and ISO data, external IDs) for ORMLite and
 * parcels it between Android components. As in the other models, writeToParcel and the private
 * Parcel constructor handle this class's fields first and the TBase fields after, in one fixed
 * order. getCount reads the local last sync time from LastSyncTimeManager. When a sync time is
 * recorded, it counts only rows with an ID that were modified after it; otherwise it counts every
 * row with an ID.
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
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "Currency")
public class TCurrency extends TBase implements Parcelable {
    /**
     * Identifier string returned by getObjectName.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TCurrency";

    /**
     * Every column is marked nullable, yet ExchangeRate and SageID are primitives, so on an object
     * built in code they start at 0.0 and 0 rather than null.
     */
    @DatabaseField(canBeNull = true)
    private double ExchangeRate;
    @DatabaseField(canBeNull = true)
    private Date RateDate;
    @DatabaseField(canBeNull = true)
    private String DisplayFormat;
    @DatabaseField(canBeNull = true)
    private String Country;
    @DatabaseField(canBeNull = true)
    private String ISOCODEA;
    @DatabaseField(canBeNull = true)
    private String ISOCODEN;
    @DatabaseField(canBeNull = true)
    private String ISONAME;
    @DatabaseField(canBeNull = true)
    private String Symbol;
    @DatabaseField(canBeNull = true)
    private int SageID;
    @DatabaseField(canBeNull = true)
    private String QBListID;

    /**
     * ORMLite needs this no-argument constructor to create instances from rows.
     */
    public TCurrency() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them; RateDate uses the same
     * -1-means-null marker as the inherited dates.
     */
    private TCurrency(Parcel parcel) {
        ExchangeRate = parcel.readDouble();
        long tmpRateDate = parcel.readLong();
        RateDate = tmpRateDate == -1 ? null : new Date(tmpRateDate);
        DisplayFormat = parcel.readString();
        Country = parcel.readString();
        ISOCODEA = parcel.readString();
        ISOCODEN = parcel.readString();
        ISONAME = parcel.readString();
        Symbol = parcel.readString();
        SageID = parcel.readInt();
        QBListID = parcel.readString();

        // The inherited TBase fields follow the currency fields in the stream.
        ID = parcel.readInt();
        ServerID = parcel.readInt();
        Uploaded = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        Archived = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        long tmpDateAdded = parcel.readLong();
        DateAdded = tmpDateAdded == -1 ? null : new Date(tmpDateAdded);
        long tmpDateModified = parcel.readLong();
        DateModified = tmpDateModified == -1 ? null : new Date(tmpDateModified);
        long tmpDateLastUploaded = parcel.readLong();
        DateLastUploaded = tmpDateLastUploaded == -1 ? null : new Date(tmpDateLastUploaded);
        AddedUserID = parcel.readInt();
        ModifiedUserID = parcel.readInt();
        VersionNumber = parcel.readInt();
        CurrentVersion = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        Grouping = parcel.readInt();
        Queued = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        SyncGUID = parcel.readString();
        SyncVersionGUID = parcel.readString();
        PreviouslyAllocatedID = parcel.readInt();
        OriginatorDBGUID = parcel.readString();
    }

    /**
     * Typed wrapper over TBase.getREDao for this table, also used by getCount.
     */
    public static RuntimeExceptionDao<TCurrency, Integer> getREDao(Context context) {
        return TBase.getREDao(context, TCurrency.class);
    }

    /**
     * Counts currency rows with a count-of query; the stored last sync value decides which filter
     * applies.
     */
    public static long getCount(Context context) throws SQLException {
        long count = 0;

        // Parses the stored sync time as year-month-day followed by 24-hour time with
        // milliseconds; a string in any other shape fails to parse.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date dLastUploadDate = null;

        LastSyncTimeManager mgr = new LastSyncTimeManager();
        // The last sync date as saved on the device; the check below treats "none" as meaning no
        // earlier sync.
        String sLastSynDate = mgr.GetLocalLastSyncDate(context);
        if (sLastSynDate != "none") {
            // If parsing throws, the stack trace is printed and the query still runs with
            // dLastUploadDate left null.
            try {
                dLastUploadDate = f.parse(sLastSynDate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            RuntimeExceptionDao<TCurrency, Integer> dao = getREDao(context);
            QueryBuilder<TCurrency, Integer> builder = dao.queryBuilder();
            // setCountOf turns the builder into a COUNT query, which countOf needs for the
            // prepared statement.
            builder.setCountOf(true);
            // Both conditions must hold: a non-null ID and a DateModified later than the last sync
            // time; rows with no DateModified are not counted, since an SQL comparison with NULL
            // is never true.
            Where<TCurrency, Integer> where = builder.where();
            where.isNotNull("ID");
            where.and();
            where.gt("DateModified", dLastUploadDate);
            count = dao.countOf(where.prepare());
        } else {
            RuntimeExceptionDao<TCurrency, Integer> dao = getREDao(context);
            QueryBuilder<TCurrency, Integer> builder = dao.queryBuilder();
            builder.setCountOf(true);
            Where<TCurrency, Integer> where = builder.where();
            where.isNotNull("ID");
            count = dao.countOf(where.prepare());
        }
        return count;
    }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    public double getExchangeRate() {
        return ExchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        ExchangeRate = exchangeRate;
    }

    public Date getRateDate() {
        return RateDate;
    }

    public void setRateDate(Date rateDate) {
        RateDate = rateDate;
    }

    public String getDisplayFormat() {
        return DisplayFormat;
    }

    public void setDisplayFormat(String displayFormat) {
        DisplayFormat = displayFormat;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getISOCODEA() {
        return ISOCODEA;
    }

    public void setISOCODEA(String ISOCODEA) {
        this.ISOCODEA = ISOCODEA;
    }

    public String getISOCODEN() {
        return ISOCODEN;
    }

    public void setISOCODEN(String ISOCODEN) {
        this.ISOCODEN = ISOCODEN;
    }

    public String getISONAME() {
        return ISONAME;
    }

    public void setISONAME(String ISONAME) {
        this.ISONAME = ISONAME;
    }

    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }

    public int getSageID() {
        return SageID;
    }

    public void setSageID(int sageID) {
        SageID = sageID;
    }

    public String getQBListID() {
        return QBListID;
    }

    public void setQBListID(String QBListID) {
        this.QBListID = QBListID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must mirror the Parcel constructor: currency fields first, then the TBase
        // fields.
        parcel.writeDouble(ExchangeRate);
        // A null RateDate is written as -1 and read back as null.
        parcel.writeLong(RateDate != null ? RateDate.getTime() : -1);
        parcel.writeString(DisplayFormat);
        parcel.writeString(Country);
        parcel.writeString(ISOCODEA);
        parcel.writeString(ISOCODEN);
        parcel.writeString(ISONAME);
        parcel.writeString(Symbol);
        parcel.writeInt(SageID);
        parcel.writeString(QBListID);

        parcel.writeInt(ID);
        parcel.writeInt(ServerID);
        parcel.writeValue(Uploaded);
        parcel.writeValue(Archived);
        parcel.writeLong(DateAdded != null ? DateAdded.getTime() : -1);
        parcel.writeLong(DateModified != null ? DateModified.getTime() : -1);
        parcel.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1);
        parcel.writeInt(AddedUserID);
        parcel.writeInt(ModifiedUserID);
        parcel.writeInt(VersionNumber);
        parcel.writeValue(CurrentVersion);
        parcel.writeInt(Grouping);
        parcel.writeValue(Queued);
        parcel.writeString(SyncGUID);
        parcel.writeString(SyncVersionGUID);
        parcel.writeInt(PreviouslyAllocatedID);
        parcel.writeString(OriginatorDBGUID);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild currencies and currency arrays from
     * Parcels.
     */
    public static Parcelable.Creator<TCurrency> CREATOR
            = new Parcelable.Creator<TCurrency>() {
        public TCurrency createFromParcel(Parcel in) {
            return new TCurrency(in);
        }

        public TCurrency[] newArray(int size) {
            return new TCurrency[size];
        }
    };
}
