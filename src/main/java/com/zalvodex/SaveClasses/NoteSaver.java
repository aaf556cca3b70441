/*
 * Inserts each TNote from the array inside one ORMLite batch on the note DAO. Each item's SyncGUID
 * is passed to deleteDuplicate before its create call.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TNote;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class NoteSaver implements Saver {
	public boolean save(Context context, TBase[] obj) {
		final TNote[] notes = (TNote[]) obj;
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao noteDao = helper.getGenericREDao(TNote.class);
		
		 // The callable runs the loop in batch mode. A failure on one note propagates out of save
		 // instead of producing false, so notes after it are not reached.
		 noteDao.callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	            	for (final TNote item : notes){
	            		 helper.deleteDuplicate(item.getSyncGUID(), noteDao);
	            		 noteDao.create(item);
	            	}
	    	      return null;
	            }
	          });
		
		return true;
	}
}
