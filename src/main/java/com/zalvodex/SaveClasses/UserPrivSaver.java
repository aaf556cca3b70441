package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TUserPriv;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

/**
 * Stores user privileges, replacing any stored row with the same SyncGUID. The array must really
 * be a TUserPriv[].
 */
public class UserPrivSaver implements Saver {
	public boolean save(Context context, TBase[] obj) {
		final TUserPriv[] actionListItems = (TUserPriv[]) obj;
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao actionListItemDao = helper.getGenericREDao(TUserPriv.class);
		
		 // Each duplicate is deleted before its create in one batch. Any exception escapes save,
		 // so true means all items were stored.
		 actionListItemDao.callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	            	for (final TUserPriv item : actionListItems){
	            		helper.deleteDuplicate(item.getSyncGUID(), actionListItemDao);
		            	 actionListItemDao.create(item);
	            	}
	    	      return null;
	            }
	          });
		return true;
	}
}
