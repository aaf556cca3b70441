// Stand-in for the company web service (the ".../skynetservice.svc" endpoints the app posts to).
// It listens on a loopback port; tests route the service host names to it with a JVM
// ProxySelector, so plain HTTP requests arrive with the absolute URL and are routed by the path
// after "/skynetservice.svc". HTTPS requests (the backup upload always uses HTTPS) arrive as a
// proxy CONNECT; the stand-in answers it and speaks TLS with a certificate made for the service
// host names (trust it through clientSslContext()). State is real: the seed data
// (stubs/seed.json) plus everything devices upload, with per-object modification stamps.
package skynet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static skynet.Store.*;

/**
 * Two listeners work together here. An internal HttpServer on a random loopback port does the
 * endpoint work. The front ServerSocket on the requested port takes proxy-style connections and
 * relays their bytes to that server, ending TLS first for CONNECT tunnels. The request log,
 * uploads, tokens, backups, failed logins and store contents are read and changed only while
 * holding the store's monitor.
 */
public class SkynetServer {

    /** One request as it reached the service. */
    public static final class Request {
        /**
         * The endpoint name after "/skynetservice.svc", without its leading slash and in the case
         * the client sent it.
         */
        public final String path;
        /**
         * Query string and form body merged; a key present in both keeps the body's value.
         */
        public final Map<String, String> params;
        /**
         * Only the names in LOGGED_HEADERS that were present, with repeated values joined by
         * commas.
         */
        public final Map<String, String> headers;

        Request(String path, Map<String, String> params, Map<String, String> headers) {
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.headers = Collections.unmodifiableMap(headers);
        }
    }

    /** A database file a device sent to /backupDeviceDatabase. */
    public static final class Backup {
        /**
         * contactId is the ContactID form field or header as text, and "0" when neither parses as
         * a number.
         */
        public final String dbGuid, contactId, clientGuid;
        public final byte[] data;

        Backup(String dbGuid, String contactId, String clientGuid, byte[] data) {
            this.dbGuid = dbGuid;
            this.contactId = contactId;
            this.clientGuid = clientGuid;
            this.data = data;
        }
    }

    /**
     * Every name goes into the certificate's subject alternative names, and the first one is also
     * its common name.
     */
    static final String[] HOSTS = {"jobs-api.service.example", "jobs-api-test.service.example", "backup-service.example"};
    /**
     * Headers copied into each Request; HttpServer's Headers looks these up without regard to
     * case.
     */
    private static final String[] LOGGED_HEADERS = {"dbGUID", "ContactID", "ClientGUID", "Client", "AppVersion", "Application", "isRest", "Host"};
    /**
     * Used both as the temporary PKCS12 keystore password and as the key password.
     */
    private static final char[] TLS_PASS = "stand-in".toCharArray();

    private final Store store = new Store();
    private final List<Request> requests = new ArrayList<>();
    /**
     * Per object type, each uploaded object as decoded, in arrival order; the LinkedHashMap keeps
     * types in the order they were first uploaded.
     */
    private final Map<String, List<JsonObject>> uploads = new LinkedHashMap<>();
    /**
     * Keyed by ClientGUID, so a later registration from the same device replaces its earlier
     * token.
     */
    private final Map<String, String> deviceTokens = new LinkedHashMap<>();
    private final List<Backup> backups = new ArrayList<>();
    /** Devices (ClientGUID) whose last /authenticateUser was refused. */
    private final Set<String> failedLogins = new HashSet<>();

