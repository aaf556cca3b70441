/*
 * Stores per-user settings as key and value strings in the UserSetting table, built on TBase. Each
 * static lookup builds an ORMLite query on the DAO from getREDao and leaves out rows whose
 * Archived column is true. It then returns either the matches or a single newest or first match.
 * Several lookups treat a setting as switched on only when its Value is the exact string True, so
 * an empty result means off. A Parcel carries only the key and the value.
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

@DatabaseTable (tableName="UserSetting")
public class TUserSetting extends TBase implements Parcelable
{
	public static String CLIK_OBJECT_NAME = "Clik.Data.TUserSetting";
	
	/** COLUMN NAME*/
	public static final String COLUMN_KEY = "Key";
	public static final String COLUMN_VALUE = "Value";
	
	   // This column is required, and boolean-style settings keep the string True in it, which the
	   // lookups below compare against.
	   @DatabaseField (canBeNull = false)
	   String Value;

	public String getValue()
	{
		return Value;
	}

	public void setValue(String value)
	{
		Value = value;
	}

	public String getKey()
	{
		return Key;
	}

	public void setKey(String key)
	{
		Key = key;
	}

	@DatabaseField (canBeNull = false)
    String Key;
	  
	   
	   public TUserSetting()
	   {
	   }
	   
	   
		// Reads Key and then Value, the order writeToParcel writes them; inherited TBase fields
		// are not carried.
		private TUserSetting(Parcel p)
		{
			super();
			Key = p.readString();
			Value = p.readString();
		}
		
		public static RuntimeExceptionDao<TUserSetting, Integer> getREDao(
				Context context)
		{
			return TBase.getREDao(context, TUserSetting.class);
		}


		@Override
		public int describeContents()
		{
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Key is written before Value to match the Parcel constructor.
			dest.writeString(Key);
			dest.writeString(Value);
		}
		
		
		@Override
		public String getObjectName()
		{
			return null;
		}

		public static Parcelable.Creator<TUserSetting> CREATOR 
		= new Parcelable.Creator<TUserSetting>()
		{

			@Override
			public TUserSetting createFromParcel(Parcel source)
			{
				return new TUserSetting(source);
			}

			@Override
			public TUserSetting[] newArray(int size)
			{
				return new TUserSetting[size];
			}};
			

		public static long getCount(Context context) throws SQLException
		{
			RuntimeExceptionDao<TUserSetting, Integer> myGenericDao = getREDao(context);
			QueryBuilder<TUserSetting, Integer> queryBuilder = myGenericDao.queryBuilder();
			// Counts rows with a non-null ID through a SELECT COUNT instead of loading them.
			queryBuilder.setCountOf(true);
			Where<TUserSetting, Integer> w = queryBuilder.where();
			w.isNotNull("ID");

			return myGenericDao.countOf(w.prepare());
		}
		
	    public static ArrayList<TUserSetting> getJobSettingList(Context context)
		{

			Where<TUserSetting, Integer> w = getREDao(context).queryBuilder().where();
			
			   try
			{
				   // Matches a Value of True under any key, so the list mixes every switched-on
				   // setting; an SQL failure returns an empty list instead of throwing.
				   w.eq(TUserSetting.COLUMN_VALUE, "True").and().ne("Archived", true);
				   return   new ArrayList<TUserSetting>(w.query());
			} catch (SQLException e)
			{
				e.printStackTrace();
				return new ArrayList<TUserSetting>();
			}
		   
		}
	    
	    
		public static TUserSetting getValidationCheckSetting(Context context) 
		{
		    	ArrayList<TUserSetting> list = new ArrayList<TUserSetting>();
				// Newest DateModified comes first, so when several unarchived rows share the key,
				// the latest edit wins.
				Where<TUserSetting, Integer> w = getREDao(context).queryBuilder().orderBy("DateModified", false).where();
				TUserSetting bp = null;
				try
				{
					w.eq(COLUMN_KEY, "Clik.Data.TJob::RequireActionOn")
					.and().ne("Archived", true );
					
				    list = new ArrayList<TUserSetting>(w.query());
					
				// No match leaves bp null, the same result as an SQL failure, so callers must
				// check for null.
				if ((list != null) && (list.size() > 0))
				{
				    bp = list.get(0);
				}
				    
				} catch (SQLException e)
				{
					  e.printStackTrace();
					  bp =null;
				}
				
				
				return bp;
			}

		
		/**
		 * Gets a Specific Setting with corresponding Key
		 * @param context
		 * @param key
		 * @return
		 */
		public static TUserSetting getSync(Context context, String key)
		{
			
			TUserSetting userSetting = null;
			// No ordering is set, so when keys are duplicated the row chosen is whichever the
			// database returns first.
			Where<TUserSetting,  Integer> w = getREDao(context).queryBuilder().where();
			
				try
                {
					w.eq(COLUMN_KEY, key).and().ne("Archived", true);
					
					// The query runs a second time to fetch the row. No match and an SQL failure
					// both give null.
					if (w.query().size() == 0)
					{
						return null;
					}
					
					userSetting = w.query().get(0);
					
                } catch (SQLException e)
                {
	                e.printStackTrace();
	                userSetting = null;
	                
                }
			
		return userSetting;
		}

		/**
		 * Returns the current Jobs Setting List Setting
		 * @param context
		 * @return
		 */
	    public static ArrayList<TUserSetting> getJobSettingActionList(Context context)
		{

			Where<TUserSetting, Integer> w = getREDao(context).queryBuilder().where();
			
			   try
			{
				   // The key and a Value of True must both match. Callers can read a non-empty
				   // list as the setting being on, and an SQL failure as off.
				   w.eq(TUserSetting.COLUMN_KEY, "Clik.Data.TJob::RequiresActionList").and().eq(TUserSetting.COLUMN_VALUE, "True").
				   and().ne("Archived", true);
				   return   new ArrayList<TUserSetting>(w.query());
			} catch (SQLException e)
			{
				e.printStackTrace();
				return new ArrayList<TUserSetting>();
			}
		   
		}
	    
	    public static ArrayList<TUserSetting> getJobSettingPhoto(Context context)
		{

			Where<TUserSetting, Integer> w = getREDao(context).queryBuilder().where();
			
			   try
			{
				   // Same pattern as getJobSettingActionList, applied to the TContact
				   // RequiresPhoto key.
				   w.eq(COLUMN_KEY, "Clik.Data.TContact::RequiresPhoto").and().eq(TUserSetting.COLUMN_VALUE, "True").
				   and().ne("Archived", true);
				   return   new ArrayList<TUserSetting>(w.query());
			} catch (SQLException e)
			{
				e.printStackTrace();
				return new ArrayList<TUserSetting>();
			}
		   
		}

	    public static ArrayList<TUserSetting> getJobSettingTimeItem(Context context)
		{

			Where<TUserSetting, Integer> w = getREDao(context).queryBuilder().where();
			
			   try
			{
				   // Same check for the RequiresTimeItem key; an empty list covers both no match
				   // and an SQL error.
				   w.eq(COLUMN_KEY, "Clik.Data.TContact::RequiresTimeItem").and().eq(TUserSetting.COLUMN_VALUE, "True").
				   and().ne("Archived", true);
				   return   new ArrayList<TUserSetting>(w.query());
			} catch (SQLException e)
			{
				e.printStackTrace();
				return new ArrayList<TUserSetting>();
			}
		   
		} 
	    
	    public static ArrayList<TUserSetting> getJobSettingActualWorkDone(Context context)
		{

			Where<TUserSetting, Integer> w = getREDao(context).queryBuilder().where();
			
			   try
			{
				   // Same check for the RequiresActualWorkDone key, returning an empty list when
				   // the setting is off, absent or the query fails.
				   w.eq(COLUMN_KEY, "Clik.Data.TContact::RequiresActualWorkDone").and().eq(TUserSetting.COLUMN_VALUE, "True").
				   and().ne("Archived", true);
				   return   new ArrayList<TUserSetting>(w.query());
			} catch (SQLException e)
			{
				e.printStackTrace();
				return new ArrayList<TUserSetting>();
			}
		   
		}

}
