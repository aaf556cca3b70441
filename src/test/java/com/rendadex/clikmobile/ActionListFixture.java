/*
 * Fills the test database the way a download would. For each listed type it takes the server's
 * JSON objects, parses them with the app's Gson into model rows, and saves them through
 * SaveFactory. The types are saved in the listed order: jobs, equipment, links, action lists,
 * items, item links and equipment-action-list links.
 */
package com.rendadex.clikmobile;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvodex.SaveClasses.SaveFactory;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.TJob;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Util;

import java.lang.reflect.Array;
import java.util.List;

import skynet.SkynetServer;

/**
 * Jobs, equipment and action lists as a download leaves them: the stand-in's objects parsed with
 * the app's Gson and written by the app's savers.
 */
final class ActionListFixture {
    /**
     * Only the static methods are used, so no instance is made.
     */
    private ActionListFixture() {
    }

    static void download(Context context, SkynetServer server) {
        save(context, server, "Clik.Data.TJob", TJob.class);
        save(context, server, "Clik.Data.TEquipment", TEquipment.class);
        save(context, server, "Clik.Data.TEquipmentLink", TEquipmentLink.class);
        save(context, server, "Clik.Data.TActionList", TActionList.class);
        save(context, server, "Clik.Data.TActionListItem", TActionListItem.class);
        save(context, server, "Clik.Data.TActionListItemLink", TActionListItemLink.class);
        save(context, server, "Clik.Data.TEquipmentActionListLink", TEquipmentActionListLink.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends TBase> void save(Context context, SkynetServer server, String type, Class<T> cls) {
        Gson gson = Util.getInitialisedGson();
        List<JsonObject> objects = server.objects(type);
        // The array is built with the real element class because Java cannot create a generic
        // array directly. An Object[] would fail the cast, since T erases to TBase and the cast
        // checks for TBase[].
        T[] rows = (T[]) Array.newInstance(cls, objects.size());
        for (int i = 0; i < rows.length; i++) {
            rows[i] = gson.fromJson(objects.get(i), cls);
        }
        // A false result from the factory throws with the type name. A type with no objects is
        // still passed to save, as an empty array.
        if (!SaveFactory.getFactory().save(context, rows)) {
            throw new IllegalStateException("no saver for " + type);
        }
    }
}
