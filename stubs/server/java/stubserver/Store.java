// Stand-in for the app's real server (written for tests and local runs): the in-memory tables, seed data, dates and rendering.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    /** {table, key, target table, flags}: L = list of ids, X = rendered as the target object(s). Also checked on writes. */
    static final String[][] REFS = {
        {"answers", "observation", "observations", ""}, {"answers", "question", "questions", ""},
        {"answers", "photos", "image_upload", "LX"}, {"answers", "notes", "answer_notes", "LX"},
        {"answers", "corrective_actions", "corrective_actions", "LX"},
        {"observations", "project", "projects", "X"}, {"observations", "category", "categories", "X"},
        {"observations", "signatures", "signatures", "LX"},
        {"reports", "project", "projects", ""}, {"reports", "form", "mobile_forms", ""},
        {"report_fields", "report", "reports", ""}, {"report_fields", "photos", "image_upload", "LX"},
        {"report_fields", "files", "file_upload", "LX"}, {"report_fields", "signatures", "signatures", "LX"},
        {"report_fields", "sketches", "sketches", "LX"}, {"report_fields", "map_snapshot", "image_upload", "X"},
        {"signatures", "image", "image_upload", "X"}, {"sketches", "image", "image_upload", "X"},
        {"answer_notes", "answer", "answers", ""}, {"corrective_actions", "answer", "answers", ""},
        {"observation_notes", "observation", "observations", ""}, {"toolbox_notes", "toolbox", "toolbox_talks", ""},
        {"answers_internal_assignees", "answer", "answers", ""}, {"answers_internal_assignees", "user", "users", ""},
        {"answers_external_assignees", "answer", "answers", ""},
        {"answers_external_assignees", "external_contact", "external_assignees", "X"},
        {"report_fields_to_field_options", "reportfield", "report_fields", ""},
        {"lessons", "images", "image_upload", "LX"},
        {"toolbox_talks", "project", "projects", ""}, {"toolbox_talks", "topic", "toolbox_topics", ""},
        {"toolbox_talks", "photos", "image_upload", "LX"}, {"toolbox_talks", "notes", "toolbox_notes", "LX"},
        {"toolbox_talks", "signatures", "signatures", "LX"},
        {"batch_reports", "observations", "observations", "L"},
        {"app_projects", "project", "projects", "X"}, {"cabinet_files", "project", "projects", "X"},
    };
    /** {parent table, list key, child table, child's parent key}: children are rendered into the parent. */
    static final String[][] CHILDREN = {
        {"answers", "notes", "answer_notes", "answer"}, {"answers", "corrective_actions", "corrective_actions", "answer"},
        {"answers", "internal_assignees", "answers_internal_assignees", "answer"},
        {"answers", "external_assignees", "answers_external_assignees", "answer"},
        {"observations", "observation_notes", "observation_notes", "observation"},
        {"toolbox_talks", "notes", "toolbox_notes", "toolbox"},
        {"report_fields", "multi_answers_junction", "report_fields_to_field_options", "reportfield"},
    };
    /** List keys the app reads without a null check: always sent, [] when empty. */
    static final Map<String, List<String>> LISTS = Map.of(
        "answers", List.of("synchronised", "oldInternalAssignes", "oldExternalAssignes"),
        "observations", List.of("questions"),
        "report_fields", List.of("multi_answers"),
        "mobile_forms", List.of("fields"),
        "projects", List.of("users"),
        "app_projects", List.of("categories", "mobile_forms", "toolbox_topics"),
        "news", List.of("images", "videos"),
        "client_procedures", List.of("projects"),
        "client_process_flows", List.of("projects"),
        "client_app_questions", List.of("custom_categories", "exclude_projects", "clientappquestion_to_category"));
    /** Tables whose `user` is rendered as an Author object. */
    static final Set<String> AUTHOR_TABLES = Set.of("observations", "answer_notes", "corrective_actions",
        "observation_notes", "toolbox_notes", "image_upload", "file_upload");

    record Media(String type, byte[] bytes) {}

    final Map<String, TreeMap<Long, JsonObject>> tables = new HashMap<>();
    final Map<String, Media> media = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    JsonObject update = new JsonObject();
    String base = "";

    TreeMap<Long, JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new TreeMap<>());
    }

    JsonObject get(String table, JsonElement id) {
        return id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber() ? t(table).get(id.getAsLong()) : null;
    }

    long nextId(String table) {
        return t(table).isEmpty() ? 1 : t(table).lastKey() + 1;
    }

    /** Adds a row: gives it an id if it has none and stamps date_created (unless sent) and date_updated. */
    JsonObject insert(String table, JsonObject row) {
        if (!(row.get("id") instanceof JsonPrimitive)) row.addProperty("id", nextId(table));
        String now = iso(System.currentTimeMillis());
        if (!(row.get("date_created") instanceof JsonPrimitive)) row.addProperty("date_created", now);
        row.addProperty("date_updated", now);
        t(table).put(row.get("id").getAsLong(), row);
        return row;
    }

    void touch(JsonObject row) {
        row.addProperty("date_updated", iso(System.currentTimeMillis()));
    }

    // ---- seed ----

    void load(String resource) {
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("missing classpath resource " + resource);
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        update = seed.getAsJsonObject("update");
        update.addProperty("app_id", seed.get("app_id").getAsString());   // the app's R.string.app_id
        for (Map.Entry<String, JsonElement> m : seed.getAsJsonObject("media").entrySet()) {
            String file = m.getValue().getAsString();
            try (InputStream in = Store.class.getResourceAsStream("/stubserver/" + file)) {
                media.put(m.getKey(), new Media(file.endsWith(".pdf") ? "application/pdf" : "application/octet-stream",
                    in.readAllBytes()));
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("cannot read media /stubserver/" + file, e);
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tables").entrySet()) {
            for (JsonElement row : e.getValue().getAsJsonArray()) insert(e.getKey(), row.getAsJsonObject().deepCopy());
        }
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        for (JsonObject n : t("news").values()) {   // the seeded news is "for today" whenever the server starts
            if (!n.has("start_date")) n.addProperty("start_date", today);
            if (!n.has("end_date")) n.addProperty("end_date", today);
        }
        for (JsonObject a : t("answers").values()) derive("answers", a);
        for (JsonObject f : t("report_fields").values()) derive("report_fields", f);
    }

    // ---- derived data ----

    /** Denormalises filter keys from the parent row, and keeps issues in step with answers. */
    void derive(String table, JsonObject row) {
        if (table.equals("answers")) {
            JsonObject obs = get("observations", row.get("observation"));
            if (obs != null) {
                row.add("application", obs.get("application"));
                row.add("client", obs.get("client"));
            }
            syncIssue(row);
        } else if (table.equals("report_fields")) {
            JsonObject report = get("reports", row.get("report"));
            if (report != null) {
                row.add("application", report.get("application"));
                row.add("user", report.get("user"));
            }
        }
    }

    /** One issue per answer that is "no" (follow-up required); closed (end_date) when the answer becomes "cls". */
    private void syncIssue(JsonObject answer) {
        String value = str(answer, "answer");
        long answerId = answer.get("id").getAsLong();
        JsonObject issue = null;
        for (JsonObject i : t("issues").values()) if (i.get("answer").getAsLong() == answerId) issue = i;
        if ("no".equals(value)) {
            if (issue == null) {
                issue = new JsonObject();
                issue.addProperty("answer", answerId);
                issue.add("end_date", JsonNull.INSTANCE);
                issue.add("application", answer.get("application"));
                issue.add("client", answer.get("client"));
                insert("issues", issue);
            } else if (!isNull(issue.get("end_date"))) {
                issue.add("end_date", JsonNull.INSTANCE);
                touch(issue);
            }
        } else if ("cls".equals(value) && issue != null && isNull(issue.get("end_date"))) {
            issue.addProperty("end_date", iso(System.currentTimeMillis()));
            touch(issue);
        }
    }

    // ---- rendering ----

    JsonObject render(String table, JsonObject stored) {
        JsonObject r = stored.deepCopy();
        r.remove("password_sha256");
        for (String[] ref : REFS) {
            if (ref[0].equals(table) && ref[3].contains("X")) r.add(ref[1], expand(ref[2], r.get(ref[1]), ref[3].contains("L")));
        }
        long id = r.get("id").getAsLong();
        for (String[] c : CHILDREN) {
            if (!c[0].equals(table)) continue;
            JsonArray list = r.get(c[1]) instanceof JsonArray ? r.getAsJsonArray(c[1]) : new JsonArray();
            for (JsonObject child : t(c[2]).values()) {
                JsonElement parent = child.get(c[3]);
                if (!isNull(parent) && parent.getAsLong() == id && !containsId(list, child.get("id").getAsLong())) {
                    list.add(render(c[2], child));
                }
            }
            r.add(c[1], list);
        }
        if (AUTHOR_TABLES.contains(table) && r.get("user") instanceof JsonPrimitive) r.add("user", author(r.get("user")));
        if (table.equals("report_fields")) r.add("multi_answers", chosenOptions(r.getAsJsonArray("multi_answers_junction")));
        for (String key : LISTS.getOrDefault(table, List.of())) if (isNull(r.get(key))) r.add(key, new JsonArray());
        return (JsonObject) absolute(r);
    }

    private JsonElement expand(String target, JsonElement v, boolean list) {
        if (!list) {
            JsonObject row = get(target, v);
            return row != null ? render(target, row) : v instanceof JsonObject ? v : JsonNull.INSTANCE;
        }
        JsonArray out = new JsonArray();
        if (v instanceof JsonArray) {
            for (JsonElement e : v.getAsJsonArray()) {
                JsonObject row = get(target, e);
                if (row != null) out.add(render(target, row));
                else if (e instanceof JsonObject) out.add(e);
            }
        }
        return out;
    }

    JsonObject author(JsonElement userId) {
        JsonObject u = get("users", userId);
        JsonObject a = new JsonObject();
        a.add("id", userId);
        if (u != null) {
            a.addProperty("name", str(u, "first_name") + " " + str(u, "last_name"));
            a.add("first_name", u.get("first_name"));
            a.add("last_name", u.get("last_name"));
            a.add("company_name", u.get("company_name"));
        }
        return a;
    }

    /** The form field options picked through the (not deleted) report field → option links. */
    private JsonArray chosenOptions(JsonArray junction) {
        JsonArray out = new JsonArray();
        for (JsonElement j : junction) {
            JsonObject link = j.getAsJsonObject();
            if (link.has("deleted") && link.get("deleted").getAsBoolean()) continue;
            for (JsonObject form : t("mobile_forms").values()) {
                JsonObject option = findOption(form.getAsJsonArray("fields"), link.get("fieldoption"));
                if (option != null) out.add(option);
            }
        }
        return out;
    }

    private static JsonObject findOption(JsonArray fields, JsonElement optionId) {
        if (fields == null || isNull(optionId)) return null;
        for (JsonElement f : fields) {
            JsonArray options = f.getAsJsonObject().getAsJsonArray("answer_options");
            if (options == null) continue;
            for (JsonElement o : options) {
                JsonObject opt = o.getAsJsonObject();
                if (opt.get("id").getAsLong() == optionId.getAsLong()) return opt.deepCopy();
                JsonObject nested = findOption(opt.getAsJsonArray("nested_fields"), optionId);
                if (nested != null) return nested;
            }
        }
        return null;
    }

    /** Stored media paths ("/media/…", "/share/…") go out as absolute URLs on the port actually listened on. */
    private JsonElement absolute(JsonElement e) {
        if (e instanceof JsonObject) {
            JsonObject o = (JsonObject) e;
            for (String k : new ArrayList<>(o.keySet())) o.add(k, absolute(o.get(k)));
        } else if (e instanceof JsonArray) {
            JsonArray a = (JsonArray) e;
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e instanceof JsonPrimitive && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/media/") || s.startsWith("/share/")) return new JsonPrimitive(base + s);
        }
        return e;
    }

    // ---- small helpers ----

    static boolean isNull(JsonElement e) {
        return e == null || e.isJsonNull();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return isNull(e) ? "" : e.getAsString();
    }

    private static boolean containsId(JsonArray list, long id) {
        for (JsonElement e : list) {
            if (e instanceof JsonObject && e.getAsJsonObject().get("id") instanceof JsonPrimitive
                && e.getAsJsonObject().get("id").getAsLong() == id) return true;
        }
        return false;
    }

    // ---- dates: the fraction has six digits, microseconds, as the app's ISO8601Date writes and reads it ----

    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern ISO =
        Pattern.compile("(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(?:\\.(\\d{1,9}))?(Z|[+-]\\d\\d:?\\d\\d)?");

    static String iso(long ms) {
        LocalDateTime t = LocalDateTime.ofEpochSecond(Math.floorDiv(ms, 1000), 0, ZoneOffset.UTC);
        return t.format(SECONDS) + String.format(".%03d000+0000", Math.floorMod(ms, 1000));
    }

    /** Epoch milliseconds, or null when the text is not a date-time. A '+' that arrived as a space is put back. */
    static Long parseIso(String s) {
        Matcher m = ISO.matcher(s.trim().replace(' ', '+'));
        if (!m.matches()) return null;
        String zone = m.group(3) == null || m.group(3).equals("Z") ? "+00:00" : m.group(3);
        if (zone.length() == 5) zone = zone.substring(0, 3) + ":" + zone.substring(3);
        long seconds = LocalDateTime.parse(m.group(1)).toEpochSecond(ZoneOffset.of(zone));
        return seconds * 1000 + (m.group(2) == null ? 0 : Long.parseLong((m.group(2) + "00").substring(0, 3)));
    }
}
