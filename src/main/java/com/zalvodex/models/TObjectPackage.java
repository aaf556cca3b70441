/*
 * Wraps one string, JSon, around the shared TBase state, with no table annotation or parcel
 * support.
 */
package com.zalvodex.models;

public class TObjectPackage extends TBase
{
	public static String CLIK_OBJECT_NAME = "Clik.Data.TObjectPackage";
	@Override
	public String getObjectName() {
		return null;
	}

	String JSon;
	
	public String getJson() {
		return JSon;
	}

	public void setJson(String json) {
		JSon = json;
	}
	
}
