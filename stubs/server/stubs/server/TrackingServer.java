// Stand-in for the tracking backend that commands the vehicles' trackers (a plain stand-in, no real trackers):
// an in-memory JSON store seeded from stubs/server/seed.json, served on https://127.0.0.1:8082/api/ for tests
// (the certificate is target/tls/server.p12, made by .ci/prepare-android; the tests' JVM trusts it through pom.xml)
// and the start command. Day-relative seed data (dayOffset, validityDays, summaries) is dated at start; rows with a
// fixed "date" (summaries: "endDate") keep it.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackingServer {
    private static final Pattern KNOWN = Pattern.compile("devices(/shared)?|engine|positions(/latest)?"
            + "|reports/(trips|summary)|geofences(/link|/\\d+)?|events|user|users(/\\d+|/password)?|tokens"
            + "|permissions|products|payments|otp(/verify)?");
    private static final Pattern WITH_ID = Pattern.compile("(geofences|users)/(\\d+)");
    private static final Gson GSON = new Gson();

    private final LocalDate today = LocalDate.now();
    private final JsonObject db;
    private final JsonObject engine;
    private final Map<String, String> otps = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1000;
    private int failNext;
    private String failPath;
    private HttpsServer http;
    private ExecutorService pool;

    private TrackingServer(JsonObject seed) {
        db = seed;
        engine = seed.getAsJsonObject("engine");
        for (JsonElement e : arr("devices")) {
            JsonObject d = e.getAsJsonObject();
            d.addProperty("validity", today.plusDays(d.remove("validityDays").getAsLong()).toString());
        }
        for (JsonElement e : arr("positions")) stamp(e.getAsJsonObject(), "time");
        for (JsonElement e : arr("trips")) stamp(e.getAsJsonObject(), "startTime", "endTime");
        for (JsonElement e : arr("events")) {
            JsonObject ev = stamp(e.getAsJsonObject(), "serverTime");
            JsonObject d = find(arr("devices"), lng(ev, "deviceId"));
            JsonObject outer = new JsonObject();
            outer.add("deviceAttributes", d.getAsJsonObject("attributes").get("deviceAttributes"));
            ev.getAsJsonObject("attributes").addProperty("device_name", d.get("name").getAsString());
            ev.getAsJsonObject("attributes").addProperty("device_attributes", outer.toString());
        }
        JsonArray days = new JsonArray();
        for (JsonElement e : arr("summaries")) {
            JsonObject s = e.getAsJsonObject();
            LocalDate end = s.has("endDate") ? LocalDate.parse(s.get("endDate").getAsString()) : today;
            for (int i = 0; i < 15; i++) {
                JsonObject day = new JsonObject();
                day.add("deviceId", s.get("deviceId"));
                day.addProperty("date", end.minusDays(14 - i).toString());
                for (String k : new String[]{"distance", "runTime", "idleTime", "maxSpeed"}) {
                    day.add(k, s.getAsJsonArray(k).get(i));
                }
                days.add(day);
            }
        }
        db.add("summaries", days);
    }

    /** Loads the seed, binds port 8082 of the address the app's API host names resolve to (127.0.0.1 through
     * stubs/hosts) and returns the running server. */
    public static TrackingServer start() {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            TrackingServer server = new TrackingServer(GSON.fromJson(in, JsonObject.class));
            server.http = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("api.tracker.example"), 8082), 0);
            server.http.setHttpsConfigurator(new HttpsConfigurator(tls()));
            server.http.createContext("/api/", server::handle);
            server.pool = Executors.newFixedThreadPool(4);
            server.http.setExecutor(server.pool);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** TLS with the build's certificate for the app's API host names. */
    private static SSLContext tls() throws IOException {
        char[] password = "changeit".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get("target/tls/server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            // sets up the JDK's TLS tables now: once Robolectric puts Conscrypt first, they can no longer be made
            context.createSSLEngine();
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // --- what a test reads (copies) ---

    /** The OTP last made for this phone number, or null. */
    public synchronized String otpFor(String phone) {
        return otps.get(phone);
    }

    /** The next request, whatever it is, answers this status with an empty body. */
    public synchronized void failNext(int status) {
        failNext(status, null);
    }

    /** The next request to this path (e.g. "positions"), and only that one, answers this status. */
    public synchronized void failNext(int status, String path) {
        failNext = status;
        failPath = path;
    }

    public synchronized JsonObject device(long id) {
        JsonObject d = find(arr("devices"), id);
        return d == null ? null : d.deepCopy();
    }

    public synchronized JsonObject user(String phone) {
        JsonObject u = userByPhone(phone);
        return u == null ? null : u.deepCopy();
    }

    public synchronized JsonArray engineCommands(long deviceId) {
        return select(arr("commands"), c -> lng(c, "deviceId") == deviceId);
    }

    public synchronized JsonArray tokens() {
        return arr("tokens").deepCopy();
    }

    public synchronized JsonArray geofences() {
        return arr("geofences").deepCopy();
    }

    public synchronized JsonArray permissions() {
        return arr("permissions").deepCopy();
    }

    public synchronized JsonArray payments() {
        return arr("payments").deepCopy();
    }

    /** A tracker reports in: a running fix for the device, later today than any seeded one. */
    public synchronized void addPosition(long deviceId, double latitude, double longitude) {
        JsonObject p = new JsonObject();
        p.addProperty("deviceId", deviceId);
        p.addProperty("time", today + "T23:59:59");
        p.addProperty("latitude", latitude);
        p.addProperty("longitude", longitude);
        p.addProperty("speed", 30);
        p.addProperty("course", 90);
        p.addProperty("ignitionOn", true);
        arr("positions").add(p);
    }

    // --- HTTP ---

    private void handle(HttpExchange ex) {
        int code = 500;
        String out = "";
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
            JsonObject body = null;
            if (ex.getRequestMethod().equals("POST") || ex.getRequestMethod().equals("PUT")
                    || ex.getRequestMethod().equals("DELETE")) {
                JsonElement parsed = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8),
                        JsonElement.class);
                body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            }
            synchronized (this) {
                if (failNext != 0 && (failPath == null || failPath.equals(path))) {
                    code = failNext;
                    failNext = 0;
                } else {
                    Object[] reply = route(ex.getRequestMethod(), path, query, body,
                            ex.getRequestHeaders().getFirst("Authorization"));
                    code = (Integer) reply[0];
                    out = reply[1] == null ? "" : reply[1].toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = "";
        }
        try {
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > 0) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static Object[] reply(int code, Object body) {
        return new Object[]{code, body};
    }

    private Object[] route(String method, String path, Map<String, List<String>> q, JsonObject b, String auth) {
        if (!KNOWN.matcher(path).matches()) return reply(404, null);
        String call = method + " " + path;
        switch (call) {
            case "POST otp": {
                String phone = first(q, "phone");
                if (phone == null) return reply(400, null);
                otps.put(phone, String.valueOf(1000 + random.nextInt(9000)));
                JsonObject token = new JsonObject();
                token.addProperty("email", phone);
                token.addProperty("token", 0);
                return reply(200, token);
            }
            case "POST otp/verify": {
                String otp = otps.get(str(b, "email"));
                boolean ok = otp != null && b.has("token") && Integer.parseInt(otp) == b.get("token").getAsInt();
                return reply(ok ? 200 : 400, null);
            }
            case "PUT users/password": {
                JsonObject u = userByPhone(str(b, "email"));
                if (u == null || str(b, "password") == null) return reply(401, null);
                u.addProperty("password", str(b, "password"));
                return reply(200, null);
            }
            case "POST users": {
                if (str(b, "email") == null || userByPhone(str(b, "email")) != null) return reply(400, null);
                JsonObject u = new JsonObject();
                u.addProperty("id", nextId++);
                for (String k : new String[]{"name", "email", "password"}) u.addProperty(k, str(b, k));
                u.add("attributes", b.has("attributes") ? b.get("attributes") : new JsonObject());
                arr("users").add(u);
                return reply(200, view(u));
            }
            default:
        }
        JsonObject me = authenticate(auth);
        if (me == null) return reply(401, null);
        long uid = lng(me, "id");
        switch (call) {
            case "GET devices":
                return reply(200, select(arr("devices"), d -> lng(d, "ownerId") == uid));
            case "GET devices/shared":
                return reply(200, select(arr("devices"), d -> shared(lng(d, "id"), me)));
            case "POST devices": {
                JsonObject d = new JsonObject();
                d.addProperty("id", nextId++);
                d.addProperty("ownerId", uid);
                d.addProperty("name", str(b, "name"));
                d.addProperty("uniqueId", str(b, "uniqueId"));
                d.addProperty("validity", today.plusYears(1).toString());
                d.add("attributes", b.has("attributes") ? b.get("attributes") : new JsonObject());
                arr("devices").add(d);
                return reply(200, d);
            }
            case "PUT devices": {
                JsonObject d = owned(lng(b, "id"), uid);
                if (d == null) return reply(404, null);
                merge(d, b, "name", "uniqueId");
                return reply(200, d);
            }
            case "GET engine": {
                long id = lng(q, "deviceId");
                if (visible(id, me) == null || !engine.has(String.valueOf(id))) return reply(204, null);
                JsonObject s = new JsonObject();
                s.addProperty("deviceId", id);
                s.add("engineStatus", engine.get(String.valueOf(id)));
                return reply(200, s);
            }
            case "POST engine": {
                long id = lng(b, "deviceId");
                if (owned(id, uid) == null) return reply(404, null);
                String type = str(b, "type");
                JsonObject command = new JsonObject();
                command.addProperty("deviceId", id);
                command.addProperty("type", type);
                command.addProperty("time", now());
                arr("commands").add(command);
                if ("engineStop".equals(type)) engine.addProperty(String.valueOf(id), 0);
                if ("engineResume".equals(type)) engine.addProperty(String.valueOf(id), 1);
                JsonObject echo = b.deepCopy();
                echo.add("engineStatus", engine.has(String.valueOf(id)) ? engine.get(String.valueOf(id)) : null);
                return reply(200, echo);
            }
            case "GET positions/latest": {
                long id = lng(q, "deviceId");
                JsonObject last = null;
                if (visible(id, me) != null) {
                    for (JsonElement e : arr("positions")) {
                        JsonObject p = e.getAsJsonObject();
                        if (lng(p, "deviceId") == id && (last == null || str(p, "time").compareTo(str(last, "time")) >= 0)) {
                            last = p;
                        }
                    }
                }
                return last == null ? reply(204, null) : reply(200, last);
            }
            case "GET positions":
                return reply(200, inRange("positions", "time", q, me));
            case "GET reports/trips":
                return reply(200, inRange("trips", "startTime", q, me));
            case "GET reports/summary":
                return reply(200, inRange("summaries", "date", q, me));
            case "GET events":
                return reply(200, inRange("events", "serverTime", q, me));
            case "GET geofences": {
                if (first(q, "deviceId") == null) {
                    return reply(200, select(arr("geofences"), g -> lng(g, "ownerId") == uid));
                }
                long id = lng(q, "deviceId");
                boolean canSee = visible(id, me) != null;
                return reply(200, select(arr("geofences"), g -> canSee && linked(id, lng(g, "id"))));
            }
            case "POST geofences": {
                JsonObject g = new JsonObject();
                g.addProperty("id", nextId++);
                g.addProperty("ownerId", uid);
                g.add("attributes", new JsonObject());
                merge(g, b, "name", "description", "area");
                arr("geofences").add(g);
                return reply(200, g);
            }
            case "POST geofences/link": {
                long deviceId = lng(b, "deviceId");
                long geofenceId = lng(b, "geofenceId");
                JsonObject g = find(arr("geofences"), geofenceId);
                if (owned(deviceId, uid) == null || g == null || lng(g, "ownerId") != uid) return reply(404, null);
                if (!linked(deviceId, geofenceId)) {
                    JsonObject link = new JsonObject();
                    link.addProperty("deviceId", deviceId);
                    link.addProperty("geofenceId", geofenceId);
                    arr("links").add(link);
                }
                return reply(200, b);
            }
            case "GET user":
                return reply(200, view(me));
            case "POST tokens": {
                removeIf(arr("tokens"), t -> same(t, b, "deviceToken") || same(t, b, "deviceIdentifier"));
                JsonObject token = b.deepCopy();
                token.addProperty("userId", uid);
                arr("tokens").add(token);
                return reply(200, null);
            }
            case "DELETE tokens":
                removeIf(arr("tokens"), t -> same(t, b, "deviceToken") || same(t, b, "deviceIdentifier"));
                return reply(200, null);
            case "POST permissions": {
                long deviceId = lng(b, "deviceId");
                if (owned(deviceId, uid) == null) return reply(404, null);
                JsonObject viewer = userByPhone(str(b, "viewerEmail"));
                if (viewer == null) return reply(400, "{\"message\":\"No user with such phone number\"}");
                JsonArray existing = select(arr("permissions"),
                        p -> lng(p, "deviceId") == deviceId && same(p, b, "viewerEmail"));
                if (existing.size() > 0) return reply(200, existing.get(0));
                JsonObject p = new JsonObject();
                p.addProperty("id", nextId++);
                p.addProperty("deviceId", deviceId);
                p.addProperty("ownerId", uid);
                p.addProperty("viewerEmail", str(viewer, "email"));
                p.addProperty("viewerName", str(viewer, "name"));
                arr("permissions").add(p);
                return reply(200, p);
            }
            case "GET permissions": {
                long id = lng(q, "deviceId");
                return reply(200, select(arr("permissions"), p -> lng(p, "deviceId") == id && lng(p, "ownerId") == uid));
            }
            case "DELETE permissions":
                removeIf(arr("permissions"), p -> (lng(p, "ownerId") == uid || same(p, me, "viewerEmail", "email"))
                        && (b.has("id") && lng(b, "id") != 0 ? lng(p, "id") == lng(b, "id")
                        : lng(p, "deviceId") == lng(b, "deviceId") && same(p, b, "viewerEmail")));
                return reply(200, null);
            case "GET products":
                return reply(200, arr("products"));
            case "POST payments": {
                JsonObject d = owned(lng(b, "deviceId"), uid);
                if (d == null) return reply(404, null);
                JsonObject product = find(arr("products"), lng(b, "productId"));
                long months = product != null ? lng(product, "validityExtension") : lng(b, "validityExtension");
                LocalDate validity = LocalDate.parse(str(d, "validity"));
                d.addProperty("validity", (validity.isAfter(today) ? validity : today).plusMonths(months).toString());
                JsonObject payment = b.deepCopy();
                payment.addProperty("id", nextId++);
                payment.addProperty("userId", uid);
                payment.addProperty("time", now());
                arr("payments").add(payment);
                return reply(200, payment);
            }
            default:
        }
        Matcher m = WITH_ID.matcher(path);
        if (!m.matches()) return reply(404, null);
        long id = Long.parseLong(m.group(2));
        if (m.group(1).equals("users")) {
            if (!method.equals("PUT")) return reply(404, null);
            if (id != uid) return reply(403, null);
            merge(me, b, "name", "email");
            if (str(b, "password") != null && !str(b, "password").isEmpty()) me.addProperty("password", str(b, "password"));
            return reply(200, view(me));
        }
        JsonObject g = find(arr("geofences"), id);
        if (g == null || lng(g, "ownerId") != uid) return reply(404, null);
        if (method.equals("PUT")) {
            merge(g, b, "name", "description", "area");
            return reply(200, g);
        }
        if (!method.equals("DELETE")) return reply(404, null);
        removeIf(arr("geofences"), x -> lng(x, "id") == id);
        removeIf(arr("links"), l -> lng(l, "geofenceId") == id);
        return reply(204, null);
    }

    // --- store helpers ---

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private JsonObject stamp(JsonObject o, String... keys) {
        LocalDate day = o.has("date") ? LocalDate.parse(o.remove("date").getAsString())
                : today.plusDays(o.remove("dayOffset").getAsLong());
        for (String k : keys) o.addProperty(k, day + "T" + o.get(k).getAsString());
        return o;
    }

    private String now() {
        return java.time.LocalDateTime.now().withNano(0).toString();
    }

    /** Rows whose deviceId the user may see, within from..to by day (both inclusive, either optional). */
    private JsonArray inRange(String table, String timeKey, Map<String, List<String>> q, JsonObject me) {
        List<Long> ids = new ArrayList<>();
        for (String s : q.getOrDefault("deviceId", new ArrayList<>())) ids.add(Long.parseLong(s));
        String from = day(first(q, "from"));
        String to = day(first(q, "to"));
        return select(arr(table), r -> {
            String day = day(str(r, timeKey));
            return ids.contains(lng(r, "deviceId")) && visible(lng(r, "deviceId"), me) != null
                    && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
        });
    }

    private static String day(String dateOrTime) {
        return dateOrTime == null || dateOrTime.length() < 10 ? dateOrTime : dateOrTime.substring(0, 10);
    }

    private static JsonArray select(JsonArray rows, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) if (keep.test(e.getAsJsonObject())) out.add(e.deepCopy());
        return out;
    }

    private static void removeIf(JsonArray rows, Predicate<JsonObject> drop) {
        for (Iterator<JsonElement> it = rows.iterator(); it.hasNext(); ) if (drop.test(it.next().getAsJsonObject())) it.remove();
    }

    private static JsonObject find(JsonArray rows, long id) {
        for (JsonElement e : rows) if (lng(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    /** Copies the given keys and merges the attributes of {@code from} into {@code into}. */
    private static void merge(JsonObject into, JsonObject from, String... keys) {
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) into.add(k, from.get(k));
        if (from.has("attributes") && from.get("attributes").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : from.getAsJsonObject("attributes").entrySet()) {
                into.getAsJsonObject("attributes").add(e.getKey(), e.getValue());
            }
        }
    }

    private JsonObject owned(long deviceId, long uid) {
        JsonObject d = find(arr("devices"), deviceId);
        return d != null && lng(d, "ownerId") == uid ? d : null;
    }

    private JsonObject visible(long deviceId, JsonObject me) {
        JsonObject d = owned(deviceId, lng(me, "id"));
        return d != null || !shared(deviceId, me) ? d : find(arr("devices"), deviceId);
    }

    private boolean shared(long deviceId, JsonObject me) {
        for (JsonElement e : arr("permissions")) {
            JsonObject p = e.getAsJsonObject();
            if (lng(p, "deviceId") == deviceId && same(p, me, "viewerEmail", "email")) return true;
        }
        return false;
    }

    private boolean linked(long deviceId, long geofenceId) {
        for (JsonElement e : arr("links")) {
            JsonObject l = e.getAsJsonObject();
            if (lng(l, "deviceId") == deviceId && lng(l, "geofenceId") == geofenceId) return true;
        }
        return false;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonElement e : arr("users")) if (e.getAsJsonObject().get("email").getAsString().equals(phone)) return e.getAsJsonObject();
        return null;
    }

    /** The user named by a bare (or "Basic ") base64 "phone:password", or null. */
    private JsonObject authenticate(String header) {
        if (header == null) return null;
        String credential;
        try {
            credential = new String(Base64.getMimeDecoder().decode(header.replaceFirst("^Basic ", "").trim()),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credential.indexOf(':');
        JsonObject u = colon < 0 ? null : userByPhone(credential.substring(0, colon));
        return u != null && str(u, "password").equals(credential.substring(colon + 1)) ? u : null;
    }

    private static JsonObject view(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return same(a, b, key, key);
    }

    private static boolean same(JsonObject a, JsonObject b, String keyA, String keyB) {
        return str(a, keyA) != null && str(a, keyA).equals(str(b, keyB));
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static long lng(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static long lng(Map<String, List<String>> q, String key) {
        String v = first(q, key);
        return v == null ? 0 : Long.parseLong(v);
    }

    private static String first(Map<String, List<String>> q, String key) {
        return q.containsKey(key) ? q.get(key).get(0) : null;
    }

    private static Map<String, List<String>> query(String raw) throws IOException {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), k -> new ArrayList<>())
                    .add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
