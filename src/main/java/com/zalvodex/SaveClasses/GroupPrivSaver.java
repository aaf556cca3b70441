/*
 * Saves TGroupPriv records in one ORMLite batch. Each record's sync GUID goes to deleteDuplicate,
 * and then create inserts the record, with no createTBaseFieldsForSkynetObject step.
 */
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
		// A TBase[] of TGroupPriv objects fails this cast; an empty TGroupPriv[] saves nothing and
		// returns true.
		final TGroupPriv[] groupPrivs = (TGroupPriv[]) s;

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);

		final RuntimeExceptionDao groupPrivDao = helper.getGenericREDao(TGroupPriv.class);
		
		groupPrivDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (TGroupPriv groupPriv : groupPrivs) {

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(groupPriv.getSyncGUID(), groupPrivDao);

					groupPrivDao.create(groupPriv);
				}

				return null;
			}
		});
		
		// Returned only after callBatchTasks comes back.
		return true;
	}

}
