/*
 * Serializes eItemType as the integer index of the constant in values() and deserializes by
 * indexing values() with the read integer; inserting or reordering constants shifts every later
 * constant's number.
 */
package com.zalvodex.deserializers;

import com.zalvodex.util.Enums;
import com.zalvodex.util.Enums.eItemType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class EItemTypeDeserializer implements com.google.gson.JsonDeserializer<Enums.eItemType>, com.google.gson.JsonSerializer<Enums.eItemType> {


	public EItemTypeDeserializer() {
		
	}

	@Override
	public eItemType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
	        throws JsonParseException 
	{	
		int index = json.getAsInt();
	    // A negative index or one past the last constant throws ArrayIndexOutOfBoundsException.
	    return eItemType.values()[index];
	}


	  @Override
	  public JsonElement serialize(final eItemType src, Type typeOfSrc, final JsonSerializationContext context) 
	  {
	    final eItemType[] values = eItemType.values();
	    for (int i = 0; i < values.length; i++) {
	      if (values[i] == src) {
	        return new JsonPrimitive(i);
	      }
	    }
	    // The scan returns for every non-null src, so only null is written as -1.
	    return new JsonPrimitive(-1);
	  }

}
