/*
 * Gson adapter converting eClassificationTableName to its declaration-order index and back;
 * serialize and deserialize must agree on that order, so the wire numbers stay valid only while
 * the enum's constant order is unchanged.
 */
package com.zalvodex.deserializers;

import com.zalvodex.util.Enums;
import com.zalvodex.util.Enums.eClassificationTableName;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class EClassificationTableNameDeserializer  implements com.google.gson.JsonDeserializer<Enums.eClassificationTableName>, com.google.gson.JsonSerializer<Enums.eClassificationTableName> {


	public EClassificationTableNameDeserializer() {
	}

	@Override
	public eClassificationTableName deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
	        throws JsonParseException 
	{
		int index = json.getAsInt();
	    // getAsInt fails on non-numeric input, and an index that is negative or not below the
	    // constant count throws ArrayIndexOutOfBoundsException.
	    return eClassificationTableName.values()[index];
	}

	  @Override
	  public JsonElement serialize(final eClassificationTableName src, Type typeOfSrc, final JsonSerializationContext context) 
	  {
	    final eClassificationTableName[] values = eClassificationTableName.values();
	    for (int i = 0; i < values.length; i++) {
	      if (values[i] == src) {
	        return new JsonPrimitive(i);
	      }
	    }
	    // For any non-null src the loop has already returned the same number as src.ordinal();
	    // only null ends up here.
	    return new JsonPrimitive(-1);
	  }

}
