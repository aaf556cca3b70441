/*
 * Gson adapter that writes each eActionListLinkType constant as its position in declaration order
 * and reads that number back, so the JSON form changes if constants are reordered.
 */
package com.zalvodex.deserializers;

import com.zalvodex.util.Enums;
import com.zalvodex.util.Enums.eActionListLinkType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class EActionListLinkTypeDeserializer implements com.google.gson.JsonDeserializer<Enums.eActionListLinkType>, com.google.gson.JsonSerializer<Enums.eActionListLinkType>
{

	@Override
	public eActionListLinkType deserialize(final JsonElement json, final Type typeOfT,
			final JsonDeserializationContext context) throws JsonParseException 
	{
		int index = json.getAsInt();
		
		// An index at or past the constant count, such as 9 when fewer constants exist, falls back
		// to ActionListItem; a negative index passes this check and the array access then throws.
		if(index < eActionListLinkType.values().length)
			return eActionListLinkType.values()[index];
		else
		{
			return eActionListLinkType.ActionListItem;
		}
	}

	@Override
	public JsonElement serialize(eActionListLinkType src, Type typeOfSrc, JsonSerializationContext context) {
		final Enums.eActionListLinkType[] values = Enums.eActionListLinkType.values();
		for (int i = 0; i < values.length; i++) {
	      if (values[i] == src) {
	        return new JsonPrimitive(i);
	      }
	    }
	    // Reached only for a null src, which matches no constant and is written as -1.
	    return new JsonPrimitive(-1);
	}

}
