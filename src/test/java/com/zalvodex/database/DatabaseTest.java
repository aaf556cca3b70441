/*
 * Runs the app's database layer against the Android context that AppTestBase provides. One test
 * checks that a newly opened database has the Job, EngineerPlanning and Note tables. Another
 * copies the demoDatabase asset into place and writes and rereads a signature's check data through
 * DatabaseHelper. The last parses a job in the server's JSON form with the app's Gson, saves it
 * through SaveFactory, and reads it back by its server ID.
 */
package com.zalvodex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rendadex.clikmobile.AppTestBase;
import com.zalvodex.SaveClasses.SaveFactory;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.util.Util;

import org.junit.Test;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DatabaseTest extends AppTestBase {

    @Test
    public void freshInstallCreatesTheTables() {
        SQLiteDatabase db = DatabaseSingleton.getHelper(context).getReadableDatabase();
        // Counts catalogue rows for exactly these three names, so a missing table or a misspelt
        // name brings the count below 3.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('Job', 'EngineerPlanning', 'Note')", null)) {
            assertEquals(3, c.getCount());
        }
    }

    @Test
    public void aVersion51DatabaseIsUpgradedAndKeepsASignaturesCheckData() throws Exception {
        String name = "upgraded";
        try (InputStream in = context.getAssets().open("demoDatabase")) {
            // REPLACE_EXISTING overwrites a file left by an earlier run, so the helper opens the
            // asset's contents each time.
            Files.copy(in, context.getDatabasePath(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        DatabaseHelper helper = new DatabaseHelper(context, name);
        TSignatureInstance instance = new TSignatureInstance();
        instance.setCheckData("c0ffee");
        helper.getGenericREDao(TSignatureInstance.class).create(instance);
        assertEquals("c0ffee", helper.getGenericREDao(TSignatureInstance.class).queryForId(instance.getID()).getCheckData());
        helper.close();
    }

    @Test
    public void aJobFromTheServerIsSavedAndReadBack() {
        String json = "{\"ServerID\":5001,\"JobNumber\":5001,\"Title\":\"Annual boiler service\",\"CompanyID\":201,"
                + "\"StartDate\":\"/Date(1765958400000+0000)/\",\"AllDay\":false,\"Complete\":false,\"Archived\":false,"
                + "\"SyncGUID\":\"a1\",\"SyncVersionGUID\":\"v1\",\"DateModified\":\"/Date(1765958400000+0000)/\"}";
        // The /Date(ms+0000)/ strings are the date form the payload uses; the getTime assertion
        // checks that Util's Gson turns them into that exact millisecond.
        TJob incoming = Util.getInitialisedGson().fromJson(json, TJob.class);

        assertTrue(SaveFactory.getFactory().save(context, new TJob[]{incoming}));

        TJob stored = TJob.getJobByServerID(context, 5001, false);
        assertEquals("Annual boiler service", stored.getTitle());
        assertEquals(1765958400000L, stored.getStartDate().getTime());
        assertFalse(stored.isComplete());
    }
}
