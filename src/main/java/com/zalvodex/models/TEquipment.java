/*
 * Maps equipment records to the ORMLite table "Equipment" on top of the shared TBase columns, and
 * lets them be passed between Android components as a Parcel. Static helpers get a typed
 * RuntimeExceptionDao, build Where clauses, and count or list rows by sync date, address,
 * refrigerant system, address grouping or job link. Most helpers catch SQLException, print it, and
 * return what they have gathered so far, or null for the single-row lookup. writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order, with -1 standing for a
 * null date.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.models.link_tables.TEquipmentLink;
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
import java.util.List;

@DatabaseTable(tableName = "Equipment")
public class TEquipment extends TBase implements Parcelable  {

	/**
	 * Returned by getObjectName as this type's object name.
	 */
	public static String CLIK_OBJECT_NAME = "Clik.Data.TEquipment";
	
	public static 	final String COLUMN_ADDRESS_ID = "AddressID";
	public static 	final String COLUMN_ADDRESS_GROUPING = "AddressGrouping";
	public static 	final String COLUMN_REFRIGERENT_SYSTEM_ID = "RefrigerentSystemID";
	
	/**
	 * Required by the Parcelable contract; createFromParcel hands the parcel to the private
	 * constructor, which reads fields back in write order.
	 */
	public static Parcelable.Creator<TEquipment> CREATOR = new Parcelable.Creator<TEquipment>() {
        public TEquipment createFromParcel(Parcel in) {
            return new TEquipment(in);
        }

        public TEquipment[] newArray(int size) {
            return new TEquipment[size];
        }
    };
	
	/**
	 * The primitive int and double columns default to 0 when unset, while the Boolean flags start
	 * as false.
	 */
	@DatabaseField(canBeNull = true, columnName = COLUMN_ADDRESS_ID)
	int AddressID;
	@DatabaseField(canBeNull = true)
	int SupplierCompanyID;
	@DatabaseField (canBeNull = true)
	String EquipmentDescription;
	@DatabaseField (canBeNull = true)
	String Make;
	@DatabaseField (canBeNull = true)
	String Model;
	@DatabaseField (canBeNull = true)
	String Serial;
	@DatabaseField (canBeNull = true)
	String RefNo;
	@DatabaseField (canBeNull = true)
	java.util.Date InstallDate;
	/**
	 * Boxed Boolean, so it can hold null; writeToParcel uses writeValue so a null survives the
	 * parcel round trip.
	 */
	@DatabaseField (canBeNull = true)
	Boolean Decommissioned = false;
	@DatabaseField (canBeNull = true)
	java.util.Date DecommissionedDate;
	@DatabaseField (canBeNull = true)
	java.util.Date WarrantyExpiry;
	@DatabaseField (canBeNull = true)
	java.util.Date NextServiceDue; 
	@DatabaseField (canBeNull = true)
	Boolean IsSystem = false;
	@DatabaseField (canBeNull = true)
	double ActualCharge;
	@DatabaseField (canBeNull = true)
	double DesignCharge;
	@DatabaseField (canBeNull = true)
	double InitialSystemCharge;
	@DatabaseField (canBeNull = true)
	int RefrigerantClassificationID;
	@DatabaseField (canBeNull = true)
	double RefrigerantCapacity;
	@DatabaseField (canBeNull = true)
	String PlantLocation;
	@DatabaseField (canBeNull = true)
	String CoolingLoadsServed;	
	@DatabaseField (canBeNull = true)
	String FGasReferenceNo;
	@DatabaseField (canBeNull = true)
	Boolean UnknownInstallDate = false;
	/**
	 * Compared with an address's grouping in getList(Context, List) and getListByAddressGrouping.
	 */
	@DatabaseField (canBeNull = true, columnName = COLUMN_ADDRESS_GROUPING)
	int AddressGrouping;
	@DatabaseField (canBeNull = true)
	int CategoryClassificationID;
	/**
	 * Filter key for getList(Context, int).
	 */
	@DatabaseField (canBeNull = true, columnName = COLUMN_REFRIGERENT_SYSTEM_ID)
	int RefrigerentSystemID;
	
	public int getRefrigerentSystemID() {
		return RefrigerentSystemID;
	}
	public void setRefrigerentSystemID(int refrigerentSystemID) {
		this.RefrigerentSystemID = refrigerentSystemID;
	}

	/**
	 * ORMLite builds rows through a no-argument constructor, so this must stay even though it does
	 * nothing.
	 */
	public TEquipment() {	
	}
	
	/**
	 * Typed wrapper around the generic getREDao(context, class); the unchecked cast holds because
	 * the class passed is TEquipment.class.
	 */
	public static RuntimeExceptionDao<TEquipment, Integer> getREDao(Context context) {
		return (RuntimeExceptionDao<TEquipment, Integer>) getREDao(context, TEquipment.class);
	}

	/**
	 * Counts rows with a non-null ID. Once a local sync date exists, only rows whose DateModified
	 * is after it are counted; otherwise every such row is counted.
	 */
	public static long getCount(Context context) throws SQLException {
		// The pattern must match the text LastSyncTimeManager stores, or parse throws and is
		// caught below.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		LastSyncTimeManager timeLastSyncManager = new LastSyncTimeManager();
		
		String lastSyncDate = timeLastSyncManager.GetLocalLastSyncDate(context);
		
		// "none" means no sync has been recorded yet, so the else branch counts everything.
		if(!"none".equals(lastSyncDate))
		{
		
		Date mydate = null;
			try {
				mydate = dateFormat.parse(lastSyncDate);
			} catch (Exception e) {

				e.printStackTrace();
			}
		
	    RuntimeExceptionDao<TEquipment, Integer> dao = TEquipment
				.getREDao(context);

		QueryBuilder<TEquipment, Integer> queryBuilder = dao.queryBuilder();

		// Turns the select into a COUNT query; countOf needs a prepared count statement, not a row
		// select.
		queryBuilder.setCountOf(true);
		Where<TEquipment, Integer> where = queryBuilder.where();

		where.isNotNull("ID");
		where.and();		
		where.gt("DateModified", mydate);	//greater than former latest sync date
		return dao.countOf(where.prepare());
		}
		else
		{
		    RuntimeExceptionDao<TEquipment, Integer> dao = TEquipment
					.getREDao(context);

			QueryBuilder<TEquipment, Integer> queryBuilder = dao.queryBuilder();

			queryBuilder.setCountOf(true);
			Where<TEquipment, Integer> where = queryBuilder.where();

			where.isNotNull("ID");
			
			return dao.countOf(where.prepare());			
		}
	}

	/**
	 * Counts rows with an ID whose Archived column is not true. In SQL a NULL Archived fails the
	 * <> comparison, so those rows are left out as well.
	 */
	public static long getEquipCount(Context context) throws SQLException {
		
		final RuntimeExceptionDao<TEquipment, Integer> dao = TEquipment.getREDao(context);

		QueryBuilder<TEquipment, Integer> queryBuilder = dao.queryBuilder();

		queryBuilder.setCountOf(true);
		Where<TEquipment, Integer> where = queryBuilder.where();

		where.ne("Archived", true);
		where.and();
		where.isNotNull("ID");
		return dao.countOf(where.prepare());
	}	
	
	/**
	 * Runs one query per address and appends the results, so equipment that matches two addresses
	 * appears twice. An empty address list gives an empty result.
	 */
	public static ArrayList<TEquipment> getList(Context context,List<TAddress> addresses) 
	{
		ArrayList<TEquipment> addressEquipmentList = new ArrayList<TEquipment>();
		
		RuntimeExceptionDao<TEquipment, Integer> equipmentDAO = TEquipment.getREDao(context);
		Where<TEquipment, Integer> where;
		
		for(TAddress address : addresses){
			where = equipmentDAO.queryBuilder().where();
			try {
				where.eq(TEquipment.COLUMN_ADDRESS_GROUPING, (address == null) ? -1 : address.getGrouping());
				where.or();
				where.eq(TEquipment.COLUMN_ADDRESS_ID, (address == null) ? -1 : address.getServerID());
				
				addressEquipmentList.addAll(where.query());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return addressEquipmentList;		
	}
	
	/**
	 * Returns the first row whose ServerID matches. queryForFirst gives null when no row matches,
	 * and a SQLException also gives null.
	 */
	public static TEquipment getEquipmentByServerID(Context context,int serverID) {
		
		RuntimeExceptionDao<TEquipment, Integer> dao = TEquipment
				.getREDao(context);
		
		QueryBuilder<TEquipment, Integer> queryBuilder = dao.queryBuilder();
		
		Where<TEquipment, Integer> where;
		try {
			where = queryBuilder.where();
			where.eq("ServerID", serverID);
			
			return where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Lists the rows for one refrigerant system, keeping only rows whose Archived and Deleted
	 * columns equal false. Rows where either column is NULL fail eq and are left out.
	 */
	public static ArrayList<TEquipment> getList(Context applicationContext, int refrigerentSystemID) {
		ArrayList<TEquipment> equipmentList = new ArrayList<TEquipment>();
		
		RuntimeExceptionDao<TEquipment, Integer> equipmentDAO = TEquipment.getREDao(applicationContext);
		Where<TEquipment, Integer> where = equipmentDAO.queryBuilder().where();
		
		try {
			where.eq(COLUMN_REFRIGERENT_SYSTEM_ID, refrigerentSystemID);
			where.and();
			where.eq("Archived", false);
			where.and();
			where.eq("Deleted",false);			
			
			equipmentList.addAll(where.query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return equipmentList;
	}
	
	/**
	 * Unlike the other list helpers, this one does not filter out archived or deleted rows.
	 */
	public static ArrayList<TEquipment> getListByAddressGrouping(Context applicationContext, int addressGrouping) {
		ArrayList<TEquipment> equipmentList = new ArrayList<>();
		
		RuntimeExceptionDao<TEquipment, Integer> equipmentDAO = TEquipment.getREDao(applicationContext);
		Where<TEquipment, Integer> where = equipmentDAO.queryBuilder().where();
		
		try {
			where.eq(COLUMN_ADDRESS_GROUPING, addressGrouping);
			
			equipmentList.addAll(where.query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return equipmentList;
	}
	
	/**
	 * Walks the job's TEquipmentLink rows in order, skips archived links, and looks up each linked
	 * equipment by ServerID among rows not flagged archived or deleted. One SQLException ends the
	 * whole walk, and only the equipment found before it is returned.
	 */
	public static ArrayList<TEquipment> getList(Context context, TJob job) 
	{
		ArrayList<TEquipment> jobEquipmentList = new ArrayList<>();
		
		RuntimeExceptionDao<TEquipment, Integer> equipmentDAO = TEquipment.getREDao(context);
		Where<TEquipment, Integer> where;
		
		// Only a holder; each loop pass overwrites it with that link's query result.
		List<TEquipment> temp = new ArrayList<>();
		
			try {				
				List<TEquipmentLink> equipLinkList = TEquipmentLink.getList(context, job);			
				for(TEquipmentLink linkIt : equipLinkList){
					if(linkIt.isArchived()){
						continue;
					}
					where = equipmentDAO.queryBuilder().where();
					where.ne("Archived",Boolean.TRUE); where.and();
					where.ne("Deleted",Boolean.TRUE); where.and();
					where.eq("ServerID", linkIt.getEquipmentID());
					temp = where.query();
					// Only the first match is added, so one link contributes at most one entry.
					// Two links to the same equipment still add it twice.
					if(!Util.isNullOrEmpty(temp)){
						jobEquipmentList.add(temp.get(0));
					}		
				}										
			} catch (SQLException e) {				
				e.printStackTrace();
			}
			
			return jobEquipmentList;				
	}
	
	/**
	 * The TBase bookkeeping fields are refreshed before the update so the saved row carries them.
	 * RuntimeExceptionDao rethrows any SQL failure as an unchecked exception.
	 */
	public void Update(Context context) {
		updateTBaseFields(context);
		TEquipment.getREDao(context).update(this);
	}

	/**
	 * Does not use this instance. It deletes every equipment row whose ServerID is not among
	 * TEquipmentLink's equipment IDs. Example: with linked IDs {3, 8} and rows with ServerID 3, 5
	 * and 8, only the row with 5 is deleted.
	 */
	public void deleteEquipment(Context context) {
		 RuntimeExceptionDao<TEquipment, Integer> dao = TEquipment
				.getREDao(context);

		QueryBuilder<TEquipment, Integer> queryBuilder = dao.queryBuilder();
		try {
			List<Integer> equipIDList = TEquipmentLink.getEquipmentIDArrayList(context);
			Where<TEquipment, Integer> where;
			where = queryBuilder.where();
			// The notIn query runs once, and then each returned row is deleted with its own delete
			// call.
			for(TEquipment equip: where.notIn("ServerID", equipIDList).query() )
			{
				dao.delete(equip);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getObjectName() {
		return CLIK_OBJECT_NAME;
	}
	
	public int getAddressID() {
		return AddressID;
	}
	public void setAddressID(int addressID) {
		AddressID = addressID;
	}
	public int getSupplierCompanyID() {
		return SupplierCompanyID;
	}
	public void setSupplierCompanyID(int supplierCompanyID) {
		SupplierCompanyID = supplierCompanyID;
	}
	public String getEquipmentDescription() {
		return EquipmentDescription;
	}
	public void setEquipmentDescription(String equipmentDescription) {
		EquipmentDescription = equipmentDescription;
	}
	public String getMake() {
		return Make;
	}
	public void setMake(String make) {
		Make = make;
	}
	public String getModel() {
		return Model;
	}
	public void setModel(String model) {
		Model = model;
	}
	public String getSerial() {
		return Serial;
	}
	public void setSerial(String serial) {
		Serial = serial;
	}
	public String getRefNo() {
		return RefNo;
	}
	public void setRefNo(String refNo) {
		RefNo = refNo;
	}
	public java.util.Date getInstallDate() {
		return InstallDate;
	}
	public void setInstallDate(java.util.Date installDate) {
		InstallDate = installDate;
	}

	/**
	 * Returns the boxed value, which may be null after a parcel or database load; unboxing it into
	 * a boolean would then throw NullPointerException.
	 */
	public Boolean isDecommissioned() {
		return Decommissioned;
	}
	public void setDecommissioned(Boolean decommissioned) {
		Decommissioned = decommissioned;
	}
	public java.util.Date getDecommissionedDate() {
		return DecommissionedDate;
	}
	public void setDecommissionedDate(java.util.Date decommissionedDate) {
		DecommissionedDate = decommissionedDate;
	}
	public java.util.Date getWarrantyExpiry() {
		return WarrantyExpiry;
	}
	public void setWarrantyExpiry(java.util.Date warrantyExpiry) {
		WarrantyExpiry = warrantyExpiry;
	}
	public java.util.Date getNextServiceDue() {
		return NextServiceDue;
	}
	public void setNextServiceDue(java.util.Date nextServiceDue) {
		NextServiceDue = nextServiceDue;
	}
	public Boolean isIsSystem() {
		return IsSystem;
	}
	public void setIsSystem(Boolean isSystem) {
		IsSystem = isSystem;
	}
	public double getActualCharge() {
		return ActualCharge;
	}
	public void setActualCharge(double actualCharge) {
		ActualCharge = actualCharge;
	}
	public double getDesignCharge() {
		return DesignCharge;
	}
	public void setDesignCharge(double designCharge) {
		DesignCharge = designCharge;
	}
	public double getInitialSystemCharge() {
		return InitialSystemCharge;
	}
	public void setInitialSystemCharge(double initialSystemCharge) {
		InitialSystemCharge = initialSystemCharge;
	}
	public int getRefrigerantClassificationID() {
		return RefrigerantClassificationID;
	}
	public void setRefrigerantClassificationID(int refrigerantClassificationID) {
		RefrigerantClassificationID = refrigerantClassificationID;
	}
	public double getRefrigerantCapacity() {
		return RefrigerantCapacity;
	}
	public void setRefrigerantCapacity(double refrigerantCapacity) {
		RefrigerantCapacity = refrigerantCapacity;
	}
	public String getPlantLocation() {
		return PlantLocation;
	}
	public void setPlantLocation(String plantLocation) {
		PlantLocation = plantLocation;
	}
	public String getCoolingLoadsServed() {
		return CoolingLoadsServed;
	}
	public void setCoolingLoadsServed(String coolingLoadsServed) {
		CoolingLoadsServed = coolingLoadsServed;
	}
	public String getFGasReferenceNo() {
		return FGasReferenceNo;
	}
	public void setFGasReferenceNo(String fGasReferenceNo) {
		FGasReferenceNo = fGasReferenceNo;
	}
	public Boolean isUnknownInstallDate() {
		return UnknownInstallDate;
	}
	public void setUnknownInstallDate(Boolean unknownInstallDate) {
		UnknownInstallDate = unknownInstallDate;
	}
	public int getAddressGrouping() {
		return AddressGrouping;
	}
	public void setAddressGrouping(int addressGrouping) {
		AddressGrouping = addressGrouping;
	}
	public int getCategoryClassificationID() {
		return CategoryClassificationID;
	}
	public void setCategoryClassificationID(int categoryClassificationID) {
		CategoryClassificationID = categoryClassificationID;
	}	
	
	 	  
		/**
		 * Zero means the parcel carries no file descriptors.
		 */
		@Override
		public int describeContents() {
			return 0;
		}
		
		 /**
		  * Writes fields in a fixed order that the private constructor reads back one for one.
		  * Each date is written as epoch milliseconds, with -1 for null. For example, a null
		  * WarrantyExpiry writes -1 and is read back as null. A date lying exactly -1 ms from the
		  * epoch would also come back as null.
		  */
		 public void writeToParcel(Parcel out, int flags) {
			 out.writeInt(AddressID);
			 out.writeInt(SupplierCompanyID);
			 out.writeString(EquipmentDescription);
			 out.writeString(Make);
			 out.writeString(Model);
			 out.writeString(Serial);
			 out.writeString(RefNo);
			 out.writeLong((InstallDate != null) ? InstallDate.getTime() : -1);
			 // writeValue, rather than writeInt, keeps the Boolean's null-versus-false difference.
			 out.writeValue(Decommissioned);
			 out.writeLong((DecommissionedDate != null) ? DecommissionedDate.getTime() : -1);
			 out.writeLong((WarrantyExpiry != null) ? WarrantyExpiry.getTime() : -1);
			 out.writeLong((NextServiceDue != null) ? NextServiceDue.getTime() : -1);
			 out.writeValue(IsSystem);
			 out.writeDouble(ActualCharge);
			 out.writeDouble(DesignCharge);
			 out.writeDouble(InitialSystemCharge);
			 out.writeInt(RefrigerantClassificationID);
			 out.writeDouble(RefrigerantCapacity);
			 out.writeString(PlantLocation);
			 out.writeString(CoolingLoadsServed);
			 out.writeString(FGasReferenceNo);
			 out.writeValue(UnknownInstallDate);
			 out.writeInt(AddressGrouping);
			 out.writeInt(CategoryClassificationID);
			 out.writeInt(RefrigerentSystemID);
			 //TBase
			 out.writeInt(ID);
			 // Any field added to TBase must be written here and read in the constructor at the
			 // same position; otherwise every later value is read into the wrong field.
			 out.writeInt(ServerID);
			 out.writeValue(Uploaded);
			 out.writeValue(Archived);
			 out.writeLong((DateAdded != null) ? DateAdded.getTime() : -1);
			 out.writeLong((DateModified != null) ? DateModified.getTime() : -1);
			 out.writeLong((DateLastUploaded != null) ? DateLastUploaded.getTime() : -1);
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
		 
		 //Make sure values are in the correct order
		private TEquipment(Parcel in) {
			 AddressID = in.readInt();
			 SupplierCompanyID = in.readInt();
			 EquipmentDescription = in.readString();
			 Make = in.readString();
			 Model = in.readString();
			 Serial = in.readString();
			 RefNo = in.readString();
			 // One long is reused for each date slot, and the -1 marker from writeToParcel turns
			 // back into null.
			 long temp = in.readLong();
			 InstallDate = (temp == -1) ? null : new Date(temp);
			 // readValue returns the boxed Boolean or null, exactly as written, and the cast
			 // restores the field's type.
			 Decommissioned = (Boolean) in.readValue(Boolean.class.getClassLoader());
			 temp = in.readLong();
			 DecommissionedDate = (temp == -1) ? null : new Date(temp);
			 temp = in.readLong();
			 WarrantyExpiry = (temp == -1) ? null : new Date(temp);
			 temp = in.readLong();
			 NextServiceDue = (temp == -1) ? null : new Date(temp);
			 IsSystem = (Boolean) in.readValue(Boolean.class.getClassLoader());
			 ActualCharge = in.readDouble();
			 DesignCharge = in.readDouble();
			 InitialSystemCharge = in.readDouble();
			 RefrigerantClassificationID = in.readInt();
			 RefrigerantCapacity = in.readDouble();
			 PlantLocation = in.readString();
			 CoolingLoadsServed = in.readString();
			 FGasReferenceNo = in.readString();
			 UnknownInstallDate = (Boolean) in.readValue(Boolean.class.getClassLoader());
			 AddressGrouping = in.readInt();
			 CategoryClassificationID = in.readInt();
			 RefrigerentSystemID = in.readInt();
			 //TBase
			 ID = in.readInt();
			 ServerID = in.readInt();
			 Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
			 Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
			 // The TBase dates use the same -1-for-null encoding as the equipment dates above.
			 temp = in.readLong();
			 DateAdded = (temp == -1) ? null : new Date(temp);
			 temp = in.readLong();
			 DateModified = (temp == -1) ? null : new Date(temp);
			 temp = in.readLong();
			 DateLastUploaded = (temp == -1) ? null : new Date(temp);
			 AddedUserID = in.readInt();
			 ModifiedUserID = in.readInt();
			 VersionNumber = in.readInt();
			 CurrentVersion = (Boolean) in.readValue(Boolean.class.getClassLoader());
			 Grouping = in.readInt();
			 Queued = (Boolean) in.readValue(Boolean.class.getClassLoader());			 
			 SyncGUID = in.readString();
			 SyncVersionGUID = in.readString();
			 PreviouslyAllocatedID = in.readInt();
			 // The last value read must match the last value written, OriginatorDBGUID; a mismatch
			 // shifts every value before it.
			 OriginatorDBGUID = in.readString();
		 }
}
