/*
 * Static helpers used across the app: null-or-empty tests, alert dialog builders, date arithmetic
 * on java.util.Calendar, a Gson instance with the app's date, enum and Boolean adapters, and
 * packing of ID strings into pipe-separated batches. getGuids combines several of them. It posts a
 * query through HttpWrapper, parses the JSON reply with getInitialisedGson, and subtracts the GUID
 * pairs already held in a local ORMLite table. The batching methods share one loop shape, in which
 * the running input index decides when a batch closes, not the count of kept entries. Every method
 * is static and works only on its arguments and locals.
 */
package com.zalvodex.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalvodex.deserializers.BooleanSerializer;
import com.zalvodex.deserializers.EActionListLinkTypeDeserializer;
import com.zalvodex.deserializers.EClassificationFreeNumberDeserializer;
import com.zalvodex.deserializers.EClassificationFreeTypeDeserializer;
import com.zalvodex.deserializers.EClassificationTableNameDeserializer;
import com.zalvodex.deserializers.EClassificationTypeDeserializer;
import com.zalvodex.deserializers.EContactMethodDeserializer;
import com.zalvodex.deserializers.EItemTypeDeserializer;
import com.zalvodex.deserializers.ENoteTypeDeserializer;
import com.zalvodex.deserializers.WcfCalendarDeserializer;
import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Generic utility methods
 */
public class Util {
    public static final String TAG = "Util";

    /**
     * Empty means null, a String that is blank after trim, a zero-length array of any component
     * type, or an empty List. Arrays are checked through reflection, so primitive arrays such as
     * int[] work too. A non-blank String and any other type, including an empty Set or Map, give
     * false. For example "  " is empty while " a " is not.
     */
    public static boolean isNullOrEmpty(Object s) {
        if (s == null)
            return true;
        else if (s instanceof String) {
            if (((String) s).trim().equals(""))
                return true;
        } else if (s.getClass().isArray())
            return Array.getLength(s) == 0;
        else if (s instanceof List)
            return ((List<?>) s).isEmpty();
        else if (s instanceof Object[])
            return ((Object[]) s).length == 0;
        return false;
    }

