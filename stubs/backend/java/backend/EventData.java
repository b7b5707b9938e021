/*
 * Part of the event backend's stand-in (see Backend): the event's data, read from the plain files
 * in stubs/backend/data, and everything the app has sent since the server started (sign-ins,
 * favourites, notes, answers, messages, registrations, profile changes). The schedule and attendee
 * databases are built from it on request, as SQLite files through sqlite-jdbc.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Supplier;

final class EventData {

    static final long TOKEN_SECONDS = 3600;

    final Path dir;
    private final Supplier<String> baseUrl;
    /** event.json: the event, its attendees and the services' content. */
    final Map<String, Object> event;
    /** Rows of the schedule database by table, from schedule.json. */
    private final Map<String, Object> scheduleRows;
    private final String scheduleSchema;
    private final String attendeeSchema;
    final List<Map<String, Object>> attendees = new ArrayList<>();

    private record Session(String attendeeId, long expiresAt) {
    }

    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Per attendee (or SSO id), per kind of thing kept: the app's entries by their key. */
    private final Map<String, Map<String, Object>> kept = new ConcurrentHashMap<>();
    private long version = 1;
    private String attendeeVersion = Json.now();

    EventData(Path dir, Supplier<String> baseUrl) throws IOException {
        this.dir = dir;
        this.baseUrl = baseUrl;
        event = Json.map(read("event.json"));
        scheduleRows = Json.map(read("schedule.json"));
        scheduleSchema = Files.readString(dir.resolve("schedule.sql"));
        attendeeSchema = Files.readString(dir.resolve("attendee.sql"));
        for (Object a : Json.list(event.get("attendees"))) attendees.add(Json.map(a));
        // the registrations the event holds from the start (an invitation), kept as the attendee's
        for (Object r : Json.list(event.get("registrations"))) {
            Map<String, Object> registration = new LinkedHashMap<>(Json.map(r));
            kept(Json.text(registration.remove("attendee")), "registrations").put(Json.text(registration.get("object_id")), registration);
        }
    }

    private Object read(String name) throws IOException {
        return Backend.GSON.fromJson(Files.readString(dir.resolve(name), StandardCharsets.UTF_8), Object.class);
    }

    Map<String, Object> info() {
        return Json.map(event.get("event"));
    }

    String base() {
        return baseUrl.get();
    }

    /** A text of the data with {base} standing for this server's address. */
    String withBase(String text) {
        return text.replace("{base}", base());
    }

    /** A part of event.json, as a copy with {base} standing for this server's address. */
    Object content(String key) {
        return Backend.GSON.fromJson(withBase(Backend.GSON.toJson(event.get(key))), Object.class);
    }

    synchronized String nextVersion() {
        return String.valueOf(++version);
    }

    synchronized String version() {
        return String.valueOf(version);
    }

    // --- attendees and sign-in

    Map<String, Object> attendee(String id) {
        for (Map<String, Object> a : attendees) if (Json.text(a.get("id")).equals(id)) return a;
        return null;
    }

    Map<String, Object> attendeeByEmail(String email) {
        for (Map<String, Object> a : attendees) if (Json.text(a.get("email")).equalsIgnoreCase(email)) return a;
        return null;
    }

    Map<String, Object> attendeeForToken(String token) {
        Session session = token == null ? null : tokens.get(token);
        if (session == null || session.expiresAt() < System.currentTimeMillis()) return null;
        return attendee(session.attendeeId());
    }

    /** Whether the attendee holds an access token that has not expired. */
    boolean signedIn(String attendeeId) {
        return tokens.values().stream().anyMatch(s -> s.attendeeId().equals(attendeeId) && s.expiresAt() >= System.currentTimeMillis());
    }

    /** New access and refresh tokens for the attendee; the old refresh token, if given, is spent. */
    Map<String, Object> issueTokens(Map<String, Object> attendee, String spentRefresh) {
        if (spentRefresh != null) refreshTokens.remove(spentRefresh);
        String id = Json.text(attendee.get("id"));
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(token, new Session(id, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        refreshTokens.put(refresh, id);
        return Json.of("token", token, "refresh", refresh, "seconds", TOKEN_SECONDS);
    }

    /** The secrets of the API keys handed out at sign-in (X-Session-Info "id:::secret"). */
    private final Map<String, String> apiSecrets = new ConcurrentHashMap<>();

    /** A new API key; the app signs its requests with its secret and the event's salt. */
    String issueApiKey() {
        String id = UUID.randomUUID().toString();
        String secret = UUID.randomUUID().toString().replace("-", "");
        apiSecrets.put(id, secret);
        return id + ":::" + secret;
    }

    /** Whether auth is the hex HMAC-SHA256 of message under an issued secret plus the salt. */
    boolean signedWithApiKey(String message, String auth) {
        String salt = Json.text(Json.map(event.get("event")).get("api_hmac_salt"));
        for (String secret : apiSecrets.values()) {
            try {
                javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
                mac.init(new javax.crypto.spec.SecretKeySpec((secret + salt).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                if (java.util.HexFormat.of().formatHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8))).equalsIgnoreCase(auth)) {
                    return true;
                }
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    Map<String, Object> attendeeForRefresh(String refresh) {
        String id = refresh == null ? null : refreshTokens.get(refresh);
        return id == null ? null : attendee(id);
    }

    void revoke(String token) {
        if (token != null) tokens.remove(token);
    }

    /** Merges profile fields the app sent into the attendee, so the next attendee database has them. */
    synchronized void updateProfile(Map<String, Object> attendee, Map<String, Object> fields) {
        fields.forEach((k, v) -> attendee.put(k, Json.text(v)));
        // a later version each time, even within the same second
        java.time.Instant last = java.time.Instant.parse(attendeeVersion);
        java.time.Instant now = java.time.Instant.parse(Json.now());
        attendeeVersion = (now.isAfter(last) ? now : last.plusSeconds(1)).toString();
    }

    synchronized String attendeeVersion() {
        return attendeeVersion;
    }

    // --- what the app sent

    /** The entries of one kind kept for one owner, in the order they came. */
    Map<String, Object> kept(String owner, String kind) {
        return kept.computeIfAbsent(owner + "\n" + kind, k -> new LinkedHashMap<>());
    }

    /** Entries of one kind across all owners. */
    List<Object> keptByAll(String kind) {
        List<Object> all = new ArrayList<>();
        kept.forEach((key, entries) -> {
            if (key.endsWith("\n" + kind)) synchronized (entries) {
                all.addAll(entries.values());
            }
        });
        return all;
    }

    // --- the databases

    private final Map<String, byte[]> scheduleFiles = new ConcurrentHashMap<>();

    /**
     * The schedule database of a cluster event (pid, as the app sends it with its language: "azimov-meetup_en"):
     * schedule-<event id>.json's rows for another event than this one, else schedule.json's.
     */
    synchronized byte[] scheduleDatabase(String pid) {
        pid = pid == null ? null : pid.replaceFirst("_[a-z]{2}$", "");
        Path other = dir.resolve("schedule-" + pid + ".json");
        String key = pid != null && pid.matches("[\\w-]+") && Files.exists(other) ? pid : "";
        return scheduleFiles.computeIfAbsent(key, k -> {
            Map<String, Object> tables;
            try {
                tables = k.isEmpty() ? scheduleRows : Json.map(read(other.getFileName().toString()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return database(scheduleSchema, (name, columns) -> {
                List<Object[]> rows = new ArrayList<>();
                if (name.equals("info")) {
                    rows.add(row(columns, Json.of("serial", 1L, "db_version", scheduleVersion())));
                }
                for (Object row : Json.list(tables.get(name))) rows.add(row(columns, Json.map(row)));
                return rows;
            });
        });
    }

    long scheduleVersion() {
        return ((Number) info().getOrDefault("schedule_version", 1L)).longValue();
    }

    /** The attendee database: the attendees as they are now, with their categories and links. */
    synchronized byte[] attendeeDatabase() {
        return database(attendeeSchema, (name, columns) -> {
            List<Object[]> rows = new ArrayList<>();
            switch (name) {
                case "info" -> rows.add(row(columns, Json.of("key", "version", "value", attendeeVersion)));
                case "attendee" -> {
                    for (Map<String, Object> a : attendees) {
                        if ("0".equals(Json.text(a.get("profile_visible")))) continue;
                        Map<String, Object> r = new LinkedHashMap<>(a);
                        r.put("serial", a.get("id"));
                        r.remove("password");
                        rows.add(row(columns, r));
                    }
                }
                case "attendee_category_links", "attendee_permission_links" -> {
                    String field = name.contains("category") ? "categories" : "permissions";
                    for (Map<String, Object> a : attendees) {
                        for (Object ref : Json.list(a.get(field + "_refs"))) {
                            rows.add(row(columns, Json.of("attendee", a.get("id"), name.contains("category") ? "category" : "permission", ref)));
                        }
                    }
                }
                default -> {
                    for (Object row : Json.list(Json.map(event.get("attendee_tables")).get(name))) rows.add(row(columns, Json.map(row)));
                }
            }
            return rows;
        });
    }

    /**
     * A SQLite file made through sqlite-jdbc: the schema's tables, each holding the rows that rowsOf
     * gives for its name and columns.
     */
    private static byte[] database(String schema, BiFunction<String, List<String>, List<Object[]>> rowsOf) {
        Path file = null;
        try {
            file = Files.createTempFile("backend", ".sqlite");
            // the driver itself: DriverManager may know only a copy of it from another class loader (Robolectric's sandbox)
            try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties()); Statement statement = db.createStatement()) {
                db.setAutoCommit(false);
                statement.executeUpdate(schema);
                Map<String, List<String>> tables = new LinkedHashMap<>();
                try (ResultSet rs = statement.executeQuery("SELECT t.name, c.name FROM sqlite_master t, pragma_table_info(t.name) c"
                        + " WHERE t.type = 'table' ORDER BY t.rowid, c.cid")) {
                    while (rs.next()) tables.computeIfAbsent(rs.getString(1), k -> new ArrayList<>()).add(rs.getString(2));
                }
                for (Map.Entry<String, List<String>> table : tables.entrySet()) {
                    String marks = "?, ".repeat(table.getValue().size() - 1) + "?";
                    try (PreparedStatement insert = db.prepareStatement("INSERT INTO " + table.getKey() + " VALUES (" + marks + ")")) {
                        for (Object[] row : rowsOf.apply(table.getKey(), table.getValue())) {
                            for (int i = 0; i < row.length; i++) insert.setObject(i + 1, row[i]);
                            insert.executeUpdate();
                        }
                    }
                }
                db.commit();
            }
            return Files.readAllBytes(file);
        } catch (IOException | SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            if (file != null) file.toFile().delete();
        }
    }

    private Object[] row(List<String> columns, Map<String, Object> values) {
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < row.length; i++) {
            Object value = values.get(columns.get(i));
            if (value instanceof String s) value = withBase(s);
            else if (value instanceof Map || value instanceof List) value = Backend.GSON.toJson(value);
            row[i] = value;
        }
        return row;
    }
}
