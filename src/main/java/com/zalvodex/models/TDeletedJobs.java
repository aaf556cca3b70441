/*
 * Maps one row of the ORMLite table "DeletedJobs", which records a deleted job's GUID together
 * with the shared sync fields inherited from TBase. getREDao gives typed DAO access for storing
 * and querying these records. Parcelable support writes the GUID first and then the base fields,
 * and the private constructor reads them back in that same order.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "DeletedJobs")
public class TDeletedJobs extends TBase implements Parcelable {
	
	public static String CLIK_OBJECT_NAME = "Clik.Data.TDeletedJobs";
// SqlLite Table columns
	public static final String COLUMN_DELETED_JOB_GUID = "DeletedJobGuid";
	
	/**
	 * Holds the GUID of the deleted job and may be null.
	 */
	@DatabaseField(columnName = COLUMN_DELETED_JOB_GUID, canBeNull = true)
	String DeletedJobsGuid;
	
	public TDeletedJobs() {

	}
	public String getDeletedJobsGuid() {
		return DeletedJobsGuid;
	}
	public void setDeletedJobsGuid(String deletedJobsGuid) {
		DeletedJobsGuid = deletedJobsGuid;
	}
	/**
	 * Reads the GUID first and then the TBase fields, in the same order writeToParcel uses. Any
	 * mismatch shifts later values into the wrong fields.
	 */
	private TDeletedJobs(Parcel in)
	{
		this.DeletedJobsGuid = in.readString();
			
		this.ID = in.readInt();
		this.ServerID = in.readInt();
		this.Uploaded = (Boolean)in.readValue(Boolean.class.getClassLoader());
		this.Archived = (Boolean)in.readValue(Boolean.class.getClassLoader());

		// -1 marks a null date. For example, a null DateLastUploaded written as -1 is restored
		// here as null.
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
	public static RuntimeExceptionDao<TDeletedJobs, Integer> getREDao(Context context){
		
		// Passes this class to the inherited two-argument getREDao to get a DAO typed to
		// TDeletedJobs with Integer keys.
		return getREDao(context,TDeletedJobs.class);
	}
	@Override
	public String getObjectName() {
		
		return CLIK_OBJECT_NAME;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The write order must match the Parcel constructor. Booleans go through writeValue so
		// null values survive the round trip.
		dest.writeString(DeletedJobsGuid);
			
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
	
	}
	
	/**
	 * Used by Android to rebuild TDeletedJobs objects from a Parcel through the private
	 * constructor.
	 */
	public static Parcelable.Creator<TDeletedJobs> CREATOR = new Creator<TDeletedJobs>(){
		@Override
		public TDeletedJobs createFromParcel(Parcel source) {
			return new TDeletedJobs(source);
		}
		@Override
		public TDeletedJobs[] newArray(int size) {
			return new TDeletedJobs[size];
		}};
}
