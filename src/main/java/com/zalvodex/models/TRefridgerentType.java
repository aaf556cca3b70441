/*
 * Maps TRefridgerentType rows to an ORMLite table. It looks up a description by server ID, counts
 * rows against the last sync time, and parcels instances for Android. getDescriptionWithID and
 * getCount both read through the DAO that getREDao returns, and toString supplies the text shown
 * when an instance is rendered as a string. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order: the four declared here first, then the inherited ones.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "RefridgerentType")
public class TRefridgerentType extends TBase implements Parcelable{

    public static String CLIK_OBJECT_NAME = "Clik.Data.TRefridgerentType";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_GWP = "GWP";
    public static final String COLUMN_IS_SYSTEM = "IsSystem";
    public static final String COLUMN_SHOW = "Show";

    @DatabaseField(columnName = COLUMN_DESCRIPTION, canBeNull = true)
    String Description;
    /**
     * GWP is held as a String column rather than a number, so any numeric use needs parsing by the
     * caller.
     */
    @DatabaseField(columnName = COLUMN_GWP, canBeNull = true)
    String GWP;
    /**
     * Show and IsSystem are Boolean objects, so a null column maps to null rather than false, and
     * callers that unbox them must handle that case.
     */
    @DatabaseField(columnName = COLUMN_SHOW, canBeNull = true)
    Boolean Show;
    @DatabaseField(columnName = COLUMN_IS_SYSTEM, canBeNull = true)
    Boolean IsSystem;

    public static RuntimeExceptionDao<TRefridgerentType, Integer> getREDao(Context context){
        return getREDao(context, TRefridgerentType.class);
    }

    public TRefridgerentType() {
        super();
    }

    /**
     * Replays writeToParcel's order, starting with Description, GWP, Show and IsSystem and then
     * the inherited fields. A date written as -1 comes back as null.
     */
    private TRefridgerentType(Parcel in) {
        Description = in.readString();
        GWP = in.readString();
        Show = (Boolean) in.readValue(Boolean.class.getClassLoader());
        IsSystem = (Boolean) in.readValue(Boolean.class.getClassLoader());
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

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getGWP() {
        return GWP;
    }

    public void setGWP(String GWP) {
        this.GWP = GWP;
    }

    public Boolean getIsSystem() {
        return IsSystem;
    }

    public void setIsSystem(Boolean isSystem) {
        IsSystem = isSystem;
    }

    public Boolean getShow() {
        return Show;
    }

    public void setShow(Boolean show) {
        Show = show;
    }

    /**
     * Returns the Description of a non-archived row whose ServerID equals serverID. It returns an
     * empty string when no row matches or the query throws SQLException. If two rows match, only
     * the first one in the result list is used.
     */
    public static String getDescriptionWithID(Context context, int serverID){
        QueryBuilder<TRefridgerentType,Integer> queryBuilder =
                TRefridgerentType.getREDao(context, TRefridgerentType.class).queryBuilder();
        try {
            List<TRefridgerentType> refList = queryBuilder.where().eq("Archived", false).and().eq("ServerID", serverID).query();
            if(refList != null && refList.size() > 0){
                // The loop body returns on its first pass, so only the first element is ever read.
                for(TRefridgerentType refridgerentType : refList){
                    return refridgerentType.getDescription();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Counts rows with a non-null ID, narrowed to those modified after the last local sync time
     * unless that time is the "none" marker. A stored time that fails the yyyy-MM-dd HH:mm:ss.SSS
     * parse is printed and not rethrown.
     */
    public static long getCount(Context context) throws SQLException
    {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lastSyncDate = new LastSyncTimeManager().GetLocalLastSyncDate(context);
		if(lastSyncDate != "none"){
			Date date = null;
	    	try {
				date = simpleDateFormat.parse(lastSyncDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        RuntimeExceptionDao<TRefridgerentType, Integer> dao = getREDao(context);
	        // The gt filter drops rows whose DateModified is at or before the parsed sync time, so
	        // only later changes are counted.
	        PreparedQuery<TRefridgerentType> preparedQuery = dao.queryBuilder().setCountOf(true).where().isNotNull("ID").and().gt("DateModified", date).prepare();
	        return dao.countOf(preparedQuery);
		}else{
			RuntimeExceptionDao<TRefridgerentType, Integer> dao = getREDao(context);
	        PreparedQuery<TRefridgerentType> preparedQuery = dao.queryBuilder().setCountOf(true).where().isNotNull("ID").prepare();
	        return dao.countOf(preparedQuery);
		}
    }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the parcel layout: own fields first, then the inherited ones. Booleans use
     * writeValue so null round-trips, and dates are written as epoch milliseconds with -1 for
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Description);
        dest.writeString(GWP);
        dest.writeValue(Show);
        dest.writeValue(IsSystem);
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
     * Yields Description, or an empty string when Util.isNullOrEmpty(Description) is true, so a
     * null description never reaches string rendering.
     */
    @Override
    public String toString(){
        return Util.isNullOrEmpty(Description)?"":Description;
    }

    /**
     * Android looks up this field under the name CREATOR to rebuild instances; each Parcel is
     * passed to the private constructor, and newArray sizes typed arrays.
     */
    public static Creator<TRefridgerentType> CREATOR = new Creator<TRefridgerentType>() {
        @Override
        public TRefridgerentType createFromParcel(Parcel source) {
            return new TRefridgerentType(source);
        }

        @Override
        public TRefridgerentType[] newArray(int size) {
            return new TRefridgerentType[size];
        }
    };
}
