/*
 * Maps the Vehicle table to rows holding an optional registration plus every sync and audit column
 * inherited from TBase. The Parcel format copies the registration and all those inherited fields
 * in one fixed order, so the private constructor and writeToParcel must change together. getCount
 * counts either all rows or only those changed since the last local sync, depending on what
 * LastSyncTimeManager reports.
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
import java.util.Date;

@DatabaseTable (tableName="Vehicle")
public class TVehicle extends TBase implements Parcelable
{

	public static  String CLIK_OBJECT_NAME = "Clik.Data.TVehicle";

	/** Column name */
	public static final String COLUMN_REGISTRATION = "Registration";

	// This column may be null, and toString turns a missing value into an empty string.
	@DatabaseField (canBeNull = true, columnName = "Registration")
	String Registration;

	public TVehicle()
	{
		super();
	}

	private TVehicle(Parcel p)
	{
		super();
		Registration = p.readString();
		ID = p.readInt();
		ServerID = p.readInt();
		Uploaded = (Boolean) p.readValue(Boolean.class.getClassLoader());
		Archived = (Boolean) p.readValue(Boolean.class.getClassLoader());
		long tmpDateAdded = p.readLong();
		// A stored -1 marks a null date, matching writeToParcel, so a Date whose getTime() is
		// exactly -1 also comes back as null.
		DateAdded = tmpDateAdded == -1 ? null : new Date(tmpDateAdded);
		long tmpDateModified = p.readLong();
		DateModified = tmpDateModified == -1 ? null : new Date(tmpDateModified);
		long tmpDateUploaded = p.readLong();
		DateLastUploaded = tmpDateUploaded == -1 ? null : new Date(tmpDateUploaded);
		AddedUserID = p.readInt();
		ModifiedUserID = p.readInt();
		VersionNumber = p.readInt();
		CurrentVersion = (Boolean) p.readValue(Boolean.class.getClassLoader());
		Grouping = p.readInt();
		Queued = (Boolean) p.readValue(Boolean.class.getClassLoader());
		SyncGUID = p.readString();
		SyncVersionGUID = p.readString();
		PreviouslyAllocatedID = p.readInt();
		OriginatorDBGUID = p.readString(); 
	}
	
	public static RuntimeExceptionDao<TVehicle, Integer> getREDao(
			Context context)
	{
		return TBase.getREDao(context, TVehicle.class);
	}

	@Override
	public String getObjectName()
	{
		return CLIK_OBJECT_NAME;
	}
	
	public static long getCount(Context context) throws SQLException
	{
		
		// Expects the stored sync time as year-month-day, 24-hour time and milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date = null;
		
		LastSyncTimeManager ltm = new LastSyncTimeManager();
		String GetLocalLastSyncDate = ltm.GetLocalLastSyncDate(context);
		
		// When the stored value is the string none, the else branch counts every row with a
		// non-null ID instead of filtering by date.
		if (!"none".equals(GetLocalLastSyncDate))
		{
			try
			{
				date = sdf.parse(GetLocalLastSyncDate);
			} catch (Exception e)
			{
				// A parse failure is only printed, leaving date null, and the count query still
				// runs with it.
				e.printStackTrace();
			}
			
			RuntimeExceptionDao<TVehicle, Integer> myGenericDao = getREDao(context);
			QueryBuilder<TVehicle, Integer> queryBuilder = myGenericDao.queryBuilder();
			queryBuilder.setCountOf(true);
			
			Where<TVehicle, Integer> w = queryBuilder.where();
			
			// only rows modified since the last sync
			w.isNotNull("ID").and().gt("DateModified", date);

			// Only rows whose DateModified is strictly later than the sync time are counted, so a
			// row changed at exactly that instant is left out.
			return myGenericDao.countOf(w.prepare());
			
		}else{
			RuntimeExceptionDao<TVehicle, Integer> myGenericDao = getREDao(context);
			QueryBuilder<TVehicle, Integer> queryBuilder = myGenericDao.queryBuilder();
			queryBuilder.setCountOf(true);
			Where<TVehicle, Integer> w = queryBuilder.where();
			w.isNotNull("ID");

			return myGenericDao.countOf(w.prepare());
		}

		

	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(Registration);
		dest.writeInt(ID);
		dest.writeInt(ServerID);
		dest.writeValue(Uploaded);
		dest.writeValue(Archived);
		// Null dates are written as -1 because writeLong takes a primitive; the constructor maps
		// -1 back to null.
		dest.writeLong((DateAdded != null) ? DateAdded.getTime() : -1L);
		dest.writeLong((DateModified != null) ? DateModified.getTime() : -1L);
		dest.writeLong((DateLastUploaded != null) ? DateLastUploaded.getTime() : -1L);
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

	
	public static Parcelable.Creator<TVehicle> CREATOR 
    = new Parcelable.Creator<TVehicle>()
{
	
@Override
public TVehicle createFromParcel(Parcel source)
{
	return new TVehicle(source);
}

@Override
public TVehicle[] newArray(int size)
{
	return new TVehicle[size];
}};
	
    @Override
    public String toString() 
    {
    	// Returns an empty string when Util.isNullOrEmpty reports the registration missing, and
    	// otherwise the registration itself.
    	return (Util.isNullOrEmpty(Registration)) ? "" : Registration; 
    }
}
