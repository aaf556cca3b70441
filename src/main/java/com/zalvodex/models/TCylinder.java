/*
 * Maps one row of the ORMLite table "Cylinder" to an object, holding the cylinder's own columns
 * alongside the shared sync fields it inherits from TBase. Static helpers get a
 * RuntimeExceptionDao through getREDao and run filtered queries: a row count, lists of
 * non-archived cylinders by refrigerant or type, and rows still waiting for upload. The object is
 * also Parcelable, so it can be passed between Android components. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order: the cylinder columns first,
 * then the TBase fields.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "Cylinder")
public class TCylinder extends TBase implements Parcelable {
	public static String CLIK_OBJECT_NAME = "Clik.Data.TCylinder";

	public static final String COLUMN_DESCRIPTION = "Description";
	public static final String COLUMN_CAPACTIYKG = "CapacityKG";
	public static final String COLUMN_SITE_GROUPING_ID = "SiteGroupingID";
	public static final String COLUMN_VEHICLEID = "VehicleID";
	public static final String COLUMN_SUPPLY_DATE = "SupplyDate";
	public static final String COLUMN_SERIAL_NUMBER = "SerialNumber";
	public static final String COLUMN_INITIAL_CHARGE = "InitialCharge";
	public static final String COLUMN_REFRIGERANTID = "RefrigerantID";
	public static final String COLUMN_SUPPLIERID = "SupplierID";
	public static final String COLUMN_CYLINDER_NOTES = "CylinderNotes";
	public static final String COLUMN_CYLINDER_TYPE = "CylinderType";

	@DatabaseField(columnName = COLUMN_DESCRIPTION, canBeNull = true)
	String Description;

	@DatabaseField(columnName = COLUMN_CAPACTIYKG, canBeNull = true)
	float CapacityKG;

	@DatabaseField(columnName = COLUMN_SITE_GROUPING_ID, canBeNull = true)
	int SiteGroupingID;

	@DatabaseField(columnName = COLUMN_VEHICLEID, canBeNull = true)
	int VehicleID;

	@DatabaseField(columnName = COLUMN_SUPPLY_DATE, canBeNull = true)
	String SupplyDate;

	@DatabaseField(columnName = COLUMN_SERIAL_NUMBER, canBeNull = true)
	String SerialNumber;

	@DatabaseField(columnName = COLUMN_INITIAL_CHARGE, canBeNull = true)
	float InitialCharge;

	@DatabaseField(columnName = COLUMN_REFRIGERANTID, canBeNull = true)
	int RefrigerantID;

	@DatabaseField(columnName = COLUMN_SUPPLIERID, canBeNull = true)
	int SupplierID;

	@DatabaseField(columnName = COLUMN_CYLINDER_NOTES, canBeNull = true)
	String CylinderNotes;

	/**
	 * A value of 0 excludes the row from getListForTransferDestination. Other values are not
	 * interpreted in this class.
	 */
	@DatabaseField(columnName = COLUMN_CYLINDER_TYPE, canBeNull = true)
	int CylinderType;

	

	/**
	 * ORMLite builds rows through this no-argument constructor. CREATOR uses the private Parcel
	 * constructor instead.
	 */
	public TCylinder() {

	}

	public float getCapacityKG() {
		return CapacityKG;
	}

	public void setCapacityKG(float capacityKG) {
		CapacityKG = capacityKG;
	}

	public String getCylinderNotes() {
		return CylinderNotes;
	}

	public void setCylinderNotes(String cylinderNotes) {
		CylinderNotes = cylinderNotes;
	}

	public int getCylinderType() {
		return CylinderType;
	}

	public void setCylinderType(int cylinderType) {
		CylinderType = cylinderType;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public float getInitialCharge() {
		return InitialCharge;
	}

	public void setInitialCharge(float initialCharge) {
		InitialCharge = initialCharge;
	}

	public int getRefrigerantID() {
		return RefrigerantID;
	}

	public void setRefrigerantID(int refrigerantID) {
		RefrigerantID = refrigerantID;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public int getSiteGroupingID() {
		return SiteGroupingID;
	}

	public void setSiteGroupingID(int siteGroupingID) {
		SiteGroupingID = siteGroupingID;
	}

	public int getSupplierID() {
		return SupplierID;
	}

	public void setSupplierID(int supplierID) {
		SupplierID = supplierID;
	}

	public String getSupplyDate() {
		return SupplyDate;
	}

	public void setSupplyDate(String supplyDate) {
		SupplyDate = supplyDate;
	}

	public int getVehicleID() {
		return VehicleID;
	}

	public void setVehicleID(int vehicleID) {
		VehicleID = vehicleID;
	}

		
	/**
	 * Reads values in exactly the order writeToParcel writes them. A change to either method
	 * without the other shifts every later value into the wrong field.
	 */
	private TCylinder(Parcel in)
	{
		this.Description = in.readString();
		this.CapacityKG = in.readFloat();
		this.SiteGroupingID = in.readInt();
		this.VehicleID = in.readInt();
		this.SupplyDate = in.readString();
		this.SerialNumber = in.readString();
		this.InitialCharge = in.readFloat();
		this.RefrigerantID = in.readInt();
		this.SupplierID = in.readInt();
		this.CylinderNotes = in.readString();
		this.CylinderType = in.readInt();

		
			
		// The inherited TBase fields follow the cylinder columns, matching the second block of
		// writes in writeToParcel.
		this.ID = in.readInt();
		this.ServerID = in.readInt();
		// Booleans travel through readValue and writeValue rather than as primitives, so a null
		// Uploaded, Archived, CurrentVersion or Queued comes back as null.
		this.Uploaded = (Boolean)in.readValue(Boolean.class.getClassLoader());
		this.Archived = (Boolean)in.readValue(Boolean.class.getClassLoader());

		// -1 is the marker writeToParcel writes for a null date. For example, a null DateModified
		// is written as -1 and read back here as null.
		long tmpValue = in.readLong();
		this.DateAdded = tmpValue == -1 ? null : new Date(tmpValue);
		tmpValue = in.readLong();
		this.DateModified = tmpValue == -1 ? null : new Date(tmpValue);

		tmpValue = in.readLong();
		this.DateLastUploaded = tmpValue == -1 ? null : new Date(tmpValue);

		this.AddedUserID = in.readInt();
		this.ModifiedUserID = in.readInt();
		this.VersionNumber = in.readInt();
		this.CurrentVersion = (Boolean)in.readValue(Boolean.class.getClassLoader());
		this.Grouping = in.readInt();
		
		this.Queued = (Boolean)in.readValue(Boolean.class.getClassLoader());
		this.SyncGUID = in.readString();
		this.SyncVersionGUID = in.readString();
		this.PreviouslyAllocatedID = in.readInt();
		this.OriginatorDBGUID = in.readString();
	
	}

	/**
	 * for ormlite
	 * 
	 * @param context
	 * @return
	 */
	public static RuntimeExceptionDao<TCylinder, Integer> getREDao(Context context){
		
		// Passes this class to the inherited two-argument getREDao, so callers get a DAO typed to
		// TCylinder with Integer keys.
		return getREDao(context,TCylinder.class);
	}

	/***
	 * Counts all cylinders that have an ID.
	 * */

	public static long getCount(Context context) throws  SQLException {
		// local date format string
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		//Get last sync date
		LastSyncTimeManager syncManager = new LastSyncTimeManager();
		String LastSyncDateLocal=syncManager.GetLocalLastSyncDate(context);

		if(LastSyncDateLocal!="none")
		{
			try{
				dateFormat.parse(LastSyncDateLocal);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// Builds a count query whose only filter is that ID is not null, so every row with an
			// ID is counted.
			RuntimeExceptionDao<TCylinder, Integer> dao =getREDao(context);
			QueryBuilder<TCylinder,Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.setCountOf(true);
			Where<TCylinder, Integer> where = queryBuilder.where();
			where.isNotNull("ID");
			// countOf runs the prepared count statement and returns the number of matching rows as
			// a long.
			return dao.countOf(where.prepare());
		}
		else
		{
			RuntimeExceptionDao<TCylinder, Integer> dao =getREDao(context);
			QueryBuilder<TCylinder,Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.setCountOf(true);
			Where<TCylinder, Integer> where = queryBuilder.where();
			where.isNotNull("ID");

			return dao.countOf(where.prepare());
		}
	}
	
//-------------------get object name-----------------------------------------------------
	@Override
	public String getObjectName() {
		return CLIK_OBJECT_NAME;
	}
	/***
	 * This method will get all non-archived cylinders with the given
	 * refrigerant type.
	 * 
	 * @param context
	 * @param fkRefrigerantID
	 * @return
	 */
	public static ArrayList<TCylinder> getListForDestination(Context context,int fkRefrigerantID)
	{
		try {
			// Selects rows where Archived is not true and RefrigerantID equals fkRefrigerantID.
			// The result is cast to ArrayList for callers.
			return (ArrayList<TCylinder>) getREDao(context).queryBuilder().where().ne("Archived", true).and().eq(TCylinder.COLUMN_REFRIGERANTID, fkRefrigerantID).query();
		} catch (Exception e) {
			
			// Any exception from building or running the query yields an empty list, so callers
			// cannot tell a failure from no matches.
			return new ArrayList<TCylinder>();
		}
	}
	
	/**
	 * This will fetch all cylinders for upload.
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<TCylinder> getCylindersForUpload(Context context){
		try {
			// Selects non-archived rows that have no server ID yet (ServerID zero or below) and
			// are not marked Uploaded. For example, a row with ServerID 0 and Uploaded false is
			// returned, while one with ServerID 15 is not. The result is copied into a new
			// ArrayList.
			return new ArrayList<TCylinder>(getREDao(context).queryBuilder().where().ne("Archived", true).and().le("ServerID", 0).and().eq("Uploaded", false).query());
		} catch (SQLException e) {
			
			// Unlike the list helpers, a SQLException here is rethrown as an unchecked
			// RuntimeException instead of becoming an empty list.
			throw new RuntimeException(e);
		}
	}
	
	/***
	 * This will fetch all cylinders for transfer destination.
	 * @param context
	 * @param fkRefrigerantID
	 * @return
	 */
	public static ArrayList<TCylinder> getListForTransferDestination(Context context,int fkRefrigerantID)
	{
		try {
			
			// Same filter as getListForDestination plus CylinderType not equal to 0, so type-0
			// cylinders never appear as transfer destinations.
			return (ArrayList<TCylinder>) getREDao(context).queryBuilder().where().ne("Archived", true).and().ne(TCylinder.COLUMN_CYLINDER_TYPE,0).and().eq(TCylinder.COLUMN_REFRIGERANTID, fkRefrigerantID).query();
		} catch (Exception e) {
			
			return new ArrayList<TCylinder>();
		}
	}
	/***
	 * This will fetch all non-archived cylinders for transfer destination.
	 * @param context
	 * @return
	 */
	public static ArrayList<TCylinder> getListForTransferDestinationUpdated(Context context)
	{
		try {
			
			// Filters on archive state only, returning every non-archived cylinder regardless of
			// refrigerant or type.
			return (ArrayList<TCylinder>) getREDao(context).queryBuilder().where().ne("Archived", true).query();
		} catch (Exception e) {
				
			return new ArrayList<TCylinder>();
		}
	}
	
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The order of these writes is the contract with the Parcel constructor, and both must
		// change together.
		dest.writeString(Description);
		dest.writeFloat(CapacityKG);
		dest.writeInt(SiteGroupingID);
		dest.writeInt(VehicleID);
		dest.writeString(SupplyDate);
		dest.writeString(SerialNumber);
		dest.writeFloat(InitialCharge);
		dest.writeInt(RefrigerantID);
		dest.writeInt(SupplierID);
		dest.writeString(CylinderNotes);
		dest.writeInt(CylinderType);

		

		
		dest.writeInt(ID);
		dest.writeInt(ServerID);
		dest.writeValue(Uploaded);
		dest.writeValue(Archived);

		// Null dates are written as -1 so the reader can restore them as null; non-null dates are
		// written as epoch milliseconds.
		dest.writeLong(DateAdded != null ? DateAdded.getTime() : -1);
		dest.writeLong(DateModified != null ? DateModified.getTime() : -1);
		dest.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1);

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
	 * Android uses this to rebuild TCylinder objects from a Parcel. newArray returns an array
	 * whose slots are all null.
	 */
	public static Parcelable.Creator<TCylinder> CREATOR = new Creator<TCylinder>(){
		@Override
		public TCylinder createFromParcel(Parcel source) {
			return new TCylinder(source);
		}
		@Override
		public TCylinder[] newArray(int size) {
			return new TCylinder[size];
		}};

	@Override
	public String toString() {
		// A null or empty Description gives an empty string. Otherwise the result joins
		// Description and SerialNumber, e.g. "Drum A" and "X12" give "Drum A - X12".
		if(Util.isNullOrEmpty(Description))
		{
			return "";
		}
		else
		return Description+" - "+ SerialNumber;		
	}



}
