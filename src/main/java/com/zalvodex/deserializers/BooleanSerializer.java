/*
 * Reads a Boolean that may arrive as a number or as a JSON boolean: integer 1 gives true, any
 * other integer gives false.
 */
package com.zalvodex.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BooleanSerializer implements com.google.gson.JsonDeserializer<Boolean> {
	@Override
	public Boolean deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
		throws JsonParseException
	{
		try{
			return json.getAsInt() == 1;
		}
		catch(NumberFormatException nfe){
			return json.getAsBoolean();
		}
	}
}
