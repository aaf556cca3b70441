package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.database.DatabaseSingleton;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

/**
 * The TServerID class is used to keep tabs on the next server ID number to use for various TBase
 * descendant classes. Records created on the device are given negative server IDs, and this
 * class tracks the next available one per object type.
 */
@DatabaseTable(tableName = "ServerID")
public class TServerID extends TBase implements Parcelable
	{
	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public TServerID()
	{
		
	}
	// The CLIK object name
		public static String CLIK_OBJECT_NAME  = "Clik.Data.TDBServerID";

		@Override
		public String getObjectName()
			{
			return CLIK_OBJECT_NAME;
			}
		
		public static final String COLUMN_OBJECT_TYPE = "ObjectType";
		public static final String COLUMN_DB_SERVER_ID = "DBServerID";

		/**
		 * The native CLIK object name associated with the ID number
		 */
		@DatabaseField(canBeNull = true, columnName = COLUMN_OBJECT_TYPE)
		String ObjectType;

		public String getObjectType() {
			return ObjectType;
		}

		public void setObjectType(String objectType) {
			ObjectType = objectType;
		}
		/**
		 * The last DBServerID value granted for the object type
		 */
		@DatabaseField(canBeNull = true, columnName = COLUMN_DB_SERVER_ID)
		int DBServerID;

		public int getDBServerID() {
			return DBServerID;
		}

		public void setDBServerID(int databaseServerID) {
			DBServerID = databaseServerID;
		}
		/**
		 * Reads in the same order writeToParcel writes.
		 */
		private TServerID(Parcel in)
			{
			super();
			DBServerID = in.readInt();
			ID = in.readInt();
			ServerID = in.readInt();
			Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
			Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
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
			ObjectType = in.readString();
			}

		public static RuntimeExceptionDao<TServerID, Integer> getREDao(
				Context context)
			{
			return TBase.getREDao(context, TServerID.class);
			}

		public static Parcelable.Creator<TServerID> CREATOR = new Parcelable.Creator<TServerID>()
			{
			
			@Override
			public TServerID createFromParcel(Parcel source)
				{
				return new TServerID(source);
				}
			
			@Override
			public TServerID[] newArray(int size)
				{
				return new TServerID[size];
				}
			};

		
		@Override
		public int describeContents()
			{
			return 0;
			}

		
		@Override
		public void writeToParcel(Parcel dest, int flags)
			{
			dest.writeInt(DBServerID);
			dest.writeInt(ID);
			dest.writeInt(ServerID);
			dest.writeValue(Uploaded);
			dest.writeValue(Archived);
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
			dest.writeString(ObjectType);
			}
		
		/**
		 * Get the next available server ID for a given object type from the database.
		 * @param context The context associated with the database request
		 * @param objectType The associated database type used to track the next available DBServerID
		 * @param tClass The object type used to request the next available DBServerID
		 * @return int The next available DBServerID for the given object type
		 */
		public static int getNextServerID(Context context, String objectType, Class tClass) {
			// Example: with no tracker row and an existing lowest offline ServerID of -12000, the
			// tracker is stored at -12001, which is returned. With tracker -10000 already stored,
			// the next call stores and returns -10001.
			int startingID;

			RuntimeExceptionDao<TServerID, Integer> tHelper =
					(RuntimeExceptionDao<TServerID, Integer>) DatabaseSingleton.getHelper(context).getGenericREDao(TServerID.class);

			// A class without a DAO is rejected with an exception rather than given an ID.
			if (tHelper == null) {
				throw new NullPointerException("Attempted to get server ID for a class which doesn't have a DAO.");
			}

			try {
				QueryBuilder<TServerID, Integer> queryBuilder = tHelper.queryBuilder();
				Where<TServerID, Integer> where = queryBuilder.where();
				where.eq(COLUMN_OBJECT_TYPE, objectType);
				TServerID idTracker = queryBuilder.queryForFirst();
				if (idTracker == null) {
					// This is the first record being added for the given object type
					// Get the next available negative server ID number for this object type
					startingID = getNextServerIDFromExisting(context, tClass);

					// Add this instance to the database so the next available ID number will be
					// stored
					TServerID serverID = new TServerID();
					serverID.setObjectType(objectType);
					// A starting value of 0 means no offline-created record exists. Any value
					// above -10000 is raised in magnitude to -10000, so the first ID handed out is
					// never above -10000. Example: lowest existing -1499 gives -1500, which
					// becomes -10000.
					if(startingID != 0) {
						if(startingID > -10000) {
								//then this shouldn't be the server id
								startingID = -10000;
						}
						serverID.setDBServerID(startingID);
					}else{
						startingID = -10000;
						serverID.setDBServerID(startingID);
					}

					serverID.createTBaseFields(context);
					// Save this instance to the database
					TServerID.getREDao(context).createOrUpdate(serverID);
					// On first use the starting value itself is handed out, not one below it.
					return serverID.getDBServerID();
				} else {
					// Get the next available server ID for the given object type
					// Copy the DBServerID for this object type and decrement for the next
					// available server ID number.

					int nextServerID =  idTracker.getDBServerID() -1;

					// The tracker always holds the last value handed out, so each later call steps
					// one further below it.
					idTracker.setDBServerID(nextServerID);


					// Save this instance to the database
					TServerID.getREDao(context).update(idTracker);

					return nextServerID;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// On a query failure -10000 is returned and the tracker is left unchanged.
				return -10000;
			}
		}
		
		/**
		 * This method attempts to get the next server ID to be used by a new tClass record by
		 * decrementing the lowest offline-created server ID of an existing tClass record.
		 * @param context The context for the database request
		 * @param tClass The object type used to check for the next available DBServerID value
		 * @return int The next available DBServerID for tClass object type, or 0 if none was found
		 */
		 public static int getNextServerIDFromExisting(Context context, Class tClass) {
			 RuntimeExceptionDao<TBase, Integer> tHelper;
			 tHelper = (RuntimeExceptionDao<TBase, Integer>) DatabaseSingleton.getHelper(context).getGenericREDao(tClass);
			 if (tHelper == null) {
				 throw new NullPointerException("Attempted to get server ID for a class which doesn't have a DAO.");
			 }
			 int minimumServerID;
			 try {
				 QueryBuilder<TBase, Integer> queryBuilder = tHelper.queryBuilder();
				 // This will only get the minimum server ID value of entries that were created offline
				 queryBuilder.where().le("ServerID", -1000);
				 // Ascending order puts the most negative ServerID first, so queryForFirst yields
				 // the minimum. Rows with ServerID between -999 and -1, zero or positive are
				 // ignored. Example: rows with -1000 and -10003 give -10004.
				 queryBuilder.orderBy("ServerID", true);

				 TBase tObject = queryBuilder.queryForFirst();
				 if (tObject == null) {
					 // No offline-created record was found, so zero is returned and the
					 // caller falls back to its default starting value.
					 return 0;
				 } else {
					 // The last created negative ID value was found; the next available one
					 // is just below it.
					 minimumServerID = tObject.getServerID();
				 }
			 } catch (SQLException e) {
				 e.printStackTrace();
				 // A query failure is treated like an empty table and returns 0.
				 return 0;
			 }

			 // If the minimum were Integer.MIN_VALUE, subtracting 1 would wrap to
			 // Integer.MAX_VALUE.
			 return minimumServerID - 1;
		 }
	}
