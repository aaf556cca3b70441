/*
 * Maps eClassificationFreeType to and from a JSON integer equal to the constant's position in
 * values(), so the third declared constant is written as 2 and read back from 2.
 */
package com.zalvodex.deserializers;

import com.zalvodex.util.Enums;
import com.zalvodex.util.Enums.eClassificationFreeType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class EClassificationFreeTypeDeserializer implements
		com.google.gson.JsonDeserializer<Enums.eClassificationFreeType>, com.google.gson.JsonSerializer<Enums.eClassificationFreeType>
{

	@Override
	public eClassificationFreeType deserialize(final JsonElement json, final Type typeOfT,
			final JsonDeserializationContext context) throws JsonParseException {
		
		int index = json.getAsInt();
	    // An index outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException instead
	    // of producing a default.
	    return eClassificationFreeType.values()[index];
	}
	
	@Override
	public JsonElement serialize(final eClassificationFreeType src, Type typeOfSrc, final JsonSerializationContext context) 
	{
	    final eClassificationFreeType[] values = eClassificationFreeType.values();
	    for (int i = 0; i < values.length; i++) {
	      if (values[i] == src) {
	        return new JsonPrimitive(i);
	      }
	    }
	    // A null src matches no constant, so it is written as -1, a value deserialize cannot map
	    // back.
	    return new JsonPrimitive(-1);
	}
}
