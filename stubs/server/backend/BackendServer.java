// Stand-in for the app's backend server (API and media host), for tests and the start command; not the real service.
// BackendServer: one local HTTP server on 127.0.0.1 that keeps users, PINs, tokens, devices, profiles,
// reports and subscriptions in memory and answers /api/rv2/... from them; it also serves the media
// files (/media/<name>.gz from the media folder), resource PDFs, profile photos and the report
// pages and PDFs (/reports/...) whose links it hands out.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.zip.GZIPOutputStream;

public final class BackendServer {

    private static final String API = "/api/rv2/";
    private static final String PIN_LINK = "https://player.service.example/";
    private static final List<String> ENDPOINTS =
        List.of("ping/", "devices/", "player_profile/", "report/", "player_report_index/", "subscription/");
    private static final List<String> PROFILE_FIELDS = List.of("dob", "name", "main_club", "qualification", "goal",
        "telephone", "fav_team", "cur_club", "preferred_position");
    private static final DateTimeFormatter ISO =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter HTTP_DATE =
        DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private static final class User {
        String email, name, pin, photoUrl = "", freeUserPackage = "";
        boolean pinUsed = true, marketingOptIn, termsRead;
        final Map<String, String> profile = new HashMap<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
        Map<String, String> subscription;
    }

    private static final class Device {
        String title = "", appId;
        Instant updatedAt;
    }

    private static final class Session {
        final String email, appId;

        Session(String email, String appId) {
            this.email = email;
            this.appId = appId;
        }
    }

    private static final class Report {
        String uuid, email, playerName, reportType, ageGroup, position;
        boolean submitted;
        Instant created, updated;
        JsonArray questions;
    }

    private static final class MediaFile {
        final String text;
        final long modified;

