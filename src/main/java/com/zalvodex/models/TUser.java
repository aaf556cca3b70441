/*
 * Maps rows of the User table through ORMLite, carries them between Android components as Parcels,
 * and reads the group of the most recently modified user. writeToParcel and the private Parcel
 * constructor handle the fields in one shared order: own fields, then inherited TBase fields, then
 * SKYNETClientID last. A field added on one side must be added at the same position on the other,
 * since a Parcel is read purely by position. getUserGroupID gets its DAO from TBase.getREDao like
 * the other model classes.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "User")
public class TUser extends TBase implements Parcelable {
	public static String CLIK_OBJECT_NAME = "Clik.Data.TUser";
	// fields that will be pulled up from the db
	@DatabaseField(canBeNull = true)
	String UserName;
	@DatabaseField(canBeNull = true)
	String Password;
	@DatabaseField(canBeNull = true)
	String UserDescription;
	@DatabaseField(canBeNull = true)
	int GroupID;
	/**
	 * A new user starts as not suspended.
	 */
	@DatabaseField(canBeNull = true)
	Boolean IsSuspended = false;
	@DatabaseField(canBeNull = true)
	Date LastLoginDate;
	@DatabaseField(canBeNull = true)
	int ForeignID;
	@DatabaseField(canBeNull = true)
	String ForeignTable;
	/**
	 * Placed last in the Parcel, after the inherited TBase fields.
	 */
	@DatabaseField(canBeNull = true)
	int SKYNETClientID;
	
	// end fields
	
	public TUser() {
		super();
	}
	
	public static RuntimeExceptionDao<TUser, Integer> getREDao(
			Context context) {
		RuntimeExceptionDao<TUser, Integer> ThisDao = TBase.getREDao(context, TUser.class);
		return ThisDao;
	}

	@Override
	public String getObjectName() {
		return CLIK_OBJECT_NAME;
	}

	// public properties

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getUserDescription() {
		return UserDescription;
	}

	public void setUserDescription(String userDescription) {
		UserDescription = userDescription;
	}

	public int getGroupID() {
		return GroupID;
	}

	public void setGroupID(int groupID) {
		GroupID = groupID;
	}

	/**
	 * Returns the boxed value, so it is null after setSuspended(null); unboxing it in a condition
	 * would then throw.
	 */
	public Boolean isSuspended() {
		return IsSuspended;
	}

	public void setSuspended(Boolean isSuspended) {
		IsSuspended = isSuspended;
	}

	public Date getLastLoginDate() {
		return LastLoginDate;
	}

	public void setLastLoginDate(Date lastLoginDate) {
		LastLoginDate = lastLoginDate;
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

	public void setForeignTable(String foreignTable) {
		ForeignTable = foreignTable;
	}

	public int getSKYNETClientID() {
		return SKYNETClientID;
	}

	public void setSKYNETClientID(int clientID) {
		SKYNETClientID = clientID;
	}

	// end public properties

		
	
	private TUser(Parcel in) {
		// Reads values in exactly the order writeToParcel writes them; moving one read shifts
		// every later field.
		UserName = in.readString();
		Password = in.readString();
		UserDescription = in.readString();
		GroupID = in.readInt();
		// readValue reads the type tag written by writeValue, which lets a null Boolean come back
		// as null.
		IsSuspended = (Boolean) in.readValue(Boolean.class.getClassLoader());
		long tmpLastLoginDate = in.readLong();
		// -1 marks a null date written by writeToParcel.
		LastLoginDate = tmpLastLoginDate == -1 ? null : new Date(tmpLastLoginDate);
		ForeignID = in.readInt();
		ForeignTable = in.readString();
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
		// Read last because writeToParcel writes it after the TBase fields.
		SKYNETClientID = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must mirror the Parcel constructor field for field.
		dest.writeString(UserName);
		dest.writeString(Password);
		dest.writeString(UserDescription);
		dest.writeInt(GroupID);
		dest.writeValue(IsSuspended);
		dest.writeLong(LastLoginDate != null ? LastLoginDate.getTime() : -1L);
		dest.writeInt(ForeignID);
		dest.writeString(ForeignTable);
		dest.writeInt(ID);
		dest.writeInt(ServerID);
		dest.writeValue(Uploaded);
		dest.writeValue(Archived);
		dest.writeLong(DateAdded != null ? DateAdded.getTime() : -1L);
		dest.writeLong(DateModified != null ? DateModified.getTime() : -1L);
		// The int -1 is widened to long, so this writes the same null marker as -1L.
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
		dest.writeInt(SKYNETClientID);
	}

	/**
	 * Android uses this to rebuild users, or arrays of them, from a Parcel.
	 */
	public static Creator<TUser> CREATOR = new Creator<TUser>() {
		@Override
		public TUser createFromParcel(Parcel in) {
			return new TUser(in);
		}

		@Override
		public TUser[] newArray(int size) {
			return new TUser[size];
		}
	};


    /**
     * Returns the GroupID of the user with the latest DateModified, or 0 when the table is empty
     * or the query throws SQLException. For example, with users modified at 100 ms (group 3) and
     * 200 ms (group 5), the descending sort puts group 5 first and 5 is returned.
     */
    public static int getUserGroupID(Context context) {
        List<TUser> userList = new ArrayList<>();
        RuntimeExceptionDao<TUser, Integer> tuDao = getREDao(context);
        List<TUser> tuRes = new ArrayList<>();

        try {
            // false asks ORMLite for descending order, so the newest modification comes first.
            userList = tuDao.queryBuilder().orderBy("DateModified", false).query();

            if (userList.size() > 0) {
                return userList.get(0).getGroupID();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Reached when there are no rows or the query failed; callers cannot tell these two cases
        // apart.
        return 0;
    }
}
