// Stand-in for the company web service: the server-side data store. Holds every object the
// service serves (loaded from stubs/seed.json, or uploaded by devices), the per-object
// modification stamps, the per-device sync state and the log of server-side removals.
package skynet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    static final String P = "Clik.Data.";
    static final String JOB = P + "TJob", PLANNING = P + "TEngineerPlanning", JOB_ITEM = P + "TJobItem",
            NOTE = P + "TNote", COMPANY = P + "TCompany", ADDRESS = P + "TAddress", CONTACT = P + "TContact",
            CONTACT_ITEM = P + "TContactItem", CONTACT_LINK = P + "TContactLink", EQUIPMENT = P + "TEquipment",
            EQUIPMENT_LINK = P + "TEquipmentLink", CLASSIFICATION = P + "TClassification",
            CLASSIFICATION_TABLE = P + "TClassificationTable", CLASSIFICATION_LINK = P + "TClassificationLink",
            PRODUCT = P + "TProduct", PRODUCT_CATEGORY = P + "TProductCategory",
            PRODUCT_ALLOCATION = P + "TProductAllocation", ACTION_LIST = P + "TActionList",
            ACTION_LIST_ITEM = P + "TActionListItem", ACTION_LIST_ITEM_LINK = P + "TActionListItemLink",
            EQUIPMENT_ACTION_LIST_LINK = P + "TEquipmentActionListLink", USER = P + "TUser", GROUP = P + "TGroup",
            GROUP_PRIV = P + "TGroupPriv", PRIVILEGE = P + "TPrivilege", USER_PRIV = P + "TUserPriv",
            USER_SETTING = P + "TUserSetting", OBJECT_PACKAGE = P + "TObjectPackage";

    /** The types the app's v2 sync can store (GenericSynchronisation.stringToObject). */
    static final List<String> V2_TYPES = Arrays.asList(COMPANY, JOB, ADDRESS, CONTACT, CONTACT_ITEM, CLASSIFICATION,
            CLASSIFICATION_TABLE, CLASSIFICATION_LINK, EQUIPMENT, EQUIPMENT_LINK, JOB_ITEM, CONTACT_LINK,
            PRODUCT_CATEGORY, PRODUCT, PRODUCT_ALLOCATION, ACTION_LIST_ITEM, PLANNING, GROUP, GROUP_PRIV, NOTE,
            PRIVILEGE, USER, USER_PRIV, USER_SETTING, ACTION_LIST, ACTION_LIST_ITEM_LINK, EQUIPMENT_ACTION_LIST_LINK);

    /** Table-name ordinal the app writes for job-sheet classification links (Enums.eClassificationTableName). */
    static final int TABLE_JOB_SHEET = 3;

    static final class Rec {
        final String type;
        JsonObject obj;
        long stamp;
        /** TUser ServerID that owns a user-scoped object ("_UserID" in the seed), 0 for everyone. */
        int owner;

        Rec(String type, JsonObject obj) {
            this.type = type;
            this.obj = obj;
        }
    }

    static final class Account {
        String username, password;
        int user;
    }

    static final class Removal {
        final String type;
        final int id;
        final int contact;

        Removal(String type, int id, int contact) {
            this.type = type;
            this.id = id;
            this.contact = contact;
        }
    }

    /** What one contact may see: the jobs planned for it and the action lists hanging off them. */
    final class Scope {
        final int contact;
        int user;
        final Set<Integer> jobs = new HashSet<>(), equipmentActionListLinks = new HashSet<>(),
                actionLists = new HashSet<>(), actionListItems = new HashSet<>();

        Scope(int contact) {
            this.contact = contact;
            Account a = accountForContact(contact);
            user = a == null ? 0 : a.user;
            for (Rec r : all(PLANNING))
                if (i(r.obj, "ContactID") == contact && "[Job]".equalsIgnoreCase(s(r.obj, "ForeignTable"))
                        && !b(r.obj, "Deleted"))
                    jobs.add(i(r.obj, "ForeignID"));
            for (Rec r : all(EQUIPMENT_ACTION_LIST_LINK))
                if (visible(r, this)) equipmentActionListLinks.add(id(r));
            for (Rec r : all(ACTION_LIST))
                if (visible(r, this)) actionLists.add(id(r));
            for (Rec r : all(ACTION_LIST_ITEM_LINK))
                if (visible(r, this)) actionListItems.add(i(r.obj, "ActionListItemID"));
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Map<String, LinkedHashMap<String, Rec>> types = new LinkedHashMap<>();
    final List<Account> accounts = new ArrayList<>();
    final List<Removal> removals = new ArrayList<>();
    final Map<String, String> configuration = new HashMap<>();
    /** Per-type field values every object of that type carries unless it says otherwise (seed "defaults"). */
    final Map<String, JsonObject> defaults = new HashMap<>();
    String databaseGuid, pairCode, databaseName, syncVersion;

    /** Version GUIDs (lower case) each device (ClientGUID header) already holds: acknowledged or uploaded by it. */
    final Map<String, Set<String>> known = new HashMap<>();
    /** The primary device (ClientGUID) of each contact. */
    final Map<Integer, String> primaries = new HashMap<>();
    /** The server time last handed to each device by /serverTime. */
    final Map<String, Long> issuedTo = new HashMap<>();
    /** v2GetObjects result lists, fixed at page 1 so that later pages are cut from the same list. */
    final Map<String, List<Rec>> pages = new HashMap<>();

    private long lastIssued, maxStamp;

    // ---------------------------------------------------------------- clock

    /**
     * Stamps are whole seconds, like the dd/MM/yyyy HH:mm:ss times the service hands out. A change
     * is always stamped after every time already handed out, and a time handed out is never before
     * a stamp, so "stamp > LastSync" splits changes exactly at the device's last sync.
     */
    synchronized long nextStamp() {
        long s = Math.max(seconds(System.currentTimeMillis()), lastIssued + 1000);
        maxStamp = Math.max(maxStamp, s);
        return s;
    }

    synchronized long issueTime() {
        long t = Math.max(seconds(System.currentTimeMillis()), maxStamp);
        lastIssued = Math.max(lastIssued, t);
        return t;
    }

    static long seconds(long ms) {
        return ms - Math.floorMod(ms, 1000L);
    }

    static String wcfDate(long ms) {
        return "/Date(" + ms + "+0000)/";
    }

    static String serverFormat(long ms) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(ms));
    }

    /** The LastSync a device sends ("yyyy-MM-dd HH:mm:ss.SSS", or "none"/empty for never). */
    static long parseLastSync(String v) {
        if (v == null || v.trim().isEmpty() || v.trim().equalsIgnoreCase("none")) return Long.MIN_VALUE;
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setLenient(false);
                return fmt.parse(v.trim()).getTime();
            } catch (Exception ignored) {
            }
        }
        return Long.MIN_VALUE;
    }

    // ---------------------------------------------------------------- seed

    void load(JsonObject seed) {
        JsonObject db = seed.getAsJsonObject("database");
        databaseGuid = s(db, "guid");
        pairCode = s(db, "pairCode");
        databaseName = s(db, "name");
        syncVersion = s(db, "syncVersion");
        if (seed.has("configuration"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("configuration").entrySet())
                configuration.put(e.getKey().toLowerCase(), e.getValue().getAsString());
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.username = s(o, "username");
            a.password = s(o, "password");
            a.user = i(o, "user");
            accounts.add(a);
        }
        if (seed.has("defaults"))
            for (Map.Entry<String, JsonElement> d : seed.getAsJsonObject("defaults").entrySet())
                defaults.put(d.getKey(), d.getValue().getAsJsonObject());
        long stamp = nextStamp();
        for (Map.Entry<String, JsonElement> t : seed.getAsJsonObject("objects").entrySet())
            for (JsonElement e : t.getValue().getAsJsonArray())
                add(t.getKey(), resolveDates(e.getAsJsonObject().deepCopy()).getAsJsonObject(), stamp);
    }

    private static final Pattern DAY = Pattern.compile("@day([+-]\\d+)?(?: (\\d{1,2}):(\\d{2}))?");

    /** "@day", "@day+2 09:30", "@day-1 13:00": days from today (JVM time zone), as a WCF date. */
    static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(resolveDates(m.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int k = 0; k < a.size(); k++) a.set(k, resolveDates(a.get(k)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = DAY.matcher(e.getAsString());
            if (m.matches()) {
                LocalDate day = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
                LocalTime time = m.group(2) == null ? LocalTime.MIDNIGHT
                        : LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                return new JsonPrimitive(wcfDate(day.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            }
        }
        return e;
    }

    /** Adds a server-side object: fills the type defaults and the base fields every record carries. */
    Rec add(String type, JsonObject o, long stamp) {
        int id = i(o, "ServerID");
        for (Map.Entry<String, JsonElement> d : defaults.getOrDefault(type, new JsonObject()).entrySet())
            if (!o.has(d.getKey())) o.add(d.getKey(), resolveDates(d.getValue().deepCopy()));
        if (!o.has("SyncGUID"))
            o.addProperty("SyncGUID", UUID.nameUUIDFromBytes((databaseGuid + "|" + type + "|" + id)
                    .getBytes(StandardCharsets.UTF_8)).toString());
        if (!o.has("Grouping")) o.addProperty("Grouping", id);
        for (String f : new String[]{"Archived", "Deleted", "Draft", "IsEditedLocally", "Queued", "Uploaded", "UploadFailed"})
            if (!o.has(f)) o.addProperty(f, false);
        if (!o.has("CurrentVersion")) o.addProperty("CurrentVersion", true);
        if (!o.has("VersionNumber")) o.addProperty("VersionNumber", 0);
        if (!o.has("DateAdded")) o.addProperty("DateAdded", wcfDate(stamp));
        Rec r = new Rec(type, o);
        r.owner = i(o, "_UserID");
        bucket(type).put(s(o, "SyncGUID"), r);
        stampChange(r, stamp);
        return r;
    }

    /** A change on the server: new version GUID, new stamp, DateModified set to it. */
    void stampChange(Rec r, long stamp) {
        r.stamp = stamp;
        r.obj.addProperty("SyncVersionGUID", UUID.randomUUID().toString());
        r.obj.addProperty("DateModified", wcfDate(stamp));
        r.obj.addProperty("VersionNumber", i(r.obj, "VersionNumber") + 1);
    }

    /** Stores an object a device uploaded, as the service keeps it, and returns the stored record. */
    Rec storeUpload(String type, JsonObject uploaded, String client) {
        JsonObject o = uploaded.deepCopy();
        if (!o.has("SyncGUID") || s(o, "SyncGUID").isEmpty()) o.addProperty("SyncGUID", UUID.randomUUID().toString());
        if (!o.has("SyncVersionGUID") || s(o, "SyncVersionGUID").isEmpty())
            o.addProperty("SyncVersionGUID", UUID.randomUUID().toString());
        // Device-only bookkeeping does not travel on to other devices.
        o.remove("ID");
        o.addProperty("IsEditedLocally", false);
        o.addProperty("Queued", false);
        o.addProperty("Uploaded", false);
        o.addProperty("UploadFailed", false);
        Rec old = bucket(type).get(s(o, "SyncGUID"));
        Rec r = new Rec(type, o);
        r.owner = old == null ? 0 : old.owner;
        r.stamp = nextStamp();
        bucket(type).put(s(o, "SyncGUID"), r);
        knownBy(client).add(s(o, "SyncVersionGUID").toLowerCase(Locale.ROOT));
        return r;
    }

    // ---------------------------------------------------------------- lookups

    LinkedHashMap<String, Rec> bucket(String type) {
        return types.computeIfAbsent(type, k -> new LinkedHashMap<>());
    }

    Collection<Rec> all(String type) {
        LinkedHashMap<String, Rec> m = types.get(type);
        return m == null ? new ArrayList<>() : m.values();
    }

    Rec find(String type, int serverId) {
        for (Rec r : all(type)) if (id(r) == serverId) return r;
        return null;
    }

    Set<String> knownBy(String client) {
        return known.computeIfAbsent(client == null ? "" : client, k -> new HashSet<>());
    }

    Account accountForContact(int contact) {
        for (Account a : accounts) {
            Rec u = find(USER, a.user);
            if (u != null && i(u.obj, "ForeignID") == contact) return a;
        }
        return null;
    }

    Account accountForUserId(int userId) {
        for (Account a : accounts) {
            Rec u = find(USER, a.user);
            if (a.user == userId || (u != null && i(u.obj, "SKYNETClientID") == userId)) return a;
        }
        return null;
    }

    // ---------------------------------------------------------------- visibility

    boolean visible(Rec r, Scope sc) {
        if (r.owner != 0 && r.owner != sc.user) return false;
        JsonObject o = r.obj;
        switch (r.type) {
            case JOB:
                return sc.jobs.contains(id(r));
            case PLANNING:
                return i(o, "ContactID") == sc.contact;
            case JOB_ITEM:
                return sc.jobs.contains(i(o, "JobID"));
            case NOTE:
            case EQUIPMENT_LINK:
            case EQUIPMENT_ACTION_LIST_LINK:
                return !"[Job]".equalsIgnoreCase(s(o, "ForeignTable")) || sc.jobs.contains(i(o, "ForeignID"));
            case CLASSIFICATION_LINK:
                return !isJobSheet(o.get("ForeignTable")) || sc.jobs.contains(i(o, "ForeignID"));
            case ACTION_LIST:
                if (b(o, "IsTemplate")) return true;
                if ("[Job]".equalsIgnoreCase(s(o, "ForeignTable"))) return sc.jobs.contains(i(o, "ForeignID"));
                if ("[EquipmentActionListLink]".equalsIgnoreCase(s(o, "ForeignTable")))
                    return sc.equipmentActionListLinks.contains(i(o, "ForeignID"));
                return true;
            case ACTION_LIST_ITEM_LINK:
                return sc.actionLists.contains(i(o, "ActionListID"));
            case ACTION_LIST_ITEM:
                return sc.actionListItems.contains(id(r));
            case USER:
                return id(r) == sc.user;
            default:
                return true;
        }
    }

    private static boolean isJobSheet(JsonElement table) {
        if (table == null || table.isJsonNull()) return false;
        JsonPrimitive p = table.getAsJsonPrimitive();
        return p.isNumber() ? p.getAsInt() == TABLE_JOB_SHEET : "JobSheet".equalsIgnoreCase(p.getAsString());
    }

    /**
     * The objects of one type a device should download. First-time: everything the contact may
     * see. Primary device: every visible version it has not acknowledged. Other devices: visible
     * objects changed after their LastSync. Versions the device itself uploaded are never sent back.
     */
    List<Rec> changed(String type, Scope sc, String client, boolean firstTime, boolean primary, long since) {
        List<Rec> out = new ArrayList<>();
        Set<String> have = knownBy(client);
        for (Rec r : all(type)) {
            if (!visible(r, sc)) continue;
            if (!firstTime) {
                if (have.contains(s(r.obj, "SyncVersionGUID").toLowerCase(Locale.ROOT))) continue;
                if (!primary && r.stamp <= since) continue;
            }
            out.add(r);
        }
        return out;
    }

    // ---------------------------------------------------------------- removals

    /** Removes an object on the server and records what the devices must delete. */
    boolean remove(String type, int serverId) {
        Rec r = find(type, serverId);
        if (r == null) return false;
        bucket(type).remove(s(r.obj, "SyncGUID"));
        switch (type) {
            case JOB:
                removals.add(new Removal(JOB, serverId, 0));
                for (Rec p : new ArrayList<>(all(PLANNING)))
                    if (i(p.obj, "ForeignID") == serverId && "[Job]".equalsIgnoreCase(s(p.obj, "ForeignTable")))
                        bucket(PLANNING).remove(s(p.obj, "SyncGUID"));
                break;
            case PLANNING:
                if ("[Job]".equalsIgnoreCase(s(r.obj, "ForeignTable")))
                    removals.add(new Removal(JOB, i(r.obj, "ForeignID"), i(r.obj, "ContactID")));
                break;
            case ADDRESS:
                removals.add(new Removal(ADDRESS, i(r.obj, "Grouping"), 0));
                break;
            case COMPANY:
                for (Rec a : new ArrayList<>(all(ADDRESS)))
                    if (i(a.obj, "ForeignID") == serverId && "[Company]".equalsIgnoreCase(s(a.obj, "ForeignTable"))) {
                        bucket(ADDRESS).remove(s(a.obj, "SyncGUID"));
                        removals.add(new Removal(ADDRESS, i(a.obj, "Grouping"), 0));
                    }
                break;
            case PRODUCT:
                removals.add(new Removal(PRODUCT, serverId, 0));
                break;
            default:
                break;
        }
        return true;
    }

    /** IDs (jobs, products) or address groupings removed for this contact and not present again. */
    List<String> removedFor(String type, Scope sc) {
        Set<String> out = new java.util.LinkedHashSet<>();
        for (Removal rm : removals) {
            if (!rm.type.equals(type) || (rm.contact != 0 && rm.contact != sc.contact)) continue;
            boolean back = false;
            if (type.equals(JOB)) back = sc.jobs.contains(rm.id);
            else if (type.equals(ADDRESS)) {
                for (Rec a : all(ADDRESS)) if (i(a.obj, "Grouping") == rm.id) back = true;
            } else back = find(type, rm.id) != null;
            if (!back) out.add(String.valueOf(rm.id));
        }
        return new ArrayList<>(out);
    }

    // ---------------------------------------------------------------- output

    /** The object as the service sends it: server-only "_" keys left out. */
    JsonObject out(Rec r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.obj.entrySet())
            if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue().deepCopy());
        return o;
    }

    /** Base64 of the compact JSON, the way every object download carries it. */
    String b64(JsonObject o) {
        return Base64.getEncoder().encodeToString(gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    String b64(Rec r) {
        return b64(out(r));
    }

    // ---------------------------------------------------------------- field helpers

    static int id(Rec r) {
        return i(r.obj, "ServerID");
    }

    static int i(JsonObject o, String f) {
        JsonElement e = o.get(f);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            return (int) Math.round(e.getAsDouble());
        } catch (Exception ex) {
            return 0;
        }
    }

    static String s(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static boolean b(JsonObject o, String f) {
        JsonElement e = o.get(f);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsInt() == 1 : "true".equalsIgnoreCase(p.getAsString());
    }
}
