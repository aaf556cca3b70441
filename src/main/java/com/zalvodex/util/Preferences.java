/*
 * Wraps the app's default SharedPreferences with typed getters and setters keyed by string. Every
 * call looks the preferences up again from the given context, and each put commits at once, so an
 * instance holds no state. Dates are stored as strings in dd-MM-yyyy HH:mm:ss form.
 * clearAllPreferences deletes every key named by a String field of Config.Prefs.
 */
package com.zalvodex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Preferences
{

    public Preferences()
    {

    }

    public SharedPreferences getPreferences(Context context)
    {

        try
        {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        catch (NullPointerException npe)
        {
            Log.e(context.toString(), "Error - Null Pointer Exception");
        }

        return null;
    }

    public SharedPreferences.Editor getEditor(Context context)
    {
        return getPreferences(context).edit();
    }

    /*
     * Get Preferences
     */

    public String getString(Context context, String key, String defValue)
    {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * The shorter getters fall back to fixed defaults: "" for strings, -1 for int and long, false
     * for booleans, and the current time for dates. A missing int or long therefore reads the same
     * as a stored -1.
     */
    public String getString(Context context, String key)
    {
        return getString(context, key, "");
    }

    public int getInt(Context context, String key, int defValue)
    {
        return getPreferences(context).getInt(key, defValue);
    }

    public int getInt(Context context, String key)
    {
        return getInt(context, key, -1);
    }

    public boolean getBoolean(Context context, String key, boolean defValue)
    {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public boolean getBoolean(Context context, String key)
    {
        return getBoolean(context, key, false);
    }

    public long getLong(Context context, String key, long defValue)
    {
        return getPreferences(context).getLong(key, defValue);
    }

    public long getLong(Context context, String key)
    {
        return getLong(context, key, -1);
    }

    public Date getDate(Context context, String key, Date defValue)
    {
        // This pattern must match the one in putDate. Text stored in any other layout, such as
        // yyyy-MM-dd HH:mm:ss.SSS, fails to parse and yields defValue.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String storedDate = getString(context, key, null);
        // Passing null as the string default marks a missing key, as distinct from any stored
        // text.
        if (storedDate == null)
        {
            return defValue;
        }

        try
        {
            return format.parse(storedDate);
        }
        catch (ParseException e)
        {
            // Unparseable stored date, fall back to the default value
            e.printStackTrace();
            return defValue;
        }
    }

    public Date getDate(Context context, String key)
    {
        // The default is created at call time, so a missing or unparseable date reads as the
        // current moment.
        return getDate(context, key, new Date());
    }

    /*
     * Put Preferences
     */

    public void putString(Context context, String key, String value)
    {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        getEditor(context).putString(key, value).commit();
    }

    public void putBoolean(Context context, String key, boolean value)
    {
        getEditor(context).putBoolean(key, value).commit();
    }

    public void putInt(Context context, String key, int value)
    {
        getEditor(context).putInt(key, value).commit();
    }

    public void putLong(Context context, String key, Long value)
    {
        getEditor(context).putLong(key, value).commit();
    }

    public void putDate(Context context, String key, Date value)
    {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        putString(context, key, format.format(value));
    }

    /*
     * End Put Preferences
     */

    public void deleteKey(Context context, String key)
    {
        try
        {
            // Failures are swallowed, so clearAllPreferences carries on past any key it cannot
            // remove.
            getEditor(context).remove(key).commit();
        }
        catch (Exception e)
        {

        }
    }

    public void clearAllPreferences(Context c)
    {
        Class<Config.Prefs> prefs = Config.Prefs.class;
        Field[] fields = prefs.getDeclaredFields();

        for (Field p : fields)
        {
            if (p.getType() == String.class)
            {
                try
                {
                    Object objectClass = String.class;
                    // For a static field the argument is ignored. This therefore reads the String
                    // constant's value, which is the preference key to delete.
                    Object key = p.get(objectClass);
                    if (key instanceof String)
                    {
                        deleteKey(c, (String) key);
                    }
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
