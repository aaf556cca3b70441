package com.zalvodex.database;

import android.content.Context;

import com.zalvodex.util.Preferences;

public class DatabaseSingleton {

	private static DatabaseHelper helper;

	/**
	 * Singleton Getter for DatabaseHelper, creates the helper on first use.
	 */
	public static synchronized DatabaseHelper getHelper(Context context)
	{
		// The helper is built on the first call only; later calls get the same one until
		// switchDatabase replaces it.
		if (helper == null)
		{
			switchDatabase(context);
		}
		return helper;
	}

	/**
	 * Replaces the helper with one for the database named in the DB_GUID preference.
	 */
	public static synchronized void switchDatabase(Context context) {
		Preferences pref = new Preferences();
		String dbGUIDPrefName = "DB_GUID";
		if(context == null)
		{
			throw new RuntimeException("Context is null! cannot get databasename");
		}
		String dbFile = pref.getString(context, dbGUIDPrefName);
		// Spaces become underscores and ".db" is added unless already present in any case, e.g.
		// "My Db" gives "My_Db.db" and "x.DB" stays "x.DB".
		dbFile = dbFile.replace(" ", "_");
		if(!dbFile.toLowerCase().endsWith(".db")) {
			dbFile += ".db";
		}

		helper = new DatabaseHelper(context, dbFile);
	}

}
