/*
 * Gson adapter for ActionListUserValueObject: deserialize requires the incoming element to be a
 * JSON object and passes that whole object to a fresh instance through setValue, so the model
 * itself decides how its fields are read.
 */
package com.zalvodex.deserializers;

import com.zalvodex.models.ActionListUserValueObject;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ActionListUserValueObjectSerialisation implements JsonDeserializer<ActionListUserValueObject>, JsonSerializer<ActionListUserValueObject> {
	@Override
	public ActionListUserValueObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException 
	{
		// getAsJsonObject throws IllegalStateException when the element is an array, a primitive
		// or JSON null, so only object payloads reach setValue.
		JsonObject jobj = json.getAsJsonObject();
		
		ActionListUserValueObject acvo = new ActionListUserValueObject();
			
		acvo.setValue(jobj);
		
		return acvo;
	}

	@Override
	public JsonElement serialize(ActionListUserValueObject src, Type typeOfSrc, JsonSerializationContext context) 
	{
		JsonObject acvo = new JsonObject();

		return null;
	}
}
