/*
 * Saves contact links in one ORMLite batch keyed by server ID, not sync GUID. deleteDuplicate is
 * called first, then createTBaseFieldsForSkynetObject with the context, then create.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TContactLink;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ContactLinkSaver implements Saver {

	@Override
	public boolean save(final Context context,final TBase[] s) {
		// An empty array leaves the batch with nothing to do, and save still returns true.
		final TContactLink[] contactLinks = (TContactLink[]) s;

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);

		// The DAO is raw, so the element type it receives is not checked at compile time.
		final RuntimeExceptionDao contactLinkDao = helper.getGenericREDao(TContactLink.class);
		
		contactLinkDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (TContactLink contactLink : contactLinks) {

					// check to see if its already created
					helper.deleteDuplicate(contactLink.getServerID(), contactLinkDao);

					contactLink.createTBaseFieldsForSkynetObject(context);
					contactLinkDao.create(contactLink);
					
				}
				return null;
			}
		});

		return true;
	}
}
