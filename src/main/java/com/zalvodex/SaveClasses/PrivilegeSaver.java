/*
 * Saves TPrivilege objects in one ORMLite batch. deleteDuplicate is called with each SyncGUID
 * before that privilege is created.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TPrivilege;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class PrivilegeSaver implements Saver {
	public boolean save(Context context, TBase[] obj){
		// The cast fails with ClassCastException for any array not created as TPrivilege[].
		final TPrivilege[] privileges = (TPrivilege[]) obj;		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao privilegeDao = helper.getGenericREDao(TPrivilege.class);
		
		 // No TBase fields are filled here, unlike the product savers. Items are inserted exactly
		 // as received, and any exception from the DAO escapes save.
		 privilegeDao.callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	            	for (final TPrivilege item : privileges){
	            		 helper.deleteDuplicate(item.getSyncGUID(), privilegeDao);
		            	 privilegeDao.create(item);
	            	}
		          return null;
	            }
		});
	    return true;
   }
}
