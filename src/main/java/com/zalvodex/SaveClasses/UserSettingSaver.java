/*
 * Stores TUserSetting objects in one ORMLite batch. deleteDuplicate is called with each item's
 * SyncGUID before it is inserted.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TUserSetting;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class UserSettingSaver implements Saver {
	public boolean save(Context context, TBase[] obj) {
		// Throws ClassCastException unless the runtime type is TUserSetting[], the type
		// SaveFactory tests before choosing this class.
		final TUserSetting[] userSettings = (TUserSetting[]) obj;
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao userSettingDao = helper.getGenericREDao(TUserSetting.class);
		
		 // Items keep their fields as received, and the true below is reached only after every
		 // item in the loop is created.
		 userSettingDao.callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	            	for (final TUserSetting item : userSettings){
	            		helper.deleteDuplicate(item.getSyncGUID(), userSettingDao);
		            	 userSettingDao.create(item);
	            	}
	    	      return null;
	            }
	          });
		return true;
	}
}