    private HttpServer http;
    private ServerSocket front;
    private ExecutorService pool;
    /**
     * Holds every accepted, TLS-wrapped and inner relay socket so stop can close them and unblock
     * the copy threads. It is a synchronized set because the accept and relay threads add to it
     * while closeQuietly removes from it.
     */
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<>());
    /**
     * volatile so that the accept thread sees stop's write and treats the resulting accept failure
     * as a shutdown.
     */
    private volatile boolean stopped;
    /**
     * Both contexts stay null until ensureTls runs on the first CONNECT or clientSslContext call.
     */
    private SSLContext serverSsl, clientSsl;

    // ================================================================ lifecycle

    /** Starts the stand-in on a loopback port (0 = any free port) with stubs/seed.json. */
    public static SkynetServer start(int port) throws IOException {
        return start(port, findSeed());
    }

    public static SkynetServer start(int port, Path seed) throws IOException {
        SkynetServer s = new SkynetServer();
        // The seed is parsed completely before listen runs, so a bad or missing seed makes start
        // fail without leaving any port bound.
        try (Reader r = new InputStreamReader(new FileInputStream(seed.toFile()), StandardCharsets.UTF_8)) {
            s.store.load(JsonParser.parseReader(r).getAsJsonObject());
        }
        s.listen(port);
        return s;
    }

    /** The seed: system property skynet.seed, else stubs/seed.json in the working directory or above it. */
    static Path findSeed() throws IOException {
        String prop = System.getProperty("skynet.seed");
        // The property's path is returned without checking that it exists; a wrong path fails
        // later, when start opens it.
        if (prop != null) return Paths.get(prop);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            for (String rel : new String[]{"stubs/seed.json", "seed.json"}) {
                File f = new File(dir, rel);
                if (f.isFile()) return f.toPath();
            }
        }
        throw new IOException("stubs/seed.json not found (set -Dskynet.seed=...)");
    }

    private void listen(int port) throws IOException {
        // One cached pool of daemon threads runs both HttpServer exchanges and relay copy tasks,
        // so none of them keeps the JVM alive on its own.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "skynet-stand-in");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // The endpoint server binds an ephemeral loopback port that only relay connects to;
        // clients use the front port.
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket();
        // Set before bind so that a fixed port can be bound again right after a previous instance
        // closed it.
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(loopback, port));
        Thread accept = new Thread(this::acceptLoop, "skynet-stand-in-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * This is the bound ephemeral port when start was given 0.
     */
    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        // Set before front is closed so that the accept thread takes the resulting exception as a
        // shutdown rather than retrying.
        stopped = true;
        try {
            front.close();
        } catch (IOException ignored) {
        }
        List<Socket> sockets;
        synchronized (open) {
            // Copied under the set's lock first, because closeQuietly removes entries from the
            // same set during the loop.
            sockets = new ArrayList<>(open);
        }
        for (Socket s : sockets) closeQuietly(s);
        http.stop(0);
        // Closing the sockets above is what ends copy threads blocked in reads; shutdownNow then
        // stops the pool from taking new tasks.
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        // Optional arguments are the port (default 0, any free port) and then a seed path; the
        // main thread then joins itself and so blocks forever while daemon threads serve.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        SkynetServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Company web service stand-in on 127.0.0.1:" + s.port()
                + "  (pair code " + s.pairCode() + ", database " + s.databaseGuid() + ")");
        Thread.currentThread().join();
    }

    // ================================================================ accessors for tests

    public String pairCode() {
        // Accessors take the same lock as request handling, so what they read matches the requests
        // handled so far.
        synchronized (store) {
            return store.pairCode;
        }
    }

    public String databaseGuid() {
        synchronized (store) {
            return store.databaseGuid;
        }
    }

    public String syncVersion() {
        synchronized (store) {
            return store.syncVersion;
        }
    }

    /** What /WhatVersionOfSync reports, e.g. "v3" (re-download menu shown) or "v4". */
    public void setSyncVersion(String version) {
        synchronized (store) {
            store.syncVersion = version;
        }
    }

    /** Every request so far, in order. */
    public List<Request> requests() {
        synchronized (store) {
            // A copy, so the caller can iterate while new requests keep being logged.
            return new ArrayList<>(requests);
        }
    }

    /** Requests to one endpoint, e.g. "/importMultiObject" or "Hello" (case-insensitive). */
    public List<Request> requests(String endpoint) {
        // With the leading slash dropped, "/Hello" and "Hello" ask for the same endpoint;
        // Request.path keeps the client's case, hence equalsIgnoreCase.
        String name = endpoint.replaceFirst("^/", "").toLowerCase(Locale.ROOT);
        List<Request> out = new ArrayList<>();
        synchronized (store) {
            for (Request r : requests) if (r.path.equalsIgnoreCase(name)) out.add(r);
        }
        return out;
    }

    /** The objects devices uploaded for a type (e.g. "Clik.Data.TJob"), decoded, as received. */
    public List<JsonObject> uploaded(String type) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            // Deep copies, so a test that edits the result cannot change the recorded uploads.
            for (JsonObject o : uploads.getOrDefault(type, Collections.emptyList())) out.add(o.deepCopy());
        }
        return out;
    }

    /** The current server copy of every object of a type, as the service would send it. */
    public List<JsonObject> objects(String type) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (Store.Rec r : store.all(type)) out.add(store.out(r));
        }
        return out;
    }

    /** The current server copy of one object, or null. */
    public JsonObject object(String type, int serverId) {
        synchronized (store) {
            Store.Rec r = store.find(type, serverId);
            return r == null ? null : store.out(r);
        }
    }

    /** A change made on the server: merges the fields in and gives the object a new version. */
    public JsonObject update(String type, int serverId, JsonObject changes) {
        synchronized (store) {
            Store.Rec r = store.find(type, serverId);
            if (r == null) throw new IllegalArgumentException("no " + type + " " + serverId);
            // Merging from a deep copy means later edits to the caller's changes object cannot
            // reach the stored record.
            JsonObject c = Store.resolveDates(changes.deepCopy()).getAsJsonObject();
            // Read before the merge so that a change of engineer can be detected after it.
            int contactBefore = Store.i(r.obj, "ContactID");
            // Each named field replaces the stored one and unnamed fields are kept; a JsonNull
            // value is stored as null rather than removing the field.
            for (Map.Entry<String, JsonElement> e : c.entrySet()) r.obj.add(e.getKey(), e.getValue());
            // A planning moved to another engineer takes the job away from the first one.
            if (type.equals(PLANNING) && contactBefore != Store.i(r.obj, "ContactID"))
                store.removals.add(new Store.Removal(JOB, Store.i(r.obj, "ForeignID"), contactBefore));
            store.stampChange(r, store.nextStamp());
            return store.out(r);
        }
    }

    public JsonObject update(String type, int serverId, String field, Object value) {
        JsonObject c = new JsonObject();
        // The value goes through the store's Gson, so it is serialized as the store writes it
        // before update merges it.
        c.add(field, store.gson.toJsonTree(value));
        return update(type, serverId, c);
    }

    /** A new object created on the server (ServerID required; "@day+N HH:mm" dates allowed). */
    public JsonObject add(String type, JsonObject object) {
        synchronized (store) {
            JsonObject o = Store.resolveDates(object.deepCopy()).getAsJsonObject();
            return store.out(store.add(type, o, store.nextStamp()));
        }
    }

    /** Removes an object on the server; jobs, plannings, sites, companies and products are then reported removed. */
    public boolean remove(String type, int serverId) {
        synchronized (store) {
            return store.remove(type, serverId);
        }
    }

    /** The device registered as primary for a contact (its ClientGUID), or null. */
    public String primaryDevice(int contactId) {
        synchronized (store) {
            return store.primaries.get(contactId);
        }
    }

    /** Push tokens from /registerDeviceToken, by ClientGUID. */
    public Map<String, String> deviceTokens() {
        synchronized (store) {
            return new LinkedHashMap<>(deviceTokens);
        }
    }

    public List<Backup> backups() {
        synchronized (store) {
            return new ArrayList<>(backups);
        }
    }

    /** A TLS context that trusts the stand-in's certificate (for HttpsURLConnection defaults). */
    public SSLContext clientSslContext() throws IOException {
        // Builds the certificate here if no CONNECT has already done so.
        ensureTls();
        return clientSsl;
    }

    // ================================================================ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String response;
        try {
            // The body is read in full before parsing, and every exchange gets an answer,
            // including those that fail.
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            // Query fields are parsed first and body fields after, so the body wins on a shared
            // key.
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            String path = ex.getRequestURI().getPath();
            // The marker is found regardless of case. For example,
            // "/App/SkynetService.svc/V2GetObjects" gives the name "V2GetObjects". A path without
            // the marker is used whole, minus its leading slash.
            int svc = path.toLowerCase(Locale.ROOT).indexOf("/skynetservice.svc");
            String name = (svc >= 0 ? path.substring(svc + "/skynetservice.svc".length()) : path).replaceFirst("^/", "");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h : LOGGED_HEADERS) {
                List<String> v = ex.getRequestHeaders().get(h);
                if (v != null) headers.put(h, String.join(",", v));
            }
            // Logging and dispatch share the store lock, so requests() lists calls in handling
            // order and no two calls interleave their state changes.
            synchronized (store) {
                requests.add(new Request(name, params, headers));
                response = dispatch(new Call(name, params, ex.getRequestHeaders()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = "error";
        }
        byte[] out = response.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Every answer from handle has status 200; a length of -1 tells HttpServer there is no
        // body.
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Splits on & and then on the first =, so a value may itself contain =. A pair without = gets
     * an empty value, and a later duplicate key overwrites the earlier one. URLDecoder turns +
     * into a space, and a malformed % escape throws, which handle answers with "error".
     */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** One request: its form fields and the identity headers every app request carries. */
    private final class Call {
        final String name;
        final Map<String, String> p;
        final String client, dbGuid;
        final int contact;

        Call(String name, Map<String, String> p, Headers h) {
            // Lower-cased so that dispatch's switch matches the endpoint in any case.
            this.name = name.toLowerCase(Locale.ROOT);
            this.p = p;
            // A missing header becomes "", so devices that send no ClientGUID all share that one
            // identity.
            client = nz(h.getFirst("ClientGUID"));
            dbGuid = nz(h.getFirst("dbGUID"));
            // The ContactID form field wins over the header. MIN_VALUE marks a field that is
            // missing or not a number, because 0 is the real last fallback. For example, field
            // "abc" with header "12" gives 12, and neither present gives 0.
            int c = toInt(p.get("ContactID"), Integer.MIN_VALUE);
            contact = c != Integer.MIN_VALUE ? c : toInt(h.getFirst("ContactID"), 0);
        }

        String get(String k) {
            return nz(p.get(k));
        }

        boolean flag(String k) {
            // Only "true" in any case, with spaces around it allowed, counts; "1" or "yes" is
            // false.
            return "true".equalsIgnoreCase(get(k).trim());
        }

        Store.Scope scope() {
            return store.new Scope(contact);
        }

        boolean primary() {
            // An explicit Primary field decides. Without one, the device is primary when its
            // ClientGUID is the one store.primaries records for its contact.
            return p.containsKey("Primary") ? flag("Primary") : client.equals(store.primaries.get(contact));
        }
    }

    // ================================================================ endpoints

    /** Endpoints that hand out or take in data; refused ("error") while a device's last login failed. */
    private static final Set<String> DATA = new HashSet<>(Arrays.asList("v2objectsmodifiedsincelastsync",
            "thingsmodifiedsincelastsync", "v2getobjects", "v2getobjectpackage", "v2objectsreceived", "getremovedobjects",
            "importobject", "importmultiobject", "actionlistcount"));

    private String dispatch(Call c) {
        // Besides DATA, every export* and get* endpoint is gated, except exportdatabaseguid, which
        // hands out the database GUID that authenticateuser later requires.
        boolean exportLike = (c.name.startsWith("export") && !c.name.equals("exportdatabaseguid")) || c.name.startsWith("get");
        // A device enters failedLogins only after a refused authenticateuser, so one that has
        // never tried to log in is not blocked.
        if ((DATA.contains(c.name) || exportLike) && failedLogins.contains(c.client)) return "error";
        switch (c.name) {
            // ---- pairing, login, push
            case "exportdatabaseguid":
                // A wrong pair code gets an empty JSON string, not "error".
                return q(c.get("PairCode").trim().equals(store.pairCode) ? store.databaseGuid : "");
            case "authenticateuser":
                return authenticate(c);
            case "registerdevicetoken":
                deviceTokens.put(c.client, c.get("DeviceToken"));
                return q("OK");
            // ---- session and housekeeping
            case "whatversionofsync":
                return q(store.syncVersion);
            case "servertime": {
                // The time handed out is remembered per ClientGUID, so a later cliksyncstatus from
                // that device reports the same moment.
                long t = store.issueTime();
                store.issuedTo.put(c.client, t);
                return qDate(Store.serverFormat(t));
            }
            case "cliksyncstatus": {
                Long t = store.issuedTo.get(c.client);
                // A device that never called servertime gets store.issueTime() instead.
                long when = t != null ? t : store.issueTime();
                // The reply has the form "True|<this device is primary>|<time>", with slashes
                // escaped by qDate.
                return qDate("True|" + (c.client.equals(store.primaries.get(c.contact)) ? "True" : "False")
                        + "|" + Store.serverFormat(when));
            }
            case "hello":
            case "goodbye":
            case "logtodebug":
            case "logtodebug2":
            case "v2canisync":
                return q("OK");
            case "configuration":
                // The option name is lower-cased for the lookup, and an unknown option answers
                // "false" as a JSON string.
                return q(store.configuration.getOrDefault(c.get("option").toLowerCase(Locale.ROOT), "false"));
            case "doiexist": {
                String primary = store.primaries.get(c.contact);
                // true only when a different device holds primary for this contact. No registered
                // device, or this device itself, gives false. Unlike most endpoints this answer is
                // a bare word, not a JSON string.
                return primary != null && !primary.equals(c.client) ? "true" : "false";
            }
            case "makemeprimary":
                // Takes primary unconditionally, replacing any other device recorded for the
                // contact.
                store.primaries.put(c.contact, c.client);
                return "true";
            case "amiprimary":
                return c.client.equals(store.primaries.get(c.contact)) ? "true" : "false";
            case "actionlistcount": {
                // Counts the action lists this contact may see that changed after LastSync, and
                // answers with a bare number.
                long since = Store.parseLastSync(c.get("LastSync"));
                Store.Scope sc = c.scope();
                int n = 0;
                for (Store.Rec r : store.all(ACTION_LIST)) if (store.visible(r, sc) && r.stamp > since) n++;
                return String.valueOf(n);
            }
            // ---- v2 sync
            case "v2objectsmodifiedsincelastsync":
                // v2 counts cover only V2_TYPES and leave out zero counts; FirstTime and primary
                // status go to the store's change query.
                return modifiedCounts(c, Store.V2_TYPES, c.flag("FirstTime"), c.primary(), false);
            case "thingsmodifiedsincelastsync":
                // The older variant counts every type the store holds and keeps zero counts, but
                // passes false for both FirstTime and primary status.
                return modifiedCounts(c, new ArrayList<>(store.types.keySet()), false, false, true);
            case "v2getobjects":
                return v2GetObjects(c);
            case "v2objectsreceived":
                // The version GUIDs the device confirms, lower-cased by pipes, are added to the
                // set store.knownBy keeps for this ClientGUID.
                store.knownBy(c.client).addAll(pipes(c.get("VersionGUIDs")));
                return q("OK");
            case "v2getobjectpackage":
                return objectPackage(c);
            case "getremovedobjects":
                return arr(store.removedFor(c.get("Object"), c.scope()));
            // ---- uploads and backups
            case "importobject":
                // The multi form splits on |, a character that does not occur in Base64 text.
                return importObjects(c, Collections.singletonList(c.get("Base64")));
            case "importmultiobject":
                return importObjects(c, Arrays.asList(c.get("Base64").split("\\|")));
            case "backupdevicedatabase": {
                String data = c.get("Base64EncodedSQLiteFile");
                // An empty upload is refused before any decoding; the MIME decoder used next
                // accepts Base64 containing line breaks.
                if (data.isEmpty()) return "error";
                backups.add(new Backup(c.dbGuid, String.valueOf(c.contact), c.client, Base64.getMimeDecoder().decode(data)));
                return q("OK");
            }
            default:
                // Any other name, unknown ones included, goes to exports, whose default case
                // answers "error".
                return exports(c);
        }
    }

    /** The per-area (older) download endpoints: objects or GUID lists picked by ID, GUID or date. */
    private String exports(Call c) {
        String type = c.get("Object");
        // One LastSync cut-off is parsed for every case, though only some cases filter by it.
        long since = Store.parseLastSync(c.get("LastSync"));
        Store.Scope sc = c.scope();
        List<Store.Rec> hits = new ArrayList<>();
        switch (c.name) {
            case "exportobjectbyid": {
                Set<Integer> ids = ints(c.get("ID"));
                boolean incompleteOnly = c.flag("IncompleteJobsOnly");
                // Only records with no owner, or owned by the caller's scope, are candidates.
                for (Store.Rec r : ownedBy(type, sc)) {
                    // Allocations are asked for with the products' IDs.
                    boolean match = ids.contains(Store.id(r))
                            || (type.equals(PRODUCT_ALLOCATION) && ids.contains(Store.i(r.obj, "ProductID")));
                    // For example, ID "12|x|15" asks for 12 and 15, and a match stamped at or
                    // before LastSync is left out. With IncompleteJobsOnly set, records whose
                    // Complete is true are skipped.
                    if (match && r.stamp > since && !(incompleteOnly && Store.b(r.obj, "Complete"))) hits.add(r);
                }
                return b64s(hits);
            }
            case "exportobjectbyguid":
                // Matching ignores case, because pipes lower-cases the requested tokens and byGuid
                // lower-cases the stored field.
                return b64s(byGuid(type, sc, pipes(c.get("SyncGUID")), "SyncGUID"));
            case "exportobjectbyversionguid":
                return b64s(byGuid(type, sc, pipes(c.get("VersionGUID")), "SyncVersionGUID"));
            case "exportobjectsbydate":
                // Date export filters by the store's visibility rule rather than by ownedBy.
                for (Store.Rec r : store.all(type)) if (store.visible(r, sc) && r.stamp > since) hits.add(r);
                return b64s(hits);
            case "getguids": {
                List<String> out = new ArrayList<>();
                for (Store.Rec r : store.all(type))
                    if (store.visible(r, sc) && r.stamp > since)
                        out.add(Store.s(r.obj, "SyncGUID") + "|" + Store.s(r.obj, "SyncVersionGUID"));
                return arr(out);
            }
            case "getengineerplanning":
                for (Store.Rec r : store.all(PLANNING)) if (store.visible(r, sc) && r.stamp > since) hits.add(r);
                return b64s(hits);
            case "getjobitems": {
                // Items are found through the jobs the request names; items get no LastSync
                // filter, so every item of those jobs is returned.
                Set<Integer> jobs = idsOf(byGuid(JOB, sc, pipes(c.get("SyncGUID")), "SyncGUID"));
                for (Store.Rec r : store.all(JOB_ITEM)) if (jobs.contains(Store.i(r.obj, "JobID"))) hits.add(r);
                return b64s(hits);
            }
            case "getaddressesfromcontactsync": {
                Set<Integer> sites = new HashSet<>();
                // Sites are the addresses of the jobs this contact can see, plus addresses
                // attached directly to the contact.
                for (Store.Rec j : store.all(JOB)) if (store.visible(j, sc)) sites.add(Store.i(j.obj, "LocationAddressID"));
                for (Store.Rec r : store.all(ADDRESS))
                    if (sites.contains(Store.id(r)) || ("[Contact]".equalsIgnoreCase(Store.s(r.obj, "ForeignTable"))
                            && Store.i(r.obj, "ForeignID") == c.contact)) hits.add(r);
                return b64s(hits);
            }
            case "getcontactitemguids":
            case "getcontactlinkguids": {
                List<Store.Rec> addresses = byGuid(ADDRESS, sc, pipes(c.get("SyncGUID")), "SyncGUID");
                Set<Integer> groupings = new HashSet<>();
                // The requested addresses are reduced to their Grouping numbers. Links then match
                // on AddressGrouping, and items on ForeignGrouping when they are attached to an
                // address.
                for (Store.Rec a : addresses) groupings.add(Store.i(a.obj, "Grouping"));
                boolean items = c.name.equals("getcontactitemguids");
                for (Store.Rec r : store.all(items ? CONTACT_ITEM : CONTACT_LINK)) {
                    boolean match = items ? "[Address]".equalsIgnoreCase(Store.s(r.obj, "ForeignTable"))
                            && groupings.contains(Store.i(r.obj, "ForeignGrouping"))
                            : groupings.contains(Store.i(r.obj, "AddressGrouping"));
                    if (match && r.stamp > since) hits.add(r);
                }
                return guids(hits, "SyncGUID");
            }
            case "getequipmentlinkguids": {
                Set<String> tokens = pipes(c.get("SyncGUID"));
                Set<Integer> jobs = idsOf(byGuid(JOB, sc, tokens, "SyncGUID"));
                Set<Integer> sites = idsOf(byGuid(ADDRESS, sc, tokens, "SyncGUID"));
                for (Store.Rec r : store.all(EQUIPMENT_LINK)) {
                    String table = Store.s(r.obj, "ForeignTable");
                    int fid = Store.i(r.obj, "ForeignID");
                    // Job links match the named jobs, and address or site links match the named
                    // addresses; the same token list is searched for both.
                    boolean match = "[Job]".equalsIgnoreCase(table) ? jobs.contains(fid)
                            : ("[Address]".equalsIgnoreCase(table) || "[Site]".equalsIgnoreCase(table)) && sites.contains(fid);
                    if (match && r.stamp > since) hits.add(r);
                }
                return guids(hits, "SyncGUID");
            }
            case "getequipmentversionguidsforaddressgroupings": {
                Set<Integer> groupings = ints(c.get("Groupings"));
                // Equipment matches on address grouping alone, with no owner, visibility or
                // LastSync check.
                for (Store.Rec r : store.all(EQUIPMENT)) if (groupings.contains(Store.i(r.obj, "AddressGrouping"))) hits.add(r);
                return guids(hits, "SyncVersionGUID");
            }
            case "getclassificationlinkguids": {
                Set<String> tokens = pipes(c.get("SyncGUID"));
                Set<Integer> jobs = idsOf(byGuid(JOB, sc, tokens, "SyncGUID"));
                Set<Integer> equipment = idsOf(byGuid(EQUIPMENT, sc, tokens, "SyncGUID"));
                for (Store.Rec r : store.all(CLASSIFICATION_LINK)) {
                    JsonElement t = r.obj.get("ForeignTable");
                    // ForeignTable is numeric here; a missing or non-numeric value becomes -1.
                    int table = t != null && t.isJsonPrimitive() && t.getAsJsonPrimitive().isNumber() ? t.getAsInt() : -1;
                    int fid = Store.i(r.obj, "ForeignID");
                    boolean match = (table == Store.TABLE_JOB_SHEET && jobs.contains(fid)) || (table == 8 && equipment.contains(fid));
                    if (match && r.stamp > since) hits.add(r);
                }
                return guids(hits, "SyncGUID");
            }
            case "getnoteversionguids": {
                // Object picks the owner kind: equipment notes for EQUIPMENT, and job notes for
                // any other value, an empty one included.
                boolean ofJobs = !type.equals(EQUIPMENT);
                Set<Integer> owners = idsOf(byGuid(ofJobs ? JOB : EQUIPMENT, sc, pipes(c.get("SyncGUID")), "SyncGUID"));
                for (Store.Rec r : store.all(NOTE))
                    if ((ofJobs ? "[Job]" : "[Equipment]").equalsIgnoreCase(Store.s(r.obj, "ForeignTable"))
                            && owners.contains(Store.i(r.obj, "ForeignID"))) hits.add(r);
                return guids(hits, "SyncVersionGUID");
            }
            case "getactionlistguids": {
                // Lists are chosen through the named jobs' SyncGUIDs; when the request has no
                // SyncGUID field at all, they are chosen by action list ID instead.
                if (c.p.containsKey("SyncGUID")) {
                    Set<Integer> jobs = idsOf(byGuid(JOB, sc, pipes(c.get("SyncGUID")), "SyncGUID"));
                    // With TemplatesOnly, each job's non-template lists are swapped for the lists
                    // their TemplateID names, which the second loop adds. Without it the set stays
                    // empty and that loop adds nothing.
                    boolean templatesOnly = c.flag("TemplatesOnly");
                    Set<Integer> templates = new HashSet<>();
                    for (Store.Rec r : store.all(ACTION_LIST))
                        if (!Store.b(r.obj, "IsTemplate") && "[Job]".equalsIgnoreCase(Store.s(r.obj, "ForeignTable"))
                                && jobs.contains(Store.i(r.obj, "ForeignID"))) {
                            if (templatesOnly) templates.add(Store.i(r.obj, "TemplateID"));
                            else hits.add(r);
                        }
                    for (Store.Rec r : store.all(ACTION_LIST)) if (templates.contains(Store.id(r))) hits.add(r);
                } else {
                    Set<Integer> ids = ints(c.get("ID"));
                    for (Store.Rec r : store.all(ACTION_LIST)) if (ids.contains(Store.id(r))) hits.add(r);
                }
                return guids(hits, "SyncGUID");
            }
            case "getactionlistitemlinkguids": {
                Set<Integer> lists = idsOf(byGuid(ACTION_LIST, sc, pipes(c.get("SyncGUID")), "SyncGUID"));
                for (Store.Rec r : store.all(ACTION_LIST_ITEM_LINK))
                    if (lists.contains(Store.i(r.obj, "ActionListID")) && r.stamp > since) hits.add(r);
                return guids(hits, "SyncGUID");
            }
            case "getprivilegeitems":
            case "getusersettings": {
                // The account is found by UserID and then its USER record, whose ForeignID becomes
                // the scope's contact; an unknown UserID or a missing record gives a scope of -1.
                Store.Account a = store.accountForUserId(toInt(c.get("UserID"), 0));
                Store.Rec user = a == null ? null : store.find(USER, a.user);
                Store.Scope us = store.new Scope(user == null ? -1 : Store.i(user.obj, "ForeignID"));
                List<String> out = new ArrayList<>();
                List<String> types = c.name.equals("getusersettings") ? Collections.singletonList(USER_SETTING)
                        : Arrays.asList(PRIVILEGE, GROUP, USER_PRIV, GROUP_PRIV, USER);
                // Entries have the form "SyncGUID|version|type". User settings carry their
                // SyncVersionGUID, and the other types carry their stamp formatted as a server
                // date.
                for (String t : types)
                    for (Store.Rec r : store.all(t))
                        if (store.visible(r, us))
                            out.add(Store.s(r.obj, "SyncGUID") + "|" + (t.equals(USER_SETTING) ? Store.s(r.obj, "SyncVersionGUID")
                                    : Store.serverFormat(r.stamp)) + "|" + t);
                return arr(out);
            }
            case "getproductsfromcontactsync":
                // Products, vehicles, cylinders and linkers ignore the caller's scope and filter
                // on LastSync only.
                for (Store.Rec r : store.all(PRODUCT)) if (r.stamp > since) hits.add(r);
                return b64s(hits);
            case "getvehicles":
            case "getcylinders":
                for (Store.Rec r : store.all(c.name.equals("getvehicles") ? P + "TVehicle" : P + "TCylinder"))
                    if (r.stamp > since) hits.add(r);
                return b64s(hits);
            case "getrefrigerationlinkerguids":
                for (Store.Rec r : store.all(P + "TLinker")) if (r.stamp > since) hits.add(r);
                return guids(hits, "SyncGUID");
            default:
                return "error";
        }
    }

    /** Username/password against the seed's accounts; the device's login state follows the result. */
    private String authenticate(Call c) {
        // Credentials are checked only when the device's dbGUID header matches this database. The
        // username comparison ignores case and surrounding spaces; the password must match
        // exactly.
        if (c.dbGuid.equals(store.databaseGuid))
            for (Store.Account a : store.accounts) {
                if (!a.username.equalsIgnoreCase(c.get("Username").trim()) || !a.password.equals(c.get("Password"))) continue;
                Store.Rec user = store.find(USER, a.user);
                // A suspended or missing user stops the search and falls through to refusal, even
                // if a later account has the same credentials.
                if (user == null || Store.b(user.obj, "IsSuspended")) break;
                failedLogins.remove(c.client);
                // Success clears the device's failed state and answers store.b64 of the user
                // record as a JSON string.
                return q(store.b64(user));
            }
        // Every refusal, a wrong dbGUID included, blocks this ClientGUID from data endpoints until
        // a later login succeeds; the answer is an empty JSON string.
        failedLogins.add(c.client);
        return q("");
    }

    /**
     * Builds [{"Key":type,"Value":count}] in the order of types, each count being the size of the
     * store's changed list. For example, two changed jobs and no changed notes give one entry with
     * Value 2 when withZeros is false.
     */
    private String modifiedCounts(Call c, List<String> types, boolean firstTime, boolean primary, boolean withZeros) {
        long since = Store.parseLastSync(c.get("LastSync"));
        Store.Scope sc = c.scope();
        JsonArray out = new JsonArray();
        for (String t : types) {
            int n = store.changed(t, sc, c.client, firstTime, primary, since).size();
            if (n == 0 && !withZeros) continue;
            JsonObject kv = new JsonObject();
            kv.addProperty("Key", t);
            kv.addProperty("Value", n);
            out.add(kv);
        }
        return store.gson.toJson(out);
    }

    private String v2GetObjects(Call c) {
        String type = c.get("ObjectType");
        // Page size and page number are clamped to at least 1; missing or unparsable values give
        // 1000 and 1.
        int size = Math.max(1, toInt(c.get("PageSize"), 1000));
        int page = Math.max(1, toInt(c.get("PageNumber"), 1));
        String key = c.client + "|" + type;
        // The change list is built on page 1, or when none is cached, and kept per device and
        // type. Later pages therefore slice the same snapshot even if records change between
        // requests.
        List<Store.Rec> list = store.pages.get(key);
        if (page == 1 || list == null) {
            // Types outside V2_TYPES get an empty list.
            list = Store.V2_TYPES.contains(type)
                    ? store.changed(type, c.scope(), c.client, c.flag("FirstTime"), c.primary(), Store.parseLastSync(c.get("LastSync")))
                    : new ArrayList<>();
            store.pages.put(key, list);
        }
        // For example, with 2500 records and a size of 1000, page 3 returns items 2000 to 2499.
        // Page 4 would start at 3000, which is clamped to 2500, so it returns an empty array.
        int from = Math.min(list.size(), (page - 1) * size);
        return b64s(list.subList(from, Math.min(list.size(), from + size)));
    }

    /**
     * A template with its item links and items in one package: entries {"type"<RS>"json"} joined
     * by <GS>, the layout GenericSynchronisation unpacks.
     */
    private String objectPackage(Call c) {
        // ObjectType and ObjectID name the template; an unknown one answers an empty JSON array.
        Store.Rec list = store.find(c.get("ObjectType"), toInt(c.get("ObjectID"), 0));
        if (list == null) return "[]";
        List<Store.Rec> parts = new ArrayList<>();
        parts.add(list);
        Set<Integer> items = new HashSet<>();
        // Collects the template first, then every item link whose ActionListID points at it, then
        // the items those links name.
        for (Store.Rec l : store.all(ACTION_LIST_ITEM_LINK))
            if (Store.i(l.obj, "ActionListID") == Store.id(list)) {
                parts.add(l);
                items.add(Store.i(l.obj, "ActionListItemID"));
            }
        for (Store.Rec i : store.all(ACTION_LIST_ITEM)) if (items.contains(Store.id(i))) parts.add(i);
        StringBuilder json = new StringBuilder();
        for (Store.Rec r : parts) {
            // The group separator goes before every entry but the first.
            if (json.length() > 0) json.append('\u001D');
            // The record's JSON is inserted as it is between the quotes, without escaping, so only
            // the RS and GS control characters mark where entries and parts end.
            json.append("{\"").append(r.type).append("\"\u001E\"").append(store.gson.toJson(store.out(r))).append("\"}");
        }
        JsonObject pack = new JsonObject();
        pack.addProperty("ServerID", Store.id(list));
        pack.addProperty("SyncGUID", Store.s(list.obj, "SyncGUID"));
        pack.addProperty("SyncVersionGUID", Store.s(list.obj, "SyncVersionGUID"));
        pack.addProperty("JSon", json.toString());
        // Answered as a one-element JSON array holding store.b64 of the package object.
        return arr(Collections.singletonList(store.b64(pack)));
    }

    private String importObjects(Call c, List<String> encoded) {
        String type = c.get("Object");
        List<JsonObject> decoded = new ArrayList<>();
        for (String e : encoded) {
            // Blank pieces, such as the one after a trailing |, are skipped.
            if (e.trim().isEmpty()) continue;
            try {
                // A piece that fails Base64 or JSON decoding, or is not an object, rejects the
                // whole call before anything is recorded or stored.
                JsonElement el = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(e.trim()), StandardCharsets.UTF_8));
                decoded.add(el.getAsJsonObject());
            } catch (Exception ex) {
                return "error";
            }
        }
        // A call with no type, or with no non-blank piece, is refused too.
        if (type.isEmpty() || decoded.isEmpty()) return "error";
        List<String> ids = new ArrayList<>();
        for (JsonObject o : decoded) {
            uploads.computeIfAbsent(type, k -> new ArrayList<>()).add(o.deepCopy());
            // Each object is recorded as received and then passed to storeUpload. The reply lists
            // a number per stored record, comma-separated in upload order, for example
            // "OK|5001,5002".
            ids.add(String.valueOf(Store.id(store.storeUpload(type, o, c.client))));
        }
        return q("OK|" + String.join(",", ids));
    }

    // ================================================================ endpoint helpers

    private List<Store.Rec> ownedBy(String type, Store.Scope sc) {
        List<Store.Rec> out = new ArrayList<>();
        // Records with owner 0 pass for every scope; others pass only when the owner equals
        // sc.user.
        for (Store.Rec r : store.all(type)) if (r.owner == 0 || r.owner == sc.user) out.add(r);
        return out;
    }

    private List<Store.Rec> byGuid(String type, Store.Scope sc, Set<String> tokens, String field) {
        List<Store.Rec> out = new ArrayList<>();
        for (Store.Rec r : ownedBy(type, sc))
            if (tokens.contains(Store.s(r.obj, field).toLowerCase(Locale.ROOT))) out.add(r);
        return out;
    }

    private static Set<Integer> idsOf(Collection<Store.Rec> recs) {
        Set<Integer> out = new HashSet<>();
        for (Store.Rec r : recs) out.add(Store.id(r));
        return out;
    }

    /** A pipe-separated list, lower-cased, blanks dropped. */
    private static Set<String> pipes(String v) {
        // Insertion-ordered, so duplicates collapse and order is kept; for example, " A|b||a "
        // gives {a, b}.
        Set<String> out = new java.util.LinkedHashSet<>();
        for (String t : nz(v).split("\\|")) if (!t.trim().isEmpty()) out.add(t.trim().toLowerCase(Locale.ROOT));
        return out;
    }

    private static Set<Integer> ints(String v) {
        Set<Integer> out = new HashSet<>();
        for (String t : pipes(v)) {
            // Tokens that are not integers are dropped; since MIN_VALUE is the marker, the literal
            // -2147483648 is dropped as well.
            int n = toInt(t, Integer.MIN_VALUE);
            if (n != Integer.MIN_VALUE) out.add(n);
        }
        return out;
    }

    private String b64s(Collection<Store.Rec> recs) {
        List<String> out = new ArrayList<>();
        for (Store.Rec r : recs) out.add(store.b64(r));
        return arr(out);
    }

    private String guids(Collection<Store.Rec> recs, String field) {
        List<String> out = new ArrayList<>();
        for (Store.Rec r : recs) out.add(Store.s(r.obj, field));
        return arr(out);
    }

    private String arr(List<String> items) {
        // A JSON array of strings, for example ["b64one","b64two"].
        return store.gson.toJson(items);
    }

    /** A string result the way the service returns it: a JSON string. */
    private String q(String s) {
        return store.gson.toJson(s);
    }

    /** A JSON string with "/" escaped as "\/", as the service writes dates. */
    private String qDate(String s) {
        // For example, 1/2 becomes "1\/2" in quotes.
        return q(s).replace("/", "\\/");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static int toInt(String s, int fallback) {
        try {
            // Spaces are trimmed first. Null, empty or non-numeric text, and values outside the
            // int range, give the fallback.
            return Integer.parseInt(nz(s).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ================================================================ front port: proxy requests and CONNECT/TLS

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket s = front.accept();
                // Tracked before its task runs, so stop can close it even while the task is still
                // queued.
                open.add(s);
                pool.execute(() -> serveConnection(s));
            } catch (IOException e) {
                // While running, accept errors are ignored and the loop tries again; after stop
                // they end the loop.
                if (stopped) return;
            } catch (java.util.concurrent.RejectedExecutionException e) {
                // Once stop has shut the pool down it refuses new tasks, which also ends the loop.
                return;
            }
        }
    }

    private void serveConnection(Socket client) {
        try {
            InputStream in = client.getInputStream();
            // head records the exact bytes of the request line, so a plain request can be passed
            // to the HTTP handler unchanged.
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // Only the first line is read here; the rest of the request stays in the stream for
            // relay.
            String first = readLine(in, head);
            if (first == null) {
                closeQuietly(client);
                return;
            }
            // A request line starting with "CONNECT " in any case asks for an HTTPS tunnel;
            // anything else is handled as a plain proxied HTTP request.
            if (first.regionMatches(true, 0, "CONNECT ", 0, 8)) {
                String line;
                // The CONNECT headers are discarded up to the blank line, so the TLS handshake is
                // the next thing read.
                do line = readLine(in, null); while (line != null && !line.isEmpty());
                OutputStream out = client.getOutputStream();
                try {
                    ensureTls();
                } catch (IOException e) {
                    // If the certificate cannot be made, the client gets a 502 and the connection
                    // is closed.
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    closeQuietly(client);
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // Wraps the already connected socket as the server end of TLS; autoClose true
                // means closing tls also closes client.
                SSLSocket tls = (SSLSocket) serverSsl.getSocketFactory().createSocket(client, "localhost", client.getPort(), true);
                tls.setUseClientMode(false);
                open.add(tls);
                // Inside the tunnel nothing has been read yet, so nothing is replayed; handle uses
                // only the path of the request URI, so both origin-form and absolute-form request
                // lines are routed.
                relay(tls, tls.getInputStream(), new byte[0]);
            } else {
                // A plain proxy request keeps its absolute URL in the request line, which is
                // forwarded as is.
                relay(client, in, head.toByteArray());
            }
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    /** Pipes a client connection to the HTTP handler, both ways, until either side closes. */
    private void relay(Socket client, InputStream clientIn, byte[] alreadyRead) throws IOException {
        // Opens one new loopback connection to the HttpServer for each client connection.
        Socket inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
        open.add(inner);
        OutputStream innerOut = inner.getOutputStream();
        // The bytes already consumed, the request line, go first so that the handler sees the
        // whole request.
        innerOut.write(alreadyRead);
        innerOut.flush();
        // The response direction runs on a pool thread while this thread copies the request
        // direction; whichever ends first closes both sockets, which ends the other.
        pool.execute(() -> copy(safeIn(inner), safeOut(client), client, inner));
        copy(clientIn, innerOut, client, inner);
    }

    private static InputStream safeIn(Socket s) {
        try {
            return s.getInputStream();
        } catch (IOException e) {
            // A failure to get a stream gives an empty one, so copy ends at once and closes both
            // sockets.
            return InputStream.nullInputStream();
        }
    }

    private static OutputStream safeOut(Socket s) {
        try {
            return s.getOutputStream();
        } catch (IOException e) {
            return OutputStream.nullOutputStream();
        }
    }

    private void copy(InputStream in, OutputStream out, Socket a, Socket b) {
        byte[] buf = new byte[16384];
        try {
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                // Flushes after each read so responses and tunnel data are not held back in
                // buffers.
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            // Both sockets are closed whichever side ended, which makes the blocked read in the
            // opposite copy fail so that task finishes too.
            closeQuietly(a);
            closeQuietly(b);
        }
    }

    private void closeQuietly(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads one CRLF line byte by byte (nothing beyond it is consumed); raw bytes go to copy. */
    private static String readLine(InputStream in, ByteArrayOutputStream copy) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (copy != null) copy.write(b);
            if (b == '\n') break;
            line.write(b);
        }
        // Gives null only when the stream ends before any byte of the line. A bare CRLF gives "",
        // which is what ends the CONNECT header loop.
        if (b < 0 && line.size() == 0) return null;
        String s = line.toString(StandardCharsets.ISO_8859_1);
        // A trailing CR is dropped, so both CRLF and bare LF endings work; ISO-8859-1 maps each
        // byte to one char.
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** Makes (once) a key pair and certificate for the service host names with the JDK's keytool. */
    private synchronized void ensureTls() throws IOException {
        // synchronized together with this check means concurrent CONNECTs create the certificate
        // only once.
        if (serverSsl != null) return;
        try {
            Path dir = Files.createTempDirectory("skynet-stand-in-tls");
            Path ks = dir.resolve("stand-in.p12");
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : HOSTS) san.append("dns:").append(h).append(',');
            san.append("dns:localhost,ip:127.0.0.1");
            // keytool is taken from the running JDK's java.home; if it is absent, the process
            // fails to start and an IOException results.
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(),
                    "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", new String(TLS_PASS),
                    "-keypass", new String(TLS_PASS)).redirectErrorStream(true).start();
            // The output is read fully before waitFor so keytool cannot block on a full pipe;
            // stderr is merged in for the failure message.
            String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + log);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(ks)) {
                keys.load(in, TLS_PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_PASS);
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            // A trust store that starts empty and holds only this certificate, so the client
            // context trusts it and nothing else.
            trust.load(null, null);
            trust.setCertificateEntry("stand-in", keys.getCertificate("stand-in"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext server = jdkTls();
            server.init(kmf.getKeyManagers(), null, null);
            SSLContext client = jdkTls();
            client.init(null, tmf.getTrustManagers(), null);
            // The keystore file is removed once it is loaded; the keys then exist only in memory.
            Files.deleteIfExists(ks);
            Files.deleteIfExists(dir);
            // clientSsl is assigned before serverSsl because the early return tests serverSsl, so
            // a caller that passes that test finds both contexts set.
            clientSsl = client;
            serverSsl = server;
        } catch (IOException e) {
            // IOExceptions pass through unchanged, and other failures such as key store, algorithm
            // or interrupted-wait errors are wrapped in one.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static SSLContext jdkTls() throws Exception {
        try {
            // Asks for the JDK's SunJSSE provider first and falls back to any provider offering
            // TLS.
            return SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            return SSLContext.getInstance("TLS");
        }
    }
}
