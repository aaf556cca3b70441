/*
 * Stores TJobItem objects in one ORMLite batch. Unlike the group and user savers, it matches
 * existing rows by ServerID instead of SyncGUID.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TJobItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class JobItemSaver implements Saver {

	public boolean save(final Context context, TBase[] obj) {
		final TJobItem[] jobItems = (TJobItem[]) obj;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao jobItemDao = helper.getGenericREDao(TJobItem.class);
		
		 jobItemDao.callBatchTasks(new Callable<Void>() {
		        public Void call() throws Exception {
		        	for (final TJobItem item : jobItems){
		        		// Each item first gets its TBase fields from
		        		// createTBaseFieldsForSkynetObject, then deleteDuplicate receives its
		        		// ServerID, and only then is the row inserted. An empty array runs no
		        		// steps and still returns true.
		        		item.createTBaseFieldsForSkynetObject(context);
		        		helper.deleteDuplicate(item.getServerID(), jobItemDao);	
		        		jobItemDao.create(item);
		        	}
		          return null;
		        }
		      });
		return true;
	}

}
