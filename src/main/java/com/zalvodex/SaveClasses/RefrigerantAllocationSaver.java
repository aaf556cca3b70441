/*
 * Inserts TRefrigerantAllocation objects in one ORMLite batch. Each item's SyncGUID is passed to
 * deleteDuplicate before its create call.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TRefrigerantAllocation;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class RefrigerantAllocationSaver implements Saver {
	
	public boolean save(Context context, TBase[] obj) {
		// A ClassCastException is thrown here unless the array is really a
		// TRefrigerantAllocation[].
		final TRefrigerantAllocation[] items = (TRefrigerantAllocation[]) obj;
				
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao linkDao = helper.getGenericREDao(TRefrigerantAllocation.class);
		
		 // Items are inserted as received, with no call to createTBaseFieldsForSkynetObject. An
		 // exception from either DAO call propagates out, so the true below is reached only after
		 // the whole loop finishes.
		 linkDao.callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	            	for (final TRefrigerantAllocation item : items){
	            		helper.deleteDuplicate(item.getSyncGUID(), linkDao);
	            		linkDao.create(item);
	            	}
	    	      return null;
	            }
	          });
		 
		return true;
	}
	
}
