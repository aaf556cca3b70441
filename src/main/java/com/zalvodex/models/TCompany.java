/*
 * Maps one row of the Company table to an object through ORMLite, copies that object across
 * Android Parcels, and offers static queries over the table. The parcel constructor reads values
 * back in exactly the order writeToParcel writes them: the class's own fields first, then the
 * TBase fields. Each static helper gets a DAO through getREDao and builds a QueryBuilder, then
 * returns a count, one row, a list, or a tree stored in companyChildren. The list queries load
 * only SELECTABLE_COLUMNS, so other fields on the objects they return stay at their Java defaults.
 * toString builds a display label from either the person name fields or CompanyName.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Util;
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
import java.util.List;

/**
 * Each instance is one Company row; TBase supplies the ID, ServerID, sync and audit fields, which
 * writeToParcel and the parcel constructor also copy.
 */
@DatabaseTable(tableName = "Company")
public class TCompany extends TBase implements Parcelable {


    /**
     * The first ten fields take their column names from the COLUMN_ constants below, so renaming a
     * constant renames the database column and changes the query strings that use it.
     */
    @DatabaseField(columnName = TCompany.COLUMN_DISPLAY_NAME, canBeNull = true)
    String DisplayName;


    @DatabaseField(columnName = TCompany.COLUMN_COMPANY_NAME, canBeNull = true)
    String CompanyName;

    @DatabaseField(columnName = TCompany.COLUMN_SALUTATION, canBeNull = true)
    String Salutation;

    @DatabaseField(columnName = TCompany.COLUMN_FIRST_NAME, canBeNull = true)
    String FirstName;

    @DatabaseField(columnName = TCompany.COLUMN_SURNAME, canBeNull = true)
    String Surname;

    @DatabaseField(columnName = TCompany.COLUMN_CUSTOMER, canBeNull = true)
    Boolean Customer;

    @DatabaseField(columnName = TCompany.COLUMN_SUPPLIER, canBeNull = true)
    Boolean Supplier;

    @DatabaseField(columnName = TCompany.COLUMN_OTHER, canBeNull = true)
    Boolean Other;

    @DatabaseField(columnName = TCompany.COLUMN_RECORD_TYPE, canBeNull = true)
    String RecordType;

    @DatabaseField(columnName = TCompany.COLUMN_ACCOUNT_MANAGER_ID, canBeNull = true)
    int AccountManagerID;

    /**
     * From here on no columnName is given, so ORMLite names each column after the Java field;
     * renaming one of these fields changes its column name.
     */
    @DatabaseField(canBeNull = true)
    int CurrencyID;

    @DatabaseField(canBeNull = true)
    String DurationFromBase;

    @DatabaseField(canBeNull = true)
    String DistanceFromBase;

    @DatabaseField(canBeNull = true)
    Boolean TravelAtWorkRates;

    @DatabaseField(canBeNull = true)
    String CustomerAccountCode;

    @DatabaseField(canBeNull = true)
    String SupplierAccountCode;

    @DatabaseField(canBeNull = true)
    Boolean OverrideProductVATCode;

    @DatabaseField(canBeNull = true)
    int GeneralVATCode;

    @DatabaseField(canBeNull = true)
    int MaterialsVATCode;

    @DatabaseField(canBeNull = true)
    int LabourVATCode;

    @DatabaseField(canBeNull = true)
    int MiscVATCode;

    @DatabaseField(canBeNull = true)
    int CarriageVATCode;

    @DatabaseField(canBeNull = true)
    int CalloutVATCode;

    @DatabaseField(canBeNull = true)
    int Terms;

    @DatabaseField(canBeNull = true)
    Boolean NettMonthly;

    @DatabaseField(canBeNull = true)
    int AccountsDepartment;

    @DatabaseField(canBeNull = true)
    String CustomerNominalCode2;

    @DatabaseField(canBeNull = true)
    String SupplierNominalCode2;

    @DatabaseField(canBeNull = true)
    String VATNumber;

    @DatabaseField(canBeNull = true)
    String ContactItemDisplaySerialization;

    @DatabaseField(canBeNull = true)
    String QBCustomerListID;

    @DatabaseField(canBeNull = true)
    String QBSupplierListID;

