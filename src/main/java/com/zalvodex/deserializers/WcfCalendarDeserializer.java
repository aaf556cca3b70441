package com.zalvodex.deserializers;

import com.zalvodex.util.Util;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a Date to and from the WCF JSON form "/Date(millis[+-offset])/".
 */
public class WcfCalendarDeserializer implements com.google.gson.JsonDeserializer<Date>, com.google.gson.JsonSerializer<Date> {


	/**
	 * One Calendar is shared by all instances and calls. dateFromString resets its time zone
	 * before each use.
	 */
	static Calendar cal = new GregorianCalendar();

	@Override
	public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
	        throws JsonParseException 
	{
		// An empty string gives null. getAsJsonPrimitive throws if the element is not a primitive.
		if(Util.isNullOrEmpty(json.getAsJsonPrimitive().getAsString()))
			return null;
	    return dateFromString(json.getAsJsonPrimitive().getAsString());
	}

	  @Override
	  public JsonElement serialize(final Date src, Type typeOfSrc, final JsonSerializationContext context) {
	    // A +0100 offset is always appended. On reading, the millis alone fix the instant.
	    return new JsonPrimitive("/Date(" + src.getTime() + "+0100)/");
	  }

	/**
	 * Parses dates represented as Microsoft JSON escaped dates, such as /Date(1313498578000)/ in the WCF web
	 * service.
	 * 
	 * @param date the serialized date string
	 * @return a java.util.Date object for a serialized WCF/JSON date object
	 */
	public static Date dateFromString(String date) 
	{
		// looks for date strings formatted like so: /Date(1313498578000)/
		// where the number is milliseconds since the epoch,
		// optionally followed by a '+' or '-' and an offset specifying the timezone
		Pattern dateRegex = Pattern.compile("\\/(Date\\((-?.*?)([\\+,\\-].*)?\\))\\/");
		Matcher m = dateRegex.matcher(date);
		// matches() must run before group(3). If the string does not match, group throws
		// IllegalStateException.
		m.matches();
		// This holds the sign and digits, for example "+0100". For "/Date(1313498578000)/" it is
		// null, so the zone ID becomes "GMTnull", which falls back to GMT.
		String offsetSign = m.group(3);
		// Keeps only the millisecond digits, so "/Date(1313498578000+0100)/" becomes
		// "1313498578000".
		date = m.replaceAll("$2");

		if (Util.isNullOrEmpty(date)) 
    		return null;
		else
		{
	        synchronized (cal) {
	        cal.setTimeZone(TimeZone.getTimeZone("GMT" + offsetSign));
	        // The returned Date is the same instant whatever the zone. The zone only affects the
	        // calendar's fields.
	        cal.setTimeInMillis(new Long(date));
	        return cal.getTime();
	        }
		}
	}

}
