/*
 * Brings an existing SQLite schema forward from a stored version number by issuing raw ALTER TABLE
 * and CREATE TABLE statements through DAOs that DatabaseHelper supplies. Upgrade chooses the steps
 * with two switches. Versions 2 to 15 run only the steps under their own case and return. Versions
 * 16 to 33 and 40 run a chain of steps and then jump to 45 in a second switch that falls through
 * to 52. The steps catch their own exceptions and drop or log them, so a statement that fails, for
 * example on a column that already exists, does not stop the steps after it. Steps that touch
 * every table walk DatabaseHelper.CLASSES and take each table name from ORMLite's table annotation
 * or config.
 */
package com.zalvodex.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TAndroidBackgroundSyncConfig;
import com.zalvodex.models.TCylinder;
import com.zalvodex.models.TDeletedJobs;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.TGroup;
import com.zalvodex.models.TGroupPriv;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TLinker;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TPrivilege;
import com.zalvodex.models.TProductAllocation;
import com.zalvodex.models.TRefridgerentType;
import com.zalvodex.models.TRefrigerantAllocation;
import com.zalvodex.models.TRefrigerationSystem;
import com.zalvodex.models.TServerID;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.models.TUserPriv;
import com.zalvodex.models.TVehicle;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

public class SchemaUpgrade {

	/**
	 * Supplies the DAOs that the steps run their raw SQL through, and the connection source whose
	 * database type addIsEditedLocally and addIsEditedLocallyMissingTables use to work out table
	 * names.
	 */
	private final DatabaseHelper Helper;
	/**
	 * Read only by addTBaseColumn, which creates any missing table through it before adding a
	 * column.
	 */
	private final ConnectionSource ConnSource;
	private final SQLiteDatabase SqliteDatabase;

	public SchemaUpgrade(DatabaseHelper helper, ConnectionSource connSoource,
			SQLiteDatabase sqLiteDatabase) {
		Helper = helper;
		ConnSource = connSoource;
		SqliteDatabase = sqLiteDatabase;
	}

