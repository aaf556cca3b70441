/*
 * Writes TUser objects in one ORMLite batch, passing each SyncGUID to deleteDuplicate and then
 * inserting the user.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TUser;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class UserSaver implements Saver {
	public boolean save(Context context, TBase[] obj) {
		final TUser[] users = (TUser[]) obj;
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao userDao = helper.getGenericREDao(TUser.class);
		
		 // If a create or deleteDuplicate call throws, the exception escapes save and no later
		 // users are processed. An empty array returns true with no writes.
		 userDao.callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	            	for (final TUser item : users){
	            		helper.deleteDuplicate(item.getSyncGUID(), userDao);
		            	 userDao.create(item);
	            	}
	    	      return null;
	            }
	          });
		return true;
	}
}
