/*
 * Saves classifications through ORMLite in a single batch keyed by server ID. Each one goes to
 * deleteDuplicate, then gets createTBaseFieldsForSkynetObject with the context, and is then
 * inserted.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TClassification;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ClassificationSaver implements Saver {
	
	@Override
	public boolean save(final Context context, final TBase[] s) {
		// Requires a TClassification[] at runtime; an empty array runs an empty batch and save
		// still returns true.
		final TClassification[] classifications = (TClassification[]) s;
		

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		

		final RuntimeExceptionDao classificationDao = helper.getGenericREDao(TClassification.class);
		
		classificationDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TClassification classification : classifications) {

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(classification.getServerID(), classificationDao);
			
					// Runs after deleteDuplicate, so the server ID used for matching was read
					// before this call.
					classification.createTBaseFieldsForSkynetObject(context);
					classificationDao.create(classification);
				}

				return null;
			}
		});
		
		return true;
	}

}
