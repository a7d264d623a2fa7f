/*
 * Stand-in for the two servers the app talks to that can't be had here, doing their work for real on
 * 127.0.0.1 (in memory, while it runs):
 * - the portal API (service.RequestGymAppPortalTask / AuthGymAppPortalTask): JSON posts built by
 *   service.JsonLoader, the action in "a": registration, login, get_device_id, sync_system_data,
 *   sync_user_data, report. Answers as JsonLoader.authDB / syncDB read them: {"user": {...}} with a
 *   login, a temporary password, a token and a device id, or {"user": {"error": CODE}}; a sync answer
 *   gives the new "update_time" and the user's items changed since the client's last sync.
 * - the cloud backup API (utils.RetroClient / BackupApiService): multipart posts user/register,
 *   backup/upload, backup/last, backup/download; the last backup is kept per user and app.
 * Point the app at it with -Dgymapp.portal.url=http://127.0.0.1:PORT/portal/ and
 * -Dgymapp.cloud.url=http://127.0.0.1:PORT/cloud/. Run by itself: main(PORT).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs an HTTP server on the loopback address that answers portal JSON posts and cloud multipart
 * posts, keeping every account, row, report, cloud token and backup only in this object's maps. A
 * portal post is parsed whole, then answer picks the action from "a": reports are kept before any
 * api_version check, registration and login return a user wrapped under "user", and sync_user_data
 * first stores each sent row through store, turning device keys into master ids, then returns, per
 * table, each row whose update_time is at or after the client's. One counter numbers both users
 * and rows. Cloud posts are split by multipart and keyed by token plus app_id, so each user and
 * app keeps only its latest upload. The shared maps and the counter are read and written only
 * while holding this object's lock, in answer, the cloud block and reports.
 */
public class PortalServer {

    /** The user's tables, in the order the client loads them (parents before the rows that name them). */
    private static final List<String> TABLES = Arrays.asList("exercises", "programs", "programs_days",
            "programs_to_exercises", "trainings", "trainings_to_exercises", "trainings_sets",
            "body_params_values", "sport_food_values");
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz23456789";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByLogin = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, String> cloudTokens = new HashMap<>();
    private final Map<String, Backup> backups = new HashMap<>();
    private long nextId = 1;

    private static class User {
        long id;
        String login;
        String password;
        String token;
        final Map<String, Map<Long, JsonObject>> tables = new HashMap<>();
        final Map<String, Long> masterIdByDeviceKey = new HashMap<>();
    }

    private static class Backup {
        byte[] zip;
        long time;
    }

