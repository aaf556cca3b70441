/*
 * Maps rows of the GroupPriv table, each naming a privilege granted to a group ID. getGroupPriv
 * looks up the current user's group through TUser and returns that group's unarchived rows for one
 * privilege name. doIHaveGroupPrivileges reports whether any row names a privilege other than
 * ClikJobs, and getList returns all rows for a name with no other filters. The Parcelable support
 * carries only PrivName and GroupID.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;

@DatabaseTable(tableName = "GroupPriv")
public class TGroupPriv extends TBase implements Parcelable {
    public static String CLIK_OBJECT_NAME = "Clik.Data.TGroupPriv";

    public static final String COLUMN_GROUP_ID = "GroupID";
    public static final String COLUMN_PRIV_NAME = "PrivName";
    public static final String[] SELECTABLE_COLUMNS = new String[] {
            COLUMN_PRIV_NAME, COLUMN_GROUP_ID };

    @DatabaseField(canBeNull = false)
    String PrivName;
    @DatabaseField(canBeNull = false)
    int GroupID;

    /**
     * The foreign ID accessors read and write GroupID; no separate ForeignID column exists.
     */
    public int getForeignID() {
        return GroupID;
    }

    public void setForeignID(int foreignID) {
        GroupID = foreignID;
    }

    public String getPrivName() {
        return PrivName;
    }

    public void setPrivName(String s) {
        PrivName = s;
    }

    @Override
    public String getObjectName() {
        return null;
    }

    public TGroupPriv() {

    }
    
    public static RuntimeExceptionDao<TGroupPriv, Integer> getREDao(Context context) {
        return TBase.getREDao(context, TGroupPriv.class);
    }
    
    /**
     * Reads PrivName and then GroupID, matching the order used by writeToParcel.
     */
    private TGroupPriv(Parcel source) {
        PrivName = source.readString();
        GroupID = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(PrivName);
        dest.writeInt(GroupID);

    }
    
    public static long getCount(Context context) throws SQLException
    {
        RuntimeExceptionDao<TGroupPriv, Integer> dao = getREDao(context);
        
        QueryBuilder<TGroupPriv,Integer> q = dao.queryBuilder();
        // setCountOf is needed because the DAO's countOf with a prepared query only accepts a
        // count query.
        q.setCountOf(true);
        
        Where<TGroupPriv,Integer> w = q.where();
        w.isNotNull("ID");
        
        return dao.countOf(w.prepare());
    }

    public static Parcelable.Creator<TGroupPriv> CREATOR = new Parcelable.Creator<TGroupPriv>() {

        @Override
        public TGroupPriv createFromParcel(Parcel source) {
            return new TGroupPriv(source);
        }

        @Override
        public TGroupPriv[] newArray(int size) {
            return new TGroupPriv[size];
        }

    };
    
    /**
     * Returns rows for privName in the current user's group, newest DateModified first. On a
     * database error it returns an empty list.
     */
    public static ArrayList<TGroupPriv> getGroupPriv(Context context,String privName){
        ArrayList<TGroupPriv> srcPrivList = new ArrayList<TGroupPriv>();
        ArrayList<TGroupPriv> aGrpPrivList = new ArrayList<TGroupPriv>();
        RuntimeExceptionDao<TGroupPriv, Integer> groupPrivDao = TGroupPriv.getREDao(context);
        int groupID = TUser.getUserGroupID(context);
        
        try{
            QueryBuilder<TGroupPriv, Integer> queryBuilder = groupPrivDao.queryBuilder();  
            queryBuilder.orderBy("DateModified", false);
            
            Where<TGroupPriv, Integer> where = queryBuilder.where();
        
            where.eq(COLUMN_PRIV_NAME, privName)
                .and().ne("Archived", true).and().eq(COLUMN_GROUP_ID, groupID);
            
            srcPrivList = (ArrayList<TGroupPriv>) where.query();
            
            for(TGroupPriv obj : srcPrivList) {
                // After the SQL filter, rows are checked again in memory, and any row flagged by
                // isArchived or by Util.isNullOrEmpty is dropped.
                if(!obj.isArchived() && !Util.isNullOrEmpty(obj))
                    aGrpPrivList.add(obj);
            }
        
        } catch(SQLException ex){
            ex.printStackTrace();
        } 
        
        return aGrpPrivList;
        
    }
    
    
    
    /**
     * The query filters neither by group nor by archived state, so any stored row naming another
     * privilege returns true. A database error returns false.
     */
    public static boolean doIHaveGroupPrivileges(Context context){
        //see if any privilege other than ClikJobs is present
        ArrayList<TGroupPriv> srcPrivList = new ArrayList<TGroupPriv>();
        RuntimeExceptionDao<TGroupPriv, Integer> groupPrivDao = TGroupPriv.getREDao(context);
        
        //cached in tGroupPriv table
        
        try{
            QueryBuilder<TGroupPriv, Integer> queryBuilder = groupPrivDao.queryBuilder();  
            // Descending DateModified order has no effect on the result, since only the row count
            // is checked.
            queryBuilder.orderBy("DateModified", false);
            
            Where<TGroupPriv, Integer> where = queryBuilder.where();
        
            where.ne(COLUMN_PRIV_NAME, "ClikJobs");
            
            srcPrivList = (ArrayList<TGroupPriv>) where.query();
            
        } catch(SQLException ex){
            ex.printStackTrace();
            return false;
        } 
        
        if (srcPrivList.size() > 0) {
            return true;
        } else{
            return false;
        }
    }
    
    /**
     * Unlike getGroupPriv, this applies no group or archived filter. It copies every row with that
     * name into a new list, and a database error propagates to the caller.
     */
    public static ArrayList<TGroupPriv> getList(Context context, String privName  )
            throws SQLException {
        ArrayList<TGroupPriv> privList = new ArrayList<TGroupPriv>();
        RuntimeExceptionDao<TGroupPriv, Integer> privDao = getREDao(context);
        
        //cached in tGroupPriv table
        
        Where<TGroupPriv, Integer> where = privDao.queryBuilder().where();
        where.eq(COLUMN_PRIV_NAME, privName);
        
        privList.addAll(where.query());
        
        return privList;
        
    }

}
