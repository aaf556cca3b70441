/*
 * Round-trips eClassificationType through JSON as an integer: serialize finds the constant's index
 * in values() and deserialize uses the read integer as that index. The number is the declaration
 * position, so reordering constants alters stored data.
 */
package com.zalvodex.deserializers;

import com.zalvodex.util.Enums;
import com.zalvodex.util.Enums.eClassificationType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class EClassificationTypeDeserializer implements com.google.gson.JsonDeserializer<Enums.eClassificationType>, com.google.gson.JsonSerializer<Enums.eClassificationType> {


	public EClassificationTypeDeserializer() {
	}

	@Override
	public eClassificationType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
	        throws JsonParseException 
	{
		int index = json.getAsInt();
	    // Out-of-range indexes, including negatives, throw ArrayIndexOutOfBoundsException rather
	    // than being mapped to a default.
	    return eClassificationType.values()[index];
	}

	  @Override
	  public JsonElement serialize(final eClassificationType src, Type typeOfSrc, final JsonSerializationContext context) 
	  {
	    final eClassificationType[] values = eClassificationType.values();
	    for (int i = 0; i < values.length; i++) {
	      if (values[i] == src) {
	        return new JsonPrimitive(i);
	      }
	    }
	    // Only a null src falls through the scan and becomes -1.
	    return new JsonPrimitive(-1);
	  }

}
