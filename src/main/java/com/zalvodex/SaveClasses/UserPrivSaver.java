/*
 * Saves TUserPriv objects in one ORMLite batch. Each item's SyncGUID is handed to deleteDuplicate
 * before the item is created.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TUserPriv;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class UserPrivSaver implements Saver {
	public boolean save(Context context, TBase[] obj) {
		final TUserPriv[] userPrivs = (TUserPriv[]) obj;
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao userPrivDao = helper.getGenericREDao(TUserPriv.class);
		
		 // No base fields are filled for these items. Any exception inside the loop propagates out
		 // of save, so the method never returns false.
		 userPrivDao.callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	            	for (final TUserPriv item : userPrivs){
	            		helper.deleteDuplicate(item.getSyncGUID(), userPrivDao);
		            	 userPrivDao.create(item);
	            	}
	    	      return null;
	            }
	          });
		return true;
	}
}
