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
		// The array must be created as TActionListItemLink[]. A TBase[] holding such items throws
		// ClassCastException.
		final TActionListItemLink[] actionListItems = (TActionListItemLink[]) s;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		
		final RuntimeExceptionDao actionListItemDao = helper.getGenericREDao(TActionListItemLink.class);
		
		// Every delete and insert runs in one batch. An empty array inserts nothing and still
		// returns true.
		actionListItemDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TActionListItemLink actionListItem : actionListItems) {

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(actionListItem.getSyncGUID(), actionListItemDao);
					
					actionListItemDao.create(actionListItem);
				}

				return null;
			}
		});
		
		return true;
	}

}