	/**
	 * Applies the steps for a database stored at oldVersion, in the order the cases are listed.
	 * Example: 30 runs addChangedOnDevice and the four ModifiedUserIDNonSystem steps, sets
	 * nextVersion to 45 and then runs all eight steps of the second switch. 11 runs its two
	 * upload-failed steps and returns before the second switch. 48 matches nothing in the first
	 * switch and runs the five steps from addJobALEOvverride to addCheckDataToSignatureInstance.
	 */
	public void Upgrade(int oldVersion) {

		// Versions 16 to 33 and 40 continue with the steps from version 45 onwards.
		int nextVersion = oldVersion;

		// Cases 2 to 15 each end in return, so a database at one of these versions gets only the
		// steps listed under its own case and never reaches the second switch.
		switch (oldVersion) {
            case VersionCodes.VERSION_DATE_UPLOADED_V2:
                addDateUploadedColumn();
                return;
            case VersionCodes.VERSION_PREVIOUSLY_ALLOCATED_ID_V3:
                addPreviouslyAllocatedIDColumn();
                return;
            case VersionCodes.VERSION_SIGNATURE_FOREIGN_TABLE_V4:
                addForeignTableToSignature();
                return;
            case VersionCodes.VERSION_SIGNATURE_FROM_REMOTE_V5:
                addIsFromRemoteToSignature();
                return;
            case VersionCodes.VERSION_ADDED_HIDDEN_COLUMN_TO_JOB_V6:
                addHiddenColumnToJob();
                return;
            case VersionCodes.VERSION_ADDED_QUANTITY_COLUMN_TO_PROD_ALLOC_V7:
                addQuantityToProdAlloc();
                return;
            case VersionCodes.VERSION_ADDED_ORIGINATOR_FIELD_V8:
                addOriginatorField();
                return;
            case VersionCodes.VERSION_ADDED_ARCHIVED_ON_DEVICE_DATE_V9:
                addArchivedOnDeviceDate();
                return;
            case VersionCodes.VERSION_ADDED_GPSPING_TABLE_V10:
                addGPSPingTable();
                return;
            case VersionCodes.VERSION_ADDED_DATEUPLOADFAILED_AND_UPLOADFAILED_V11:
                addUploadFailedColumn();
                addDateUploadFailedColumn();
                return;
            case VersionCodes.VERSION_ADDED_TBASE_DELETED_COLUMN_V12:
                addDeleted();
                return;
            case VersionCodes.VERSION_ADDED_LOG_COLUMNS_V13:
                addVersionColumns();
                return;
            case VersionCodes.VERSION_ADDED_JOBATTACHMENTUPLOADFAILED_COLUMN_V14:
                addJobAttachmentFailureColumn();
                return;
            case VersionCodes.VERSION_ADDED_ACTIONLISTTABLES_V15:
                addActionListTables();
                return;
            // There is no break from here down to case 33, so a match at any of these cases runs
            // its own step and every step listed below it; version 16 runs all 19 steps of this
            // chain.
            case VersionCodes.VERSION_ADDED_ACTIONLIST_TO_LOG_V16:
                addActionListLog();
            case VersionCodes.VERSION_ADDED_ACTIONLISTITEM_PATH_COLUMN_V17:
                addPathToActionListItem();
            case VersionCodes.VERSION_ADDED_BACKGROUND_SYNC_CONFIG_V18:
                addBackgroundSyncConfigTable();
            case VersionCodes.VERSION_ADDED_READ_UNREAD_COLUMN_V19:
                addReadUnreadColumn();
            case VersionCodes.VERSION_ADDED_PRIVILEGES_V20:
                addPrivileges();
            case VersionCodes.VERSION_ADDED_SYNC_CONFIG_DATETIME_V21:
                addDateTime();
            case VersionCodes.VERSION_ADDED_FGAS_V22:
                addFgas();
            case VersionCodes.VERSION_ADDED_EQUIPMENT_REFRIGERANT_SYSTEMID_V23:
                addEquipRefrSystem();
            case VersionCodes.VERSION_FIX_EQUIPMENT_REFRIGERANT_SYSTEMID_V24:
                fixEquipRefrSystem();
            case VersionCodes.VERSION_ADDED_SLA_V25:
                addSLAColumn();
            case VersionCodes.VERSION_ADDED_ACTIONLIST_FIX:
                addAndroidEditColumn();
            case VersionCodes.VERSION_ADDED_INSTANCE_DATE:
                addInstanceDate();
            case VersionCodes.VERSION_ADDED_SERVERID_TABLE:
                createServerIDTable();
            case VersionCodes.VERSION_ADDED_ADDRESSCONTACTID_COLUMN:
                addAddressContactID();
            case VersionCodes.VERSION_ADDED_CHANGEDONDEVICE_COLUMN:
                addChangedOnDevice();
            case VersionCodes.VERSION_ADDED_MODIFIEDUSERIDNONSYSTEM:
                addModifiedUserIDNonSystem();
            case VersionCodes.VERSION_ADDED_MODIFIEDUSERIDNONSYSTEM_TODELETEJOBS:
                addModifiedUserIDNonSystemToDeletedJob();
            case VersionCodes.VERSION_ADDED_MODIFIEDUSERIDNONSYSTEM_TOGPSPING:
                addModifiedUserIDNonSystemToGPSPING();
                addModifiedUserIDNonSystemToMissingTables();
                // 45 is the first case of the second switch, so this hands the database on to all
                // eight steps from 45 to 52.
                nextVersion = VersionCodes.VERSION_ADDED_ACTIONLISTITEM_ANSERLINKITEMID;
                break;
            case VersionCodes.VERSION_ADDED_MODIFIEDUSERIDNONSYSTEM_TOMISSINGTABLES2:
                // Version 40 runs just this one step of the first switch before joining the same
                // path as 33.
                addModifiedUserIDNonSystemToMissingTables();
                nextVersion = VersionCodes.VERSION_ADDED_ACTIONLISTITEM_ANSERLINKITEMID;
                break;
			// Here nextVersion stays equal to oldVersion, so versions 45 to 52 start the second
			// switch at their own case. Values that match no case in either switch, such as 1, 41
			// to 43 or anything above 52, run no step.
			default:
				break;
		}

		// Falls through from the matched case down to 52. A version added after 52 needs its case
		// appended at the end, still without a break.
		switch (nextVersion) {
            case VersionCodes.VERSION_ADDED_ACTIONLISTITEM_ANSERLINKITEMID:
                addActionListItemAnswerLinItemID();
            case VersionCodes.VERSION_ADDED_USERFIELDS_TO_ACTION_LIST:
                addUserFeildsToActionListItem();
            case VersionCodes.VERSION_ADDED_EQUIPMENT_ACTION_LIST_TABLES:
                addEquipmentActionListLinkTables();
            case VersionCodes.VERSION_ADDED_JOB_ALE_OVERRIDE:
                addJobALEOvverride();
            case VersionCodes.VERSION_ADDED_IS_EDITED_LOCALLY:
                addIsEditedLocally();
            // Adds IsEditedLocally to EquipmentActionListLink and DeletedJobs. As above, an ALTER
            // that fails on an existing column skips its UPDATE, so no row is changed again.
            case VersionCodes.VERSION_ADDED_IS_EDITED_LOCALLY_MISSING_TABLES:
                addIsEditedLocallyMissingTables();
            case VersionCodes.VERSION_ADDED_IS_ACTION_LIST_COMPLETE_COLUMN:
                addIsActionListComplete();
            case VersionCodes.VERSION_ADDED_SIGNATURE_INSTANCE_CHECK_DATA:
                addCheckDataToSignatureInstance();
			default:
				break;
		}

	}

