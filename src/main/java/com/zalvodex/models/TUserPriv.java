/*
 * Maps the UserPriv table to named privilege rows with a revoke flag, on top of the shared columns
 * of TBase. Rows are read through the ORMLite DAO that getREDao fetches from TBase. The queries
 * count rows, list the rows for one name, or check for any name other than ClikJobs. A Parcel
 * carries just the name and the flag.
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

@DatabaseTable (tableName="UserPriv")
public class TUserPriv extends TBase implements Parcelable
{
	public static  String CLIK_OBJECT_NAME = "Clik.Data.TUserPriv";
	
	public static final String COLUMN_PRIV_NAME = "PrivName";
	public static final String COLUMN_DESCRIPTION = "Description";
	

	@DatabaseField (canBeNull = false)
	String PrivName;
	
	@DatabaseField (canBeNull = false)
	boolean IsRevoke;

	public boolean isRevoke()
	{
		return IsRevoke;
	}

	public void setIsRevoke(boolean isRevoke)
	{
		IsRevoke = isRevoke;
	}

	public String getPrivName()
	{
		return PrivName;
	}

	public void setPrivName(String privName)
	{
		PrivName = privName;
	}

	
	
	public TUserPriv()
	{
		super();
	}
	// Rebuilds an instance from a Parcel written by writeToParcel, reading the name first and then
	// the boxed flag, the order they were written in. Inherited fields are not carried and keep
	// whatever the TBase constructor leaves.
	private TUserPriv(Parcel p)
	{
		super();
		PrivName = p.readString();
		IsRevoke = (Boolean) p.readValue(Boolean.class.getClassLoader()); 
	}
	
	public static RuntimeExceptionDao<TUserPriv, Integer> getREDao(
			Context context)
	{
		return TBase.getREDao(context, TUserPriv.class);
	}
	
	@Override
	public String getObjectName()
	{
		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(PrivName);
		dest.writeValue(IsRevoke);
	}
	
	public static Parcelable.Creator<TUserPriv> CREATOR 
	= new Parcelable.Creator<TUserPriv>()
	{

		@Override
		public TUserPriv createFromParcel(Parcel source)
		{
			return new TUserPriv(source);
		}

		@Override
		public TUserPriv[] newArray(int size)
		{
			return new TUserPriv[size];
		}};
	
	

public static long getCount(Context context) throws SQLException
{
	RuntimeExceptionDao<TUserPriv, Integer> myGenericDao = getREDao(context);
	QueryBuilder<TUserPriv, Integer> queryBuilder = myGenericDao.queryBuilder();
	// setCountOf turns the query into a SELECT COUNT, so countOf returns the number of rows with a
	// non-null ID rather than the rows themselves.
	queryBuilder.setCountOf(true);
	Where<TUserPriv, Integer> w = queryBuilder.where();
	w.isNotNull("ID");

	return myGenericDao.countOf(w.prepare());
}
/***
 * UserPriviledge Policy
 * 
 * @param context
 * @param privName
 * @return ArrayList<TUserPriv>
 */
public static ArrayList<TUserPriv> getUserPriv(Context context, String privName)
{
	ArrayList<TUserPriv> UPs = new ArrayList<TUserPriv>();
	RuntimeExceptionDao<TUserPriv, Integer> myGenericDao = getREDao(context);
	ArrayList<TUserPriv> userPrivs = new ArrayList<TUserPriv>();
	QueryBuilder<TUserPriv, Integer> query;
		try
		{
			
        // Newest DateModified comes first, and the filter keeps rows with exactly this name whose
        // Archived column is not true.
        query = myGenericDao.queryBuilder().orderBy("DateModified", false);
        query.where().eq(COLUMN_PRIV_NAME, privName).and().ne("Archived", true);
        userPrivs  = new ArrayList<TUserPriv>(query.query());
        
    	// Rows are checked again in Java, and any whose isArchived() or isDeleted() returns true,
    	// or for which Util.isNullOrEmpty returns true, are dropped. The rest keep query order, so
    	// three Admin rows with the middle one deleted give a two-item list, newest first.
    	for (final TUserPriv m : userPrivs)
    	{
    		if (m.isArchived())
    		{
    			continue;
    		}
    		
    		if (m.isDeleted())
    		{
    			continue;
    		}

    		boolean in  = Util.isNullOrEmpty(m);  
    		if (!in)
    		{
    			UPs.add(m);	
    		}
    		
    	}
    	
		} catch (SQLException e)
		{
			// An SQL failure can only come before any row is added, so the caller gets an empty
			// list instead of an exception.
			e.printStackTrace();
		}
	return UPs;
}

/**
 * Checks whether the user holds any privilege other than ClikJobs
 */
public static boolean doIHaveUserPrivilege(Context context)
{
	ArrayList<TUserPriv> UPs = new ArrayList<TUserPriv>();
	RuntimeExceptionDao<TUserPriv, Integer> myGenericDao = getREDao(context);
	ArrayList<TUserPriv> userPrivs = new ArrayList<TUserPriv>();
	QueryBuilder<TUserPriv, Integer> query;
		try
		{
			
        query = myGenericDao.queryBuilder().orderBy("DateModified", false);
        // Only the name is filtered, so archived and revoked rows with another name also count.
        query.where().ne(COLUMN_PRIV_NAME, "ClikJobs");
        userPrivs  = new ArrayList<TUserPriv>(query.query());
        
    	for (final TUserPriv m : userPrivs)
    	{
    		UPs.add(m);	
    		
    	}
    	
		} catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	// True when at least one such row exists; an SQL failure gives false.
	return (UPs.size() > 0);
}

}
