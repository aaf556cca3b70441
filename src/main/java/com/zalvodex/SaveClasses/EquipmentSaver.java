/*
 * Saves equipment in one ORMLite batch. Each item gets createTBaseFieldsForSkynetObject with the
 * context, has its sync GUID passed to deleteDuplicate, and is then inserted with create.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TEquipment;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class EquipmentSaver implements Saver {

	@Override
	public boolean save(final Context context, final TBase[] e) {
		final TEquipment[] equipments = (TEquipment[]) e;

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);

		final RuntimeExceptionDao equipmentDao = helper.getGenericREDao(TEquipment.class);
		
		equipmentDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TEquipment equipment : equipments) {

					// Kept ahead of deleteDuplicate, so the GUID that call receives is read from
					// the object after this step.
					equipment.createTBaseFieldsForSkynetObject(context);

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(equipment.getSyncGUID(), equipmentDao);

					equipmentDao.create(equipment);
				}
				return null;
			}
		});
		
		// Reached only after the whole batch has run.
		return true;
	}

}
