/*
 * Maps a contact-method row of the ContactItem table for ORMLite and lets Android components pass
 * it around as a Parcelable. The class's own fields sit beside the sync and audit fields inherited
 * from TBase. A Parcel carries no field names, so writeToParcel and the private Parcel constructor
 * must handle every field in the same order with the same encodings. getREDao hands out the
 * table's DAO through TBase, and getItemsByAddressGrouping uses that DAO to fetch every row whose
 * ForeignGrouping equals a given value.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.Enums;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "ContactItem")
public class TContactItem extends TBase implements Parcelable {
    /**
     * Returned by getObjectName as this type's identifier string for every instance.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TContactItem";

    /**
     * The field mappings below and query code such as getItemsByAddressGrouping both use these
     * constants, so they agree on the spelling; changing a value changes the column that is read
     * and written.
     */
    public static final String COLUMN_FOREIGN_ID = "ForeignID";
    public static final String COLUMN_FOREIGN_GROUPING = "ForeignGrouping";
    public static final String COLUMN_FOREIGN_TABLE = "ForeignTable";
    public static final String COLUMN_CONTACT_TYPE = "ContactType";

    /**
     * getItemsByAddressGrouping filters on the ForeignGrouping column only, not on ForeignID or
     * ForeignTable.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_ID)
    int ForeignID;
    @DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_GROUPING)
    int ForeignGrouping;
    @DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_TABLE)
    String ForeignTable;
    /**
     * ORMLite stores this as an enum column, but in a Parcel it travels as its ordinal, so
     * reordering the constants of Enums.eContactMethod changes what a parcelled value reads back
     * as.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_CONTACT_TYPE)
    Enums.eContactMethod ContactType;
    @DatabaseField(canBeNull = true)
    String Value;
    @DatabaseField(canBeNull = true)
    String Value2;
    @DatabaseField(canBeNull = true)
    String ContactItemDescription;
    /**
     * Objects made with the public constructor start with false, but the Parcel constructor can
     * set null, because writeValue and readValue keep a null Boolean.
     */
    @DatabaseField(canBeNull = true)
    Boolean Default = false;
    @DatabaseField(canBeNull = true)
    String GUID;

    /**
     * ORMLite needs this no-argument constructor to create instances before it fills them from a
     * row.
     */
    public TContactItem() {

    }

    /**
     * Rebuilds an item from a Parcel filled by writeToParcel, reading this class's fields first
     * and then the inherited TBase fields, in identical order.
     */
    private TContactItem(Parcel parcel) {
        ForeignID = parcel.readInt();
        ForeignGrouping = parcel.readInt();
        ForeignTable = parcel.readString();

        // -1 marks a null ContactType; any other value is an index into values(), e.g. 2 becomes
        // the third constant, and an out-of-range value throws ArrayIndexOutOfBoundsException.
        int tmpContactType = parcel.readInt();
        ContactType = tmpContactType == -1 ? null : Enums.eContactMethod.values()[tmpContactType];

        Value = parcel.readString();
        Value2 = parcel.readString();
        ContactItemDescription = parcel.readString();
        Default = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        GUID = parcel.readString();

        ID = parcel.readInt();
        ServerID = parcel.readInt();
        Uploaded = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        Archived = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        // Dates travel as epoch milliseconds with -1 standing for null, so a Date whose getTime()
        // is exactly -1 also comes back as null.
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
     * Typed shortcut over TBase.getREDao that gives callers this table's Integer-keyed DAO without
     * passing the class.
     */
    public static RuntimeExceptionDao<TContactItem, Integer> getREDao(Context context) {
        return TBase.getREDao(context, TContactItem.class);
    }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    public void setID(int ID) {
        this.ID = ID;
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

    public String getForeignTable() {
        return ForeignTable;
    }

    public void setForeignTable(String foreignTable) {
        ForeignTable = foreignTable;
    }

    public Enums.eContactMethod getContactType() {
        return ContactType;
    }

    public void setContactType(Enums.eContactMethod contactType) {
        ContactType = contactType;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getValue2() {
        return Value2;
    }

    public void setValue2(String value2) {
        Value2 = value2;
    }

    public String getContactItemDescription() {
        return ContactItemDescription;
    }

    public void setContactItemDescription(String contactItemDescription) {
        ContactItemDescription = contactItemDescription;
    }

    public Boolean getDefault() {
        return Default;
    }

    public void setDefault(Boolean aDefault) {
        Default = aDefault;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor; adding or moving a field in only one of them
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(ForeignID);
        parcel.writeInt(ForeignGrouping);
        parcel.writeString(ForeignTable);
        // A null ContactType is written as -1, which the constructor maps back to null.
        parcel.writeInt(ContactType == null ? -1 : ContactType.ordinal());
        parcel.writeString(Value);
        parcel.writeString(Value2);
        parcel.writeString(ContactItemDescription);
        parcel.writeValue(Default);
        parcel.writeString(GUID);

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
     * Android looks up this static field by the name CREATOR to rebuild items and arrays from
     * Parcels.
     */
    public static Parcelable.Creator<TContactItem> CREATOR
            = new Parcelable.Creator<TContactItem>() {
        public TContactItem createFromParcel(Parcel in) {
            return new TContactItem(in);
        }

        public TContactItem[] newArray(int size) {
            return new TContactItem[size];
        }
    };

    /**
     * Builds a WHERE on the ForeignGrouping column equal to grouping and returns every matching
     * row in no order set by the query; an empty list comes back when nothing matches.
     */
    public static List<TContactItem> getItemsByAddressGrouping(Context context, Integer grouping) throws SQLException {
        RuntimeExceptionDao<TContactItem, Integer> dao = getREDao(context, TContactItem.class);
        QueryBuilder<TContactItem, Integer> queryBuilder = dao.queryBuilder();

        Where<TContactItem, Integer> where = queryBuilder.where();
        where.eq(TContactItem.COLUMN_FOREIGN_GROUPING, grouping);
        ArrayList<TContactItem> contactItemList = (ArrayList<TContactItem>) where.query();

        return contactItemList;
    }
}
