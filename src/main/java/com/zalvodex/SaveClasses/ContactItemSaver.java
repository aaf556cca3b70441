/*
 * Stores contact items through ORMLite in one batch. deleteDuplicate is called with each item's
 * server ID, and then createTBaseFieldsForSkynetObject and create run on the item.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TContactItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ContactItemSaver implements Saver {

	@Override
	public boolean save(final Context context,final TBase[] s) {
		// The array, helper and DAO are final locals because the anonymous Callable captures them.
		final TContactItem[] contactsItems = (TContactItem[]) s;

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);

		final RuntimeExceptionDao contactItemDao = helper.getGenericREDao(TContactItem.class);
		
		contactItemDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (TContactItem contactsItem : contactsItems) {

					// check to see if its already created
					helper.deleteDuplicate(contactsItem.getServerID(), contactItemDao);
					
					contactsItem.createTBaseFieldsForSkynetObject(context);

					contactItemDao.create(contactsItem);
				}

				return null;
			}
		});
		
		// save returns normally only after callBatchTasks does; a failing insert escapes as a
		// RuntimeException, so false is never returned.
		return true;
	}

}
