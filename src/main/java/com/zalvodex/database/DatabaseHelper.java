/*
 * Wraps OrmLite's SQLite helper around one named database file whose tables are the model classes
 * in CLASSES. The framework calls onCreate, which builds every table in CLASSES, or onUpgrade,
 * which steps a SchemaUpgrade through each version up to DATABASE_VERSION. After that, callers
 * fetch DAOs through getGenericDao or getGenericREDao, which also create a table if it is missing.
 * Resets differ in depth: clearSoftDatabase empties the SOFTCLASSES subset, clearDatabase empties
 * all of CLASSES, and deleteDatabase removes the file itself. createEmptyDataBase and openDataBase
 * work on files directly, copying a bundled asset or test-opening a path.
 */
package com.zalvodex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Passed to the superclass as the schema version; when an existing file carries a lower stored
     * version, onUpgrade runs from that stored version up to this one.
     */
    private static final int DATABASE_VERSION = 52;
    Context context;
    /**
     * Every model table this database holds, in the order createDatabases creates them and
     * clearDatabase empties them. onCreate runs only for a new file, so existing databases get new
     * tables through onUpgrade or through the table check in getGenericDao and getGenericREDao.
     */
    public static Class[] CLASSES = {
        com.zalvodex.models.TAndroidBackgroundSyncConfig.class,
        com.zalvodex.models.TActionList.class,
        com.zalvodex.models.TActionListItem.class,
        com.zalvodex.models.TActionListItemLink.class,
        com.zalvodex.models.TAddress.class,
        com.zalvodex.models.TClassification.class,
        com.zalvodex.models.TClassificationLink.class,
        com.zalvodex.models.TClassificationTable.class,
        com.zalvodex.models.TCompany.class,
        com.zalvodex.models.TContact.class,
        com.zalvodex.models.TContactLink.class,
        com.zalvodex.models.TContactItem.class,
        com.zalvodex.models.TCurrency.class,
        com.zalvodex.models.TDocument.class,
        com.zalvodex.models.TEngineerPlanning.class,
        com.zalvodex.models.TEquipment.class,
        com.zalvodex.models.link_tables.TEquipmentLink.class,
        com.zalvodex.models.TJob.class,
        com.zalvodex.models.TJobItem.class,
        com.zalvodex.models.TLog.class,
        com.zalvodex.models.TNote.class,
        com.zalvodex.models.TProduct.class,
        com.zalvodex.models.TProductAllocation.class,
        com.zalvodex.models.TProductCategory.class,
        com.zalvodex.models.TSignature.class,
        com.zalvodex.models.TSignatureInstance.class,
        com.zalvodex.models.TUser.class,
        com.zalvodex.models.TPrivilege.class,
        com.zalvodex.models.TUserPriv.class,
        com.zalvodex.models.TGroupPriv.class,
        com.zalvodex.models.TGroup.class,
        com.zalvodex.models.TUserSetting.class,
        com.zalvodex.models.TVehicle.class,
        com.zalvodex.models.TCylinder.class,
        com.zalvodex.models.TRefridgerentType.class,
        com.zalvodex.models.TLinker.class,
        com.zalvodex.models.TRefrigerationSystem.class,
        com.zalvodex.models.TRefrigerantAllocation.class,
        com.zalvodex.models.TServerID.class,
        com.zalvodex.models.TEquipmentActionListLink.class,
        com.zalvodex.models.TDeletedJobs.class
      };

    /**
     * Subset of CLASSES emptied by clearSoftDatabase; it leaves out TUser, TVehicle, TCylinder,
     * TRefridgerentType, TRefrigerationSystem, TRefrigerantAllocation, TServerID,
     * TEquipmentActionListLink and TDeletedJobs, so their rows survive a soft clear.
     */
    public static Class[] SOFTCLASSES = {
        com.zalvodex.models.TAndroidBackgroundSyncConfig.class,
        com.zalvodex.models.TActionList.class,
        com.zalvodex.models.TActionListItem.class,
        com.zalvodex.models.TActionListItemLink.class,
        com.zalvodex.models.TAddress.class,
        com.zalvodex.models.TClassification.class,
        com.zalvodex.models.TClassificationLink.class,
        com.zalvodex.models.TClassificationTable.class,
        com.zalvodex.models.TCompany.class,
        com.zalvodex.models.TContact.class,
        com.zalvodex.models.TContactLink.class,
        com.zalvodex.models.TContactItem.class,
        com.zalvodex.models.TCurrency.class,
        com.zalvodex.models.TDocument.class,
        com.zalvodex.models.TEngineerPlanning.class,
        com.zalvodex.models.TEquipment.class,
        com.zalvodex.models.link_tables.TEquipmentLink.class,
        com.zalvodex.models.TJob.class,
        com.zalvodex.models.TJobItem.class,
        com.zalvodex.models.TLog.class,
        com.zalvodex.models.TNote.class,
        com.zalvodex.models.TProduct.class,
        com.zalvodex.models.TProductAllocation.class,
        com.zalvodex.models.TProductCategory.class,
        com.zalvodex.models.TSignature.class,
        com.zalvodex.models.TSignatureInstance.class,
        com.zalvodex.models.TPrivilege.class,
        com.zalvodex.models.TUserPriv.class,
        com.zalvodex.models.TGroupPriv.class,
        com.zalvodex.models.TGroup.class,
        com.zalvodex.models.TUserSetting.class,
        com.zalvodex.models.TLinker.class
      };

    /**
     * The context is kept for the asset and database-path lookups in copyDataBase; the name is a
     * file name that the superclass resolves inside the app's databases folder.
     */
    public DatabaseHelper(Context context, String databasename) {
        super(context, databasename, null, DATABASE_VERSION);
        this.context = context;
    }

    public String getCurrentDatabaseName() {
        return this.getDatabaseName();
    }

    /**
     * onCreate cannot throw checked exceptions, so SQLException is rethrown unchecked; it runs
     * only when the file has no schema yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
    {
        try {
            createDatabases();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * getReadableDatabase opens or creates the helper's own database first, running onCreate on a
     * new file, and then the bundled asset is written to demoDatabase.db. That target is fixed, so
     * it is the helper's own file only when the helper was built with that name. A copy failure
     * becomes an Error, not the declared IOException.
     */
    public void createEmptyDataBase() throws IOException {
        this.getReadableDatabase();

        try {
                copyDataBase();
        } catch (IOException e) {
                throw new Error("Error copying database");
        }
    }

    /**
     * createTableIfNotExists makes repeat calls harmless, and synchronized keeps two threads using
     * this helper from creating the same table at once.
     */
    public synchronized void createDatabases() throws SQLException {
        ConnectionSource cs = getConnectionSource();
        for (int i = 0; i < CLASSES.length; i++) {
            TableUtils.createTableIfNotExists(cs, CLASSES[i]);
        }
    }

    /**
     * clearTable deletes every row but keeps the tables, so the structure and stored schema
     * version stay as they are.
     */
    public void clearDatabase() throws SQLException {
        ConnectionSource cs = getConnectionSource();
        for (int i = 0; i < CLASSES.length; i++) {
            TableUtils.clearTable(cs, CLASSES[i]);
        }
    }
    
    /**
     * The writable handle is opened only to learn the file path and is closed before deletion;
     * SQLiteDatabase.deleteDatabase then removes the file along with its journal and side files. A
     * later getWritableDatabase on this helper makes a new empty file and runs onCreate.
     */
    public void deleteDatabase() throws SQLException{
        SQLiteDatabase db = this.getWritableDatabase();
        String dbPath = db.getPath();
        db.close();
        File df = new File(dbPath);
        if (df.exists()){
            SQLiteDatabase.deleteDatabase(df);
        }
        
    }

    public void clearSoftDatabase() throws SQLException {
        ConnectionSource cs = getConnectionSource();
        for (int i = 0; i < SOFTCLASSES.length; i++) {
            TableUtils.clearTable(cs, SOFTCLASSES[i]);
        }
    }

    /**
     * The pre-increment applies one step per version above the stored one: with oldVersion 50 and
     * newVersion 52 the loop calls Upgrade(51) then Upgrade(52), each on a fresh SchemaUpgrade, so
     * each step handles only its own version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // update database

        while(++oldVersion <= newVersion) {
            SchemaUpgrade su = new SchemaUpgrade(this, connectionSource, db);
            su.Upgrade(oldVersion);
        }
    }

    /**
     * Returns OrmLite's DAO for clazz and creates the table first if the database lacks it, which
     * covers models added after the file was created; a creation failure is thrown to the caller.
     */
    public <T> Dao<T,Integer> getGenericDao(Class<T> clazz) throws SQLException {
        Dao<T, Integer> currentDao = null;

        currentDao = getDao(clazz);
        if (!currentDao.isTableExists()) {
            // Table is missing, create it
            TableUtils.createTable(getConnectionSource(), clazz);
        }
        return currentDao;
    }

    /**
     * Same check as getGenericDao, but a failed table creation is only printed and the DAO is
     * still returned, so the failure shows up later as a RuntimeException from the first query on
     * that table.
     */
    public <T> RuntimeExceptionDao<T, Integer> getGenericREDao(Class<T> clazz) {
        RuntimeExceptionDao<T, Integer> currentDao = null;

        currentDao = getRuntimeExceptionDao(clazz);
        if (!currentDao.isTableExists()) {
            // Table is missing, create it
            try {
                TableUtils.createTable(getConnectionSource(), clazz);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return currentDao;
    }

    /**
     * Deletes every row of the DAO's table whose SyncGUID column equals del, the same query as
     * deleteDuplicateSyncGuid. The table must have a SyncGUID column, and any SQLException is
     * printed and swallowed, so callers cannot tell whether rows were removed.
     */
    public <T> void deleteDuplicate(String del, RuntimeExceptionDao<T, Integer> dao) {
        DeleteBuilder<T, Integer> db = dao.deleteBuilder();

        try {

            db.where().eq("SyncGUID", del);
            db.delete();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the String overload but matches on the ServerID column; an int argument selects this
     * overload, a String the SyncGUID one.
     */
    public <T> void deleteDuplicate(int del, RuntimeExceptionDao<T, Integer> dao) {
        DeleteBuilder<T, Integer> db = dao.deleteBuilder();
        try {

            db.where().eq("ServerID", del);
            db.delete();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public <T> void deleteDuplicateSyncGuid(String del, RuntimeExceptionDao<T, Integer> dao) {
        DeleteBuilder<T, Integer> db = dao.deleteBuilder();            
        try {

            db.where().eq("SyncGUID", del);
            db.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the demoDatabase asset to demoDatabase.db in the app's databases folder in 1 KB chunks.
     */
    private void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open("demoDatabase");

        // Path to the just created empty db
        String outFileName = context.getDatabasePath("demoDatabase.db").getPath();

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; only the first length bytes are
        // written because the last read may fill the buffer only partly.
        while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Takes a full file path, not a helper name. Success means the file opened read-only; failure
     * arrives as Android's unchecked SQLiteException rather than the declared SQLException.
     */
    public void openDataBase(String databaseToCheck) throws SQLException {

        //Open the database
        String myPath =  databaseToCheck;
        // Used as an existence and readability check: openDatabase throws SQLiteException if the
        // file cannot be opened, and the returned handle is closed again.
        SQLiteDatabase checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        checkDb.close();

    }
}