	/**
	 * The column is added with no declared type, which SQLite accepts. Any exception, such as a
	 * duplicate-column error when the column already exists, is discarded so the upgrade
	 * continues.
	 */
	private void addIsActionListComplete() {
        try {
            Helper.getGenericREDao(TJob.class).updateRaw("ALTER TABLE ActionList ADD COLUMN IsActionListComplete" );
        } catch (Exception ex) {

        }
    }

	/**
	 * Same pattern for SignatureInstance. As the last step, it runs for every oldVersion from 16
	 * to 33, for 40 and for 45 to 52.
	 */
	private void addCheckDataToSignatureInstance() {
        try {
            Helper.getGenericREDao(TSignatureInstance.class).updateRaw("ALTER TABLE SignatureInstance ADD COLUMN CheckData");
        } catch (Exception ex) {

        }
    }

	/**
	 * For each class in DatabaseHelper.CLASSES, resolves the table name through ORMLite's
	 * DatabaseTableConfig, adds IsEditedLocally and then sets it to 1 on every row already in the
	 * table. The ALTER and the UPDATE share one try, so when the ALTER fails, for instance because
	 * the column exists, the UPDATE is skipped and existing values are not overwritten. Each class
	 * has its own try, so one failing table does not stop the rest.
	 */
	private void addIsEditedLocally() {

        DatabaseType databaseType = Helper.getConnectionSource()
                .getDatabaseType();
        for (Class c : DatabaseHelper.CLASSES) {
            try {

                // extractTableName returns the DatabaseTable annotation's tableName when one is
                // set, otherwise a name derived from the class.
                String tablename = DatabaseTableConfig.extractTableName(
                        databaseType, c);

                String sql = "ALTER TABLE " + tablename
                        + " ADD COLUMN IsEditedLocally";
                Helper.getGenericREDao(c).updateRaw(sql);


                String sql2 = "UPDATE " + tablename
                        + " Set IsEditedLocally = 1";
                Helper.getGenericREDao(c).updateRaw(sql2);

            } catch (Exception ex) {
            }
        }
    }

private void addIsEditedLocallyMissingTables() {

        DatabaseType databaseType = Helper.getConnectionSource()
                .getDatabaseType();
        // The array size must match the number of classes assigned below; each entry gets the same
        // ALTER-then-UPDATE treatment as in addIsEditedLocally.
        Class[] missingTables = new Class[2];
        missingTables[0] = TEquipmentActionListLink.class;
        missingTables[1] = TDeletedJobs.class;

        for (Class c : missingTables) {
            try {

                String tablename = DatabaseTableConfig.extractTableName(
                        databaseType, c);

                String sql = "ALTER TABLE " + tablename
                        + " ADD COLUMN IsEditedLocally";
                Helper.getGenericREDao(c).updateRaw(sql);

				String sql2 = "UPDATE " + tablename
						+ " Set IsEditedLocally = 1";
				Helper.getGenericREDao(c).updateRaw(sql2);


            } catch (Exception ex) {

            }
        }
    }

