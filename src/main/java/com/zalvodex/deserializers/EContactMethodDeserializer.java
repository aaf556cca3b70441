/*
 * Gson adapter encoding eContactMethod as the integer position of the constant in declaration
 * order and decoding that integer back through values(), so the second declared constant travels
 * as 1.
 */
package com.zalvodex.deserializers;

import com.zalvodex.util.Enums;
import com.zalvodex.util.Enums.eContactMethod;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class EContactMethodDeserializer implements com.google.gson.JsonDeserializer<Enums.eContactMethod>, com.google.gson.JsonSerializer<Enums.eContactMethod> 
{

	public EContactMethodDeserializer() {
		
	}

	@Override
	public eContactMethod deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
	        throws JsonParseException 
	{	
		int index = json.getAsInt();
	    // Any index below 0 or at least values().length throws ArrayIndexOutOfBoundsException.
	    return eContactMethod.values()[index];
	}


	  @Override
	  public JsonElement serialize(final eContactMethod src, Type typeOfSrc, final JsonSerializationContext context) 
	  {
	    final eContactMethod[] values = eContactMethod.values();
	    for (int i = 0; i < values.length; i++) {
	      if (values[i] == src) {
	        return new JsonPrimitive(i);
	      }
	    }
	    // A null src matches nothing in the scan and is written as -1.
	    return new JsonPrimitive(-1);
	  }

}
