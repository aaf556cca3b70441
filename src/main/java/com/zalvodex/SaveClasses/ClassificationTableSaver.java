/*
 * Stores classification tables in one ORMLite batch. For each record, deleteDuplicate gets the
 * server ID and the DAO, createTBaseFieldsForSkynetObject runs with the context, and create
 * inserts the record.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TClassificationTable;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ClassificationTableSaver implements Saver {
	
	@Override
	public boolean save(final Context context, final TBase[] s) {
		// The cast is to TClassificationTable[]; any other runtime array type throws
		// ClassCastException here.
		final TClassificationTable[] classifications = (TClassificationTable[]) s;
		

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		

		final RuntimeExceptionDao classificationDao = helper.getGenericREDao(TClassificationTable.class);
		
		classificationDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TClassificationTable classificationTable : classifications) {

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(classificationTable.getServerID(), classificationDao);
			
					classificationTable.createTBaseFieldsForSkynetObject(context);
					classificationDao.create(classificationTable);
				}

				return null;
			}
		});
		
		// true comes back only after the whole batch has run; an exception inside it propagates
		// out as a RuntimeException.
		return true;
	}

}
