/*
 * Encodes eNoteType in JSON as its declaration-order index: serialize returns the position where
 * src sits in values(), and deserialize looks the read integer up in values(), so the first
 * constant travels as 0.
 */
package com.zalvodex.deserializers;

import com.zalvodex.util.Enums;
import com.zalvodex.util.Enums.eNoteType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class ENoteTypeDeserializer implements com.google.gson.JsonDeserializer<Enums.eNoteType>, com.google.gson.JsonSerializer<Enums.eNoteType> {


	public ENoteTypeDeserializer() {
	}

	@Override
	public eNoteType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
	        throws JsonParseException 
	{
		int index = json.getAsInt();
	    // No bounds check: a negative index, or one not below the constant count, throws
	    // ArrayIndexOutOfBoundsException.
	    return eNoteType.values()[index];
	}

	  @Override
	  public JsonElement serialize(final eNoteType src, Type typeOfSrc, final JsonSerializationContext context) 
	  {
	    final eNoteType[] values = eNoteType.values();
	    for (int i = 0; i < values.length; i++) {
	      if (values[i] == src) {
	        return new JsonPrimitive(i);
	      }
	    }
	    // A null src matches no constant and is emitted as -1.
	    return new JsonPrimitive(-1);
	  }

}
