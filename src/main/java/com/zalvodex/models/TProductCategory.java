/*
 * Maps product-category rows to an ORMLite table and lets instances cross Android component
 * boundaries as a Parcelable. The static getCount builds a count query whose filter depends on the
 * locally stored last sync time. writeToParcel and the private Parcel constructor must stay in
 * lockstep: every field, inherited ones included, is written and read back in the same order, so
 * adding or reordering a field means changing both.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.LastSyncTimeManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "ProductCategory")
public class TProductCategory extends TBase implements Parcelable{
	
	public static String CLIK_OBJECT_NAME = "Clik.Data.TProductCategory";
	
	@DatabaseField(canBeNull = true)
	int ParentID;
	
	@DatabaseField(canBeNull = true)
	String ProductCategoryDescription;
	
    /**
     * Delegates to the inherited generic overload with this class; ORMLite's RuntimeExceptionDao
     * rethrows SQLExceptions as runtime exceptions.
     */
    public static RuntimeExceptionDao<TProductCategory, Integer> getREDao(Context context)
    {
      return getREDao(context, TProductCategory.class);
    }
    
    /**
     * Counts rows with a non-null ID. When a last sync time is recorded (anything other than the
     * "none" marker), it counts only rows whose DateModified is later than that time; otherwise it
     * counts them all. The stored time is parsed with the yyyy-MM-dd HH:mm:ss.SSS pattern.
     */
    public static long getCount(Context context) throws SQLException
    {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lastSyncDate = new LastSyncTimeManager().GetLocalLastSyncDate(context);
		if(lastSyncDate != "none"){
			Date date = null;
	    	// Parse failures are printed and not rethrown, so the count query still runs.
	    	try {
				date = simpleDateFormat.parse(lastSyncDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        RuntimeExceptionDao<TProductCategory, Integer> dao = getREDao(context);
	        // setCountOf(true) turns the builder into a SELECT COUNT query, which countOf runs and
	        // returns as a long.
	        PreparedQuery<TProductCategory> preparedQuery = dao.queryBuilder().setCountOf(true).where().isNotNull("ID").and().gt("DateModified", date).prepare();
	        return dao.countOf(preparedQuery);
		}else{
			RuntimeExceptionDao<TProductCategory, Integer> dao = getREDao(context);
	        PreparedQuery<TProductCategory> preparedQuery = dao.queryBuilder().setCountOf(true).where().isNotNull("ID").prepare();
	        return dao.countOf(preparedQuery);
		}
    }

	public TProductCategory() {
		super();
	}
	
	public String getObjectName(){
		return CLIK_OBJECT_NAME;
	}

	public int getParentID() {
		return ParentID;
	}

	public void setParentID(int parentID) {
		ParentID = parentID;
	}

	public String getProductCategoryDescription() {
		return ProductCategoryDescription;
	}

	public void setProductCategoryDescription(String productCategoryDescription) {
		ProductCategoryDescription = productCategoryDescription;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fixes the parcel layout that the Parcel constructor replays. Booleans go through writeValue
	 * so that null survives, and each Date is written as epoch milliseconds with -1 standing for
	 * null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ParentID);
		dest.writeString(ProductCategoryDescription);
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
	 * Android looks up this field under the name CREATOR to rebuild instances; createFromParcel
	 * hands the Parcel to the private constructor.
	 */
	public static Parcelable.Creator<TProductCategory> CREATOR = new Parcelable.Creator<TProductCategory>() {
		public TProductCategory createFromParcel(Parcel in) {
			return new TProductCategory(in);
		}
		
		public TProductCategory[] newArray(int size) {
			return new TProductCategory[size];
		}
	};
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them, since a mismatch would shift
	 * every later value. A stored -1 for a date becomes null again.
	 */
	private TProductCategory(Parcel in) {
		ParentID = in.readInt();
		ProductCategoryDescription = in.readString();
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
}
