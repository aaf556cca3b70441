/*
 * Maps a privilege row of the Privilege table through ORMLite, with a required Name and
 * Description on top of the TBase state. getCount reports how many rows have an ID, and the class
 * is Parcelable, but only Name and Description travel through the Parcel.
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

@DatabaseTable(tableName = "Privilege")
public class TPrivilege extends TBase implements Parcelable {
	public static String CLIK_OBJECT_NAME = "Clik.Data.TPrivilege";

	/**
	 * No columnName is set on these fields, so ORMLite names the columns after the fields and the
	 * constants hold the same text.
	 */
	public static final String COLUMN_NAME = "Name";
	/**
	 * canBeNull = false makes the column NOT NULL when ORMLite creates the table, so a privilege
	 * without a name or description cannot be saved.
	 */
	@DatabaseField(canBeNull = false)
	String Name;

	public static final String COLUMN_DESCRIPTION = "Description";
	@DatabaseField(canBeNull = false)
	String Description;

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public TPrivilege() 
	{
	}

	/**
	 * Reads only Name and Description, in writeToParcel's order; TBase fields such as ID are not
	 * carried, so a copy from a Parcel keeps only their initial values.
	 */
	private TPrivilege(Parcel source) 
	{
		Name = source.readString();
		Description = source.readString();
	}

	public static RuntimeExceptionDao<TPrivilege, Integer> getREDao(Context context) 
	{
		return getREDao(context, TPrivilege.class);
	}

	public static Parcelable.Creator<TPrivilege> CREATOR = new Parcelable.Creator<TPrivilege>() 
	{
		public TPrivilege createFromParcel(Parcel source) 
		{
			return new TPrivilege(source);
		}

		public TPrivilege[] newArray(int size) 
		{
			return new TPrivilege[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(Name);
		dest.writeString(Description);
	}

	/**
	 * Counts every row whose ID is not null through a COUNT query; SQLException goes to the
	 * caller.
	 */
	public static long getCount(Context context) throws SQLException {
		RuntimeExceptionDao<TPrivilege, Integer> dao = getREDao(context);
		QueryBuilder<TPrivilege, Integer> qb = dao.queryBuilder();
		qb.setCountOf(true);
		Where<TPrivilege, Integer> where = qb.where();
		where.isNotNull("ID");
		return dao.countOf(where.prepare());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getObjectName() {
		return null;
	}
}
