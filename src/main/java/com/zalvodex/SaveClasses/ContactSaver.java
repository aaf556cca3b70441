/*
 * Saves contacts in one ORMLite batch. For each contact, deleteDuplicate gets its server ID and
 * the contact DAO, createTBaseFieldsForSkynetObject runs with the context, and then create inserts
 * the contact.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TContact;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ContactSaver implements Saver {

	@Override
	public boolean save(final Context context, final TBase[] s) {
		// A TBase[] holding contacts is not a TContact[] and fails this cast.
		final TContact[] contacts = (TContact[]) s;

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);

		final RuntimeExceptionDao contactDao = helper.getGenericREDao(TContact.class);

		contactDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (TContact contact : contacts) {

					// check to see if its already created
					helper.deleteDuplicate(contact.getServerID(), contactDao);

					contact.createTBaseFieldsForSkynetObject(context);
					contactDao.create(contact);
					
				}
				return null;
			}
		});
		
		// Reached only once the batch has finished.
		return true;
	}

}
