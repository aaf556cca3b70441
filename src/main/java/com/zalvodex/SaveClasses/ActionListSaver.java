/*
 * Inserts action lists in one ORMLite batch. Each insert is preceded by a deleteDuplicate call
 * keyed on the list's sync GUID and made through the same DAO.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TBase;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ActionListSaver implements Saver {

	@Override
	public boolean save(Context c, final TBase[] s) {

		// The array, helper and DAO are final locals because the anonymous Callable below reads
		// them.
		final TActionList[] actionLists = (TActionList[]) s;

		final DatabaseHelper helper = DatabaseSingleton.getHelper(c);

		final RuntimeExceptionDao actionListDao = helper
				.getGenericREDao(TActionList.class);
		
		 actionListDao
				.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws Exception {

						for (TActionList actionList : actionLists) {

							// check if its already created
							helper.deleteDuplicate(actionList.getSyncGUID(),
									actionListDao);

							actionListDao
									.create(actionList);
						}

						return null;
					}
				});

		// true is returned whenever save completes; an error inside the batch surfaces as a
		// RuntimeException instead.
		return true;
	}

}