    private void addJobALEOvverride() {
        try {
            Helper.getGenericREDao(TJob.class).updateRaw("ALTER TABLE JOB ADD COLUMN OverrideEquipmentActionListLinks" );
        } catch (Exception ex) {

        }
    }

    private void addEquipmentActionListLinkTables() {
        try {
            Helper.getGenericREDao(TEquipmentActionListLink.class).updateRaw("CREATE TABLE EquipmentActionListLink");
        } catch (Exception ex) {

        }
    }

    private void addUserFeildsToActionListItem() {
        try {
            Helper.getGenericREDao(TActionListItem.class).updateRaw("ALTER TABLE ACTIONLISTITEM ADD COLUMN FreeType" );
        } catch (Exception ex) {

        }
    }

    /**
     * String.format fills the two fixed strings into the template, giving ALTER TABLE
     * ActionListItem ADD COLUMN AnswerLinkItemID, which is then handled like the other
     * single-column steps.
     */
    private void addActionListItemAnswerLinItemID() {
        try {
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s", "ActionListItem","AnswerLinkItemID");
            Helper.getGenericREDao(TActionListItem.class).updateRaw(sql);
        }
        catch(Exception ex){

        }
    }

    /**
     * Unlike the other steps, reports a failure to the Android log with the exception message
     * under the tag DB UPGRADE instead of discarding it.
     */
    private void RunSQL(String sql, Class<?> theClass) {
        try {
            Helper.getGenericREDao(theClass.getClass()).updateRaw(sql);
        }
        catch(Exception ex){
            Log.e("DB UPGRADE","RunSQL:"+ex.getMessage());
        }
    }

    private void createServerIDTable() {
        try {
            Helper.getGenericREDao(TServerID.class).updateRaw("CREATE TABLE `ServerID`");
        } catch (Exception ex) {

        }

    }


        private void addInstanceDate() {
        try {
            Helper.getGenericREDao(TSignatureInstance.class).updateRaw("ALTER TABLE SignatureInstance ADD COLUMN InstanceDate");
        }
        catch(Exception ex){

        }
    }

    private void addAddressContactID() {
        try {
            Helper.getGenericREDao(TJob.class).updateRaw("ALTER TABLE Job ADD COLUMN AddressContactID");
        }
        catch(Exception ex){

        }
    }

    private void addChangedOnDevice() {
        try {
            Helper.getGenericREDao(TJob.class).updateRaw("ALTER TABLE Job ADD COLUMN ChangedOnDevice");
        }
        catch(Exception ex){

        }
    }

    /**
     * Adds the column to every table in DatabaseHelper.CLASSES through addTBaseColumn, which first
     * creates any table that does not exist.
     */
    private void addModifiedUserIDNonSystem() {
        addTBaseColumn("ModifiedUserIDNonSystem");

    }

    private void addModifiedUserIDNonSystemToDeletedJob() {

        try {
            Helper.getGenericREDao(TDeletedJobs.class).updateRaw("ALTER TABLE DeletedJobs ADD COLUMN ModifiedUserIDNonSystem");
        }
        catch(Exception ex){

        }

    }

    private void addModifiedUserIDNonSystemToGPSPING() {
    }

