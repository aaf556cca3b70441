/*
 * Writes an array of TGroup objects into the group table in one ORMLite batch. Before each insert,
 * the item's SyncGUID and the same DAO are handed to deleteDuplicate.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TGroup;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class GroupSaver implements Saver {
	public boolean save(Context context, TBase[] obj) {
		// This cast throws ClassCastException unless the array's runtime type is TGroup[].
		// SaveFactory checks that type before choosing this saver.
		final TGroup[] groups = (TGroup[]) obj;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao groupDao = helper.getGenericREDao(TGroup.class);
		
		 // Any exception from deleteDuplicate or create leaves the loop and escapes save, so the
		 // true below means every group was created.
		 groupDao.callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	            	for (final TGroup item : groups){
	            	    helper.deleteDuplicate(item.getSyncGUID(), groupDao);	
	            		groupDao.create(item);
	            	}
	    	      return null;
	            }
	          });

		return true;
	}
	
}
