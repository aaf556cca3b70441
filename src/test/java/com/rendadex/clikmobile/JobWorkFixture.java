package com.rendadex.clikmobile;

import android.content.Context;

import com.rendadex.hacky_job_list.EngineerPlanningListAndAdapterHolder;
import com.zalvodex.SaveClasses.SaveFactory;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TNote;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import skynet.SkynetServer;

/**
 * Data for the screens an engineer works a job on (create job, notes, signatures, photos): engineer1
 * signed in (with the job list's shared adapter dropped, as a fresh start has none), and seed rows taken from the stand-in's copy and stored through the app's own Savers, as
 * the sync stores them.
 */
final class JobWorkFixture {

    static void logIn(Context c) throws Exception {
        Field holder = EngineerPlanningListAndAdapterHolder.class.getDeclaredField("adapter");
        holder.setAccessible(true);
        holder.set(null, null);
        CurrentUser.login(c, "engineer1", "Boiler#2024", Long.MAX_VALUE, true, 1042, 11, 11);
        new Preferences().putString(c, "CLIENT_DB_GUID", "device-1");
    }

    /** Job 5001 (site 301), its work-to-be-done note 7101 and its boiler 801 with link 851. */
    static TJob job5001(Context c, SkynetServer server) {
        save(c, server, TJob.class, "Clik.Data.TJob", 5001);
        save(c, server, TNote.class, "Clik.Data.TNote", 7101);
        save(c, server, TEquipment.class, "Clik.Data.TEquipment", 801);
        save(c, server, TEquipmentLink.class, "Clik.Data.TEquipmentLink", 851);
        return TJob.getJobByServerID(c, 5001, false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends TBase> void save(Context c, SkynetServer server, Class<T> type, String name, int id) {
        T[] rows = (T[]) Array.newInstance(type, 1);
        rows[0] = Util.getInitialisedGson().fromJson(server.object(name, id), type);
        SaveFactory.getFactory().save(c, rows);
    }
}