    /**
     * Group is enclosed in brackets because it is an SQL keyword; only the Group table is altered
     * here, and a failure is discarded.
     */
    private void addModifiedUserIDNonSystemToMissingTables() {
        try {
            Helper.getGenericREDao(TGroup.class).updateRaw("ALTER TABLE [Group] ADD COLUMN ModifiedUserIDNonSystem");
        }
        catch(Exception ex){

        }

    }

    private void addAndroidEditColumn() {
        try {
            Helper.getGenericREDao(TActionList.class).updateRaw("ALTER TABLE ActionList ADD COLUMN AndroidEdited");
        }
        catch(Exception ex){

        }
    }

    /**
     * Reports through Log.e on success, under the tag DB, as well as on failure, under the tag
     * Error with the exception's toString.
     */
    private void addSLAColumn() {
        try {
            Helper.getGenericREDao(TJob.class).updateRaw("ALTER TABLE Job ADD COLUMN ServiceLevelAgreementEndDateTime");
            Log.e("DB", "UPDATED DB");
        }
        catch(Exception ex){
            Log.e("Error",ex.toString());
                   }
    }

    /**
     * Issues the same ALTER as addEquipRefrSystem, which runs just before it on the path from 23.
     * If that earlier ALTER succeeded, this one fails on the existing column and the error is only
     * logged. From 24 this is the only attempt.
     */
    private void fixEquipRefrSystem() {
        try {
            Helper.getGenericREDao(TEquipment.class).updateRaw("ALTER TABLE Equipment ADD COLUMN RefrigerentSystemID");
            Log.e("DB", "UPDATED DB");

        }
        catch(Exception ex){
            Log.e("Error",ex.toString());

        }
    }

    private void addEquipRefrSystem() {
        try {
            Helper.getGenericREDao(TEquipment.class).updateRaw("ALTER TABLE Equipment ADD COLUMN RefrigerentSystemID");
        }
        catch(Exception ex){

        }
    }


    /**
     * Seven statements, each in its own try, so one that fails, such as on a table that already
     * exists, does not keep the ones after it from running.
     */
    private void addFgas() {

        try {
            Helper.getGenericREDao(TVehicle.class).updateRaw("CREATE TABLE `Vehicle`");
        }
        catch(Exception ex){

        }
        try {
            Helper.getGenericREDao(TCylinder.class).updateRaw("CREATE TABLE `Cylinder`");
        }
        catch(Exception ex){

        }
        try {
            Helper.getGenericREDao(TRefridgerentType.class).updateRaw("CREATE TABLE `RefridgerentType`");
        }
        catch(Exception ex){

        }
        try {
            Helper.getGenericREDao(TLinker.class).updateRaw("CREATE TABLE `Linker`");
        }
        catch(Exception ex){

        }
        try {
            Helper.getGenericREDao(TRefrigerationSystem.class).updateRaw("CREATE TABLE `RefrigerationSystem`");
        }
        catch(Exception ex){

        }
        try {
            Helper.getGenericREDao(TRefrigerantAllocation.class).updateRaw("CREATE TABLE `RefrigerantAllocation`");
        }
        catch(Exception ex){

        }
        try {
            Helper.getGenericREDao(TDeletedJobs.class).updateRaw("CREATE TABLE `DeletedJobs`");
        }
        catch(Exception ex){

        }
    }

    /**
     * The two ALTERs are in separate tries, so SyncFailCounter is still attempted when the
     * LastSyncDateTime ALTER fails.
     */
    private void addDateTime() {
        try {
            Helper.getGenericREDao(TAndroidBackgroundSyncConfig.class).updateRaw("ALTER TABLE AndroidBackgroundSyncConfig ADD COLUMN LastSyncDateTime");
        }
        catch(Exception ex){

        }

        try {
            Helper.getGenericREDao(TAndroidBackgroundSyncConfig.class).updateRaw("ALTER TABLE AndroidBackgroundSyncConfig ADD COLUMN SyncFailCounter");
        }
        catch(Exception ex){

        }

    }