    /**
     * Shows a Generic Dialog with a single button
     * @param context - context
     * @param message - text to display
     * @param title - Dialog title
     */
    public static void showGenericMessageBox(Context context, String message, String title) {
        final Context myCon = context;

        AlertDialog.Builder alert = new AlertDialog.Builder(myCon);
        alert.setMessage(message);
        if (title != null)
            alert.setTitle(title);
        // The only button just dismisses the dialog; no result is reported back to the caller.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        // Any exception from building or showing the dialog is dropped, so callers never see it.
        // One case is a context that cannot host a dialog window.
        try {
            alert.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Same as the full overload, with the negative button labelled "Cancel".
     */
    public static AlertDialog.Builder createDialog(Context context, String message, String title, View view) {
        return createDialog(context, message, title, "Cancel", view);
    }

    /**
     * Returns the builder without showing it, so callers can add positive buttons or listeners
     * before calling show(). A null message, title or view is simply left off. The only button
     * added here is the negative one, which dismisses the dialog.
     */
    public static AlertDialog.Builder createDialog(Context context, String message, String title, String cancelButtonText, View view) {
        final Context myCon = context;
        AlertDialog.Builder alert = new AlertDialog.Builder(myCon);
        if (message != null)
            alert.setMessage(message);
        if (title != null)
            alert.setTitle(title);
        if (view != null)
            alert.setView(view);

        alert.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        return alert;
    }

    /**
     * Works like createDialog but replaces the plain title with a large, centred, red TextView.
     * The TextView is built even when title is null. It is only attached when a title is given, so
     * a null title leaves the dialog with no title at all.
     */
    public static AlertDialog.Builder createWarningDialog(Context context, String message, String title, String cancelButtonText,View view) {
        final Context myCon = context;
        AlertDialog.Builder alert = new AlertDialog.Builder(myCon);

        TextView tv=new TextView(context);
        // Text size is in sp and padding is in raw pixels.
        tv.setTextSize(24.0f);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(50, 50, 50, 50);
        tv.setTextColor(Color.RED);
        tv.setText(title);

        if (message != null)
            alert.setMessage(message);
        if (title != null)
            alert.setCustomTitle(tv);
        if (view != null)
            alert.setView(view);

        alert.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        return alert;
    }

    /*
     * DateTime functions
     */
    public static Date timestampInmillisecondsToDate(long timeInMilliseconds) {
        java.util.Date date = new java.util.Date(timeInMilliseconds);
        return date;
    }

    /**
     * Only the day moves to the month's first day; today's time of day, including seconds, is
     * kept. For example, a call mid-month at 09:30 returns the first of that month at 09:30, not
     * midnight.
     */
    public static Date getDateOfStartOfMonth() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new java.util.Date());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * getActualMaximum follows the real month length, so this gives the 28th, 29th, 30th or 31st
     * as needed. The time is the current time of day, not the end of that day.
     */
    public static Date getDateOfEndOfMonth() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new java.util.Date());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public static Date getDateOfEndOfWeek() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new java.util.Date());
        // The actual maximum of DAY_OF_WEEK is Calendar.SATURDAY, so the result is the Saturday of
        // the current week at the current time. Which week counts as current depends on the
        // locale's first day of week.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
        return calendar.getTime();
    }

    /*
     * Gson functions
     */
    public static Gson getInitialisedGson() {
        // A fresh Gson is built on every call. Date, each listed enum and Boolean go through the
        // registered adapter classes. Complex map key serialization writes maps with non-string
        // keys as arrays of key/value pairs instead of calling toString() on the keys.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new WcfCalendarDeserializer());
        builder.registerTypeAdapter(Enums.eContactMethod.class, new EContactMethodDeserializer());
        builder.registerTypeAdapter(Enums.eClassificationFreeNumberFormat.class, new EClassificationFreeNumberDeserializer());
        builder.registerTypeAdapter(Enums.eClassificationFreeType.class, new EClassificationFreeTypeDeserializer());
        builder.registerTypeAdapter(Enums.eClassificationType.class, new EClassificationTypeDeserializer());
        builder.registerTypeAdapter(Enums.eClassificationTableName.class, new EClassificationTableNameDeserializer());
        builder.registerTypeAdapter(Enums.eItemType.class, new EItemTypeDeserializer());
        builder.registerTypeAdapter(Enums.eNoteType.class, new ENoteTypeDeserializer());
        builder.registerTypeAdapter(Enums.eActionListLinkType.class, new EActionListLinkTypeDeserializer());
        builder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        builder.enableComplexMapKeySerialization();


        return builder.create();
    }


    /**
     * Checks if any application is available to handle the given intent
     *
     * @param context - current context
     * @param action  - intent action constant String
     * @return - false if no application found, otherwise true
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT, which are the
        // ones startActivity can resolve for an implicit intent. A true result therefore means
        // launching this action should find a handler.
        List resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }


    public static void setActionBarFont(Context context, ActionBar actionBar, String customFontFilename,
                                        CharSequence defaultActionBarTitle) {
        // A missing action bar makes this call a no-op.
        if (actionBar == null)
            return;
        final SpannableString s = new SpannableString(defaultActionBarTitle);
        // The span covers the whole title, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // the span from growing over text inserted at either edge.
        s.setSpan(new TypefaceSpan(context, customFontFilename), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
    }

    public static int getPixelsFromDp(Activity activity, int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Rounds up, not to the nearest pixel. At density 1.5, 3 dp gives 4.5 and thus 5 px, while
        // 10 dp gives exactly 15.
        return (int) Math.ceil(dp * metrics.density);
    }

    /**
     * time must contain a colon; without one, the [1] index throws, and non-numeric parts throw
     * NumberFormatException. Seconds are set to zero, but milliseconds are kept from date.
     * Calendar is lenient by default, so "25:00" rolls over to 01:00 on the next day.
     */
    public static Date addTimeToDate(Date date, String time) {
        String hours = time.split(":")[0];
        String mins = time.split(":")[1];

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
        calendar.set(Calendar.MINUTE, Integer.parseInt(mins));
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    /**
     * Groups the GUID part of "GUID|SyncGUID" sets into pipe separated batches
     *
     * @param input    -  String[] of "GUID|SyncGUID" sets
     * @param maxCount - The index interval at which a batch is closed
     * @return - String array of pipe separated GUID batches
     */
    public static String[] createPipeSepGUIDArray(String[] input, int maxCount) {
        ArrayList<String> back = new ArrayList<String>();
        // c is the input index and advances for skipped entries too. If a skipped entry falls on a
        // closing index, that batch does not close there and keeps growing until the next closing
        // index.
        int c = -1;
        String localGUIDs = "";
        String GUID = "";
        for (String val : input) {
            c++;
            try {
                // Only the part before the first pipe is kept. A null entry throws here and is
                // skipped.
                GUID = val.split("\\|")[0];
            } catch (Exception ex) {
                Log.e(TAG, "GUID THAT FAILED WAS: ");
                ex.printStackTrace();
                continue;
            }
            if (Util.isNullOrEmpty(GUID) == true)
                continue;
            // Trace with maxCount 2 and five entries a|x to e|x. Indices 0 and 1 build "a|b|", and
            // index 2 passes 2 % 2 == 0 and closes "a|b|c". Index 3 opens "d|", and index 4 is
            // last, so it closes "d|e". The first batch therefore holds maxCount + 1 GUIDs and
            // later batches hold maxCount.
            if (c == input.length - 1) {
                localGUIDs = localGUIDs + GUID;
                back.add(localGUIDs);
                localGUIDs = "";
                break;
            } else if (c != 0 && c % maxCount == 0) {
                localGUIDs = localGUIDs + GUID;
                back.add(localGUIDs);
                localGUIDs = "";
            } else {
                localGUIDs = localGUIDs + GUID;
                localGUIDs = localGUIDs + "|";
            }
        }
        // Reached when the final entries were skipped, so the open batch still ends in a pipe,
        // which substring drops. An empty input, or one whose entries are all skipped, returns an
        // empty array.
        if (!localGUIDs.isEmpty())
            back.add(localGUIDs.substring(0, localGUIDs.length() - 1));
        return back.toArray(new String[] {});
    }

    /**
     * Posts objectName and the locally stored last sync date to /getGUIDs and expects a JSON array
     * of strings back. It then returns the server entries that do not match any local row's
     * "syncGUID|syncVersionGUID" pair.
     */
    public static <T extends TBase> String[] getGuids(Context context, String objectName, RuntimeExceptionDao<T, Integer> listToWorkOn) {
        String result = "";
        String url = "/getGUIDs";
        ArrayList<ContentValues> contentValArray = new ArrayList<ContentValues>();
        ContentValues contentVal = new ContentValues();
        // Object name needs to exactly match object
        contentVal.put("Object", objectName);

        LastSyncTimeManager last=new LastSyncTimeManager();
        contentVal.put("LastSync", last.GetLocalLastSyncDate(context));

        contentValArray.add(contentVal);
        try {
            // An HTTP failure leaves result empty. Gson returns null for empty input, which the
            // null check below turns into an empty array.
            result = HttpWrapper.PostRequest(context, url, contentValArray);
        } catch (Exception e1) {
            e1.printStackTrace();
            result = "";
        }
        String[] back;
        try {
            back = Util.getInitialisedGson().fromJson(result, String[].class);
            if(back==null)
                back=new String[]{};
            // With an empty local table, the server entries come back untouched, with their
            // original case and whitespace. The path below returns them lowercased and trimmed
            // instead.
            if (listToWorkOn.countOf() == 0)
                return back;

            ArrayList<String> list = new ArrayList<String>(Arrays.asList(back));
            if (list.size() == 0)
                return new String[]{};

            // Normalise to lower case without surrounding whitespace
            for (ListIterator<String> iterator = list.listIterator(); iterator.hasNext(); ) {
                iterator.set(iterator.next().toLowerCase().trim());
            }
            Iterator<T> iterator = listToWorkOn.iterator();
            while (iterator.hasNext()) {
                TBase tmp = iterator.next();
                // A row lacking either GUID never removes an entry.
                if (tmp.getSyncGUID() == null || tmp.getSyncVersionGUID() == null)
                    continue;

                String syncGUID = tmp.getSyncGUID().trim().toLowerCase();
                String syncVersionGUID = tmp.getSyncVersionGUID().trim().toLowerCase();
                String lookup = syncGUID + "|" + syncVersionGUID;
                // List.remove(Object) drops only the first equal element, so each local row
                // removes at most one entry. For example, a server entry "abc|v2" stays when the
                // local row holds "abc|v1".
                list.remove(lookup.toLowerCase().trim());
            }
            // Removes one empty string, if present.
            list.remove("");
            back = list.toArray(new String[]{});
        } catch (Exception ex) {
            back = new String[]{};
        }
        return back;
    }

    /**
     * Groups the input into pipe separated batches
     *
     * @param input    -  String[] of GUIDS
     * @param maxCount - The index interval at which a batch is closed
     * @return - String array of pipe separated GUID batches
     */
    public static String[] createPipeSepGenericArray(String[] input, int maxCount) {
        // Same batching as createPipeSepGUIDArray, but whole entries are kept and null or blank
        // ones are skipped. For example, maxCount 2 over a, b, c, d, e yields "a|b|c" and "d|e".
        ArrayList<String> back = new ArrayList<String>();
        String localGUIDs = "";

        // Integer.MAX_VALUE means no limit: every entry goes into one string through
        // createPipeSepArray. That method does not skip blank entries.
        if (maxCount == Integer.MAX_VALUE) {
            return createPipeSepArray(input);
        }

        int c = -1;
        for (String val : input) {
            c++;
            if (Util.isNullOrEmpty(val) == true)
                continue;
            if (c == input.length - 1) {
                localGUIDs = localGUIDs + val;
                back.add(localGUIDs);
                localGUIDs = "";
                break;
            } else if (c != 0 && c % maxCount == 0) {
                localGUIDs = localGUIDs + val;
                back.add(localGUIDs);
                localGUIDs = "";
            } else {
                localGUIDs = localGUIDs + val;
                localGUIDs = localGUIDs + "|";
            }
        }
        if (!localGUIDs.isEmpty())
            back.add(localGUIDs.substring(0, localGUIDs.length() - 1));
        return back.toArray(new String[]{});
    }
    /**
     * Always returns a one-element array. An empty input skips the trailing-pipe removal and
     * yields one empty string. A null input throws at input.length.
     */
    public static String[] createPipeSepArray(String[] input) {
        ArrayList<String> back = new ArrayList<String>();
        // The capacity only presizes the builder and does not affect the output.
        StringBuilder builder=new StringBuilder((input.length*37)+4);

        for (String id : input){
            builder.append(id);
            builder.append("|");
        }
        // Removes the trailing pipe: for ["a","b"] the builder holds "a|b|" and becomes "a|b".
        if(!Util.isNullOrEmpty(input))
            builder.deleteCharAt(builder.length()-1);
        back.add(builder.toString());
        return back.toArray(new String[]{});
    }
    /**
     * Falls back to 2000 when the preference is unset or is not an integer. Any parsed value,
     * including zero or a negative number, is returned unchanged.
     */
    public static int getSyncBatchSize(Context context) {
        Preferences pref = new Preferences();
        String sizeFromPrefs = pref.getString(context, "sync_batch_size", "");
        if (sizeFromPrefs.equals(""))
            return 2000;

        int size = 0;
        try {
            size = Integer.parseInt(sizeFromPrefs);
        } catch (Exception ex) {
            size = 2000;
        }
        return size;
    }

    public static float getBatteryLevel(Context context) {
        // Passing a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast registers
        // nothing. It just returns the last battery intent, or null if there is none, which gives
        // -1.
        Intent batteryIntent = context.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null)
            return -1;

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // If either extra is missing, the method returns a neutral 50 instead of failing.
        if (level == -1 || scale == -1) {
            return 50.0f;
        }
        // Scales to a percentage: level 45 of scale 100 gives 45.0, and level 3 of scale 5 gives
        // 60.0.
        return ((float) level / (float) scale) * 100.0f;
    }

    /**
     * Produces versionName, then " build ", then versionCode. The lookup is for the app's own
     * package. NameNotFoundException is rethrown as an unchecked RuntimeException, so callers need
     * no try block.
     */
    public static String getVersionCredentials(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new StringBuilder()
                    .append(packageInfo.versionName).append(" build ").append(packageInfo.versionCode)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String correctNameCase(String name) {
        return name;
    }


    /**
     * Parses out any non digit characters.
     */
    public static Double getDigitsFromString(String input){
        // Keeps only digits and dots before parsing, so "$1,234.50" becomes "1234.50" and then
        // 1234.5. A minus sign is lost, so "-5" gives 5.0. Text that still fails to parse, such as
        // "" or "1.2.3", returns 0.0; a null input throws.
        Double result=0.0;
        String s = input.replaceAll("[^\\d.]", "");
        try{
            result=Double.parseDouble(s);
        }catch(NumberFormatException nf){}
        return result;
    }
}
