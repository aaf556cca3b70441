/*
 * Writes engineer planning records in a single ORMLite batch. Each record's sync GUID goes to
 * deleteDuplicate with the same DAO, and then create inserts the record as received, with no
 * createTBaseFieldsForSkynetObject step.
 */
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
		final TEngineerPlanning[] engineerPlannings = (TEngineerPlanning[]) s;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		
		final RuntimeExceptionDao engineerPlanningDao = helper.getGenericREDao(TEngineerPlanning.class);
		
		engineerPlanningDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (TEngineerPlanning engineerPlanning : engineerPlannings) {
					
					//this deletes it if it already exists!!!
					helper.deleteDuplicate(engineerPlanning.getSyncGUID(), engineerPlanningDao);
					
					engineerPlanningDao.create(engineerPlanning);
				}

				return null;
			}
		});
		
		return true;
	}

}