    /**
     * Eight independent statements: five CREATE TABLEs followed by ALTERs on Signature, ActionList
     * and Job. A failing one does not block the rest.
     */
    private void addPrivileges() {
        try {
            Helper.getGenericREDao(TPrivilege.class).updateRaw("CREATE TABLE `Privilege`");
        }
        catch(Exception ex){

        }

        try {
            Helper.getGenericREDao(TUserPriv.class).updateRaw("CREATE TABLE `UserPriv`");
        }
        catch(Exception ex){

        }
        try {
            Helper.getGenericREDao(TGroupPriv.class).updateRaw("CREATE TABLE `GroupPriv`");
        }
        catch(Exception ex){

        }
        try {
            // Backquotes let the keyword Group stand as a table name.
            Helper.getGenericREDao(TGroup.class).updateRaw("CREATE TABLE `Group`");
        }
        catch(Exception ex){

        }
        try {
            Helper.getGenericREDao(TGroup.class).updateRaw("CREATE TABLE `UserSetting`");
        }
        catch(Exception ex){

        }

        try {
            Helper.getGenericREDao(TSignature.class).updateRaw("ALTER TABLE Signature ADD COLUMN IsEngineerSignature");
        }
        catch(Exception ex){

        }

        try {
            Helper.getGenericREDao(TActionList.class).updateRaw("ALTER TABLE ActionList ADD COLUMN AndroidIsComplete");
        }
        catch(Exception ex){

        }
        try {
            Helper.getGenericREDao(TJob.class).updateRaw("ALTER TABLE Job ADD COLUMN JobRead");
        }
        catch(Exception ex){

        }

    }

    private void addReadUnreadColumn() {

        try {
            Helper.getGenericREDao(TJob.class).updateRaw("ALTER TABLE Job ADD COLUMN ReadUnread");
        }
        catch(Exception e){

        }

    }

    private void addActionListLog() {
        try {
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN ACTIONLISTS");
        }
        catch(Exception e){

        }
    }

    private void addJobAttachmentFailureColumn() {
        try {
            Helper.getGenericREDao(TJob.class).updateRaw("ALTER TABLE Job ADD COLUMN JobAttachmentUploadFailed");
        }
        catch(Exception e){

        }
    }

