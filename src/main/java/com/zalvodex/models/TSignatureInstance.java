/*
 * Maps rows of the SignatureInstance table through ORMLite and carries them between Android
 * components as Parcels. Each instance links to a parent record through ForeignID and ForeignTable
 * and to a signature through SignatureID, and the static helpers count, list or delete instances
 * along those links using a DAO from TBase.getREDao. writeToParcel and the private Parcel
 * constructor must keep one field order, own fields first and then the inherited TBase fields.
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

@DatabaseTable(tableName = "SignatureInstance")
public class TSignatureInstance extends TBase implements Parcelable {
	public static final String COLUMN_INSTANCE_DATE = "InstanceDate";
	public static final String COLUMN_FOREIGN_ID = "ForeignID";
	public static final String COLUMN_FOREIGN_TABLE = "ForeignTable";
	/**
	 * deleteBySigServerID matches this column against the value it is given.
	 */
	public static final String COLUMN_SIG_ID = "SignatureID";
    
    public static final String COLUMN_OWNER_ID = "OwnerID";

    public static String CLIK_OBJECT_NAME = "Clik.Data.TSignatureInstance";
	
	//private database fields
	@DatabaseField(canBeNull = true)
	String CheckData;
	@DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_TABLE)
	String ForeignTable;
	@DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_ID)
	int ForeignID;
	/**
	 * A primitive, so it defaults to false; in a Parcel it travels as a single byte.
	 */
	@DatabaseField(canBeNull = true)
	boolean Locked;
	@DatabaseField(canBeNull = true, columnName = COLUMN_INSTANCE_DATE)
    Date InstanceDate;
	@DatabaseField(canBeNull = true, columnName = COLUMN_OWNER_ID)
	int OwnerID;
	@DatabaseField(canBeNull = true, columnName = COLUMN_SIG_ID)
	int SignatureID;
	
	public TSignatureInstance() {
		super();
	}
	
	public static RuntimeExceptionDao<TSignatureInstance, Integer> getREDao(Context context) {
		RuntimeExceptionDao<TSignatureInstance, Integer> ThisDao = TBase
				.getREDao(context, TSignatureInstance.class);
		return ThisDao;
	}
	
	/**
	 * Counts the non-archived instances for one ForeignID; a SQLException goes to the caller
	 * rather than being swallowed.
	 */
	public static long getCountForJob(Context context, int pForeignID) throws SQLException {
        RuntimeExceptionDao<TSignatureInstance, Integer> dao = getREDao(context);
        QueryBuilder<TSignatureInstance, Integer> queryBuilder =  dao.queryBuilder();
        queryBuilder.setCountOf(true);
        Where<TSignatureInstance, Integer> where = queryBuilder.where();
        where.eq(TSignatureInstance.COLUMN_FOREIGN_ID, pForeignID);
        where.and();
        where.ne("Archived", true);
        // Runs the builder's statement, which setCountOf has already turned into a COUNT, and
        // returns the number of matching rows.
        return where.countOf();  
    }
	/**
	 * Returns the non-archived instances for one ForeignID, or an empty list after printing the
	 * trace if the query throws SQLException.
	 */
	public static ArrayList<TSignatureInstance> getList(Context context, int pForeignID) {
		RuntimeExceptionDao<TSignatureInstance, Integer> dao = getREDao(context);
		Where where = dao.queryBuilder().where();
		
		try {
			List<TSignatureInstance> res = where.eq(COLUMN_FOREIGN_ID, pForeignID).and().ne("Archived", true).query();
			return new ArrayList<TSignatureInstance>(res);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<TSignatureInstance>();
	}

    /**
     * Deletes every instance whose SignatureID equals the given value, archived or not; a
     * SQLException from the query is printed and ignored, leaving the rows in place.
     */
    public static void deleteBySigServerID(Context context, int pSigSvrID) {
        try {
            RuntimeExceptionDao<TSignatureInstance, Integer> sigInsDao = getREDao(context);
            Where where = sigInsDao.queryBuilder().where();
            where.eq(COLUMN_SIG_ID, pSigSvrID);
            List<TSignatureInstance> res = where.query();
            // The delete is skipped when nothing matches.
            if (res.size() > 0) {
                sigInsDao.delete(res);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
		
	
	public boolean isLocked() {
		return Locked;
	}
	public void setLocked(boolean locked) {
		Locked = locked;
	}
	public int getForeignID() {
		return ForeignID;
	}
	public void setForeignID(int foreignID) {
		ForeignID = foreignID;
	}
	public String getForeignTable() {
		return ForeignTable;
	}
	public void setForeigntable(String value) {
		ForeignTable = value;
	}

    public String getCheckData() {
		return CheckData;
	}
	
	public void setCheckData(String value) {
		CheckData = value;
	}

    public int getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(int value) {
        OwnerID = value;
    }
	
	public int getSignatureID() {
		return SignatureID;
	}
	public void setSignatureID(int value) {
		SignatureID = value;
	}
	
	public Date getInstanceDate() { return this.InstanceDate; }
	
	public void setInstanceDate(Date insDate) {
		this.InstanceDate = insDate;
	}
	

	@Override
	public String getObjectName() {
		return CLIK_OBJECT_NAME;
	}
	
	/**
	 * Reads values in exactly the order writeToParcel writes them, so the two lists must change
	 * together.
	 */
	private TSignatureInstance(Parcel in) {
		SignatureID = in.readInt();
		OwnerID = in.readInt();
		CheckData = in.readString();
		ForeignTable = in.readString();
		ForeignID = in.readInt();
		// Any non-zero byte is read as locked; writeToParcel writes 1 or 0.
		Locked = in.readByte() != 0;
		long tmpInstanceDate = in.readLong();
		// -1 marks a null date written by writeToParcel.
		InstanceDate = tmpInstanceDate == -1 ? null : new Date(tmpInstanceDate);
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
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// Write order must mirror the Parcel constructor field for field.
    	dest.writeInt(SignatureID);
    	dest.writeInt(OwnerID);
        dest.writeString(CheckData);
    	dest.writeString(ForeignTable);
    	dest.writeInt(ForeignID);
		// Parcel has no plain boolean writer used here, so the flag is stored as 1 or 0.
		dest.writeByte((byte)(Locked ? 1 : 0));
		dest.writeLong(InstanceDate != null ? InstanceDate.getTime() : -1L);	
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
	 * Android uses this to rebuild instances, or arrays of them, from a Parcel.
	 */
	public static Creator<TSignatureInstance> CREATOR = new Creator<TSignatureInstance>() {
		@Override
		public TSignatureInstance createFromParcel(Parcel in) {
			return new TSignatureInstance(in);
		}
		
		@Override
		public TSignatureInstance[] newArray(int size) {
			return new TSignatureInstance[size];
		}
	};

}
