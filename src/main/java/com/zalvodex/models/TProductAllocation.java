/*
 * An ORMLite-mapped row of the "ProductAllocation" table that ties a Quantity to a product through
 * ProductID, along with stock-controller references, and that is also Parcelable. The column-name
 * constants are used both in the @DatabaseField annotations and in the queries, so a renamed
 * column only needs changing in one place. writeToParcel writes this class's fields and then the
 * inherited base fields, and the private Parcel constructor reads them back in that same order.
 * Static helpers look up one allocation by ServerID, and count or list all allocations for a given
 * product.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "ProductAllocation")
public class TProductAllocation extends TBase implements Parcelable {

    /**
     * Identifier returned by getObjectName.
     */
    public static final String CLIK_OBJECT_NAME = "Clik.Data.TProductAllocation";
    /**
     * Used as both the column name of ProductID and the filter key in getCount and
     * getAllocationList, so the stored column and the queries always agree.
     */
    public static final String COLUMN_PRODUCT_ID = "ProductID";
    public static final String COLUMN_QUANTITY = "Quantity";
    /**
     * A boxed Double so that a missing quantity can stay null in the database and, through
     * writeValue, in a parcel.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_QUANTITY)
    Double Quantity;
    @DatabaseField(canBeNull = true)
    String GUID;
    @DatabaseField(canBeNull = true, columnName = COLUMN_PRODUCT_ID)
    int ProductID;
    @DatabaseField(canBeNull = true)
    Boolean ControlsStock;
    @DatabaseField(canBeNull = true)
    int StockControllerID;
    @DatabaseField(canBeNull = true)
    String StockControllerTable;
    @DatabaseField(canBeNull = true)
    int StockControllerItemID;

    /**
     * ORMLite needs this no-argument constructor to build rows read from the table.
     */
    public TProductAllocation() {
    }

    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    public static RuntimeExceptionDao<TProductAllocation, Integer> getREDao(Context context) {
        return getREDao(context, TProductAllocation.class);
    }

    /**
     * Looks up by ServerID, not by the local ID. Returns the first match, or null when there is no
     * match (get(0) throws on an empty list) or when the DAO throws.
     */
    public static TProductAllocation getByAllocationID(Context context, int allocationID) {
        try {
            RuntimeExceptionDao<TProductAllocation, Integer> dao = TProductAllocation.getREDao(context);
            return dao.queryForEq("ServerID", allocationID).get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public Double getQuantity() {
        return Quantity;
    }

    public void setQuantity(Double quantity) {
        Quantity = quantity;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public int getProductID() {
        return ProductID;
    }

    public void setProductID(int productID) {
        ProductID = productID;
    }

    public Boolean getControlsStock() {
        return ControlsStock;
    }

    public void setControlsStock(Boolean controlsStock) {
        ControlsStock = controlsStock;
    }

    public int getStockControllerID() {
        return StockControllerID;
    }

    public void setStockControllerID(int stockControllerID) {
        StockControllerID = stockControllerID;
    }

    public String getStockControllerTable() {
        return StockControllerTable;
    }

    public void setStockControllerTable(String stockControllerTable) {
        StockControllerTable = stockControllerTable;
    }

    public int getStockControllerItemID() {
        return StockControllerItemID;
    }

    public void setStockControllerItemID(int stockControllerItemID) {
        StockControllerItemID = stockControllerItemID;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * GUID comes first here even though Quantity is declared first; only the match with the Parcel
     * constructor's read order matters.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(GUID);
        // writeValue tags the value, so a null Quantity or ControlsStock round-trips; the
        // constructor reads both with readValue.
        out.writeValue(Quantity);
        out.writeInt(ProductID);
        out.writeValue(ControlsStock);
        out.writeInt(StockControllerID);
        out.writeString(StockControllerTable);
        out.writeInt(StockControllerItemID);

        // The base-class block, in the same order TProduct uses, including -1 for each null date.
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
     * Reads by position in exactly writeToParcel's order; CREATOR is the only caller.
     */
    private TProductAllocation(Parcel in) {
        GUID = in.readString();
        Quantity = (Double) in.readValue(Double.class.getClassLoader());
        ProductID = in.readInt();
        ControlsStock = (Boolean) in.readValue(Boolean.class.getClassLoader());
        StockControllerID = in.readInt();
        StockControllerTable = in.readString();
        StockControllerItemID = in.readInt();

        ID = in.readInt();
        ServerID = in.readInt();
        Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // A stored -1 becomes null; any other value becomes a Date.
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
     * Found by name by the Android Parcelable mechanism to rebuild allocations and to size typed
     * arrays.
     */
    public static Parcelable.Creator<TProductAllocation> CREATOR = new Parcelable.Creator<TProductAllocation>() {

        public TProductAllocation createFromParcel(Parcel in) {
            return new TProductAllocation(in);
        }

        public TProductAllocation[] newArray(int size) {
            return new TProductAllocation[size];
        }
    };

    /**
     * Counts the rows whose ProductID equals productId, using a COUNT query so no rows are loaded.
     */
    public static long getCount(Context context, Integer productId) throws SQLException {
        RuntimeExceptionDao<TProductAllocation, Integer> dao = getREDao(context);
        QueryBuilder<TProductAllocation, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.setCountOf(true);
        Where<TProductAllocation, Integer> where = queryBuilder.where();
        where.eq(COLUMN_PRODUCT_ID, productId);

        return dao.countOf(where.prepare());

    }

    /**
     * Returns every allocation whose ProductID equals productID; if none match, the query yields
     * an empty list, not null.
     */
    public static List<TProductAllocation> getAllocationList(Context context, Integer productID) throws SQLException {
        RuntimeExceptionDao<TProductAllocation, Integer> dao = TProductAllocation.getREDao(context, TProductAllocation.class);
        QueryBuilder<TProductAllocation, Integer> queryBuilder = dao.queryBuilder();
        Where<TProductAllocation, Integer> where = queryBuilder.where();
        where.eq(COLUMN_PRODUCT_ID, productID);
        List<TProductAllocation> list = (ArrayList<TProductAllocation>) where.query();

        return list;
    }
}
