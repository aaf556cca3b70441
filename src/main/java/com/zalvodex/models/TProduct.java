/*
 * An ORMLite-mapped product row in the "Product" table that can also be passed between Android
 * components as a Parcelable. Fields marked @DatabaseField become columns. categoryDescription has
 * no annotation, so it is carried in memory and through parcels but is never stored. writeToParcel
 * and the private Parcel constructor must handle the product fields, then categoryDescription,
 * then the inherited base fields, in exactly the same order. Static helpers build queries through
 * the DAO returned by getREDao, either to count rows changed since the last recorded local sync or
 * to fetch one product by ServerID.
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

@DatabaseTable(tableName = "Product")
public class TProduct extends TBase implements Parcelable {

    /**
     * Identifier that getObjectName returns for every instance; it is public and static, so every
     * TProduct shares the one value.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TProduct";

    @DatabaseField(canBeNull = true)
    int ProductCategoryID;
    @DatabaseField(canBeNull = true)
    int CurrencyID;
    String categoryDescription;
    @DatabaseField(canBeNull = true)
    String ProductDescription;
    @DatabaseField(canBeNull = true)
    String PackageDescription;
    @DatabaseField(canBeNull = true)
    String SupplierRef;
    @DatabaseField(canBeNull = true)
    double PhysicalQuantity;
    @DatabaseField(canBeNull = true)
    double AvailableQuantity;
    @DatabaseField(canBeNull = true)
    double DispatchedQuantity;
    @DatabaseField(canBeNull = true)
    String ProductCode;
    @DatabaseField(canBeNull = true)
    int TaxCodeID;
    @DatabaseField(canBeNull = true)
    double WeightValue;
    @DatabaseField(canBeNull = true)
    String WeightUnit;
    @DatabaseField(canBeNull = true)
    int UnitOfSale;
    @DatabaseField(canBeNull = true)
    String ProductType;
    @DatabaseField(canBeNull = true)
    double BasePrice;
    @DatabaseField(canBeNull = true)
    double Markup;
    @DatabaseField(canBeNull = true)
    double Discount;
    /**
     * Boxed Boolean defaulting to false; it is parceled with writeValue so that a null set through
     * the setter survives the round trip.
     */
    @DatabaseField(canBeNull = true)
    Boolean FixedSellingPrice = false;
    @DatabaseField(canBeNull = true)
    double SellPrice;
    @DatabaseField(canBeNull = true)
    double CommissionRate;
    @DatabaseField(canBeNull = true)
    String Barcode;
    @DatabaseField(canBeNull = true)
    String SageDescription;
    @DatabaseField(canBeNull = true)
    int SageDepartment;
    @DatabaseField(canBeNull = true)
    String QBListID;
    @DatabaseField(canBeNull = true)
    String SalesNominalCode;
    @DatabaseField(canBeNull = true)
    String PurchaseNominalCode;
    @DatabaseField(canBeNull = true)
    int AccountsDepartment;
    @DatabaseField(canBeNull = true)
    String ManufacturersRef;

    @DatabaseField(canBeNull = true)
    int LastCostCurrencyID;
    @DatabaseField(canBeNull = true)
    double LastCost;
    @DatabaseField(canBeNull = true)
    String LastCostCurrencyFormat;
    @DatabaseField(canBeNull = true)
    double LastCostExchangeRate;
    @DatabaseField(canBeNull = true)
    int LastCostPOID;
    /**
     * Parceled as epoch milliseconds, with -1 standing for null.
     */
    @DatabaseField(canBeNull = true)
    Date LastCostPODate;
    /**
     * Boxed like FixedSellingPrice, so it can hold null and is parceled with writeValue for the
     * same reason.
     */
    @DatabaseField(canBeNull = true)
    Boolean AutoUpdateLastCost = false;
    @DatabaseField(canBeNull = true)
    int LastCostUnitOfPurchase;

    /**
     * ORMLite needs a no-argument constructor to build instances when it maps query results to
     * objects.
     */
    public TProduct() {
    }


    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    /**
     * Passes this class's token to the inherited generic getREDao; the RuntimeExceptionDao it
     * returns wraps SQLException in a runtime exception, so callers need no checked-exception
     * handling.
     */
    public static RuntimeExceptionDao<TProduct, Integer> getREDao(Context context) {

        return getREDao(context, TProduct.class);
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public int getProductCategoryID() {
        return ProductCategoryID;
    }

    public void setProductCategoryID(int productCategoryID) {
        ProductCategoryID = productCategoryID;
    }

    public int getCurrencyID() {
        return CurrencyID;
    }

    public void setCurrencyID(int currencyID) {
        CurrencyID = currencyID;
    }

    public String getProductDescription() {
        return ProductDescription;
    }

    public void setProductDescription(String productDescription) {
        ProductDescription = productDescription;
    }

    public String getPackageDescription() {
        return PackageDescription;
    }

    public void setPackageDescription(String packageDescription) {
        PackageDescription = packageDescription;
    }

    public String getSupplierRef() {
        return SupplierRef;
    }

    public void setSupplierRef(String supplierRef) {
        SupplierRef = supplierRef;
    }

    public double getPhysicalQuantity() {
        return PhysicalQuantity;
    }

    public void setPhysicalQuantity(double physicalQuantity) {
        PhysicalQuantity = physicalQuantity;
    }

    public double getAvailableQuantity() {
        return AvailableQuantity;
    }

    public void setAvailableQuantity(double availableQuantity) {
        AvailableQuantity = availableQuantity;
    }

    public double getDispatchedQuantity() {
        return DispatchedQuantity;
    }

    public void setDispatchedQuantity(double dispatchedQuantity) {
        DispatchedQuantity = dispatchedQuantity;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public int getTaxCodeID() {
        return TaxCodeID;
    }

    public void setTaxCodeID(int taxCodeID) {
        TaxCodeID = taxCodeID;
    }

    public double getWeightValue() {
        return WeightValue;
    }

    public void setWeightValue(double weightValue) {
        WeightValue = weightValue;
    }

    public String getWeightUnit() {
        return WeightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        WeightUnit = weightUnit;
    }

    public int getUnitOfSale() {
        return UnitOfSale;
    }

    public void setUnitOfSale(int unitOfSale) {
        UnitOfSale = unitOfSale;
    }

    public String getProductType() {
        return ProductType;
    }

    public void setProductType(String productType) {
        ProductType = productType;
    }

    public double getBasePrice() {
        return BasePrice;
    }

    public void setBasePrice(double basePrice) {
        BasePrice = basePrice;
    }

    public double getMarkup() {
        return Markup;
    }

    public void setMarkup(double markup) {
        Markup = markup;
    }

    public double getDiscount() {
        return Discount;
    }

    public void setDiscount(double discount) {
        Discount = discount;
    }

    /**
     * Returns the boxed value unchanged, so it can be null; unboxing it into a primitive boolean
     * at the call site would then throw.
     */
    public Boolean isFixedSellingPrice() {
        return FixedSellingPrice;
    }

    public void setFixedSellingPrice(Boolean fixedSellingPrice) {
        FixedSellingPrice = fixedSellingPrice;
    }

    public double getSellPrice() {
        return SellPrice;
    }

    public void setSellPrice(double sellPrice) {
        SellPrice = sellPrice;
    }

    public double getCommissionRate() {
        return CommissionRate;
    }

    public void setCommissionRate(double commissionRate) {
        CommissionRate = commissionRate;
    }

    public String getBarcode() {
        return Barcode;
    }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public String getSageDescription() {
        return SageDescription;
    }

    public void setSageDescription(String sageDescription) {
        SageDescription = sageDescription;
    }

    public int getSageDepartment() {
        return SageDepartment;
    }

    public void setSageDepartment(int sageDepartment) {
        SageDepartment = sageDepartment;
    }

    public String getQBListID() {
        return QBListID;
    }

    public void setQBListID(String QBListID) {
        this.QBListID = QBListID;
    }

    public String getSalesNominalCode() {
        return SalesNominalCode;
    }

    public void setSalesNominalCode(String salesNominalCode) {
        SalesNominalCode = salesNominalCode;
    }

    public String getPurchaseNominalCode() {
        return PurchaseNominalCode;
    }

    public void setPurchaseNominalCode(String purchaseNominalCode) {
        PurchaseNominalCode = purchaseNominalCode;
    }

    public int getAccountsDepartment() {
        return AccountsDepartment;
    }

    public void setAccountsDepartment(int accountsDepartment) {
        AccountsDepartment = accountsDepartment;
    }

    public String getManufacturersRef() {
        return ManufacturersRef;
    }

    public void setManufacturersRef(String manufacturersRef) {
        ManufacturersRef = manufacturersRef;
    }

    public int getLastCostCurrencyID() {
        return LastCostCurrencyID;
    }

    public void setLastCostCurrencyID(int lastCostCurrencyID) {
        LastCostCurrencyID = lastCostCurrencyID;
    }

    public double getLastCost() {
        return LastCost;
    }

    public void setLastCost(double lastCost) {
        LastCost = lastCost;
    }

    public String getLastCostCurrencyFormat() {
        return LastCostCurrencyFormat;
    }

    public void setLastCostCurrencyFormat(String lastCostCurrencyFormat) {
        LastCostCurrencyFormat = lastCostCurrencyFormat;
    }

    public double getLastCostExchangeRate() {
        return LastCostExchangeRate;
    }

    public void setLastCostExchangeRate(double lastCostExchangeRate) {
        LastCostExchangeRate = lastCostExchangeRate;
    }

    public int getLastCostPOID() {
        return LastCostPOID;
    }

    public void setLastCostPOID(int lastCostPOID) {
        LastCostPOID = lastCostPOID;
    }

    public Date getLastCostPODate() {
        return LastCostPODate;
    }

    public void setLastCostPODate(Date lastCostPODate) {
        LastCostPODate = lastCostPODate;
    }

    /**
     * Boxed like isFixedSellingPrice, so the same null caveat applies.
     */
    public Boolean isAutoUpdateLastCost() {
        return AutoUpdateLastCost;
    }

    public void setAutoUpdateLastCost(Boolean autoUpdateLastCost) {
        AutoUpdateLastCost = autoUpdateLastCost;
    }

    public int getLastCostUnitOfPurchase() {
        return LastCostUnitOfPurchase;
    }

    public void setLastCostUnitOfPurchase(int lastCostUnitOfPurchase) {
        LastCostUnitOfPurchase = lastCostUnitOfPurchase;
    }


    /**
     * Writes every product field, then categoryDescription, then the base-class fields; the Parcel
     * constructor reads them back purely by position, so any field added, removed or reordered
     * here must change there in the same place.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ProductCategoryID);
        out.writeInt(CurrencyID);
        out.writeString(ProductDescription);
        out.writeString(PackageDescription);
        out.writeString(SupplierRef);
        out.writeDouble(PhysicalQuantity);
        out.writeDouble(AvailableQuantity);
        out.writeDouble(DispatchedQuantity);
        out.writeString(ProductCode);
        out.writeInt(TaxCodeID);
        out.writeDouble(WeightValue);
        out.writeString(WeightUnit);
        out.writeInt(UnitOfSale);
        out.writeString(ProductType);
        out.writeDouble(BasePrice);
        out.writeDouble(Markup);
        out.writeDouble(Discount);
        // writeValue records a type tag before the value, which lets a null Boolean round-trip;
        // the reader must use readValue rather than a primitive read.
        out.writeValue(FixedSellingPrice);
        out.writeDouble(SellPrice);
        out.writeDouble(CommissionRate);
        out.writeString(Barcode);
        out.writeString(SageDescription);
        out.writeInt(SageDepartment);
        out.writeString(QBListID);
        out.writeString(SalesNominalCode);
        out.writeString(PurchaseNominalCode);
        out.writeInt(AccountsDepartment);
        out.writeString(ManufacturersRef);
        out.writeInt(LastCostCurrencyID);
        out.writeDouble(LastCost);
        out.writeString(LastCostCurrencyFormat);
        out.writeDouble(LastCostExchangeRate);
        out.writeInt(LastCostPOID);
        // A Parcel has no nullable long, so a null date is encoded as -1 and the constructor maps
        // -1 back to null.
        out.writeLong(LastCostPODate != null ? LastCostPODate.getTime() : -1);
        out.writeValue(AutoUpdateLastCost);
        out.writeInt(LastCostUnitOfPurchase);

        // Written after the product fields and before the base fields; the constructor reads it at
        // the same position.
        out.writeString(this.categoryDescription);
        // The base-class block, from ID through OriginatorDBGUID, uses the same sequence that
        // TProductAllocation writes for its own base fields.
        out.writeInt(ID);
        out.writeInt(ServerID);
        out.writeValue(Uploaded);
        out.writeValue(Archived);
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

    /**
     * Called only by CREATOR. Reads are positional, so one read out of step with writeToParcel
     * shifts every value after it into the wrong field, or into a wrong-typed read.
     */
    private TProduct(Parcel in) {

        // Order must be identical to parcel
        ProductCategoryID = in.readInt();
        CurrencyID = in.readInt();
        ProductDescription = in.readString();
        PackageDescription = in.readString();
        SupplierRef = in.readString();
        PhysicalQuantity = in.readDouble();
        AvailableQuantity = in.readDouble();
        DispatchedQuantity = in.readDouble();
        ProductCode = in.readString();
        TaxCodeID = in.readInt();
        WeightValue = in.readDouble();
        WeightUnit = in.readString();
        UnitOfSale = in.readInt();
        ProductType = in.readString();
        BasePrice = in.readDouble();
        Markup = in.readDouble();
        Discount = in.readDouble();
        // readValue returns the tagged Boolean, or null if null was written; the cast matches the
        // writeValue call on the write side.
        FixedSellingPrice = (Boolean) in.readValue(Boolean.class.getClassLoader());
        SellPrice = in.readDouble();
        CommissionRate = in.readDouble();
        Barcode = in.readString();
        SageDescription = in.readString();
        SageDepartment = in.readInt();
        QBListID = in.readString();
        SalesNominalCode = in.readString();
        PurchaseNominalCode = in.readString();
        AccountsDepartment = in.readInt();
        ManufacturersRef = in.readString();
        LastCostCurrencyID = in.readInt();
        LastCost = in.readDouble();
        LastCostCurrencyFormat = in.readString();
        LastCostExchangeRate = in.readDouble();
        LastCostPOID = in.readInt();

        // Decodes the -1 sentinel from writeToParcel: -1 gives null, and any other value, for
        // example 0, gives a Date at that many milliseconds since the epoch.
        long tmpLastCostPODate = in.readLong();
        LastCostPODate = tmpLastCostPODate == -1 ? null : new Date(tmpLastCostPODate);
        AutoUpdateLastCost = (Boolean) in.readValue(Boolean.class.getClassLoader());
        LastCostUnitOfPurchase = in.readInt();

        categoryDescription = in.readString();

        // The base fields are read in the same order writeToParcel writes them after
        // categoryDescription.
        ID = in.readInt();
        ServerID = in.readInt();
        Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Each of the three dates follows the same -1-means-null rule as LastCostPODate.
        long date = in.readLong();
        DateAdded = date == -1 ? null : new Date(date);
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
     * Returns 0 because no field is a file descriptor that needs special parcel handling.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable mechanism finds this static field by its name, CREATOR, to rebuild
     * instances; newArray supplies typed arrays when a whole array is unparceled.
     */
    public static Parcelable.Creator<TProduct> CREATOR = new Parcelable.Creator<TProduct>() {

        public TProduct createFromParcel(Parcel in) {
            return new TProduct(in);
        }

        public TProduct[] newArray(int size) {
            return new TProduct[size];
        }

    };

    // Counts products modified since the last local sync, or all products when no sync is recorded.
    public static long getCount(Context context) throws SQLException {
        // The pattern must match the string that LastSyncTimeManager stores; millisecond precision
        // keeps the comparison with DateModified fine-grained.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = null;
        LastSyncTimeManager localSyncManager = new LastSyncTimeManager();
        // The literal "none" marks that no sync has been recorded. Any other string, null
        // included, takes the parse branch.
        String syncDate = localSyncManager.GetLocalLastSyncDate(context);
        if (!"none".equals(syncDate)) {
            try {
                // If parsing fails, the stack trace is printed and date stays null, and the query
                // is still built with that null.
                date = formatter.parse(syncDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RuntimeExceptionDao<TProduct, Integer> dao = TProduct.getREDao(context);
            QueryBuilder<TProduct, Integer> queryBuilder = dao.queryBuilder();
            // Turns the builder into a COUNT query, so countOf returns a row count and no product
            // objects are loaded.
            queryBuilder.setCountOf(true);
            Where<TProduct, Integer> where = queryBuilder.where();
            where.isNotNull("ID");
            where.and();
            where.gt("DateModified", date);
            return dao.countOf(where.prepare());
        } else {
            RuntimeExceptionDao<TProduct, Integer> dao = TProduct.getREDao(context);
            QueryBuilder<TProduct, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.setCountOf(true);
            Where<TProduct, Integer> where = queryBuilder.where();
            where.isNotNull("ID");
            // With no sync recorded, every row whose ID is not null is counted, so the result is
            // the full table size in practice.
            return dao.countOf(where.prepare());
        }
    }


    /**
     * Returns the first row whose ServerID equals i, in the order the database returns it. When no
     * row matches, get(0) throws, and that exception or any DAO failure is caught, so the caller
     * receives null.
     */
    public static TProduct getProductByServerID(Context context, int i, boolean b) {
        try{
            RuntimeExceptionDao<TProduct, Integer> dao = TProduct.getREDao(context);
            return dao.queryBuilder().where().eq("ServerID", i).query().get(0);
        }catch (Exception e){
            return  null;
        }
    }
}
