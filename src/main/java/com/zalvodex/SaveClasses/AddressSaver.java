/*
 * Saves addresses in one ORMLite batch. For each address, deleteDuplicate is called with its
 * server ID, then createTBaseFieldsForSkynetObject is called with the context, and then create
 * inserts it.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TBase;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class AddressSaver implements Saver {

	@Override
	public boolean save(final Context context, final TBase[] s) {
		// A TBase[] that merely contains addresses fails this cast with ClassCastException.
		final TAddress[] addresses = (TAddress[]) s;
		

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		

		final RuntimeExceptionDao addressDao = helper.getGenericREDao(TAddress.class);
		
		addressDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TAddress address : addresses) {

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(address.getServerID(), addressDao);
					
					address.createTBaseFieldsForSkynetObject(context);
					
					addressDao.create(address);
				}

				return null;
			}
		});
		
		return true;
	}

}
