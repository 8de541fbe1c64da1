// Stand-in for the app's real server (written for tests and local runs): the /api/v1/ routes the app calls, plus /media/.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    static final int DEFAULT_PORT = 8765;
    /** A fieldmeta time more than this far ahead of the server clock gets 409 (the app then calls server_time/). */
    static final long CLOCK_TOLERANCE_MS = 1000;

    static final Set<String> LIST = Set.of("users", "mobile_forms", "report_fields", "reports", "projects", "app_projects",
        "categories", "questions", "client_app_questions", "employees", "answers", "observations", "issues", "lessons",
        "toolbox_topics", "toolbox_talks", "news", "cabinets", "cabinet_files", "client_procedures", "client_process_flows");
    static final Set<String> POST = Set.of("answers", "observations", "corrective_actions", "answer_notes",
        "observation_notes", "toolbox_notes", "external_assignees", "answers_external_assignees",
        "answers_internal_assignees", "report_fields_to_field_options", "reports", "report_fields", "signatures",
        "sketches", "toolbox_talks", "lessons");
    static final Set<String> PUT = Set.of("answers", "observations", "corrective_actions", "answer_notes",
        "observation_notes", "toolbox_notes", "answers_external_assignees", "answers_internal_assignees",
        "report_fields_to_field_options", "report_fields", "signatures", "sketches", "toolbox_talks", "lessons",
        "image_upload", "file_upload");
    static final Set<String> DELETE = Set.of("image_upload", "file_upload", "signatures", "sketches");
    static final Set<String> UPLOAD = Set.of("image_upload", "file_upload");
    static final Set<String> OTHER = Set.of("server_time", "batch_reports", "gcm_devices", "external_reports");
    static final Set<String> STATUS = Set.of("reports", "observations", "toolbox_talks", "lessons", "answers");
    /** Tables whose `user` is the poster, set by the server from the token. */
    static final Set<String> USER_STAMPED = Set.of("answers", "observations", "corrective_actions", "answer_notes",
        "observation_notes", "toolbox_notes", "reports", "signatures", "sketches", "toolbox_talks", "lessons",
        "image_upload", "file_upload", "batch_reports", "gcm_devices");
    /** Keys a PUT or a repeated POST never changes. */
    static final Set<String> PROTECTED = Set.of("id", "date_created", "date_updated", "user", "client");
    /** Query parameters that are not row filters. */
    static final Set<String> NOT_FILTERS = Set.of("page", "page_size", "order", "updated_since", "tz_offset", "my",
        "application_bundle_id");

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor;
    private Store store = new Store();
    private volatile int maxPageSize = 1000;

    private StubServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed data loaded. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, executor);
            server.store.base = "http://127.0.0.1:" + http.getAddress().getPort();
            server.store.load("/stubserver/seed.json");
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The API base, e.g. http://127.0.0.1:8765/api/v1/ (what the app's host_base_url holds). */
    public String url() {
        return store.base + "/api/v1/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Starts again after stop() on the same port, holding the rows and tokens it held (as a server's database outlives it). */
    public StubServer restart() {
        StubServer again = start(java.net.URI.create(store.base).getPort());
        again.store = store;
        return again;
    }

    /** The oldest app version the server accepts: update/ answers force_update to older ones. */
    public void minVersion(String version) {
        store.update.addProperty("min_version", version);
    }

    /** Caps the page size a list answers with (as a server's max_page_size), so tests see paging through `next`. */
    public void maxPageSize(int max) {
        maxPageSize = max;
    }

    /** A copy of the rows the server holds in a table, as stored (table = the route's resource, e.g. "reports"). */
    public JsonArray table(String name) {
        synchronized (store) {
            JsonArray out = new JsonArray();
            store.t(name).values().forEach(row -> out.add(row.deepCopy()));
            return out;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stub server listening on " + server.url());
        new CountDownLatch(1).await();
    }

    // ---- HTTP plumbing ----

    private record Req(String method, String[] path, String rawPath, Map<String, String> query, HttpExchange exchange,
                       byte[] body) {
        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        boolean is(String m, int segments) {
            return method.equals(m) && path.length == segments;
        }
    }

    private record Resp(int status, JsonElement body) {}

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Resp resp;

        ApiError(int status, JsonObject body) {
            super(null, null, false, false);
            resp = new Resp(status, body);
        }

        ApiError(int status, String key, String message) {
            this(status, key.equals("detail") ? detail(message) : field(key, message));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String rawPath = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && rawPath.startsWith("/media/")) {
                Store.Media m;
                synchronized (store) {
                    m = store.media.get(ex.getRequestURI().getPath());
                }
                if (m != null) {
                    ex.getResponseHeaders().set("Content-Type", m.type());
                    ex.sendResponseHeaders(200, m.bytes().length == 0 ? -1 : m.bytes().length);
                    ex.getResponseBody().write(m.bytes());
                    return;
                }
            }
            Resp resp;
            try {
                String path = ex.getRequestURI().getPath();
                if (!path.startsWith("/api/v1/") || !path.endsWith("/") || path.length() <= 8) {
                    throw new ApiError(404, "detail", "Not found.");
                }
                Req req = new Req(method, path.substring(8, path.length() - 1).split("/"), rawPath,
                    query(ex.getRequestURI().getRawQuery()), ex, body);
                synchronized (store) {
                    resp = route(req);
                }
            } catch (ApiError e) {
                resp = e.resp;
            } catch (RuntimeException e) {
                e.printStackTrace();
                resp = new Resp(500, detail("Server error: " + e));
            }
            byte[] out = GSON.toJson(resp.body()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(resp.status(), out.length);
            ex.getResponseBody().write(out);
        }
    }

    private Resp route(Req q) {
        String r = q.path[0];
        int n = q.path.length;
        // reached before login: no token
        if (r.equals("api-token-auth") && q.is("POST", 1)) return login(q);
        if (r.equals("update") && q.is("GET", 1)) return checkUpdate(q);
        if (r.equals("users") && q.is("POST", 2) && (q.path[1].equals("reset_password") || q.path[1].equals("forgot_username"))) {
            return forgotCredential(q, q.path[1]);
        }
        if (!LIST.contains(r) && !POST.contains(r) && !PUT.contains(r) && !OTHER.contains(r)) {
            throw new ApiError(404, "detail", "Not found.");
        }
        JsonObject me = authenticate(q);
        if (r.equals("users") && q.is("GET", 2) && q.path[1].equals("me")) return new Resp(200, renderMe(me));
        if (r.equals("server_time") && q.is("POST", 1)) return serverTime(q);
        if (r.equals("batch_reports") && q.is("POST", 1)) return batchReport(q, me);
        if (r.equals("gcm_devices") && q.is("POST", 1)) return registerDevice(q, me);
        if (r.equals("gcm_devices") && q.is("DELETE", 2)) return removeDevice(q.path[1], me);
        if (r.equals("external_reports") && q.is("GET", 2)) return deepLink(q.path[1], me);
        if (q.is("GET", 1) && LIST.contains(r)) return list(q, r, me);
        if (q.is("POST", 1) && UPLOAD.contains(r)) return upload(q, r, me);
        if (q.is("POST", 1) && POST.contains(r)) return create(r, jsonBody(q), me);
        if (n >= 2 && (LIST.contains(r) || POST.contains(r) || PUT.contains(r))) {
            JsonObject row = visibleRow(r, q.path[1], me);
            if (q.is("GET", 2) && r.equals("answers")) return new Resp(200, store.render(r, row));
            if (q.is("PUT", 2) && PUT.contains(r)) return update(r, row, jsonBody(q));
            if (q.is("DELETE", 2) && DELETE.contains(r)) return softDelete(r, row);
            if (n == 3 && q.path[2].equals("copy") && q.method.equals("POST") && UPLOAD.contains(r)) return copy(r, row, me);
            if (n == 3 && q.path[2].equals("synchronised") && STATUS.contains(r)
                && q.method.equals(r.equals("answers") ? "POST" : "PUT")) {
                return syncStatus(r, row, jsonBody(q), me);
            }
        }
        throw new ApiError(404, "detail", "Not found.");
    }

    // ---- accounts ----

    /** 403 (the app's forced logout) for a missing or unknown token, and for nothing else. */
    private JsonObject authenticate(Req q) {
        String header = q.header("Authorization");
        if (header == null || !header.startsWith("Token ")) {
            throw new ApiError(403, "detail", "Authentication credentials were not provided.");
        }
        Long userId = store.tokens.get(header.substring(6).trim());
        JsonObject user = userId == null ? null : store.t("users").get(userId);
        if (user == null) throw new ApiError(403, "detail", "Invalid token.");
        if (!active(user)) throw new ApiError(403, "detail", "User inactive or deleted.");
        return user;
    }

    private Resp login(Req q) {
        Map<String, String> form = formOrJson(q);
        String username = required(form, "username"), password = required(form, "password");
        for (JsonObject user : store.t("users").values()) {
            if (Store.str(user, "username").equals(username) && active(user)
                && Store.str(user, "password_sha256").equalsIgnoreCase(sha256(password))) {
                long id = user.get("id").getAsLong();
                String token = store.tokens.entrySet().stream().filter(e -> e.getValue() == id)
                    .map(Map.Entry::getKey).findFirst().orElse(null);
                if (token == null) {
                    byte[] bytes = new byte[20];
                    RANDOM.nextBytes(bytes);
                    token = HexFormat.of().formatHex(bytes);
                    store.tokens.put(token, id);
                }
                JsonObject body = new JsonObject();
                body.addProperty("token", token);
                return new Resp(200, body);
            }
        }
        throw new ApiError(400, "non_field_errors", "Unable to log in with provided credentials.");
    }

    private JsonObject renderMe(JsonObject user) {
        JsonObject me = store.render("users", user);
        JsonObject client = store.get("clients", user.get("client"));
        me.add("client", client == null ? JsonNull.INSTANCE : store.render("clients", client));
        return me;
    }

    private Resp forgotCredential(Req q, String kind) {
        String key = kind.equals("reset_password") ? "username" : "email";
        String value = required(formOrJson(q), key);
        JsonObject request = new JsonObject();   // kept so tests can see it; the mail itself is not sent
        request.addProperty("kind", kind);
        request.addProperty(key, value);
        JsonObject match = null;
        for (JsonObject u : store.t("users").values()) if (Store.str(u, key).equalsIgnoreCase(value) && active(u)) match = u;
        request.add("user", match == null ? JsonNull.INSTANCE : match.get("id"));
        store.insert("credential_requests", request);
        return new Resp(200, new JsonObject());
    }

    private Resp checkUpdate(Req q) {
        JsonObject u = store.update.deepCopy();
        Matcher m = Pattern.compile("/(\\d+(?:\\.\\d+)*) \\(").matcher(String.valueOf(q.header("User-Agent")));
        String minimum = Store.str(u, "min_version");
        u.remove("min_version");
        u.addProperty("force_update", m.find() && !minimum.isEmpty() && compareVersions(m.group(1), minimum) < 0);
        return new Resp(200, u);
    }

    // ---- lists: filters, order, paging ----

    private Resp list(Req q, String table, JsonObject me) {
        Long since = null;
        if (q.query.containsKey("updated_since")) {
            since = Store.parseIso(q.query.get("updated_since"));
            if (since == null) throw new ApiError(400, "updated_since", "Enter a valid date/time.");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.t(table).values()) {
            if (!sameClient(row, me)) continue;
            if (since != null && Store.parseIso(Store.str(row, "date_updated")) < since) continue;
            boolean keep = true;
            for (Map.Entry<String, String> f : q.query.entrySet()) keep &= matches(table, row, f.getKey(), f.getValue());
            if (table.equals("questions") && !q.query.containsKey("global")) keep &= !truthy(row.get("global"));
            if (keep) rows.add(row);
        }
        String order = q.query.getOrDefault("order", "id");
        Comparator<JsonObject> byId = Comparator.comparingLong(o -> o.get("id").getAsLong());
        if (order.equals("date_updated")) {
            rows.sort(Comparator.<JsonObject>comparingLong(o -> Store.parseIso(Store.str(o, "date_updated"))).thenComparing(byId));
        } else if (order.equals("name")) {
            rows.sort(Comparator.comparing(StubServer::sortName, String.CASE_INSENSITIVE_ORDER).thenComparing(byId));
        } else {
            rows.sort(byId);
        }
        int page = number(q, "page", 1), size = Math.min(number(q, "page_size", 100), maxPageSize);
        JsonArray results = new JsonArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < Math.min(rows.size(), from + size); i++) results.add(store.render(table, rows.get((int) i)));
        JsonObject body = new JsonObject();
        body.addProperty("count", rows.size());
        body.add("next", from + size < rows.size() ? new JsonPrimitive(pageUrl(q, page + 1)) : JsonNull.INSTANCE);
        body.add("previous", page > 1 ? new JsonPrimitive(pageUrl(q, page - 1)) : JsonNull.INSTANCE);
        body.add("results", results);
        return new Resp(200, body);
    }

    /** One query parameter against one row. A row without the key is not filtered by it. */
    private boolean matches(String table, JsonObject row, String param, String value) {
        if (NOT_FILTERS.contains(param)) return true;
        if (param.equals("for_today")) {
            if (!truthy(new JsonPrimitive(value))) return true;
            DateTimeFormatter f = DateTimeFormatter.ofPattern("MM/dd/yyyy");
            LocalDate today = LocalDate.now();
            String end = Store.str(row, "end_date");
            return !LocalDate.parse(Store.str(row, "start_date"), f).isAfter(today)
                && (end.isEmpty() || !LocalDate.parse(end, f).isBefore(today));
        }
        if (param.equals("internal_assignees") && table.equals("answers")) {
            for (JsonObject link : store.t("answers_internal_assignees").values()) {
                if (Store.str(link, "answer").equals(Store.str(row, "id")) && Store.str(link, "user").equals(value)
                    && !truthy(link.get("deleted"))) return true;
            }
            return false;
        }
        JsonElement e = row.get(param.equals("app") ? "application" : param);
        if (Store.isNull(e)) return true;
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) if (item.isJsonPrimitive() && item.getAsString().equals(value)) return true;
            return false;
        }
        return e.isJsonPrimitive() && e.getAsString().equalsIgnoreCase(value);
    }

    private String pageUrl(Req q, int page) {
        StringBuilder url = new StringBuilder(store.base + q.rawPath + "?page=" + page);
        q.query.forEach((k, v) -> {
            if (!k.equals("page")) url.append('&').append(enc(k)).append('=').append(enc(v));
        });
        return url.toString();
    }

    // ---- writes ----

    private Resp create(String table, JsonObject body, JsonObject me) {
        checkClock(body);
        checkRefs(table, body);
        String key = Store.str(body, "client_object_key");
        if (!key.isEmpty()) {   // a retried POST: the row made by the first try, brought up to date
            for (JsonObject row : store.t(table).values()) {
                if (key.equals(Store.str(row, "client_object_key")) && sameClient(row, me)) {
                    merge(table, row, body);
                    afterWrite(table, row);
                    return new Resp(200, store.render(table, row));
                }
            }
        }
        JsonObject row = body.deepCopy();
        row.remove("id");
        for (String[] c : Store.CHILDREN) if (c[0].equals(table) && !isRef(table, c[1])) row.remove(c[1]);
        if (USER_STAMPED.contains(table)) row.add("user", me.get("id"));
        if (Store.isNull(row.get("client"))) row.add("client", me.get("client"));
        if (!row.has("deleted")) row.addProperty("deleted", false);
        if (!row.has("fieldmeta")) row.add("fieldmeta", new JsonObject());
        if (table.equals("answers")) row.add("synchronised", new JsonArray());
        if (table.equals("answers_external_assignees")) row.add("has_responded", row.remove("isResponded"));
        store.insert(table, row);
        afterWrite(table, row);
        return new Resp(201, store.render(table, row));
    }

    private Resp update(String table, JsonObject row, JsonObject body) {
        checkClock(body);
        checkRefs(table, body);
        merge(table, row, body);
        afterWrite(table, row);
        return new Resp(200, store.render(table, row));
    }

    /** Applies a body to a stored row. Per key, a value whose fieldmeta time is older than the stored one loses. */
    private void merge(String table, JsonObject row, JsonObject body) {
        JsonObject meta = row.get("fieldmeta") instanceof JsonObject ? row.getAsJsonObject("fieldmeta") : new JsonObject();
        JsonObject incoming = body.get("fieldmeta") instanceof JsonObject ? body.getAsJsonObject("fieldmeta") : new JsonObject();
        for (String key : body.keySet()) {
            boolean derived = false;
            for (String[] c : Store.CHILDREN) derived |= c[0].equals(table) && c[1].equals(key) && !isRef(table, key);
            boolean keep = PROTECTED.contains(key) && !(key.equals("user") && table.equals("answers_internal_assignees"))
                || key.equals("fieldmeta") || derived || (table.equals("answers") && key.equals("synchronised"))
                || (table.equals("image_upload") && key.equals("image")) || (table.equals("file_upload") && key.equals("file"))
                || older(incoming.get(key), meta.get(key));
            if (!keep) row.add(table.equals("answers_external_assignees") && key.equals("isResponded") ? "has_responded" : key,
                body.get(key));
        }
        for (String key : incoming.keySet()) if (!older(incoming.get(key), meta.get(key))) meta.add(key, incoming.get(key));
        row.add("fieldmeta", meta);
        store.touch(row);
    }

    private void afterWrite(String table, JsonObject row) {
        store.derive(table, row);
        for (String[] c : Store.CHILDREN) {   // a parent renders its children, so it changes with them
            if (c[2].equals(table)) {
                JsonObject parent = store.get(c[0], row.get(c[3]));
                if (parent != null) store.touch(parent);
            }
        }
    }

    private Resp softDelete(String table, JsonObject row) {
        row.addProperty("deleted", true);
        store.touch(row);
        afterWrite(table, row);
        return new Resp(200, store.render(table, row));
    }

    private Resp syncStatus(String table, JsonObject row, JsonObject body, JsonObject me) {
        if (!(body.get("synchronised") instanceof JsonPrimitive)) throw new ApiError(400, "synchronised", "This field is required.");
        boolean value = body.get("synchronised").getAsBoolean();
        if (table.equals("answers")) {   // one flag per user
            JsonArray flags = row.get("synchronised") instanceof JsonArray ? row.getAsJsonArray("synchronised") : new JsonArray();
            JsonObject mine = null;
            for (JsonElement f : flags) if (f.getAsJsonObject().get("user").getAsLong() == me.get("id").getAsLong()) mine = f.getAsJsonObject();
            if (mine == null) {
                mine = new JsonObject();
                mine.add("user", me.get("id"));
                flags.add(mine);
            }
            mine.addProperty("synchronised", value);
            row.add("synchronised", flags);
            if (body.get("lastAnswerChanged") instanceof JsonPrimitive) row.add("lastAnswerChanged", body.get("lastAnswerChanged"));
        } else {
            row.addProperty("synchronised", value);
        }
        store.touch(row);
        JsonObject out = new JsonObject();
        out.addProperty("synchronised", value);
        return new Resp(200, out);
    }

    /** multipart image_upload/ (image, is_visible, lat, lon, …) and file_upload/ (file, lat, lng, …). */
    private Resp upload(Req q, String table, JsonObject me) {
        Map<String, Multipart.Part> parts = Multipart.parse(q.header("Content-Type"), q.body);
        if (parts == null) throw new ApiError(400, "detail", "Expected multipart/form-data.");
        boolean image = table.equals("image_upload");
        String fileKey = image ? "image" : "file";
        Multipart.Part file = parts.get(fileKey);
        if (file == null || file.filename() == null) throw new ApiError(400, fileKey, "No file was submitted.");
        long id = store.nextId(table);
        String name = file.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/media/" + (image ? "images/" : "files/") + id + "/" + name;
        store.media.put(path, new Store.Media(file.contentType() != null ? file.contentType() : "application/octet-stream",
            file.data()));
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty(fileKey, path);
        if (image) row.addProperty("is_visible", parts.containsKey("is_visible") && truthy(new JsonPrimitive(parts.get("is_visible").text())));
        else row.addProperty("name", file.filename());
        row.add("lat", decimal(parts.get("lat")));
        row.add("lon", decimal(parts.get(image ? "lon" : "lng")));
        row.add("location_radius", decimal(parts.get("location_radius")));
        row.add("location_age", decimal(parts.get("location_age")));
        row.addProperty("upload_date", Store.iso(System.currentTimeMillis()));
        row.addProperty("deleted", false);
        row.add("user", me.get("id"));
        row.add("client", me.get("client"));
        row.add("external_contact", JsonNull.INSTANCE);
        row.add("fieldmeta", new JsonObject());
        store.insert(table, row);
        return new Resp(201, store.render(table, row));
    }

    private Resp copy(String table, JsonObject source, JsonObject me) {
        JsonObject row = source.deepCopy();
        for (String k : List.of("id", "date_created")) row.remove(k);
        row.addProperty("deleted", false);
        row.add("user", me.get("id"));
        row.addProperty("upload_date", Store.iso(System.currentTimeMillis()));
        store.insert(table, row);
        return new Resp(201, store.render(table, row));
    }

    // ---- single-purpose routes ----

    private Resp serverTime(Req q) {
        JsonObject body = jsonBody(q);
        if (!(body.get("client_time") instanceof JsonPrimitive) || Store.parseIso(body.get("client_time").getAsString()) == null) {
            throw new ApiError(400, "client_time", "Enter a valid date/time.");
        }
        JsonObject out = new JsonObject();
        out.add("client_time", body.get("client_time"));
        out.addProperty("server_time", Store.iso(System.currentTimeMillis()));
        return new Resp(200, out);
    }

    private Resp batchReport(Req q, JsonObject me) {
        JsonObject body = jsonBody(q);
        if (!(body.get("observations") instanceof JsonArray) || body.getAsJsonArray("observations").size() == 0) {
            throw new ApiError(400, "observations", "This list may not be empty.");
        }
        checkRefs("batch_reports", body);
        JsonObject row = body.deepCopy();
        String key = UUID.randomUUID().toString();
        row.addProperty("client_object_key", key);
        row.addProperty("share_url", "/share/batch_report/" + key);
        row.add("user", me.get("id"));
        row.add("client", me.get("client"));
        store.insert("batch_reports", row);
        return new Resp(201, store.render("batch_reports", row));
    }

    private Resp registerDevice(Req q, JsonObject me) {
        JsonObject body = jsonBody(q);
        String token = Store.str(body, "registration_id");
        if (token.isEmpty()) throw new ApiError(400, "registration_id", "This field is required.");
        JsonObject row = null;
        for (JsonObject d : store.t("gcm_devices").values()) if (token.equals(Store.str(d, "registration_id"))) row = d;
        if (row == null) row = new JsonObject();
        for (String key : body.keySet()) if (!PROTECTED.contains(key)) row.add(key, body.get(key));
        row.addProperty("active", true);
        row.addProperty("deleted", false);
        if (!row.has("device_id")) row.add("device_id", JsonNull.INSTANCE);
        row.add("user", me.get("id"));
        row.add("client", me.get("client"));
        store.insert("gcm_devices", row);
        return new Resp(201, store.render("gcm_devices", row));
    }

    private Resp removeDevice(String token, JsonObject me) {
        for (JsonObject d : store.t("gcm_devices").values()) {
            if (token.equals(Store.str(d, "registration_id")) && !truthy(d.get("deleted")) && sameClient(d, me)) {
                d.addProperty("active", false);
                d.addProperty("deleted", true);
                store.touch(d);
                return new Resp(200, detail("Device unregistered."));
            }
        }
        throw new ApiError(404, "detail", "Not found.");
    }

    /** GET external_reports/<client_object_key>/: which form on which project the link opens. */
    private Resp deepLink(String key, JsonObject me) {
        for (JsonObject link : store.t("external_reports").values()) {
            if (!key.equals(Store.str(link, "client_object_key")) || !sameClient(link, me)) continue;
            JsonObject project = store.get("projects", link.get("project"));
            JsonArray users = project == null ? null : project.getAsJsonArray("users");
            boolean open = project != null && active(project) && (users == null || users.size() == 0 || users.contains(me.get("id")));
            JsonObject out = new JsonObject();
            out.add("form", link.get("form"));
            out.add("project", link.get("project"));
            out.addProperty("client_object_key", key);
            out.add("user", me.get("id"));
            out.addProperty("project_is_active", open);
            out.add("external_url", link.has("external_url") ? link.get("external_url") : JsonNull.INSTANCE);
            out.add("message", open ? JsonNull.INSTANCE : new JsonPrimitive("This form's project is not active for you."));
            return new Resp(200, out);
        }
        throw new ApiError(404, "detail", "Not found.");
    }

    // ---- checks ----

    /** 409 when a fieldmeta time is ahead of this server's clock (the app resyncs its clock and retries). */
    private void checkClock(JsonObject body) {
        if (!(body.get("fieldmeta") instanceof JsonObject)) return;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("fieldmeta").entrySet()) {
            if (!(e.getValue() instanceof JsonObject)) continue;
            JsonObject info = e.getValue().getAsJsonObject();
            Long time = Store.parseIso(Store.str(info, "last_updated"));
            if (time != null && time > now + CLOCK_TOLERANCE_MS) {
                JsonObject out = detail("fieldmeta '" + e.getKey() + "' is ahead of the server clock.");
                out.addProperty("server_time", Store.iso(now));
                throw new ApiError(409, out);
            }
        }
    }

    /** 400 for a reference to a row that does not exist. */
    private void checkRefs(String table, JsonObject body) {
        for (String[] ref : Store.REFS) {
            if (!ref[0].equals(table) || Store.isNull(body.get(ref[1]))) continue;
            JsonElement v = body.get(ref[1]);
            for (JsonElement id : v.isJsonArray() ? v.getAsJsonArray() : List.of(v)) {
                if (id.isJsonPrimitive() && store.get(ref[2], id) == null) {
                    throw new ApiError(400, ref[1], "Invalid pk \"" + id.getAsString() + "\" - object does not exist.");
                }
            }
        }
    }

    private JsonObject visibleRow(String table, String id, JsonObject me) {
        JsonObject row = id.matches("\\d{1,18}") ? store.t(table).get(Long.parseLong(id)) : null;
        if (row == null || !sameClient(row, me)) throw new ApiError(404, "detail", "Not found.");
        return row;
    }

    private static boolean sameClient(JsonObject row, JsonObject me) {
        JsonElement c = row.get("client");
        return !(c instanceof JsonPrimitive) || !c.getAsJsonPrimitive().isNumber() || c.getAsLong() == me.get("client").getAsLong();
    }

    private static boolean isRef(String table, String key) {
        for (String[] ref : Store.REFS) if (ref[0].equals(table) && ref[1].equals(key)) return true;
        return false;
    }

    // ---- small helpers ----

    private static JsonObject jsonBody(Req q) {
        try {
            // Gson parses leniently here, so bodies that strict JSON (RFC 8259) refuses, such as
            // ones with single-quoted or unquoted names, still count as objects.
            JsonElement e = JsonParser.parseString(new String(q.body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the 400
        }
        throw new ApiError(400, "detail", "JSON parse error: a JSON object was expected.");
    }

    private static Map<String, String> formOrJson(Req q) {
        if (String.valueOf(q.header("Content-Type")).startsWith("application/json")) {
            Map<String, String> out = new LinkedHashMap<>();
            jsonBody(q).entrySet().forEach(e -> out.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : ""));
            return out;
        }
        return query(new String(q.body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String required(Map<String, String> form, String key) {
        String v = form.get(key);
        if (v == null || v.isEmpty()) throw new ApiError(400, key, "This field is required.");
        return v;
    }

    private static int number(Req q, String key, int fallback) {
        String v = q.query.get(key);
        if (v == null) return fallback;
        if (!v.matches("\\d{1,9}") || Integer.parseInt(v) < 1) throw new ApiError(400, "detail", "Invalid " + key + ".");
        return Integer.parseInt(v);
    }

    private static boolean active(JsonObject row) {
        return !truthy(row.get("deleted")) && (!row.has("is_active") || truthy(row.get("is_active")));
    }

    private static boolean truthy(JsonElement e) {
        return e instanceof JsonPrimitive && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsString().equalsIgnoreCase("true"));
    }

    /** True when `incoming` fieldmeta info is older than the stored one (missing infos are never older). */
    private static boolean older(JsonElement incoming, JsonElement stored) {
        if (!(incoming instanceof JsonObject) || !(stored instanceof JsonObject)) return false;
        Long a = Store.parseIso(Store.str(incoming.getAsJsonObject(), "last_updated"));
        Long b = Store.parseIso(Store.str(stored.getAsJsonObject(), "last_updated"));
        return a != null && b != null && a < b;
    }

    private static JsonElement decimal(Multipart.Part part) {
        try {
            return part == null || part.text().isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(Double.parseDouble(part.text()));
        } catch (NumberFormatException e) {
            return JsonNull.INSTANCE;
        }
    }

    private static String sortName(JsonObject row) {
        return row.has("name") ? Store.str(row, "name") : Store.str(row, "first_name") + " " + Store.str(row, "last_name");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static JsonObject detail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", message);
        return o;
    }

    private static JsonObject field(String key, String message) {
        JsonArray a = new JsonArray();
        a.add(message);
        JsonObject o = new JsonObject();
        o.add(key, a);
        return o;
    }
}
