/*
 * Saves classification links in one ORMLite batch. Each link first has
 * createTBaseFieldsForSkynetObject called with the context, then its sync GUID goes to
 * deleteDuplicate, and then create inserts it.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TClassificationLink;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ClassificationLinkSaver implements Saver {
	
	@Override
	public boolean save(final Context context, final TBase[] b) {
		final TClassificationLink[] classificationLinks = (TClassificationLink[]) b;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		

		final RuntimeExceptionDao classificationDao = helper.getGenericREDao(TClassificationLink.class);
		
		classificationDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TClassificationLink classificationLink : classificationLinks) {
					
					// Ordering matters here: the sync GUID passed to deleteDuplicate is read after
					// this call, not before it.
					classificationLink.createTBaseFieldsForSkynetObject(context);
					
					//this deletes it if it already exists!!!
					helper.deleteDuplicate(classificationLink.getSyncGUID(), classificationDao);
					
					classificationDao.create(classificationLink);
				}

				
				return null;
			}
		});
		
		// Returned only after the batch completes; a failure inside the batch is rethrown by the
		// DAO as a RuntimeException.
		return true;
	}



}
