/*
 * Holds preference key names and mutable static flags that screens read and write while the app
 * runs. There are no methods. The flags live only in memory, so they start at their declared
 * values each time the process starts and are changed only by assignments elsewhere.
 */
package com.zalvodex.util;

/**
 * App-wide settings: preference keys and the flags that the sync and job screens share while the
 * app runs.
 */
public class Config
{
    /** Preference keys. Preferences.clearAllPreferences removes every String key listed here. */
    public static class Prefs
    {
        public static final String COMPANY_SYNC_VERSION = "COMPANY_SYNC_VERSION";
        public static final String PRIMARY_DEVICE = "PRIMARY_DEVICE";
        public static final String SYNC_V2 = "SYNC_V2";
        public static final String FIRST_TIME_SYNC_AFTER_UPDATE_11869 = "FIRST_TIME_SYNC_AFTER_UPDATE_11869";
        public static final String VALIDATION_ERROR = "VALIDATION_ERROR";
        public static final String DEFAULT_EQUIPMENT_ORDER_3 = "DEFAULT_EQUIPMENT_ORDER_3";
        /**
         * Unlike the keys above, this field and the next are not final, so assignments elsewhere
         * can change them.
         */
        public static String NUMBER_OF_JOBS_DOWNLOADED = "NUMBER_OF_JOBS_DOWNLOADED";

        /** "ManualSync" or "ScheduledSync": who started the sync that runs now. */
        public static String AUTO_OR_MANUAL_SYNC = "ManualSync";
    }

    /**
     * Inside Config, the plain name Boolean means this nested class and not java.lang.Boolean, so
     * code here must write java.lang.Boolean to mean the wrapper type.
     */
    public static class Boolean
    {
        public static boolean AUTO_SYNC_MODE = false;
        public static boolean IN_BACKGROUND_SYNC_MODE = false;
        public static boolean ANYTHING_CHANGED_ON_JOB = false;
        public static boolean INCLUDE_DATE_ENGINEER_PLANNING = false;
        public static boolean USE_EXTRA_SYNC_CATCHER = false;
        public static boolean GOT_ALL_CLASS_LINKS_FROM_SKYNET = false;
        public static boolean FIRST_TIME_ACTION_LIST_SYNC = false;
        public static boolean ACTION_LIST_COUNT_SUCCESSFUL = false;

        /**
         * One success flag per synced area. All of them start false, and nothing in this class
         * sets or resets them.
         */
        public static boolean JOB_SYNC_SUCCESS = false;
        public static boolean ACTIONLIST_SYNC_SUCCESS = false;
        public static boolean CLASSIFICIATIONS_SYNC_SUCCESS = false;
        public static boolean COMPANIES_SYNC_SUCCESS = false;
        public static boolean CURRENCY_SYNC_SUCCESS = false;
        public static boolean EQUIPMENT_SYNC_SUCCESS = false;
        public static boolean FGAS_SYNC_SUCCESS = false;
        public static boolean NOTES_SYNC_SUCCESS = false;
        public static boolean PRODUCTS_SYNC_SUCCESS = false;
        public static boolean VEHICLES_SYNC_SUCCESS = false;

        /** Number of action lists the server reported (/ActionListCount). */
        public static int ACTION_LIST_COUNT = 0;
    }

    public static class Ints
    {
        /**
         * Compile-time constants, so their values are copied into the code that uses them.
         */
        public static final int AUTOMATIC_SYNCHRONISATION_BEGINNING_HOUR = 6;
        public static final int AUTOMATIC_SYNCHRONISATION_END_HOUR = 18;
    }

    public static class JobActivitySettings
    {
        /**
         * Starts false in each process.
         */
        public static boolean JOB_ACTIVITY_FIRST_RUN = false;
    }
}
