package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TEngineerPlanning;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class EngineerPlanningSaver implements Saver {
	
	@Override
	public boolean save(Context context,final TBase[] s) {
		// The array must be created as TEngineerPlanning[]. Any other array type throws
		// ClassCastException.
		final TEngineerPlanning[] actionListItems = (TEngineerPlanning[]) s;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		
		final RuntimeExceptionDao actionListItemDao = helper.getGenericREDao(TEngineerPlanning.class);
		
		// Rows are matched by sync GUID, so a planning entry sent again replaces the stored one.
		// One batch covers every item.
		actionListItemDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (TEngineerPlanning actionListItem : actionListItems) {
					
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
