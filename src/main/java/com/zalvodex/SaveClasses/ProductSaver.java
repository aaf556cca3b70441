/*
 * Saves TProduct objects in one ORMLite batch, matching by ServerID and filling TBase fields
 * before each insert.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TProduct;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ProductSaver implements Saver {
	/**
	 * context is final because the anonymous callable reads it to fill each product's base fields.
	 */
	public boolean save(final Context context, TBase[] obj) {
		final TProduct[] products = (TProduct[]) obj;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao productDao = helper.getGenericREDao(TProduct.class);
		
		// deleteDuplicate runs before createTBaseFieldsForSkynetObject and create, the same order
		// as the category and allocation savers. An empty array leaves the table untouched and
		// returns true.
		productDao.callBatchTasks(new Callable<Void>() {
		        public Void call() throws Exception {
		        	for (final TProduct item : products){
		            	helper.deleteDuplicate(item.getServerID(), productDao);
		            	item.createTBaseFieldsForSkynetObject(context);
		            	productDao.create(item);
		        	}
		          return null;
		        }
		      });
		return true;
	}
}
