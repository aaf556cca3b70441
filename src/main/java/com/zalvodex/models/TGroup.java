/*
 * Maps rows of the Group table, which hold a group's name, description and whether users can be
 * assigned to it. The Parcelable support carries only those three values between Android
 * components, and getCount counts the stored rows.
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

/**
 * Stores a user Group.
 *
 */
@DatabaseTable(tableName = "Group")
public class TGroup extends TBase implements Parcelable {
	
	public static String CLIK_OBJECT_NAME = "Clik.Data.TGroup";
	
	@Override
	public String getObjectName() {
		return null;
	}

	/*DB Columns*/
	public static final String COLUMN_NAME = "Name";
	public static final String COLUMN_DESCRIPTION = "Description";
	public static final String COLUMN_IS_ASSIGNABLE = "IsAssignable";

	//If users can be assigned to this group
	@DatabaseField(canBeNull = false)
	boolean isAssignable;
	
	//Name of the group
	@DatabaseField(canBeNull = false)
	String Name;
		
	//Description of the group
	@DatabaseField(canBeNull = false)
	String Description;
	

	public TGroup() {
	}
	
	public boolean isAssignable()
	{
		return isAssignable;
	}
	
	public void setIsAssignable(boolean assignable)
	{
		isAssignable = assignable;
	}
	
	public String getName()
	{
		return Name;
	}
	
	public void setName(String name)
	{
		Name = name;
	}
	
	public String getDescription()
	{
		return Description;
	}
	
	public void setDescription(String description)
	{
		Description = description;
	}
	
	/*********** Static methods ***********/
	
	public static RuntimeExceptionDao<TGroup,Integer> getREDao(Context context) {
		return TBase.getREDao(context, TGroup.class);
	}
	
	public static long getCount(Context context) throws SQLException
	{
		RuntimeExceptionDao<TGroup, Integer> dao = getREDao(context);
		
		QueryBuilder<TGroup,Integer> q = dao.queryBuilder();
		// The DAO's countOf with a prepared query expects a count query, so setCountOf must be set
		// before the query is prepared.
		q.setCountOf(true);
		
		Where<TGroup,Integer> w = q.where();
		// The ID IS NOT NULL condition makes this count every stored row that has an ID.
		w.isNotNull("ID");
		
		return dao.countOf(w.prepare());
	}
	
	//////
	
	public static Parcelable.Creator<TGroup> CREATOR = new Parcelable.Creator<TGroup>() {

		@Override
		public TGroup createFromParcel(Parcel source) {
			return new TGroup(source);
		}

		@Override
		public TGroup[] newArray(int size) {
			return new TGroup[size];
		}
		
	};
	
	/**
	 * Fields must be read in the same order writeToParcel writes them: Name, then Description,
	 * then isAssignable.
	 */
	private TGroup(Parcel in)
	{
		Name = in.readString();
		Description = in.readString();
		isAssignable = (Boolean)in.readValue(Boolean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Name);
		dest.writeString(Description);
		// writeValue boxes the boolean, which is why the constructor reads it back through
		// readValue with a Boolean cast.
		dest.writeValue(isAssignable);
	}
}
