/*
 * Writes action list items in a single ORMLite batch. For each item, deleteDuplicate is called
 * with its sync GUID, and then create inserts the item as received, with no base-field step.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TBase;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ActionListItemSaver implements Saver {
	
	@Override
	public boolean save(Context context, final TBase[] s) {
		final TActionListItem[] actionListItems = (TActionListItem[]) s;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		
		final RuntimeExceptionDao actionListItemDao = helper.getGenericREDao(TActionListItem.class);

		actionListItemDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TActionListItem actionListItem : actionListItems) {

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(actionListItem.getSyncGUID(), actionListItemDao);
					
					actionListItemDao.create(actionListItem);
				}

				return null;
			}
		});
		
		// Reached only when callBatchTasks returns; a failure inside the loop leaves save with an
		// exception, so false is never returned.
		return true;
	}

}
