/*
 * Maps one row of the RefrigerationSystem table through ORMLite and lets the same object travel
 * between Android components as a Parcelable. The field annotations bind each property to its
 * column, and every static lookup first gets this table's runtime-exception DAO through getREDao
 * before building its query. writeToParcel and the private Parcel constructor must handle the same
 * fields in the same order: this class's own columns first, then the bookkeeping fields inherited
 * from TBase. The lookups return the first matching row, an empty list or null, and one of them
 * returns a fresh instance when its query fails.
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

/**
 * ID, ServerID, Archived, Uploaded and the sync fields come from TBase; they are not declared here
 * but are still written to and read from the parcel after this class's own columns.
 */
@DatabaseTable(tableName = "RefrigerationSystem")
public class TRefrigerationSystem extends TBase implements Parcelable
	{	
	 @DatabaseField(canBeNull = true, columnName = "Description")
	 String Description;
	 @DatabaseField(canBeNull = true, columnName = "GWP")
	 float GWP;
	 @DatabaseField(canBeNull = true, columnName = "RefrigerentTypeID")
	 int RefrigerentTypeID;
	 @DatabaseField(canBeNull = true, columnName = "Reference")
	 String Reference;
	 @DatabaseField(canBeNull = true, columnName = "InitialCharge")
	 float InitialCharge;
	 @DatabaseField(canBeNull = true, columnName = "DesignCharge")
	 float DesignCharge;
	 @DatabaseField(canBeNull = true, columnName = "PlantLocation")
	 String PlantLocation;
	 @DatabaseField(canBeNull = true, columnName = "CompanyID")
	 int CompanyID;
	 @DatabaseField(canBeNull = true, columnName = "LocationAddressID")
	 int LocationAddressID;
	 @DatabaseField(canBeNull = true, columnName = "LeakTestInterval")
	 int LeakTestInterval;
	 @DatabaseField(canBeNull = true, columnName = "CoolingCapacity")
	 float CoolingCapacity;
	 /**
	  * The column is named HeatingCapacity while the field is HeatingCapactiy; columnName is what
	  * binds them, so renaming the field alone leaves the schema unchanged.
	  */
	 @DatabaseField(canBeNull = true, columnName = "HeatingCapacity")
	 float HeatingCapactiy;
	 
	 /**
	  * These constants repeat the column strings in the annotations above, and COLUMN_COMPANYID is
	  * used in the device-created lookup, so renaming a column means changing both places.
	  */
	 public static final String COLUMN_DESCRIPTION = "Description";
	 public static final String COLUMN_GWP = "GWP";
	 public static final String COLUMN_REFRIGERENT_TYPEID = "RefrigerentTypeID";
	 public static final String COLUMN_REFERENCE = "Reference";
	 public static final String COLUMN_INITIAL_CHARGE = "InitialCharge";
	 public static final String COLUMN_DESIGN_CHARGE = "DesignCharge";
	 public static final String COLUMN_PLANT_LOCATION = "PlantLocation";
	 public static final String COLUMN_COMPANYID = "CompanyID";
	 public static final String COLUMN_LOCATION_ADDRESID = "LocationAddressID";
	 public static final String COLUMN_LEAK_TEST_INTERVAL = "LeakTestInterval";
	 public static final String COLUMN_COOLING_CAPACITY = "CoolingCapacity";
	 public static final String COLUMN_HEATING_CAPACITY = "HeatingCapacity";
	 
	 
	 public int getLeakTestInterval() {
		 return LeakTestInterval;
	}


	public void setLeakTestInterval(int leakTestInterval) {
		LeakTestInterval = leakTestInterval;
	}


	/**
	 * ORMLite needs a no-argument constructor to build objects from query rows, and
	 * getSystemsCreatedOnDevice also returns a bare instance from it when its query throws.
	 */
	public TRefrigerationSystem()
	 {
		 
	 }
	 
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side without the other shifts every later read onto the wrong bytes.
	 */
	private TRefrigerationSystem(Parcel in)
	 {
		 Description = in.readString();
		 GWP = in.readFloat();
		 RefrigerentTypeID = in.readInt();
		 Reference = in.readString();
		 InitialCharge = in.readFloat();
		 DesignCharge = in.readFloat();
		 PlantLocation = in.readString();
		 CompanyID = in.readInt();
		 LocationAddressID = in.readInt();
		 LeakTestInterval = in.readInt();
		 CoolingCapacity = in.readFloat();
		 HeatingCapactiy = in.readFloat();
		 ID = in.readInt();
		 ServerID = in.readInt();
		 // readValue keeps a null Boolean as null, matching writeValue on the write side, so unset
		 // flags survive the round trip.
		 Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
		 Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
		 // A date is sent as epoch milliseconds, with -1 meaning null. A null DateAdded is written
		 // as -1 and comes back null, and a date at 0 ms comes back as new Date(0). A real date at
		 // exactly -1 ms would also come back null.
		 long dateMilliseconds = in.readLong();
			DateAdded = dateMilliseconds == -1 ? null : new Date(dateMilliseconds);
			dateMilliseconds = in.readLong();
			DateModified = dateMilliseconds == -1 ? null : new Date(
					dateMilliseconds);
			dateMilliseconds = in.readLong();
			DateLastUploaded = dateMilliseconds == -1 ? null : new Date(
					dateMilliseconds);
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
	
	public int getCompanyID() 
	{
		return CompanyID;
	}

	
	public void setCompanyID(int CompanyID) 
	{
		this.CompanyID = CompanyID;
	}


	/**
	 * This is the value getObjectName returns for this type.
	 */
	public static String CLIK_OBJECT_NAME = "Clik.Data.TRefrigerentSystem";
		
		@Override
		public String getObjectName()
			{
			return CLIK_OBJECT_NAME;
			}

	
		public String getDescription() {
			return Description;
		}

	
		public void setDescription(String Description) {
			this.Description = Description;
		}

	
		public float getDesignCharge() {
			return DesignCharge;
		}

	
		public void setDesignCharge(float DesignCharge) {
			this.DesignCharge = DesignCharge;
		}

	
		public float getGWP() {
			return GWP;
		}

	
		public void setGWP(float GWP) {
			this.GWP = GWP;
		}

	
		public float getInitialCharge() {
			return InitialCharge;
		}

	
		public void setInitialCharge(float InitialCharge) {
			this.InitialCharge = InitialCharge;
		}

		
		public int getLocationAddressID() {
			return LocationAddressID;
		}

	
		public void setLocationAddressID(int LocationAddressID) {
			this.LocationAddressID = LocationAddressID;
		}

	
		public String getPlantLocation() {
			return PlantLocation;
		}

		
		public void setPlantLocation(String PlantLocation) {
			this.PlantLocation = PlantLocation;
		}

		
		public String getReference() {
			return Reference;
		}

		
		public void setReference(String Reference) {
			this.Reference = Reference;
		}

		
		public int getRefridgerentTypeID() {
			return RefrigerentTypeID;
		}

	
		public void setRefridgerentTypeID(int RefrigerentTypeID) {
			this.RefrigerentTypeID = RefrigerentTypeID;
		}
			
		
			/**
			 * Defers to TBase's generic DAO lookup, so every static query below works on the same
			 * DAO for this class.
			 */
			public static RuntimeExceptionDao<TRefrigerationSystem, Integer> getREDao(Context context) 
				{
				return TBase.getREDao(context, TRefrigerationSystem.class);
				}

			/**
			 * Android looks up this static CREATOR to rebuild instances; createFromParcel goes
			 * through the private Parcel constructor, so the field order in that constructor
			 * applies.
			 */
			public static Parcelable.Creator<TRefrigerationSystem> CREATOR = new Parcelable.Creator<TRefrigerationSystem>()
				{
				
				@Override
				public TRefrigerationSystem createFromParcel(Parcel source)
					{
					return new TRefrigerationSystem(source);
					}

				
				@Override
				public TRefrigerationSystem[] newArray(int size)
					{
					// The new array's slots are all null until the caller fills them.
					return new TRefrigerationSystem[size];
					}
				};
			
			/**
			 * Counts the refrigeration systems that have an ID.
			 * @param context
			 * @return
			 */
			public static long getCount(Context context) throws SQLException
				{
				
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS");
				LastSyncTimeManager lstm = new LastSyncTimeManager();
				String dateFromDatabase = lstm
						.GetLocalLastSyncDate(context);
				if (!"none".equals(dateFromDatabase))
					{
					try
						{
						format.parse(dateFromDatabase);

						}
					catch (Exception e)
						{
						e.printStackTrace();
						}
					
					// The count works the same way in both branches: it counts rows whose ID
					// column is not null.
					RuntimeExceptionDao<TRefrigerationSystem, Integer> reDao = getREDao(context);	

					QueryBuilder<TRefrigerationSystem, Integer> qb = reDao
							.queryBuilder();
					// setCountOf turns the built statement into a COUNT query, which countOf needs
					// in order to return a number instead of rows.
					qb.setCountOf(true);
					Where<TRefrigerationSystem, Integer> where = qb
							.where();

					where.isNotNull("ID");


					return reDao.countOf(where.prepare());
					}
				else
					{
					
					RuntimeExceptionDao<TRefrigerationSystem, Integer> reDao = getREDao(context);	

					QueryBuilder<TRefrigerationSystem, Integer> qb = reDao
							.queryBuilder();
					qb.setCountOf(true);
					Where<TRefrigerationSystem, Integer> where = qb
							.where();

					where.isNotNull("ID");


					return reDao.countOf(where.prepare());
					}
				}
			
			
			/**
			 * Looks a system up by ServerID, not the local ID, and skips rows flagged Archived or
			 * Deleted.
			 */
			public static TRefrigerationSystem getSystemByID(Context c, int id)
				{
				RuntimeExceptionDao<TRefrigerationSystem, Integer> clikitRegionDao =
						getREDao(c);

				ArrayList<TRefrigerationSystem> returnSystem = new ArrayList<TRefrigerationSystem>();
					
					

				try{
					returnSystem = (ArrayList<TRefrigerationSystem>) clikitRegionDao.queryBuilder()
								.where().eq("ServerID", id)
								.and().ne("Archived", true).and().ne("Deleted", true).query();

					// The loop returns on its first pass, so the result is the first matching row.
					// If the list is empty, control falls through to the null return.
					for(TRefrigerationSystem x :returnSystem)
						{
						return x;
						}
					
					}
				catch(SQLException e)
					{
					e.printStackTrace();
					}
				
				// Null means either that no row matched or that the query threw a SQLException, so
				// callers cannot tell the two cases apart.
				return null;

				}

			/**
			 * Finds a row that is not archived, not yet uploaded and has CompanyID equal to
			 * usersCompanyID. Returns the first such row or null, but on any exception returns a
			 * new empty instance, so callers have to allow for both.
			 */
			public static TRefrigerationSystem getSystemsCreatedOnDevice(Context c, int usersCompanyID)
				{
				RuntimeExceptionDao<TRefrigerationSystem, Integer> dao = getREDao(c);
				
				try{
					QueryBuilder<TRefrigerationSystem, Integer> queryBuilder = dao.queryBuilder();
					Where<TRefrigerationSystem, Integer> where = queryBuilder.where();
					where.ne("Archived", Boolean.TRUE).and().
					eq(COLUMN_COMPANYID, usersCompanyID).and().
					eq("Uploaded", false);
					// where.query runs the query of the builder it came from, so the three
					// conditions joined with and() all apply.
					ArrayList<TRefrigerationSystem> systems = (ArrayList<TRefrigerationSystem>) where.query();
					if(systems.size() > 0)
						{
						// There is no orderBy, so when several rows match, which one counts as
						// first is left to the database.
						return systems.get(0);
						}
					return null;
					}
				catch(Exception e)
					{
					return new TRefrigerationSystem();
					}
				}

			
			
			/**
			 * Reads every row of the table and filters in memory, so the cost grows with the table
			 * size. On a SQLException the list built so far is returned, not null.
			 */
			public static ArrayList<TRefrigerationSystem> getSystems(Context context, ArrayList<Integer> companyIDs)
			{
		RuntimeExceptionDao<TRefrigerationSystem, Integer> dao  = getREDao(context);
		ArrayList<TRefrigerationSystem> allSystems = new ArrayList<TRefrigerationSystem>();
		ArrayList<TRefrigerationSystem> returnResults = new ArrayList<TRefrigerationSystem>();
		try
			{
			allSystems =  (ArrayList<TRefrigerationSystem>) dao.queryBuilder().query();
			
			for(TRefrigerationSystem g : allSystems)
				{
				// Rows that Util.isNullOrEmpty flags are dropped before the membership test.
				if(!Util.isNullOrEmpty(g) )
					{
					if(companyIDs.contains(g.getServerID()))
						{
						returnResults.add(g);
						}
					}
				}
			
			}
		catch (SQLException e)
		{
		e.printStackTrace();
		}
			return returnResults;
			}

			/**
			 * Writes this class's columns first, then the TBase fields. The private constructor
			 * reads them back in this same order, so both must change together.
			 */
			@Override
			public void writeToParcel(Parcel dest, int flags)
				{
				dest.writeString(Description);
				dest.writeFloat(GWP);
				dest.writeInt(RefrigerentTypeID);
				dest.writeString(Reference);
				dest.writeFloat(InitialCharge);
				dest.writeFloat(DesignCharge);
				dest.writeString(PlantLocation);
				dest.writeInt(CompanyID);
				dest.writeInt(LocationAddressID);
				dest.writeInt(LeakTestInterval);
				dest.writeFloat(CoolingCapacity);
				dest.writeFloat(HeatingCapactiy);
				dest.writeInt(ID);
				dest.writeInt(ServerID);
				dest.writeValue(Uploaded);
				dest.writeValue(Archived);
				// A null date is written as -1 so the reader can restore null, since writeLong has
				// no null form.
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

			
			@Override
			public int describeContents()
				{
				// Returns 0 because nothing written to the parcel is a file descriptor.
				return 0;
				}

			public float getHeatingCapactiy() {
				return HeatingCapactiy;
			}

			public void setHeatingCapactiy(float heatingCapactiy) {
				HeatingCapactiy = heatingCapactiy;
			}

			public float getCoolingCapacity() {
				return CoolingCapacity;
			}

			public void setCoolingCapacity(float coolingCapacity) {
				CoolingCapacity = coolingCapacity;
			}

	}