    private PortalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/portal", this::portal);
        http.createContext("/cloud/", this::cloud);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The error reports received, oldest first. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public static void main(String[] args) throws Exception {
        PortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("portal: -Dgymapp.portal.url=http://127.0.0.1:" + server.port() + "/portal/");
        System.out.println("cloud:  -Dgymapp.cloud.url=http://127.0.0.1:" + server.port() + "/cloud/");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------ portal

    private void portal(HttpExchange exchange) throws IOException {
        JsonObject request;
        try {
            request = new JsonParser().parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", error("bad request").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = answer(request);
        send(exchange, answer == null ? 400 : 200, "application/json",
                (answer == null ? error("unknown action") : answer).toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JsonObject answer(JsonObject request) {
        String action = text(request, "a");
        if ("report".equals(action)) {
            reports.add(request);
            JsonObject out = new JsonObject();
            out.addProperty("result", "ok");
            return out;
        }
        if (!request.has("api_version") || request.get("api_version").getAsInt() != 1) {
            return error("API_VERSION_ERROR");
        }
        String token = text(request, "token");
        User user = token == null ? null : usersByToken.get(token);
        if ("registration".equals(action)) {
            if (user == null) {
                user = new User();
                user.id = nextId++;
                user.login = "user" + user.id;
                user.password = randomText(8);
                user.token = randomText(32);
                usersByToken.put(user.token, user);
                usersByLogin.put(user.login, user);
            }
            JsonObject out = userJson(user);
            out.addProperty("password", user.password);
            return wrap(out);
        }
        if ("login".equals(action)) {
            User found = usersByLogin.get(text(request, "email"));
            if (found == null || !found.password.equals(text(request, "password"))) {
                return error("USER_NOT_FOUND");
            }
            return wrap(userJson(found));
        }
        if (!"get_device_id".equals(action) && !"sync_system_data".equals(action) && !"sync_user_data".equals(action)) {
            return null;
        }
        if (token == null || token.isEmpty()) {
            return error("EMPTY_TOKEN");
        }
        if (user == null) {
            return error("USER_NOT_FOUND");
        }
        if ("get_device_id".equals(action)) {
            JsonObject out = new JsonObject();
            out.addProperty("device_id", randomText(12));
            return wrap(out);
        }
        JsonObject out = new JsonObject();
        long now = System.currentTimeMillis() / 1000;
        out.addProperty("update_time", now);
        if ("sync_user_data".equals(action)) {
            Map<Long, String> sentNow = new HashMap<>();
            for (String table : TABLES) {
                if (request.has(table)) {
                    for (JsonElement item : request.getAsJsonArray(table)) {
                        store(user, table, item.getAsJsonObject(), now, sentNow);
                    }
                }
            }
            // what changed since the client's last sync; the rows it sent now carry its device key,
            // by which it finds its own rows (others it finds by master id, or adds)
            long since = request.has("update_time") && !request.get("update_time").isJsonNull()
                    ? request.get("update_time").getAsLong() : 0;
            for (String table : TABLES) {
                JsonArray changed = new JsonArray();
                for (JsonObject row : user.tables.getOrDefault(table, new HashMap<>()).values()) {
                    if (row.get("update_time").getAsLong() >= since) {
                        JsonObject copy = row.deepCopy();
                        String deviceKey = sentNow.get(row.get("master_id").getAsLong());
                        if (deviceKey != null) {
                            copy.addProperty("device_table_key", deviceKey);
                        }
                        changed.add(copy);
                    }
                }
                out.add(table, changed);
            }
        }
        return out;
    }

    /**
     * Keeps a row sent by the client under its master id (a new one for a row known only by its
     * device_table_key); references to rows known only by their device key ("..._id_key") become
     * master ids ("..._id"), as the client reads them back.
     */
    private void store(User user, String table, JsonObject item, long now, Map<Long, String> sentNow) {
        String deviceKey = text(item, "device_table_key");
        Long masterId = item.has("master_id") ? Long.valueOf(item.get("master_id").getAsLong())
                : deviceKey == null ? null : user.masterIdByDeviceKey.get(deviceKey);
        if (masterId == null) {
            masterId = nextId++;
        }
        if (deviceKey != null) {
            user.masterIdByDeviceKey.put(deviceKey, masterId);
            sentNow.put(masterId, deviceKey);
        }
        JsonObject row = user.tables.computeIfAbsent(table, t -> new LinkedHashMap<>()).get(masterId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("is_deleted", 0);
            if (table.equals("trainings")) {
                row.addProperty("day_name", "");
                row.addProperty("program_id", 0);
            } else if (table.equals("exercises")) {
                row.addProperty("id", masterId);
                row.addProperty("is_striked", 0); // a user's own exercise: the client keeps its name
            }
            user.tables.get(table).put(masterId, row);
        }
        for (String name : item.keySet()) {
            if (name.endsWith("_id_key")) {
                Long referenced = user.masterIdByDeviceKey.get(text(item, name));
                if (referenced != null) {
                    row.addProperty(name.substring(0, name.length() - "_key".length()), referenced);
                }
            } else if (!name.equals("device_table_key")) {
                row.add(name, item.get(name));
            }
        }
        row.addProperty("master_id", masterId);
        row.addProperty("update_time", now);
    }

    private JsonObject userJson(User user) {
        JsonObject out = new JsonObject();
        out.addProperty("id", user.id);
        out.addProperty("login", user.login);
        out.addProperty("token", user.token);
        out.addProperty("device_id", randomText(12));
        return out;
    }

    private static JsonObject wrap(JsonObject user) {
        JsonObject out = new JsonObject();
        out.add("user", user);
        return out;
    }

    private static JsonObject error(String code) {
        JsonObject user = new JsonObject();
        user.addProperty("error", code);
        return wrap(user);
    }

    // ------------------------------------------------------------------------------------- cloud

    private void cloud(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/cloud/".length());
        Map<String, byte[]> parts = multipart(exchange);
        String apiVersion = part(parts, "api_version");
        String token = part(parts, "token");
        String key = token + "/" + part(parts, "app_id");
        JsonObject out = new JsonObject();
        int code = 400;
        synchronized (this) {
            if (!"1".equals(apiVersion)) {
                out.addProperty("errors", "unsupported api_version");
            } else if (path.equals("user/register")) {
                String email = part(parts, "email");
                if (email == null || email.isEmpty()) {
                    out.addProperty("errors", "email is required");
                } else {
                    JsonObject user = new JsonObject();
                    user.addProperty("token", cloudTokens.computeIfAbsent(email, e -> randomText(32)));
                    out.add("user", user);
                }
            } else if (token == null || !cloudTokens.containsValue(token)) {
                out.addProperty("errors", "unknown token");
            } else if (path.equals("backup/upload")) {
                if (parts.get("file") == null) {
                    out.addProperty("errors", "no file");
                } else {
                    Backup backup = new Backup();
                    backup.zip = parts.get("file");
                    backup.time = System.currentTimeMillis() / 1000;
                    backups.put(key, backup);
                    out.addProperty("update_time", backup.time);
                }
            } else if (!backups.containsKey(key)) {
                out.addProperty("errors", "no backup");
                code = path.equals("backup/last") ? 200 : 404; // asking for the time of no backup is no error
            } else if (path.equals("backup/last")) {
                out.addProperty("update_time", backups.get(key).time);
            } else if (path.equals("backup/download")) {
                send(exchange, 200, "application/zip", backups.get(key).zip);
                return;
            } else {
                out.addProperty("errors", "unknown request");
            }
        }
        send(exchange, out.has("errors") ? code : 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(exchange.getRequestBody());
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int next = text.indexOf("\r\n" + boundary, headersStart);
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(headersStart, headersEnd);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                        Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            start = next + 2;
        }
        return parts;
    }

    private static String part(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------------------------ common

    private String randomText(int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return out.toString();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
