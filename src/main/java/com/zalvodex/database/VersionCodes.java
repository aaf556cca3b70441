/*
 * Integer constants for the schema versions that SchemaUpgrade.Upgrade can start from, most of
 * them used as its case labels.
 */
package com.zalvodex.database;

/**
 * Schema version numbers that SchemaUpgrade.Upgrade receives as oldVersion and matches in its
 * switches. The values are not contiguous: nothing is defined for 34 to 39 or for 44. Values used
 * as case labels in the same switch must differ, or Upgrade will not compile. A new version goes
 * after 52, with a case appended to the end of the second switch.
 */
public class VersionCodes {
    /**
     * No case in Upgrade matches 1, so a database stored at this version gets no step.
     */
    public static final int VERSION_BASE_V1 = 1;
    /**
     * For each version from 2 through 15, the case runs its own steps and returns, with no
     * fall-through into later versions.
     */
    public static final int VERSION_DATE_UPLOADED_V2 = 2;
    public static final int VERSION_PREVIOUSLY_ALLOCATED_ID_V3 = 3;
    public static final int VERSION_SIGNATURE_FOREIGN_TABLE_V4 = 4;
    public static final int VERSION_SIGNATURE_FROM_REMOTE_V5 = 5;
    public static final int VERSION_ADDED_HIDDEN_COLUMN_TO_JOB_V6 = 6;
    public static final int VERSION_ADDED_QUANTITY_COLUMN_TO_PROD_ALLOC_V7 = 7;
    public static final int VERSION_ADDED_ORIGINATOR_FIELD_V8 = 8;
    public static final int VERSION_ADDED_ARCHIVED_ON_DEVICE_DATE_V9 = 9;
    public static final int VERSION_ADDED_GPSPING_TABLE_V10 = 10;

    public static final int VERSION_ADDED_DATEUPLOADFAILED_AND_UPLOADFAILED_V11 = 11;
    public static final int VERSION_ADDED_TBASE_DELETED_COLUMN_V12 = 12;
    public static final int VERSION_ADDED_LOG_COLUMNS_V13 = 13;
    public static final int VERSION_ADDED_JOBATTACHMENTUPLOADFAILED_COLUMN_V14 = 14;
    public static final int VERSION_ADDED_ACTIONLISTTABLES_V15 = 15;
    /**
     * From 16 through 33, a match falls through every later case of the first switch and then
     * continues at 45.
     */
    public static final int VERSION_ADDED_ACTIONLIST_TO_LOG_V16 = 16;
    public static final int VERSION_ADDED_ACTIONLISTITEM_PATH_COLUMN_V17 = 17;
    public static final int VERSION_ADDED_BACKGROUND_SYNC_CONFIG_V18 = 18;
    public static final int VERSION_ADDED_READ_UNREAD_COLUMN_V19 = 19;
    public static final int VERSION_ADDED_PRIVILEGES_V20 = 20;
    public static final int VERSION_ADDED_SYNC_CONFIG_DATETIME_V21 = 21;
    public static final int VERSION_ADDED_FGAS_V22 = 22;
    public static final int VERSION_ADDED_EQUIPMENT_REFRIGERANT_SYSTEMID_V23 = 23;
    public static final int VERSION_FIX_EQUIPMENT_REFRIGERANT_SYSTEMID_V24 = 24;
    public static final int VERSION_ADDED_SLA_V25 = 25;
    public static final int VERSION_ADDED_ACTIONLIST_FIX = 26;
    public static final int VERSION_ADDED_INSTANCE_DATE = 27;
    public static final int VERSION_ADDED_SERVERID_TABLE = 28;
    public static final int VERSION_ADDED_ADDRESSCONTACTID_COLUMN = 29;
    public static final int VERSION_ADDED_CHANGEDONDEVICE_COLUMN = 30;
    public static final int VERSION_ADDED_MODIFIEDUSERIDNONSYSTEM = 31;
    public static final int VERSION_ADDED_MODIFIEDUSERIDNONSYSTEM_TODELETEJOBS = 32;
    /**
     * Last case of the 16 to 33 chain; besides its own step, it alters the Group table and sets
     * nextVersion to 45.
     */
    public static final int VERSION_ADDED_MODIFIEDUSERIDNONSYSTEM_TOGPSPING = 33;
    /**
     * Version 40 runs only addModifiedUserIDNonSystemToMissingTables before the chain from 45 to
     * 52.
     */
    public static final int VERSION_ADDED_MODIFIEDUSERIDNONSYSTEM_TOMISSINGTABLES2 = 40;
    /**
     * 41, 42 and 43 match no case in either switch, so Upgrade runs nothing for them.
     */
    public static final int VERSION_ADD_ACTION_LIST_USER_VALUE = 41;
    public static final int VERSION_ADD_ACTION_LIST_ITEM_USER_VALUE_COLS = 42;
    public static final int VERSION_ADD_ACTION_LIST_ITEM_USER_VALUE_STORAGE_COLS = 43;
    /**
     * First case of the second switch, and the value that nextVersion is set to after the first
     * chain.
     */
    public static final int VERSION_ADDED_ACTIONLISTITEM_ANSERLINKITEMID = 45;

    public static final int VERSION_ADDED_USERFIELDS_TO_ACTION_LIST = 46;
    public static final int VERSION_ADDED_EQUIPMENT_ACTION_LIST_TABLES = 47;
    public static final int VERSION_ADDED_JOB_ALE_OVERRIDE = 48;
    public static final int VERSION_ADDED_IS_EDITED_LOCALLY = 49;
    public static final int VERSION_ADDED_IS_EDITED_LOCALLY_MISSING_TABLES = 50;
    public static final int VERSION_ADDED_IS_ACTION_LIST_COMPLETE_COLUMN= 51;
    /**
     * Highest version handled: from 52, only addCheckDataToSignatureInstance runs.
     */
    public static final int VERSION_ADDED_SIGNATURE_INSTANCE_CHECK_DATA = 52;
}
