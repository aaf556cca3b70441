package com.rendadex.clikmobile;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.table.TableUtils;
import com.rendadex.hacky_job_list.EngineerPlanningListAndAdapterHolder;
import com.zalvodex.SaveClasses.SaveFactory;
import com.zalvodex.WebService.LoginService;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.*;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import skynet.SkynetServer;

/**
 * A paired, logged-in engineer1 whose data came down from the stand-in: the wizard's pair and login
 * steps (prefs, /authenticateUser, TUser row) and the server's objects saved through the app's own
 * Savers, as the first sync does.
 */
final class JobListFixture {
    private JobListFixture() {
    }

    static void engineer1(Context context, SkynetServer server) throws Exception {
        Field holder = EngineerPlanningListAndAdapterHolder.class.getDeclaredField("adapter");
        holder.setAccessible(true);
        holder.set(null, null);
        Preferences p = new Preferences();
        p.putBoolean(context, "FIRST_RUN", false);
        p.putString(context, "DB_GUID", server.databaseGuid());
        p.putString(context, "CLIENT_DB_GUID", UUID.randomUUID().toString());
        DatabaseSingleton.switchDatabase(context);
        LoginService login = new LoginService();
        login.setContext(context);
        String b64 = login.doCall("engineer1", "Boiler#2024", "/authenticateUser");
        TUser user = Util.getInitialisedGson().fromJson(new String(Base64.decode(b64, Base64.DEFAULT)), TUser.class);
        TableUtils.clearTable(DatabaseSingleton.getHelper(context).getConnectionSource(), TUser.class);
        TUser.getREDao(context).create(user);
        CurrentUser.login(context, "engineer1", "Boiler#2024", 999999999L, user.getForeignID(), user.getServerID(), user.getSKYNETClientID());
        p.putBoolean(context, "DEMO_MODE", false);
        p.putString(context, Config.Prefs.COMPANY_SYNC_VERSION, server.syncVersion());
        for (Class<? extends TBase> type : new Class[]{TPrivilege.class, TGroup.class, TGroupPriv.class, TUserSetting.class,
                TContact.class, TCompany.class, TAddress.class, TContactLink.class, TContactItem.class, TClassification.class,
                TJob.class, TEngineerPlanning.class, TJobItem.class, TNote.class, TEquipment.class, TEquipmentLink.class}) {
            save(context, server, type);
        }
        p.putBoolean(context, "COMPLETED_WIZARD", true);
        p.putBoolean(context, "DONE_FIRST_SYNC", true);
    }

    private static <T extends TBase> void save(Context context, SkynetServer server, Class<T> type) {
        Gson gson = Util.getInitialisedGson();
        List<JsonObject> objects = server.objects("Clik.Data." + type.getSimpleName());
        @SuppressWarnings("unchecked")
        T[] rows = (T[]) Array.newInstance(type, objects.size());
        for (int i = 0; i < rows.length; i++) {
            rows[i] = gson.fromJson(objects.get(i), type);
        }
        SaveFactory.getFactory().save(context, rows);
    }
}
