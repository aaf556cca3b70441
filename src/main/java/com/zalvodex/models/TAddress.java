/*
 * Maps one row of the "Address" table to an ORMLite entity and adds static query helpers that look
 * addresses up by grouping, server ID or owning company, count them, or delete them. Each helper
 * gets its DAO through getREDao and builds a QueryBuilder/Where chain, so column names come from
 * the COLUMN_ constants or literal strings. Many fields used here, such as ID, ServerID, Grouping
 * and DateModified, are inherited from TBase rather than declared in this class. The class is also
 * Parcelable: writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, with null dates sent as -1.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "Address")
public class TAddress extends TBase implements Parcelable {
    /**
     * Value returned by getObjectName; getCompanyCountByAddress uses TCompany's counterpart of
     * this constant as a ForeignTable value.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TAddress";
	
	public static final String COLUMN_FOREIGN_ID = "ForeignID";
	public static final String COLUMN_FOREIGN_TABLE = "ForeignTable";
	public static final String COLUMN_SITE_NO = "SiteNo";
	public static final String COLUMN_MAIN_ADDRESS = "MainAddress";
	public static final String COLUMN_INVOICE_ADDRESS = "InvoiceAddress";
	public static final String COLUMN_INVOICE_COMPANY_ID = "InvoiceCompanyID";
	public static final String COLUMN_ADDRESS_DESCRIPTION = "AddressDescription";
	public static final String COLUMN_LINE_1 = "Line1";
	public static final String COLUMN_LINE_2 = "Line2";
	public static final String COLUMN_LINE_3 = "Line3";
	public static final String COLUMN_TOWN = "Town";
	public static final String COLUMN_COUNTY = "County";
	public static final String COLUMN_POSTCODE = "Postcode";
	public static final String COLUMN_ADDRESS_TEXT = "AddressText";
	public static final String COLUMN_ADDRESS_ONELINE = "AddressOneLine";
	public static final String COLUMN_ADDRESS_MULTILINE = "AddressMultiLine";
	public static final String COLUMN_CURRENT_VERSION = "CurrentVersion";
	
	/**
	 * Column list passed to selectColumns in getList, so objects from that method have only these
	 * columns loaded. Fields not named here, such as Lat, Lng, CountryCode, Reference and
	 * CurrentVersion, keep their Java defaults (null, 0 or false) on those objects.
	 */
	public static final String[] SELECTABLE_COLUMNS = { "ForeignID", "ForeignTable", "SiteNo", "MainAddress", "InvoiceAddress",
														"InvoiceCompanyID", "AddressDescription", "Line1", "Line2", "Line3",
														"Town", "County", "Postcode", "AddressText", "AddressOneLine",
														"AddressMultiLine", "ID", "ServerID", "Archived", "DateModified", "Grouping"};

    /**
     * ForeignID and ForeignTable together point at the owning record: getList matches ForeignTable
     * against "[Company]", while getCompanyCountByAddress matches it against
     * TCompany.CLIK_OBJECT_NAME.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_ID)
    int ForeignID;

    @DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_TABLE)
    String ForeignTable;

    @DatabaseField(canBeNull = true, columnName = COLUMN_SITE_NO)
    int SiteNo;

    /**
     * Boxed so a database NULL can be held; isMainAddress reads null as false.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_MAIN_ADDRESS)
    Boolean MainAddress;

    @DatabaseField(canBeNull = true, columnName = COLUMN_INVOICE_ADDRESS)
    Boolean InvoiceAddress;

    @DatabaseField(canBeNull = true, columnName = COLUMN_INVOICE_COMPANY_ID)
    int InvoiceCompanyID;

    @DatabaseField(canBeNull = true, columnName = COLUMN_ADDRESS_DESCRIPTION)
    String AddressDescription;

    @DatabaseField(canBeNull = true, columnName = COLUMN_LINE_1)
    String Line1;

    @DatabaseField(canBeNull = true, columnName = COLUMN_LINE_2)
    String Line2;

    @DatabaseField(canBeNull = true, columnName = COLUMN_LINE_3)
    String Line3;

    @DatabaseField(canBeNull = true, columnName = COLUMN_TOWN)
    String Town;

    @DatabaseField(canBeNull = true, columnName = COLUMN_COUNTY)
    String County;

    /**
     * Without columnName, ORMLite uses the field name ("Lat") as the column name.
     */
    @DatabaseField(canBeNull = true)
    String Lat;

    @DatabaseField(canBeNull = true)
    String Lng;

    @DatabaseField(canBeNull = true, columnName = COLUMN_POSTCODE)
    String Postcode;

    @DatabaseField(canBeNull = true)
    String CountryCode;

    @DatabaseField(canBeNull = true, columnName = COLUMN_ADDRESS_TEXT)
    String AddressText;

    @DatabaseField(canBeNull = true)
    String Reference;

    @DatabaseField(canBeNull = true)
    String ContactItemDisplaySerialization;

    @DatabaseField(canBeNull = true)
    String QBCustomerListID;

    @DatabaseField(canBeNull = true)
    String QBSupplierListID;

    @DatabaseField(canBeNull = true, columnName = COLUMN_ADDRESS_ONELINE)
    String AddressOneLine;

    @DatabaseField(canBeNull = true, columnName = COLUMN_ADDRESS_MULTILINE)
    String AddressMultiLine;

    /**
     * ORMLite needs a no-argument constructor to build objects from query rows.
     */
    public TAddress() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later value.
     */
    private TAddress(Parcel in) {
        ForeignID = in.readInt();
        ForeignTable = in.readString();
        SiteNo = in.readInt();
        // readValue pairs with writeValue on the writing side, so a null Boolean survives the
        // round trip, which readInt could not do.
        MainAddress = (Boolean) in.readValue(Boolean.class.getClassLoader());
        InvoiceAddress = (Boolean) in.readValue(Boolean.class.getClassLoader());
        InvoiceCompanyID = in.readInt();
        AddressDescription = in.readString();
        Line1 = in.readString();
        Line2 = in.readString();
        Line3 = in.readString();
        Town = in.readString();
        County = in.readString();
        Lat = in.readString();
        Lng = in.readString();
        Postcode = in.readString();
        CountryCode = in.readString();
        AddressText = in.readString();
        Reference = in.readString();
        ContactItemDisplaySerialization = in.readString();
        QBCustomerListID = in.readString();
        QBSupplierListID = in.readString();
        AddressOneLine = in.readString();
        AddressMultiLine = in.readString();
        ID = in.readInt();
        ServerID = in.readInt();
        Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // -1 is the marker writeToParcel uses for a null date, so it is mapped back to null here.
        long dateAdded = in.readLong();
        DateAdded = dateAdded == -1 ? null : new Date(dateAdded);
        long dateModified = in.readLong();
        DateModified = dateModified == -1 ? null : new Date(dateModified);
        long dateLastUploaded = in.readLong();
        DateLastUploaded = dateLastUploaded == -1 ? null : new Date(dateLastUploaded);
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
     * Get dao.
     * @param context context
     * @return dao
     */
    public static RuntimeExceptionDao<TAddress, Integer> getREDao(final Context context) {
        // Delegates to TBase.getREDao with this class, so every helper below queries the "Address"
        // table.
        return TBase.getREDao(context, TAddress.class);
    }

    public static ArrayList<TAddress> getListForGrouping(final Context context,
            final int gid) throws SQLException {

        // -1 is treated as "no grouping" and returns an empty list without touching the database.
        if (gid == -1) {
            return new ArrayList<TAddress>();
        }

        RuntimeExceptionDao<TAddress, Integer> dao = getREDao(context);
        QueryBuilder<TAddress, Integer> qb = dao.queryBuilder();
        Where<TAddress, Integer> w = qb.where();
        // No ordering and no CurrentVersion filter are applied, and all columns are loaded.
        w.eq("Grouping", gid);

        ArrayList<TAddress> list = new ArrayList<TAddress>();
        list.addAll(w.query());
        return list;
    }

    public static ArrayList<TAddress> getList(final Context context,
    		final int companyID) throws SQLException {

    	// -1 means no company, so an empty list is returned without a query.
    	if (companyID == -1) {
    		return new ArrayList<TAddress>();
    	}

    	RuntimeExceptionDao<TAddress, Integer> dao = getREDao(context);
        QueryBuilder<TAddress, Integer> qb = dao.queryBuilder();
        qb.orderBy(COLUMN_ADDRESS_DESCRIPTION, true);
        qb.selectColumns(SELECTABLE_COLUMNS);
        Where<TAddress, Integer> w = qb.where();
        // Only current-version rows owned by a "[Company]" record with this ForeignID are
        // returned, sorted ascending by AddressDescription.
        w.eq(COLUMN_FOREIGN_ID, companyID).and().eq(COLUMN_FOREIGN_TABLE, "[Company]").and().eq(COLUMN_CURRENT_VERSION, true);

        ArrayList<TAddress> list = new ArrayList<TAddress>();
        list.addAll(w.query());
        return list;
    }

    /**
     * Returns the first row whose ServerID matches. An empty result makes get(0) throw, and the
     * catch turns that and any query error into a null return, so callers must check for null.
     */
    public static TAddress getAddressByServerID(Context context, int serverId, boolean notExists){
        TAddress TAddress = null;
        try {
            Where<TAddress, Integer> wh = getREDao(context).queryBuilder().where();
            wh.eq("ServerID", serverId);
            List<TAddress> Taddressres = wh.query();
            TAddress = Taddressres.get(0);
        }catch(Exception e) {
            TAddress = null;
        }
        return TAddress;
    }

    /**
     * setCountOf plus countOf runs a COUNT query instead of loading rows; unlike
     * getListForGrouping there is no -1 guard, so gid -1 is counted like any other value.
     */
    public static long getAddressCountForGrouping(Context context, int gid) throws SQLException {
        RuntimeExceptionDao<TAddress, Integer> dao = getREDao(context);

        QueryBuilder<TAddress, Integer>  qb = dao.queryBuilder();
        qb.setCountOf(true);
        Where<TAddress, Integer> w = qb.where();
        w.eq("Grouping", gid);

        long count = dao.countOf(w.prepare());
        return count;
    }

    /**
     * Same first-match-or-null pattern as getAddressByServerID, keyed on Grouping.
     */
    public static TAddress getAddressByGrouping(Context context, int gid, boolean notExists) {
        TAddress TAddress = null;
        try {
            Where<TAddress, Integer> wh = getREDao(context).queryBuilder().where();
            wh.eq("Grouping", gid);
            List<TAddress> TAddressres = wh.query();
            TAddress = TAddressres.get(0);
        } catch (Exception e) {
            TAddress = null;
        }
        return TAddress;
    }

    /**
     * Collects the distinct Grouping values across every address as strings, in first-seen order.
     * For rows with groupings 3, 5, 3 the result is ["3", "5"]. A null context returns null; a
     * SQLException is printed and whatever was collected so far (possibly empty) is returned.
     */
    public static List<String> getAddressByGrouping(Context context) {
        if (context == null) {
            return null;
        }
        List<String> groupingList = new ArrayList<>();
        RuntimeExceptionDao<TAddress, Integer> dao = getREDao(context);
        QueryBuilder<TAddress, Integer> qb = dao.queryBuilder();
        try {
            // Only the Grouping column (plus the id ORMLite adds) is loaded, since nothing else is
            // read from these rows.
            qb.selectColumns("Grouping");
            List<TAddress> ll =  qb.query();
            if (ll != null && ll.size() > 0) {
                for(TAddress address : ll) {
                    Integer i = address.getGrouping();
                    // contains on a list makes the distinct check scan the list each time, so cost
                    // grows with rows times distinct values.
                    if (!(groupingList.contains(i.toString()))) {
                        groupingList.add(i.toString());
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groupingList;
    }

    /**
     * Does not use this instance's fields: it deletes every address row whose ServerID is not
     * among the IDs returned by TJob.getListOfLocationAddressID. Rows are deleted one at a time.
     * Query failures are caught and printed. RuntimeExceptionDao.delete reports failures as
     * runtime exceptions, which this catch does not handle, and rows deleted before such a failure
     * stay deleted.
     */
    public void deleteAddress(Context context) {
        RuntimeExceptionDao<TAddress, Integer> dao = getREDao(context);
        QueryBuilder<TAddress, Integer> qb = dao.queryBuilder();
        try {
            ArrayList<Integer> ll = TJob.getListOfLocationAddressID(context);
            Where<TAddress, Integer> where = qb.where();
            where.notIn("ServerID",ll);
            List<TAddress> TAddressres = where.query();
            for(TAddress TAddress : TAddressres) {
                dao.delete(TAddress);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts addresses with this ForeignID whose ForeignTable equals TCompany.CLIK_OBJECT_NAME; no
     * CurrentVersion filter applies, so older versions are counted too.
     */
    public static long getCompanyCountByAddress(Context context, Integer companyID) throws SQLException {
        RuntimeExceptionDao<TAddress, Integer> dao = getREDao(context);
        QueryBuilder<TAddress, Integer> qb = dao.queryBuilder();
        qb.setCountOf(true);
        Where<TAddress, Integer> where = qb.where();
        where.eq("ForeignID", companyID);
        where.and();
        where.eq(COLUMN_FOREIGN_TABLE, TCompany.CLIK_OBJECT_NAME);

        long count = dao.countOf(where.prepare());
        return count;
    }

    /**
     * Counts addresses changed since the last local sync. The string "none" from
     * LastSyncTimeManager selects the second branch, which counts every row with a non-null ID.
     * Any other value is parsed with the pattern below in the device's default time zone, and only
     * rows whose DateModified is strictly later are counted.
     */
    public static long getCount(Context context) throws SQLException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
        String lastSyncTime= lastSyncTimeManager.GetLocalLastSyncDate(context);
        if (!lastSyncTime .equals("none")) {
            Date syncTime = null;
            try {
                syncTime = formatter.parse(lastSyncTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RuntimeExceptionDao<TAddress, Integer> dao = getREDao(context);
            QueryBuilder<TAddress, Integer> qb = dao.queryBuilder();
            qb.setCountOf(true);
            Where<TAddress, Integer> where = qb.where();
            where.isNotNull("ID");
            where.and();
            where.gt("DateModified", syncTime);
            long count = dao.countOf(where.prepare());
            return count;
        } else {
            RuntimeExceptionDao<TAddress, Integer> dao = getREDao(context);
            QueryBuilder<TAddress, Integer> qb = dao.queryBuilder();
            qb.setCountOf(true);
            Where<TAddress, Integer> where = qb.where();
            where.isNotNull("ID");
            long count = dao.countOf(where.prepare());
            return count;
        }
    }

    @Override
    public String getObjectName() {
        // Overrides TBase to identify this type by CLIK_OBJECT_NAME.
        return CLIK_OBJECT_NAME;
    }

    public String getAddressOneLine() {
        return AddressOneLine;
    }

    public void setAddressOneLine(String addressOneLine) {
        AddressOneLine = addressOneLine;
    }

    public String getAddressMultiLine() {
        return AddressMultiLine;
    }

    public void setAddressMultiLine(String addressMultiLine) {
        AddressMultiLine = addressMultiLine;
    }

    public int getForeignID() {
        return ForeignID;
    }

    public void setForeignID(int foreignID) {
        ForeignID = foreignID;
    }

    public String getForeignTable() {
        return ForeignTable;
    }

    public void setForeignTable(String foreignTable) {
        ForeignTable = foreignTable;
    }

    public int getSiteNo() {
        return SiteNo;
    }

    public void setSiteNo(int siteNo) {
        SiteNo = siteNo;
    }

    public boolean isMainAddress() {
        // Boolean.TRUE.equals makes a null MainAddress read as false instead of throwing on
        // unboxing.
        return Boolean.TRUE.equals(MainAddress);
    }

    public void setMainAddress(boolean mainAddress) {
        // Takes a primitive, so this setter can never store null.
        MainAddress = mainAddress;
    }

    public boolean isInvoiceAddress() {
        // Null-safe in the same way as isMainAddress.
        return Boolean.TRUE.equals(InvoiceAddress);
    }

    public void setInvoiceAddress(boolean invoiceAddress) {
        InvoiceAddress = invoiceAddress;
    }

    public int getInvoiceCompanyID() {
        return InvoiceCompanyID;
    }

    public void setInvoiceCompanyID(int invoiceCompanyID) {
        InvoiceCompanyID = invoiceCompanyID;
    }

    public String getAddressDescription() {
        return AddressDescription;
    }

    public void setAddressDescription(String addressDescription) {
        AddressDescription = addressDescription;
    }

    public String getLine1() {
        return Line1;
    }

    public void setLine1(String line1) {
        Line1 = line1;
    }

    public String getLine2() {
        return Line2;
    }

    public void setLine2(String line2) {
        Line2 = line2;
    }

    public String getLine3() {
        return Line3;
    }

    public void setLine3(String line3) {
        Line3 = line3;
    }

    public String getTown() {
        return Town;
    }

    public void setTown(String town) {
        Town = town;
    }

    public String getCounty() {
        return County;
    }

    public void setCounty(String county) {
        County = county;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLng() {
        return Lng;
    }

    public void setLng(String lng) {
        Lng = lng;
    }

    public String getPostcode() {
        return Postcode;
    }

    public void setPostcode(String postcode) {
        Postcode = postcode;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getAddressText() {
        return AddressText;
    }

    public void setAddressText(String addressText) {
        AddressText = addressText;
    }

    public String getReference() {
        return Reference;
    }

    public void setReference(String reference) {
        Reference = reference;
    }

    public String getContactItemDisplaySerialization() {
        return ContactItemDisplaySerialization;
    }

    public void setContactItemDisplaySerialization(String contactItemDisplaySerialization) {
        ContactItemDisplaySerialization = contactItemDisplaySerialization;
    }

    public String getQBCustomerListID() {
        return QBCustomerListID;
    }

    public void setQBCustomerListID(String QBCustomerListID) {
        this.QBCustomerListID = QBCustomerListID;
    }

    public String getQBSupplierListID() {
        return QBSupplierListID;
    }

    public void setQBSupplierListID(String QBSupplierListID) {
        this.QBSupplierListID = QBSupplierListID;
    }

    /**
     * Uses AddressOneLine as the label and appends " (Main Address)" for main addresses. If
     * AddressOneLine is null, a main address gives "null (Main Address)" through string
     * concatenation, while a non-main address returns null itself.
     */
    public String toString() {
        String s = getAddressOneLine();
        if (isMainAddress()) {
            s = s + " (Main Address)";
        }
        return s;
    }
    
    /**
     * Android finds this static field by name to rebuild TAddress objects from a Parcel; both
     * methods just delegate.
     */
    public static Creator<TAddress> CREATOR = new Creator<TAddress>() {
        public TAddress createFromParcel(Parcel in) {
            return new TAddress(in);
        }
        public TAddress[] newArray(int size) {
            return new TAddress[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order below defines the parcel layout that the private constructor reads back;
        // keep both in step.
        out.writeInt(ForeignID);
        out.writeString(ForeignTable);
        out.writeInt(SiteNo);
        // writeValue is used for Boolean fields because it records null, which writeInt could not.
        out.writeValue(MainAddress);
        out.writeValue(InvoiceAddress);
        out.writeInt(InvoiceCompanyID);
        out.writeString(AddressDescription);
        out.writeString(Line1);
        out.writeString(Line2);
        out.writeString(Line3);
        out.writeString(Town);
        out.writeString(County);
        out.writeString(Lat);
        out.writeString(Lng);
        out.writeString(Postcode);
        out.writeString(CountryCode);
        out.writeString(AddressText);
        out.writeString(Reference);
        out.writeString(ContactItemDisplaySerialization);
        out.writeString(QBCustomerListID);
        out.writeString(QBSupplierListID);
        out.writeString(AddressOneLine);
        out.writeString(AddressMultiLine);
        // From here on the fields are inherited from TBase but must still be sent so the copy
        // keeps its identity and sync state.
        out.writeInt(ID);
        out.writeInt(ServerID);
        out.writeValue(Uploaded);
        out.writeValue(Archived);
        // Dates go as epoch milliseconds, with -1 standing for null.
        out.writeLong(DateAdded != null ? DateAdded.getTime() : -1);
        out.writeLong(DateModified != null ? DateModified.getTime() : -1);
        out.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1);
        out.writeInt(AddedUserID);
        out.writeInt(ModifiedUserID);
        out.writeInt(VersionNumber);
        out.writeValue(CurrentVersion);
        out.writeInt(Grouping);
        out.writeValue(Queued);
        out.writeString(SyncGUID);
        out.writeString(SyncVersionGUID);
        out.writeInt(PreviouslyAllocatedID);
        out.writeString(OriginatorDBGUID);
    }
}
