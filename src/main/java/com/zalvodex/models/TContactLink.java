/*
 * Maps a row of the ContactLink table, which pairs a contact ID with an address grouping and flags
 * it as main and/or invoice contact, and parcels it between Android components. writeToParcel
 * writes the class's own fields first and the inherited TBase sync and audit fields after. The
 * private Parcel constructor reads them back in that same order. getREDao gives the table's
 * ORMLite DAO through TBase.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "ContactLink")
public class TContactLink extends TBase implements Parcelable {
    /**
     * Identifier string handed out by getObjectName.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TContactLink";

    /**
     * Field mappings and query code share these column-name constants, so both use the same
     * spelling.
     */
    public static final String COLUMN_CONTACT_ID = "ContactID";
    public static final String COLUMN_ADDRESS_GROUPING = "AddressGrouping";
    public static final String COLUMN_MAIN_CONTACT = "MainContact";

    @DatabaseField(canBeNull = true, columnName = COLUMN_CONTACT_ID)
    int ContactID;
    @DatabaseField(canBeNull = true, columnName = COLUMN_ADDRESS_GROUPING)
    int AddressGrouping;
    /**
     * MainContact and InvoiceContact are primitive booleans, so they start false and never hold
     * null even though the columns are marked nullable.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_MAIN_CONTACT)
    boolean MainContact;
    @DatabaseField(canBeNull = true)
    boolean InvoiceContact;

    /**
     * ORMLite needs this no-argument constructor to create instances before filling them from a
     * row.
     */
    public TContactLink() {

    }

    /**
     * Must read in the order writeToParcel writes; each flag comes back from a single byte, where
     * any non-zero value means true.
     */
    private TContactLink(Parcel parcel) {
        ContactID = parcel.readInt();
        AddressGrouping = parcel.readInt();
        MainContact = parcel.readByte() != 0;
        InvoiceContact = parcel.readByte() != 0;

        ID = parcel.readInt();
        ServerID = parcel.readInt();
        // Boolean fields use readValue so that a null written by writeValue stays null.
        Uploaded = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        Archived = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        // -1 is the null marker for each date, matching the writer.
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
     * Passes this class to the inherited two-argument getREDao so callers get a typed,
     * Integer-keyed DAO.
     */
    public static RuntimeExceptionDao<TContactLink, Integer> getREDao(Context context) {
        return getREDao(context, TContactLink.class);
    }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    public int getContactID() {
        return ContactID;
    }

    public void setContactID(int contactID) {
        ContactID = contactID;
    }

    public int getAddressGrouping() {
        return AddressGrouping;
    }

    public void setAddressGrouping(int addressGrouping) {
        AddressGrouping = addressGrouping;
    }

    public boolean isMainContact() {
        return MainContact;
    }

    public void setMainContact(boolean mainContact) {
        MainContact = mainContact;
    }

    public boolean isInvoiceContact() {
        return InvoiceContact;
    }

    public void setInvoiceContact(boolean invoiceContact) {
        InvoiceContact = invoiceContact;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(ContactID);
        parcel.writeInt(AddressGrouping);
        // Each primitive flag is stored as one byte, 1 for true and 0 for false.
        parcel.writeByte(MainContact ? (byte) 1 : (byte) 0);
        parcel.writeByte(InvoiceContact ? (byte) 1 : (byte) 0);

        parcel.writeInt(ID);
        parcel.writeInt(ServerID);
        parcel.writeValue(Uploaded);
        parcel.writeValue(Archived);
        // Null dates are written as -1 and restored as null by the constructor.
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
     * Android looks up this static field by name to recreate links and link arrays from Parcels.
     */
    public static Parcelable.Creator<TContactLink> CREATOR
            = new Parcelable.Creator<TContactLink>() {
        public TContactLink createFromParcel(Parcel in) {
            return new TContactLink(in);
        }

        public TContactLink[] newArray(int size) {
            return new TContactLink[size];
        }
    };
}