    /**
     * All twelve ALTERs share one try, so the first one that throws, for example because
     * EngineerPlannings already exists, leaves every column after it unattempted. A column that
     * must be added independently needs its own try.
     */
    private void addVersionColumns() {
        try {
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN EngineerPlannings");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN TimeItems");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN Products");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN Materials");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN UserFields");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN Equipment");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN Signatures");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN EquipmentLinks");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN Notes");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN Docs");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN Sites");
            Helper.getGenericREDao(TLog.class).updateRaw("ALTER TABLE Log ADD COLUMN Companies");
        }
        catch(Exception e){

        }
    }

    private void addDeleted() {
        addTBaseColumn("Deleted");

    }

    private void addOriginatorField() {
        addTBaseColumn("OriginatorDBGUID");
    }

    /**
     * SQLite matches table names without regard to case, so PRODUCTALLOCATION here, and the
     * upper-case JOB, SIGNATURE and ACTIONLISTITEM in other steps, name the same tables as their
     * mixed-case spellings.
     */
    private void addQuantityToProdAlloc() {
        try {
            Helper.getGenericREDao(TProductAllocation.class).updateRaw("ALTER TABLE PRODUCTALLOCATION ADD COLUMN Quantity");
        }
        catch(Exception ex){

        }
    }

    private void addHiddenColumnToJob() {

        try {
            Helper.getGenericREDao(TJob.class).updateRaw("ALTER TABLE JOB ADD COLUMN Hidden");
        }
        catch(Exception ex){

        }
    }

    private void addArchivedOnDeviceDate() {
        try {

            Helper.getGenericREDao(TJob.class).updateRaw("ALTER TABLE JOB ADD COLUMN ArchivedOnDeviceDate");

        }
        catch(Exception ex){

        }

    }

    private void addGPSPingTable() {
    }

    private void addActionListTables() {
        try {

            Helper.getGenericREDao(TActionList.class).updateRaw("CREATE TABLE ACTIONLIST");

        }
        catch(Exception ex){

        }

        try {

            Helper.getGenericREDao(TActionListItem.class).updateRaw("CREATE TABLE `ACTIONLISTITEM`");

        }
        catch(Exception ex){

        }

        try {

            Helper.getGenericREDao(TActionListItemLink.class).updateRaw("CREATE TABLE `ACTIONLISTITEMLINK`");

        }
        catch(Exception ex){

        }

    }

    /**
     * Probes for the column with a SELECT and issues the ALTER only when the probe throws, so an
     * existing Path column is detected before any ALTER is tried.
     */
    private void addPathToActionListItem() {

        try {
            Helper.getGenericDao(TActionListItem.class).executeRawNoArgs("Select Path FROM ACTIONLISTITEM");

        }
        catch(Exception ex){
            try {
                Helper.getGenericREDao(TActionListItem.class).updateRaw("ALTER TABLE ACTIONLISTITEM ADD COLUMN Path");
            }
            catch(Exception ex2){

            }
        }

    }

    private void addBackgroundSyncConfigTable() {
        try {

            Helper.getGenericREDao(TActionList.class).updateRaw("CREATE TABLE ANDROIDBACKGROUNDSYNCCONFIG");

        }
        catch(Exception ex){

        }

    }

    private void addIsFromRemoteToSignature() {
        try {
            Helper.getGenericREDao(TSignature.class).updateRaw("ALTER TABLE SIGNATURE ADD COLUMN IsFromRemote");

        }
        catch(Exception ex){

        }
    }

    private void addForeignTableToSignature() {
        try {
            Helper.getGenericREDao(TSignature.class).updateRaw("ALTER TABLE SIGNATURE ADD COLUMN ForeignTable");

        }
        catch(Exception ex){

        }
    }

    private void addDateUploadedColumn() {
        addTBaseColumn("DateLastUploaded");
    }

    private void addUploadFailedColumn() {
        addTBaseColumn("UploadFailed");
    }

    /**
     * Called right after addUploadFailedColumn for version 11; each of the two walks all of
     * DatabaseHelper.CLASSES on its own.
     */
    private void addDateUploadFailedColumn() {
        addTBaseColumn("DateUploadFailed");
    }

    private void addPreviouslyAllocatedIDColumn() {
        addTBaseColumn("PreviouslyAllocatedID");
    }

    /**
     * For each class in DatabaseHelper.CLASSES, makes sure its table exists and then adds
     * theColumn without a declared type. Failures caught here are printed and the loop moves on to
     * the next class, so one bad table does not stop the column reaching the others.
     */
    private void addTBaseColumn(String theColumn) {
        for (Class c : DatabaseHelper.CLASSES) {
            try {
                // Creates a missing table from the class's current ORMLite mapping, so the ALTER
                // below has a table to act on. If that mapping already includes theColumn, the
                // ALTER then fails on the duplicate and is caught below.
                TableUtils.createTableIfNotExists(ConnSource, c);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // getAnnotation returns null for a class without DatabaseTable. The reflective call
            // below then throws a NullPointerException, which the RuntimeException catch absorbs.
            Annotation ann = c.getAnnotation(DatabaseTable.class);
            try {
                // Reads the annotation's tableName element by reflection. For example, a class
                // annotated with tableName Job, called from addDeleted, gives ALTER TABLE Job ADD
                // COLUMN Deleted.
                String tablename = (String) ann.annotationType()
                        .getMethod("tableName").invoke(ann);

                // "Group" is a reserved word and has to be bracketed
                if (tablename.equals("Group"))
                {
                    Helper.getGenericREDao(c).updateRaw(
                            "ALTER TABLE [" + tablename + "] ADD COLUMN " + theColumn);
                }
                else {
                    Helper.getGenericREDao(c).updateRaw(
                            "ALTER TABLE " + tablename + " ADD COLUMN " + theColumn);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // Also covers a failing ALTER: no checked SQLException is caught around updateRaw,
                // so its exceptions can only arrive here as runtime exceptions.
                e.printStackTrace();
            }
        }

    }

}
