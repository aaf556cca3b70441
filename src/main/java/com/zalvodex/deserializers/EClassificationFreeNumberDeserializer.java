/*
 * Gson adapter storing each eClassificationFreeNumberFormat as its position in declaration order:
 * serialize scans values() for the matching constant and writes its index, and deserialize indexes
 * values() with the number read. Reordering or inserting constants therefore changes what stored
 * numbers mean.
 */
package com.zalvodex.deserializers;

import com.zalvodex.util.Enums;
import com.zalvodex.util.Enums.eClassificationFreeNumberFormat;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class EClassificationFreeNumberDeserializer implements com.google.gson.JsonDeserializer<Enums.eClassificationFreeNumberFormat>, com.google.gson.JsonSerializer<Enums.eClassificationFreeNumberFormat> {


	public EClassificationFreeNumberDeserializer() {
	}

	@Override
	public eClassificationFreeNumberFormat deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
	        throws JsonParseException 
	{
		int index = json.getAsInt();
	    // No range check here: a negative index, or one at or beyond the constant count, throws
	    // ArrayIndexOutOfBoundsException out of Gson.
	    return eClassificationFreeNumberFormat.values()[index];
	}

	  @Override
	  public JsonElement serialize(final eClassificationFreeNumberFormat src, Type typeOfSrc, final JsonSerializationContext context) 
	  {
	    final eClassificationFreeNumberFormat[] values = eClassificationFreeNumberFormat.values();
	    for (int i = 0; i < values.length; i++) {
	      if (values[i] == src) {
	        return new JsonPrimitive(i);
	      }
	    }
	    return new JsonPrimitive(-1);
	  }

}
