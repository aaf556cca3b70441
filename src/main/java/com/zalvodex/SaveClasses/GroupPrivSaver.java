package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TGroupPriv;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class GroupPrivSaver implements Saver {

	@Override
	public boolean save(final Context context, final TBase[] s) {
		// The array must be created as TGroupPriv[]. Any other array type throws
		// ClassCastException.
		final TGroupPriv[] actionListItems = (TGroupPriv[]) s;

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);

		final RuntimeExceptionDao actionListItemDao = helper.getGenericREDao(TGroupPriv.class);
		
		// Rows are matched by sync GUID. Every item is saved in one batch.
		actionListItemDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (TGroupPriv actionListItem : actionListItems) {

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(actionListItem.getSyncGUID(), actionListItemDao);

					actionListItemDao.create(actionListItem);
				}

				return null;
			}
		});
		
		// Always true. DAO failures come out as RuntimeException, not as a false result.
		return true;
	}

}
