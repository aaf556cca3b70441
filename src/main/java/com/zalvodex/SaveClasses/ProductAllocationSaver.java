/*
 * Stores TProductAllocation objects in one ORMLite batch, keyed by ServerID, and fills each item's
 * TBase fields before it is inserted.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TProductAllocation;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ProductAllocationSaver implements Saver {

	public boolean save(final Context context, final TBase[] obj) {
		final TProductAllocation[] productAllocations = (TProductAllocation[]) obj;
				
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao productAllocationsDao = helper.getGenericREDao(TProductAllocation.class);
		
		 productAllocationsDao.callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	            	for (final TProductAllocation item : productAllocations){
	            		// deleteDuplicate gets the ServerID before
	            		// createTBaseFieldsForSkynetObject runs, which is the reverse of
	            		// JobItemSaver, so the lookup sees the item before those fields are
	            		// filled. create comes last so the inserted row carries them.
	            		helper.deleteDuplicate(item.getServerID(), productAllocationsDao);
	            		item.createTBaseFieldsForSkynetObject(context);
	            		productAllocationsDao.create(item);
	            	}
	    	      return null;
	            }
	          });
		
		return true;
	}
}
