/*
 * Stores an array of action list item links through ORMLite in one callBatchTasks call. Each
 * link's sync GUID is passed to deleteDuplicate with the same DAO, and then the link is inserted.
 * An empty array runs an empty batch and still returns true.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TBase;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ActionListItemLinkSaver implements Saver {
	
	@Override
	public boolean save(Context context, final TBase[] s) {
		// The array's runtime type must be TActionListItemLink[]; a TBase[] that only holds such
		// links fails this cast.
		final TActionListItemLink[] actionListItemLinks = (TActionListItemLink[]) s;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		
		final RuntimeExceptionDao actionListItemLinkDao = helper.getGenericREDao(TActionListItemLink.class);
		
		actionListItemLinkDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TActionListItemLink actionListItemLink : actionListItemLinks) {

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(actionListItemLink.getSyncGUID(), actionListItemLinkDao);
					
					actionListItemLinkDao.create(actionListItemLink);
				}

				return null;
			}
		});
		
		return true;
	}

}