    @DatabaseField(canBeNull = true)
    Boolean OnHold;

    @DatabaseField(canBeNull = true)
    String OnHoldDate;

    @DatabaseField(canBeNull = true)
    Boolean Commissioned;

    @DatabaseField(canBeNull = true)
    Boolean CashOnly;

    @DatabaseField(canBeNull = true)
    Boolean CeasedTrading;

    @DatabaseField(canBeNull = true)
    String CeasedTradingDate;

    @DatabaseField(canBeNull = true)
    double CreditLimit;

    @DatabaseField(canBeNull = true)
    double MarkupDiscount;

    @DatabaseField(canBeNull = true)
    String Sage200SalesCostCentre;

    @DatabaseField(canBeNull = true)
    String Sage200SalesDept;

    @DatabaseField(canBeNull = true)
    String Sage200PurchaseCostCentre;

    @DatabaseField(canBeNull = true)
    String Sage200PurchaseDept;

    @DatabaseField(canBeNull = true)
    String MiscDescription;

    @DatabaseField(canBeNull = true)
    int MiscColour;

    @DatabaseField(canBeNull = true)
    Boolean Misc;

    // Children
    public TCompany[] companyChildren;



    /**
     * Writes the own fields, then the TBase fields, in a fixed order that the private Parcel
     * constructor reads back one for one; adding, removing or reordering a write here without the
     * same change there shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.CompanyName);
        dest.writeString(this.Salutation);
        dest.writeString(this.FirstName);
        dest.writeString(this.Surname);
        // Boolean wrappers go through writeValue rather than a primitive write so that a null flag
        // survives the round trip and is read back as null.
        dest.writeValue(this.Customer);
        dest.writeValue(this.Supplier);
        dest.writeValue(this.Other);
        dest.writeString(this.RecordType);
        dest.writeInt(this.AccountManagerID);
        dest.writeInt(this.CurrencyID);
        dest.writeString(this.DurationFromBase);
        dest.writeString(this.DistanceFromBase);
        dest.writeValue(this.TravelAtWorkRates);
        dest.writeString(this.CustomerAccountCode);
        dest.writeString(this.SupplierAccountCode);
        dest.writeValue(this.OverrideProductVATCode);
        dest.writeInt(this.GeneralVATCode);
        dest.writeInt(this.MaterialsVATCode);
        dest.writeInt(this.LabourVATCode);
        dest.writeInt(this.MiscVATCode);
        dest.writeInt(this.CarriageVATCode);
        dest.writeInt(this.CalloutVATCode);
        dest.writeInt(this.Terms);
        dest.writeValue(this.NettMonthly);
        dest.writeInt(this.AccountsDepartment);
        dest.writeString(this.CustomerNominalCode2);
        dest.writeString(this.SupplierNominalCode2);
        dest.writeString(this.VATNumber);
        dest.writeString(this.ContactItemDisplaySerialization);
        dest.writeString(this.QBCustomerListID);
        dest.writeString(this.QBSupplierListID);
        dest.writeValue(this.OnHold);
        dest.writeString(this.OnHoldDate);
        dest.writeValue(this.Commissioned);
        dest.writeValue(this.CashOnly);
        dest.writeValue(this.CeasedTrading);
        dest.writeString(this.CeasedTradingDate);
        dest.writeDouble(this.CreditLimit);
        dest.writeDouble(this.MarkupDiscount);
        dest.writeString(this.Sage200SalesCostCentre);
        dest.writeString(this.Sage200SalesDept);
        dest.writeString(this.Sage200PurchaseCostCentre);
        dest.writeString(this.Sage200PurchaseDept);
        dest.writeString(this.MiscDescription);
        dest.writeInt(this.MiscColour);
        dest.writeValue(this.Misc);
        // DisplayName is written after all other own fields even though it is declared first; the
        // constructor reads it at this same position.
        dest.writeString(this.DisplayName);


        // The TBase block follows: primitives such as ID and ServerID are written directly, and
        // Boolean wrappers such as Uploaded and Archived use writeValue like the fields above.
        dest.writeInt(this.ID);
        dest.writeInt(this.ServerID);
        dest.writeValue(this.Uploaded);
        dest.writeValue(this.Archived);
        // A null date is encoded as -1 and read back as null; by the same rule, a Date holding
        // exactly -1 milliseconds would also come back as null.
        dest.writeLong(DateAdded != null ? DateAdded.getTime() : -1);
        dest.writeLong(DateModified != null ? DateModified.getTime() : -1);
        dest.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1);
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
     * Used only by CREATOR; because a Parcel carries no field names, each read must match the type
     * and position of its write in writeToParcel.
     */
    private TCompany(Parcel in) {
        this.CompanyName = in.readString();
        this.Salutation = in.readString();
        this.FirstName = in.readString();
        this.Surname = in.readString();
        // readValue returns the Boolean that writeValue stored, or null if null was written; the
        // cast fails only if the stream is out of step with writeToParcel.
        this.Customer = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Supplier = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Other = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.RecordType = in.readString();
        this.AccountManagerID = in.readInt();
        this.CurrencyID = in.readInt();
        this.DurationFromBase = in.readString();
        this.DistanceFromBase = in.readString();
        this.TravelAtWorkRates = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.CustomerAccountCode = in.readString();
        this.SupplierAccountCode = in.readString();
        this.OverrideProductVATCode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.GeneralVATCode = in.readInt();
        this.MaterialsVATCode = in.readInt();
        this.LabourVATCode = in.readInt();
        this.MiscVATCode = in.readInt();
        this.CarriageVATCode = in.readInt();
        this.CalloutVATCode = in.readInt();
        this.Terms = in.readInt();
        this.NettMonthly = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.AccountsDepartment = in.readInt();
        this.CustomerNominalCode2 = in.readString();
        this.SupplierNominalCode2 = in.readString();
        this.VATNumber = in.readString();
        this.ContactItemDisplaySerialization = in.readString();
        this.QBCustomerListID = in.readString();
        this.QBSupplierListID = in.readString();
        this.OnHold = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.OnHoldDate = in.readString();
        this.Commissioned = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.CashOnly = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.CeasedTrading = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.CeasedTradingDate = in.readString();
        this.CreditLimit = in.readDouble();
        this.MarkupDiscount = in.readDouble();
        this.Sage200SalesCostCentre = in.readString();
        this.Sage200SalesDept = in.readString();
        this.Sage200PurchaseCostCentre = in.readString();
        this.Sage200PurchaseDept = in.readString();
        this.MiscDescription = in.readString();
        this.MiscColour = in.readInt();
        this.Misc = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.DisplayName = in.readString();

        // TBase fields are restored after the own fields, in the same order writeToParcel wrote
        // them.
        this.ID = in.readInt();
        this.ServerID = in.readInt();
        this.Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // -1 is the null marker that writeToParcel writes for each of the three dates.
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
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild TCompany objects and arrays from a
     * Parcel.
     */
    public static Creator<TCompany> CREATOR = new Creator<TCompany>() {
        @Override
        public TCompany createFromParcel(Parcel source) {
            return new TCompany(source);
        }

        @Override
        public TCompany[] newArray(int size) {
            return new TCompany[size];
        }
    };




    // Table Column Name Constant
    public static final String COLUMN_DISPLAY_NAME = "DisplayName";
    public static final String COLUMN_COMPANY_NAME = "CompanyName";
    public static final String COLUMN_SALUTATION = "Salutation";
    public static final String COLUMN_FIRST_NAME = "FirstName";
    public static final String COLUMN_SURNAME = "Surname";
    public static final String COLUMN_CUSTOMER = "Customer";
    public static final String COLUMN_SUPPLIER = "Supplier";
    public static final String COLUMN_OTHER = "Other";
    public static final String COLUMN_RECORD_TYPE = "RecordType";
    public static final String COLUMN_ACCOUNT_MANAGER_ID = "AccountManagerID";


    /**
     * The list queries pass this array to selectColumns, so the objects they return carry only
     * these ten own columns plus ID, ServerID, Archived and DateModified; every other field keeps
     * its Java default, such as 0 for int and null for Boolean.
     */
    public static String[] SELECTABLE_COLUMNS = new String[]{

            TCompany.COLUMN_DISPLAY_NAME,
            TCompany.COLUMN_COMPANY_NAME,
            TCompany.COLUMN_SALUTATION,
            TCompany.COLUMN_FIRST_NAME,
            TCompany.COLUMN_SURNAME,
            TCompany.COLUMN_CUSTOMER,
            TCompany.COLUMN_SUPPLIER,
            TCompany.COLUMN_OTHER,
            TCompany.COLUMN_RECORD_TYPE,
            TCompany.COLUMN_ACCOUNT_MANAGER_ID,
            "ID",
            "ServerID",
            "Archived",
            "DateModified"

    };

    /**
     * toString compares RecordType with Person using equalsIgnoreCase, so a stored PERSON takes
     * the person branch there; any other value, including COMPANY, takes the CompanyName branch.
     */
    public static final String PERSON_TYPE = "PERSON";

    public static final String COMPANY_TYPE = "COMPANY";

    /**
     * Returns the shared CLIK_OBJECT_NAME string as this type's name for TBase.
     */
    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    /**
     * The field is public, static and not final, so reassigning it changes what getObjectName
     * returns for every instance.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TCompany";

    public TCompany() {
    }




    /**
     * Typed shortcut over TBase.getREDao, giving callers a DAO for this table keyed by the Integer
     * ID.
     */
    public static RuntimeExceptionDao<TCompany, Integer> getREDao(Context context) {
        return TBase.getREDao(context, TCompany.class);
    }


    // Count the number of TCompany that need synchronising
    public static long getCount(Context context) throws SQLException {

        // Counts rows with a non-null ID; when a last sync time is stored, the count is narrowed
        // to rows modified after it. The stored text must follow this pattern: year, month and
        // day, then hours, minutes, seconds and milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String lastSyncString =  new LastSyncTimeManager().GetLocalLastSyncDate(context);
        Date lastSyncDate = null;

        // matches tests the whole string against a regular expression, so only the exact text none
        // selects the unfiltered count below; any other value, including text that fails to parse,
        // takes this branch.
        if (!lastSyncString.matches("none")) {
            try {
                // If parsing fails, the exception is only printed, and lastSyncDate stays null for
                // the query below.
                lastSyncDate = dateFormat.parse(lastSyncString);

            } catch (Exception e) {
                e.printStackTrace();
            }


            RuntimeExceptionDao<TCompany, Integer> dao = getREDao(context);

            QueryBuilder<TCompany, Integer> qBuilder = dao.queryBuilder();
            // setCountOf makes the query a COUNT, so countOf returns a number without loading any
            // rows.
            qBuilder.setCountOf(true);

            // These calls build ID IS NOT NULL AND DateModified > lastSyncDate, so a row modified
            // at exactly the sync time is not counted.
            Where<TCompany, Integer> where = qBuilder.where();
            where.isNotNull("ID");
            where.and();
            where.gt("DateModified",lastSyncDate);


            PreparedQuery<TCompany> theQuery = where.prepare();
            return dao.countOf(theQuery);





        } else {

            // With no sync recorded, every row that has an ID is counted.
            RuntimeExceptionDao<TCompany, Integer> dao = getREDao(context);

            QueryBuilder<TCompany, Integer> qBuilder = dao.queryBuilder();
            qBuilder.setCountOf(true);

            Where<TCompany, Integer> where = qBuilder.where();
            where.isNotNull("ID");


            PreparedQuery<TCompany> theQuery = where.prepare();
            return dao.countOf(theQuery);

        }


    }


    /**
     * Fills company.companyChildren with every row whose ServerID equals the company's own
     * ServerID, then calls itself on each of those rows, depth first, so each loaded object's
     * array is filled the same way. It returns the same object it was given.
     */
    public static TCompany getCompanyChildren(TCompany company, RuntimeExceptionDao<TCompany, Integer> dao) {

        List<TCompany> childList = dao.queryForEq("ServerID", company.getServerID());
        TCompany[] children = childList.toArray(new TCompany[0]);
        company.companyChildren = children;

        for (TCompany comp : children) {

            getCompanyChildren(comp, dao);


        }

        return company;

    }



    /**
     * Returns the first row whose ServerID equals serverID, with all columns loaded.
     */
    public static TCompany getCompanyByServerID(Context context, int serverID, boolean flag) {
        try {
            RuntimeExceptionDao<TCompany, Integer> dao = getREDao(context);

            QueryBuilder<TCompany, Integer> qBuilder = dao.queryBuilder();
            Where<TCompany, Integer> where = qBuilder.where();
            where.eq("ServerID", serverID);

            // There is no orderBy, so when several rows match, the database decides which comes
            // first.
            List<TCompany> companyList = qBuilder.query();

            // get(0) throws on an empty result, and the catch turns that, like any query error,
            // into null; a null result therefore means either no match or a failure.
            return companyList.get(0);

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns non-archived suppliers ordered by CompanyName ascending, with only
     * SELECTABLE_COLUMNS loaded. On any exception it returns an empty list, so an empty result can
     * also mean the query failed.
     */
    public static List<TCompany> getSupplierList(Context context) {
        try {
            RuntimeExceptionDao<TCompany, Integer> dao = getREDao(context);

            QueryBuilder<TCompany, Integer> qBuilder = dao.queryBuilder();
            qBuilder.selectColumns(SELECTABLE_COLUMNS);
            qBuilder.orderBy("CompanyName", true);
            // ne on Archived combined by and() with eq on Supplier keeps rows flagged as suppliers
            // that are not marked archived.
            Where<TCompany, Integer> where = qBuilder.where();
            where.ne("Archived", Boolean.TRUE);
            where.and();
            where.eq(TCompany.COLUMN_SUPPLIER, Boolean.TRUE);

            // prepare on the builder carries both the where clause and the ordering set above into
            // the query.
            PreparedQuery<TCompany> theQuery = qBuilder.prepare();

            return dao.query(theQuery);

        } catch (Exception e) {
            return new ArrayList<TCompany>();
        }
    }







    /**
     * Deletes, one at a time through the DAO, every Company row whose ServerID is not in the list
     * that TJob.getListOfLocationAddressID returns.
     */
    public void deleteCompany(Context context) {
        RuntimeExceptionDao<TCompany, Integer> CompanyDao = TCompany.getREDao(context);
        QueryBuilder<TCompany, Integer> compQB = CompanyDao.queryBuilder();

        try {
            ArrayList<Integer> jobLocationAddressIDList = TJob.getListOfLocationAddressID(context);
            // Rows referenced by a job's location address ID are kept; every other row is selected
            // for deletion.
            List<TCompany> orphanedCompanyLocationList = compQB.where().notIn("ServerID", jobLocationAddressIDList).query();

            for (TCompany companyLocation : orphanedCompanyLocationList) {

                // RuntimeExceptionDao reports a failed delete as a runtime exception, which the
                // SQLException catch below does not handle.
                CompanyDao.delete(companyLocation);

            }
        } catch (SQLException e) {
            // A SQLException can come only from building or running the selection, before any row
            // has been deleted; it is printed and nothing is removed.
            e.printStackTrace();
        }


    }

    /**
     * Same as getSupplierList without the Supplier filter: all non-archived rows, CompanyName
     * ascending, partial columns, and an empty list on any exception.
     */
    public static List<TCompany> getList(Context context) {
        try {
            RuntimeExceptionDao<TCompany, Integer> dao = getREDao(context);

            QueryBuilder<TCompany, Integer> qBuilder = dao.queryBuilder();
            qBuilder.selectColumns(SELECTABLE_COLUMNS);
            qBuilder.orderBy("CompanyName", true);
            Where<TCompany, Integer> where = qBuilder.where();
            where.ne("Archived", Boolean.TRUE);

            PreparedQuery<TCompany> theQuery = qBuilder.prepare();

            return dao.query(theQuery);

        } catch (Exception e) {
            return new ArrayList<TCompany>();
        }
    }


    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getSalutation() {
        return Salutation;
    }

    public void setSalutation(String salutation) {
        Salutation = salutation;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getSurname() {
        return Surname;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }

    /**
     * The boolean getters unbox their Boolean field, so they throw NullPointerException when it is
     * null. That includes columns left unselected on objects from getList or getSupplierList.
     */
    public boolean isCustomer() {
        return Customer;
    }

    /**
     * The boolean setters autobox their argument, so the field holds a non-null value after the
     * call.
     */
    public void setCustomer(boolean customer) {
        Customer = customer;
    }

    public boolean isSupplier() {
        return Supplier;
    }

    public void setSupplier(boolean supplier) {
        Supplier = supplier;
    }

    public boolean isOther() {
        return Other;
    }

    public void setOther(boolean other) {
        Other = other;
    }

    public String getRecordType() {
        return RecordType;
    }

    public void setRecordType(String recordType) {
        RecordType = recordType;
    }

    public int getAccountManagerID() {
        return AccountManagerID;
    }

    public void setAccountManagerID(int accountManagerID) {
        AccountManagerID = accountManagerID;
    }

    public int getCurrencyID() {
        return CurrencyID;
    }

    public void setCurrencyID(int currencyID) {
        CurrencyID = currencyID;
    }

    public String getDurationFromBase() {
        return DurationFromBase;
    }

    public void setDurationFromBase(String durationFromBase) {
        DurationFromBase = durationFromBase;
    }

    public String getDistanceFromBase() {
        return DistanceFromBase;
    }

    public void setDistanceFromBase(String distanceFromBase) {
        DistanceFromBase = distanceFromBase;
    }

    public boolean isTravelAtWorkRates() {
        return TravelAtWorkRates;
    }

    public void setTravelAtWorkRates(boolean travelAtWorkRates) {
        TravelAtWorkRates = travelAtWorkRates;
    }

    public String getCustomerAccountCode() {
        return CustomerAccountCode;
    }

    public void setCustomerAccountCode(String customerAccountCode) {
        CustomerAccountCode = customerAccountCode;
    }

    public String getSupplierAccountCode() {
        return SupplierAccountCode;
    }

    public void setSupplierAccountCode(String supplierAccountCode) {
        SupplierAccountCode = supplierAccountCode;
    }

    public boolean isOverrideProductVATCode() {
        return OverrideProductVATCode;
    }

    public void setOverrideProductVATCode(boolean overrideProductVATCode) {
        OverrideProductVATCode = overrideProductVATCode;
    }

    public int getGeneralVATCode() {
        return GeneralVATCode;
    }

    public void setGeneralVATCode(int generalVATCode) {
        GeneralVATCode = generalVATCode;
    }

    public int getMaterialsVATCode() {
        return MaterialsVATCode;
    }

    public void setMaterialsVATCode(int materialsVATCode) {
        MaterialsVATCode = materialsVATCode;
    }

    public int getLabourVATCode() {
        return LabourVATCode;
    }

    public void setLabourVATCode(int labourVATCode) {
        LabourVATCode = labourVATCode;
    }

    public int getMiscVATCode() {
        return MiscVATCode;
    }

    public void setMiscVATCode(int miscVATCode) {
        MiscVATCode = miscVATCode;
    }

    public int getCarriageVATCode() {
        return CarriageVATCode;
    }

    public void setCarriageVATCode(int carriageVATCode) {
        CarriageVATCode = carriageVATCode;
    }

    public int getCalloutVATCode() {
        return CalloutVATCode;
    }

    public void setCalloutVATCode(int calloutVATCode) {
        CalloutVATCode = calloutVATCode;
    }

    public int getTerms() {
        return Terms;
    }

    public void setTerms(int terms) {
        Terms = terms;
    }

    public boolean isNettMonthly() {
        return NettMonthly;
    }

    public void setNettMonthly(boolean nettMonthly) {
        NettMonthly = nettMonthly;
    }

    public int getAccountsDepartment() {
        return AccountsDepartment;
    }

    public void setAccountsDepartment(int accountsDepartment) {
        AccountsDepartment = accountsDepartment;
    }

    public String getCustomerNominalCode2() {
        return CustomerNominalCode2;
    }

    public void setCustomerNominalCode2(String customerNominalCode2) {
        CustomerNominalCode2 = customerNominalCode2;
    }

    public String getSupplierNominalCode2() {
        return SupplierNominalCode2;
    }

    public void setSupplierNominalCode2(String supplierNominalCode2) {
        SupplierNominalCode2 = supplierNominalCode2;
    }

    public String getVATNumber() {
        return VATNumber;
    }

    public void setVATNumber(String VATNumber) {
        this.VATNumber = VATNumber;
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

    public boolean isOnHold() {
        return OnHold;
    }

    public void setOnHold(boolean onHold) {
        OnHold = onHold;
    }

    public String getOnHoldDate() {
        return OnHoldDate;
    }

    public void setOnHoldDate(String onHoldDate) {
        OnHoldDate = onHoldDate;
    }

    public boolean isCommissioned() {
        return Commissioned;
    }

    public void setCommissioned(boolean commissioned) {
        Commissioned = commissioned;
    }

    public boolean isCashOnly() {
        return CashOnly;
    }

    public void setCashOnly(boolean cashOnly) {
        CashOnly = cashOnly;
    }

    public boolean isCeasedTrading() {
        return CeasedTrading;
    }

    public void setCeasedTrading(boolean ceasedTrading) {
        CeasedTrading = ceasedTrading;
    }

    public String getCeasedTradingDate() {
        return CeasedTradingDate;
    }

    public void setCeasedTradingDate(String ceasedTradingDate) {
        CeasedTradingDate = ceasedTradingDate;
    }

    public double getCreditLimit() {
        return CreditLimit;
    }

    public void setCreditLimit(double creditLimit) {
        CreditLimit = creditLimit;
    }

    public double getMarkupDiscount() {
        return MarkupDiscount;
    }

    public void setMarkupDiscount(double markupDiscount) {
        MarkupDiscount = markupDiscount;
    }

    public String getSage200SalesCostCentre() {
        return Sage200SalesCostCentre;
    }

    public void setSage200SalesCostCentre(String sage200SalesCostCentre) {
        Sage200SalesCostCentre = sage200SalesCostCentre;
    }

    public String getSage200SalesDept() {
        return Sage200SalesDept;
    }

    public void setSage200SalesDept(String sage200SalesDept) {
        Sage200SalesDept = sage200SalesDept;
    }

    public String getSage200PurchaseCostCentre() {
        return Sage200PurchaseCostCentre;
    }

    public void setSage200PurchaseCostCentre(String sage200PurchaseCostCentre) {
        Sage200PurchaseCostCentre = sage200PurchaseCostCentre;
    }

    public String getSage200PurchaseDept() {
        return Sage200PurchaseDept;
    }

    public void setSage200PurchaseDept(String sage200PurchaseDept) {
        Sage200PurchaseDept = sage200PurchaseDept;
    }

    public String getMiscDescription() {
        return MiscDescription;
    }

    public void setMiscDescription(String miscDescription) {
        MiscDescription = miscDescription;
    }

    public int getMiscColour() {
        return MiscColour;
    }

    public void setMiscColour(int miscColour) {
        MiscColour = miscColour;
    }

    public boolean isMisc() {
        return Misc;
    }

    public void setMisc(boolean misc) {
        Misc = misc;
    }

    /**
     * Builds a label. For a Person record it joins the non-empty parts of Salutation, FirstName
     * and Surname with single spaces; otherwise it uses CompanyName. RecordType must be non-null,
     * because equalsIgnoreCase is called on it.
     */
    @Override
    public String toString() {
        StringBuilder locationName = new StringBuilder();

        if(RecordType.equalsIgnoreCase("Person")) {

            // Each present part adds a trailing space that the final trim removes. With Salutation
            // Mr, no FirstName and Surname Smith, the builder holds Mr Smith; with only FirstName
            // Ann, it holds Ann plus a space, which is trimmed to Ann.
            if(!Util.isNullOrEmpty(Salutation)) {

                locationName.append(Salutation).append(" ");

            }

            if(!Util.isNullOrEmpty(FirstName)) {

                locationName.append(FirstName).append(" ");
            }

            if(!Util.isNullOrEmpty(Surname)) {

                locationName.append(Surname);
            }

        } else {
            // StringBuilder.append writes the text null when CompanyName is null, so that is what
            // the label shows in that case.
            locationName.append(CompanyName);
        }

        // trim also strips any leading or trailing spaces stored inside the name fields
        // themselves.
        return locationName.toString().trim();
    }
}
