/*
 * Saves companies in one ORMLite batch. Each company's server ID is passed to deleteDuplicate,
 * createTBaseFieldsForSkynetObject is called with the context, and then the company is inserted.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TCompany;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class CompanySaver implements Saver {
	
	@Override
	public boolean save(final Context context, final TBase[] s) {
		// A null array gets through this cast but fails inside the batch when the loop reads it.
		final TCompany[] companies = (TCompany[]) s;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		

		// The DAO is raw, so nothing at compile time ties its entity type to TCompany.
		final RuntimeExceptionDao companyDao = helper.getGenericREDao(TCompany.class);
		
		companyDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TCompany company : companies) {

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(company.getServerID(), companyDao);

					company.createTBaseFieldsForSkynetObject(context);
					companyDao.create(company);
				}

				return null;
			}
		});
		
		return true;
	}

}