        MediaFile(String text, long modified) {
            this.text = text;
            this.modified = modified;
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final File mediaDir = new File(System.getProperty("backend.media", "stubs/server/media"));
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Report> reports = new LinkedHashMap<>();
    private final List<byte[]> photos = new ArrayList<>();
    private final Map<String, MediaFile> mediaOverrides = new HashMap<>();
    private int reportLimit = 3;
    private volatile boolean down;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.http.start();
            System.out.println("[backend] listening on " + server.url());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL for both the API and the media host, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The link of the last PIN issued to this email (kept after use), or null. */
    public String pinLinkFor(String email) {
        String pin = pinFor(email);
        return pin == null ? null : PIN_LINK + pin;
    }

    /** The last PIN issued to this email (kept after use), or null. */
    public String pinFor(String email) {
        synchronized (lock) {
            User u = users.get(email);
            return u == null ? null : u.pin;
        }
    }

    /** Admin side: sets the profile's free_user_package ("" for none); creates the user if unknown. */
    public void setFreeUserPackage(String email, String pkg) {
        synchronized (lock) {
            user(email).freeUserPackage = pkg == null ? "" : pkg;
        }
    }

    /** How many submitted reports a player without a subscription may have. */
    public void setReportLimit(int n) {
        synchronized (lock) {
            reportLimit = n;
        }
    }

    /** Test hook: while down, every connection is closed unanswered, so clients fail as with a dead server. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The sku stored by PUT subscription/, or null. */
    public String subscriptionSkuFor(String email) {
        synchronized (lock) {
            User u = users.get(email);
            return u == null || u.subscription == null ? null : u.subscription.get("sku");
        }
    }

    /** Replaces a media file (e.g. datas_player_en_v001.json) in memory; it gets a new ETag and Last-Modified. */
    public void putMediaFile(String name, String content) {
        synchronized (lock) {
            mediaOverrides.put(name, new MediaFile(content, System.currentTimeMillis()));
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        if (down) {
            ex.close();
            return;
        }
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (lock) {
                r = route(ex, new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = json(500, "Server error");
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code);
        r.headers.forEach(ex.getResponseHeaders()::set);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private Reply route(HttpExchange ex, String body) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/media/") && method.equals("GET")) return media(path.substring("/media/".length()));
        if (path.startsWith("/reports/") && method.equals("GET")) return reportLink(path.substring("/reports/".length()));
        if (!path.startsWith(API)) return json(404, "Not found");
        String endpoint = path.substring(API.length());
        Map<String, String> f = form(body);
        switch (method + " " + endpoint) {
            case "GET user/": return getUser(q);
            case "POST login/": return postLogin(f);
            case "GET login/": return getLogin(q);
            default: break;
        }
        if (!ENDPOINTS.contains(endpoint)) return json(404, "Not found");
        Session s = session(ex.getRequestHeaders().getFirst("Authorization"));
        if (s == null) return json(401, "Invalid token.");
        User u = users.get(s.email);
        switch (method + " " + endpoint) {
            case "GET ping/": return json(200, "pong");
            case "PUT devices/": return putDevice(u, f);
            case "GET devices/": return getDevices(u);
            case "POST devices/": return logoutDevice(u, f);
            case "GET player_profile/": return profileReply(u, "Profile");
            case "PUT player_profile/": return putProfile(u, f);
            case "POST report/": return postReport(u, f);
            case "GET player_report_index/": return reportIndex(u, q.getOrDefault("self", ""));
            case "PUT subscription/": return putSubscription(u, f);
            case "DELETE subscription/":
                u.subscription = null;
                return json(200, "Subscription removed");
            default: return json(405, "Method \"" + method + "\" not allowed.");
        }
    }

    private Session session(String authorization) {
        if (authorization == null || !authorization.startsWith("Token ")) return null;
        return sessions.get(authorization.substring("Token ".length()).trim());
    }

    /** Parses a form body or query string; "+" is a space. */
    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Reply json(int code, JsonObject o) {
        return new Reply(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(int code, String detail) {
        return json(code, detail(new JsonObject(), detail));
    }

    private static JsonObject detail(JsonObject o, String detail) {
        o.addProperty("detail", detail);
        return o;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private User user(String email) {
        return users.computeIfAbsent(email, e -> {
            User u = new User();
            u.email = e;
            return u;
        });
    }

    // ---- users and sessions ----

    private Reply getUser(Map<String, String> q) {
        String email = q.get("email");
        if (blank(email)) return json(400, "Email is required.");
        User u = users.get(email);
        if (u == null) return json(404, "New user");
        JsonObject o = new JsonObject();
        o.addProperty("terms_read", u.termsRead);
        return json(200, detail(o, "Existing user"));
    }

    private Reply postLogin(Map<String, String> f) {
        String email = f.get("email");
        if (blank(email)) return json(400, "Email is required.");
        User u = user(email.trim());
        if (!blank(f.get("name"))) u.name = f.get("name");
        if (f.containsKey("marketing_opt_in")) u.marketingOptIn = Boolean.parseBoolean(f.get("marketing_opt_in"));
        u.termsRead |= Boolean.parseBoolean(f.get("terms_policy_agree"));
        String pin;
        do {
            pin = String.format("%06d", random.nextInt(1_000_000));
        } while (pinOwner(pin) != null);
        u.pin = pin;
        u.pinUsed = false;
        System.out.println("[backend] sign-in link for " + u.email + ": " + PIN_LINK + pin);
        return json(200, "A sign-in link was sent to " + u.email);
    }

    private User pinOwner(String pin) {
        for (User u : users.values()) {
            if (!u.pinUsed && pin.equals(u.pin)) return u;
        }
        return null;
    }

    private Reply getLogin(Map<String, String> q) {
        User u = blank(q.get("pin")) ? null : pinOwner(q.get("pin").trim());
        if (u == null) return json(401, "Authentication failed");
        String appId = q.get("app_id");
        if (blank(appId)) return json(400, "app_id is required.");
        u.pinUsed = true;
        sessions.values().removeIf(s -> s.email.equals(u.email) && s.appId.equals(appId));
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        sessions.put(token.toString(), new Session(u.email, appId));
        Device d = u.devices.computeIfAbsent(appId, a -> new Device());
        d.appId = appId;
        d.title = q.getOrDefault("device", "");
        d.updatedAt = Instant.now();
        JsonObject o = new JsonObject();
        o.addProperty("token", token.toString());
        o.addProperty("player_email", u.email);
        return json(200, detail(o, "Signed in"));
    }

    private Reply putDevice(User u, Map<String, String> f) {
        String appId = f.get("app_id");
        if (blank(appId)) return json(400, "app_id is required.");
        Device d = u.devices.computeIfAbsent(appId, a -> new Device());
        d.appId = appId;
        d.updatedAt = Instant.now();
        return json(200, "Device registered");
    }

    private Reply getDevices(User u) {
        JsonArray list = new JsonArray();
        for (Device d : u.devices.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("title", d.title);
            o.addProperty("app_id", d.appId);
            o.addProperty("updated_at", ISO.format(d.updatedAt));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("devices", list);
        return json(200, detail(o, list.size() + " devices"));
    }

    /** Logs the given device out: its entry and its tokens are removed. */
    private Reply logoutDevice(User u, Map<String, String> f) {
        String appId = f.get("app_id");
        if (blank(appId)) return json(400, "app_id is required.");
        if (u.devices.remove(appId) == null) return json(404, "Device not found.");
        sessions.values().removeIf(s -> s.email.equals(u.email) && s.appId.equals(appId));
        return json(200, "Device logged out");
    }

    private Reply putSubscription(User u, Map<String, String> f) {
        if (blank(f.get("sku"))) return json(400, "sku is required.");
        u.subscription = new HashMap<>(f);
        return json(200, "Subscription saved");
    }

    // ---- profile ----

    private Reply profileReply(User u, String detail) {
        JsonObject p = new JsonObject();
        p.addProperty("photo_url", u.photoUrl);
        p.addProperty("name", u.name);
        p.addProperty("qualification", u.profile.get("qualification"));
        p.addProperty("main_club", u.profile.get("main_club"));
        for (String key : List.of("fav_team", "cur_club", "preferred_position")) {
            p.addProperty(key, u.profile.getOrDefault(key, ""));
        }
        p.addProperty("email", u.email);
        p.addProperty("telephone", u.profile.get("telephone"));
        p.addProperty("dob", u.profile.get("dob"));
        p.addProperty("free_user_package", u.freeUserPackage);
        p.addProperty("goal", u.profile.get("goal"));
        JsonObject o = new JsonObject();
        o.add("profile", p);
        return json(200, detail(o, detail));
    }

    /** Stores the fields sent; a non-empty photo replaces the photo, "" keeps the current one. */
    private Reply putProfile(User u, Map<String, String> f) {
        String dob = f.get("dob");
        if (dob != null) {
            try {
                LocalDate.parse(dob);
            } catch (DateTimeParseException e) {
                return json(400, "dob: use yyyy-MM-dd.");
            }
        }
        String photo = f.get("photo");
        byte[] jpeg = null;
        if (!blank(photo)) {
            try {
                jpeg = Base64.getMimeDecoder().decode(photo.trim());
            } catch (IllegalArgumentException e) {
                return json(400, "photo: invalid Base64.");
            }
        }
        for (String key : PROFILE_FIELDS) {
            if (!f.containsKey(key)) continue;
            if (key.equals("name")) u.name = f.get(key);
            else u.profile.put(key, f.get(key));
        }
        if (jpeg != null) {
            photos.add(jpeg);
            u.photoUrl = "/media/photos/" + photos.size() + ".jpg";
        }
        return profileReply(u, "Profile updated");
    }

    // ---- reports ----

    private Reply postReport(User u, Map<String, String> f) {
        JsonObject source;
        JsonArray questions;
        try {
            source = new JsonParser().parse(f.getOrDefault("report_source", "{}")).getAsJsonObject();
            questions = new JsonParser().parse(f.getOrDefault("questions", "[]")).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            return json(400, "report_source and questions must be JSON.");
        }
        boolean subscribed = !blank(f.get("has_subscription")) || u.subscription != null;
        long submittedCount = reports.values().stream().filter(r -> r.submitted && r.email.equals(u.email)).count();
        if (!subscribed && submittedCount >= reportLimit) return json(401, "Maximum reports reached");
        Report r = new Report();
        r.uuid = UUID.randomUUID().toString();
        r.email = u.email;
        r.playerName = f.getOrDefault("player_name", "");
        r.position = f.getOrDefault("position", "");
        r.ageGroup = f.getOrDefault("age_group", "");
        r.reportType = f.getOrDefault("report_type", "");
        r.questions = questions;
        r.submitted = source.has("submitted") && source.get("submitted").getAsBoolean();
        r.updated = Instant.now();
        r.created = r.updated;
        if (source.has("createdDate") && source.get("createdDate").isJsonPrimitive()) {
            try {
                r.created = new SimpleDateFormat("MMM d, yyyy hh:mm:ss aaa", Locale.US)
                    .parse(source.get("createdDate").getAsString()).toInstant();
            } catch (ParseException e) {
                // keep "now"
            }
        }
        reports.put(r.uuid, r);
        JsonObject result = new JsonObject();
        result.addProperty("uuid", r.uuid);
        result.addProperty("report_link", "/reports/" + r.uuid + "/");
        JsonObject o = new JsonObject();
        o.add("report_result", result);
        return json(200, detail(o, r.submitted ? "Report submitted" : "Report generated"));
    }

    /**
     * self "1": submitted self-assessments only. A report is a self-assessment when its report_type equals the
     * title of the datas report type with code "SELF"; with no such type every report counts as one.
     */
    private Reply reportIndex(User u, String self) {
        String selfTitle = null;
        for (JsonObject t : list(datas(), "report_types")) {
            if ("SELF".equals(str(t, "code"))) selfTitle = str(t, "title");
        }
        JsonArray list = new JsonArray();
        for (Report r : reports.values()) {
            if (!r.submitted || !r.email.equals(u.email)) continue;
            if (self.equals("1") && selfTitle != null && !selfTitle.equals(r.reportType)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uuid", r.uuid);
            o.addProperty("player_name", r.playerName);
            o.addProperty("report_type", r.reportType);
            o.addProperty("age_group", r.ageGroup);
            o.addProperty("position", r.position);
            o.addProperty("created_date", ISO.format(r.created));
            o.addProperty("updated_date", ISO.format(r.updated));
            o.addProperty("player_photo", u.photoUrl);
            o.addProperty("report_link", "/reports/" + r.uuid + "/");
            o.addProperty("report_link_pdf", "/reports/" + r.uuid + ".pdf");
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("reports", list);
        return json(200, detail(o, list.size() + " reports"));
    }

    /** /reports/<uuid>/ is the HTML result page, /reports/<uuid>.pdf its PDF. */
    private Reply reportLink(String rest) {
        boolean pdf = rest.endsWith(".pdf");
        String uuid = pdf ? rest.substring(0, rest.length() - 4) : rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : "";
        Report r = reports.get(uuid);
        if (r == null) return json(404, "Not found");
        Map<String, double[]> corners = new LinkedHashMap<>();
        List<String[]> rows = new ArrayList<>();
        double average = scores(r, corners, rows);
        if (pdf) {
            List<String> lines = new ArrayList<>(List.of("Player report", "Player: " + r.playerName,
                "Report type: " + r.reportType, "Position: " + r.position, "Age group: " + r.ageGroup,
                "Average score: " + String.format(Locale.US, "%.1f", average)));
            corners.forEach((title, sum) -> lines.add(title + ": " + String.format(Locale.US, "%.1f", sum[0] / sum[1])));
            Reply reply = new Reply(200, "application/pdf", Pdf.page(lines));
            reply.headers.put("Last-Modified", HTTP_DATE.format(r.updated));
            return reply;
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Player report</title>"
            + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        h.append("<h1>").append(esc(r.playerName)).append("</h1><p>").append(esc(r.reportType)).append(" &middot; ")
            .append(esc(r.position)).append(" &middot; ").append(esc(r.ageGroup)).append("</p>");
        h.append("<h2>Average score: ").append(String.format(Locale.US, "%.1f", average)).append("</h2><ul>");
        corners.forEach((title, sum) -> h.append("<li>").append(esc(title)).append(": ")
            .append(String.format(Locale.US, "%.1f", sum[0] / sum[1])).append("</li>"));
        h.append("</ul><table><tr><th>Question</th><th>Score</th></tr>");
        for (String[] row : rows) {
            h.append("<tr><td>").append(esc(row[0])).append("</td><td>").append(row[1]).append("</td></tr>");
        }
        h.append("</table></body></html>");
        return new Reply(200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fills rows with (question title, score or "-") and corners with four-corner title → {sum, count} of
     * answered scores (question pk → segment → four_corner from the datas file); returns the average of
     * answered scores (0 if none).
     */
    private double scores(Report r, Map<String, double[]> corners, List<String[]> rows) {
        JsonObject datas = datas();
        Map<Integer, JsonObject> questions = byPk(datas, "self_questions");
        Map<Integer, JsonObject> segments = byPk(datas, "segments");
        Map<Integer, JsonObject> fourCorners = byPk(datas, "four_corners");
        double sum = 0;
        int count = 0;
        for (JsonElement e : r.questions) {
            if (!e.isJsonObject()) continue;
            JsonObject sq = e.getAsJsonObject();
            int pk = num(sq, "pk");
            int score = sq.has("score") ? num(sq, "score") : -1;
            JsonObject q = questions.get(pk);
            rows.add(new String[] {q != null && str(q, "title") != null ? str(q, "title") : "Question " + pk,
                score < 0 ? "-" : String.valueOf(score)});
            if (score < 0) continue;
            sum += score;
            count++;
            JsonObject segment = q == null ? null : segments.get(num(q, "segment"));
            JsonObject corner = segment == null ? null : fourCorners.get(num(segment, "four_corner"));
            if (corner != null) {
                double[] c = corners.computeIfAbsent(String.valueOf(str(corner, "title")), t -> new double[2]);
                c[0] += score;
                c[1]++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- JSON helpers for the data files ----

    private JsonObject datas() {
        MediaFile m = mediaFile("datas_player_en_v001.json");
        try {
            return m == null ? new JsonObject() : new JsonParser().parse(m.text).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return new JsonObject();
        }
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> items = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                if (e.isJsonObject()) items.add(e.getAsJsonObject());
            }
        }
        return items;
    }

    private static Map<Integer, JsonObject> byPk(JsonObject o, String key) {
        Map<Integer, JsonObject> map = new HashMap<>();
        for (JsonObject item : list(o, key)) map.put(num(item, "pk"), item);
        return map;
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : Integer.MIN_VALUE;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    // ---- media host ----

    private MediaFile mediaFile(String name) {
        MediaFile m = mediaOverrides.get(name);
        if (m != null) return m;
        File file = new File(mediaDir, name);
        if (name.contains("/") || !file.isFile()) return null;
        try {
            return new MediaFile(Files.readString(file.toPath()), file.lastModified());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Reply media(String name) {
        if (name.startsWith("photos/") && name.endsWith(".jpg")) {
            try {
                int n = Integer.parseInt(name.substring("photos/".length(), name.length() - 4));
                if (n >= 1 && n <= photos.size()) return new Reply(200, "image/jpeg", photos.get(n - 1));
            } catch (NumberFormatException e) {
                // falls through to 404
            }
            return json(404, "Not found");
        }
        if (name.startsWith("resources/") && name.endsWith(".pdf")) return resourcePdf(name);
        MediaFile m = name.endsWith(".gz") ? mediaFile(name.substring(0, name.length() - 3)) : null;
        if (m == null) return json(404, "Not found");
        // Relative "file" paths (resources) become absolute URLs on this server.
        byte[] text = m.text.replaceAll("(\"file\"\\s*:\\s*\")(/)", "$1" + Matcher.quoteReplacement(url()) + "$2")
            .getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Reply r = new Reply(200, "application/gzip", gz.toByteArray());
        r.headers.put("ETag", "\"" + sha256(text) + "\"");
        r.headers.put("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(m.modified)));
        r.headers.put("Cache-Control", "no-cache");
        return r;
    }

    /** A generated PDF for the resource whose "file" ends with /media/<name>. */
    private Reply resourcePdf(String name) {
        MediaFile m = mediaFile("res_player_en_v001.json");
        if (m != null) {
            try {
                JsonObject res = new JsonParser().parse(m.text).getAsJsonObject();
                for (JsonObject r : list(res, "resources")) {
                    String file = str(r, "file");
                    if (file == null || !file.endsWith("/media/" + name)) continue;
                    List<String> lines = new ArrayList<>();
                    lines.add(String.valueOf(str(r, "title")));
                    if (str(r, "description") != null) lines.add(str(r, "description"));
                    Reply reply = new Reply(200, "application/pdf", Pdf.page(lines));
                    reply.headers.put("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(m.modified)));
                    return reply;
                }
            } catch (JsonParseException | IllegalStateException e) {
                // falls through to 404
            }
        }
        return json(404, "Not found");
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
