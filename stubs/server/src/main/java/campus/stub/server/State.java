// Stand-in for the learning site's web services: the site's data (users, tokens, courses, sections, modules, events …)
// loaded from a JSON seed. Every answer of the stand-in server is computed from it and every write changes it.
// Seed conventions: the text {{site}} becomes the server's base URL (http://localhost:<port>/), and any string value
// "now", "now+3600", "now-2d" (units s, m, h, d, w) becomes epoch seconds relative to the moment the seed is loaded,
// so that upcoming events stay upcoming.
package campus.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the whole site in one mutable JSON tree rather than a database. Each lookup (user, course,
 * module, file) scans that tree in seed order and returns live objects, so callers that change
 * them change later answers. Only the token map is guarded by the object's lock.
 */
public final class State {
    private static final Pattern RELATIVE_TIME = Pattern.compile("now(?:([+-])(\\d+)([smhdw]?))?");
    static final String PLUGINFILE = "webservice/pluginfile.php";

    private final long now;
    private final String site;
    private final JsonObject root;
    private final Map<String, Long> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A course module with the course and section that hold it. */
    record Cm(JsonObject course, JsonObject section, int sectionNum, JsonObject module) {
        long id() { return module.get("id").getAsLong(); }
        String modname() { return module.get("modname").getAsString(); }
        long courseId() { return course.get("id").getAsLong(); }
        long instance() { return Json.lng(module, "instance", id()); }
    }

    /** Bytes and media type of a file that webservice/pluginfile.php serves. */
    record FileBody(byte[] bytes, String mimeType) { }

    State(String seedText, String site, long now) {
        this.site = site;
        this.now = now;
        this.root = resolveTimes(JsonParser.parseString(seedText.replace("{{site}}", site))).getAsJsonObject();
    }

    static String bundledSeed() throws IOException {
        try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json is missing from the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private JsonElement resolveTimes(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) out.add(m.getKey(), resolveTimes(m.getValue()));
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(resolveTimes(x));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_TIME.matcher(e.getAsString());
            if (m.matches()) return new JsonPrimitive(time(m));
        }
        return e;
    }

    private long time(Matcher m) {
        if (m.group(1) == null) return now;
        long unit = switch (m.group(3)) {
            case "m" -> 60;
            case "h" -> 3600;
            case "d" -> 86400;
            case "w" -> 604800;
            default -> 1;
        };
        long offset = Long.parseLong(m.group(2)) * unit;
        return m.group(1).equals("+") ? now + offset : now - offset;
    }

    // ── what tests may read or change ─────────────────────────────────────────

    /** Epoch seconds at which the seed was loaded; seed times "now±…" are relative to it. */
    public long now() { return now; }

    /** The base URL, ending in "/". */
    public String siteUrl() { return site; }

    /** The whole data tree (users, courses, events, site …); changes to it show in later answers. */
    public JsonObject root() { return root; }

    public JsonObject user(String username) {
        for (JsonObject u : Json.objects(users())) if (username.equals(Json.str(u, "username"))) return u;
        return null;
    }

    /** The token the site gives this user (the same one on every login, as Moodle does), issued on first use. */
    public synchronized String tokenFor(long userId) {
        for (Map.Entry<String, Long> e : tokens.entrySet()) if (e.getValue() == userId) return e.getKey();
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 16; i++) t.append(String.format("%02x", random.nextInt(256)));
        tokens.put(t.toString(), userId);
        return t.toString();
    }

    public synchronized Long userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Forgets every issued token, so the next web-service call answers "invalidtoken" (session expiry). */
    public synchronized void revokeTokens() { tokens.clear(); }

    // ── users and courses ─────────────────────────────────────────────────────

    JsonObject site() { return Json.child(root, "site"); }

    JsonArray users() { return Json.list(root, "users"); }

    JsonObject user(long id) {
        for (JsonObject u : Json.objects(users())) if (u.get("id").getAsLong() == id) return u;
        return null;
    }

    /**
     * The password is compared with the seed's plain text, whereas Moodle checks a stored hash; a
     * suspended user or a null password gives null, as an unknown name does.
     */
    JsonObject login(String username, String password) {
        JsonObject u = user(username);
        return u != null && password != null && password.equals(Json.str(u, "password")) && !Json.bool(u, "suspended", false) ? u : null;
    }

    static String fullname(JsonObject user) {
        return (Json.str(user, "firstname", "") + " " + Json.str(user, "lastname", "")).trim();
    }

    JsonArray courses() { return Json.list(root, "courses"); }

    JsonObject course(long id) {
        for (JsonObject c : Json.objects(courses())) if (c.get("id").getAsLong() == id) return c;
        return null;
    }

    /** The user's role id in the course (5 student, 3 teacher, 4 non-editing teacher), 0 when not enrolled. */
    int role(JsonObject course, long userId) {
        for (JsonObject p : Json.objects(Json.list(course, "participants"))) {
            if (p.get("userid").getAsLong() == userId) return Json.num(p, "roleid", 5);
        }
        return 0;
    }

    boolean isTeacher(JsonObject course, long userId) {
        int r = role(course, userId);
        return r == 3 || r == 4 || r == 1;
    }

    List<JsonObject> coursesOf(long userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Json.objects(courses())) if (role(c, userId) != 0) out.add(c);
        return out;
    }

    // ── sections and modules ──────────────────────────────────────────────────

    List<Cm> cms(JsonObject course) {
        List<Cm> out = new ArrayList<>();
        int num = 0;
        for (JsonObject s : Json.objects(Json.list(course, "sections"))) {
            for (JsonObject m : Json.objects(Json.list(s, "modules"))) out.add(new Cm(course, s, num, m));
            num++;
        }
        return out;
    }

    Cm cm(long cmid) {
        for (JsonObject c : Json.objects(courses())) for (Cm cm : cms(c)) if (cm.id() == cmid) return cm;
        return null;
    }

    Cm cmByInstance(String modname, long instance) {
        for (JsonObject c : Json.objects(courses())) {
            for (Cm cm : cms(c)) if (cm.modname().equals(modname) && cm.instance() == instance) return cm;
        }
        return null;
    }

    /** Restrictions (availabilityinfo) block access unless the seed marks the item "available": true. */
    static boolean available(JsonObject sectionOrModule) {
        // Moodle evaluates the availability conditions themselves; here only the seed's
        // "available" flag decides, and without it any listed availabilityinfo blocks access.
        return Json.bool(sectionOrModule, "available", !Json.has(sectionOrModule, "availabilityinfo"));
    }

    boolean sectionUserVisible(JsonObject course, JsonObject section, long userId) {
        return isTeacher(course, userId) || (Json.num(section, "visible", 1) == 1 && available(section));
    }

    boolean userVisible(Cm cm, long userId) {
        return sectionUserVisible(cm.course, cm.section, userId)
                && (isTeacher(cm.course, userId) || (Json.num(cm.module, "visible", 1) == 1 && available(cm.module)));
    }

    /** cmid → time completed, for one user. */
    JsonObject completions(JsonObject user) {
        if (!Json.has(user, "completed")) user.add("completed", new JsonObject());
        return user.getAsJsonObject("completed");
    }

    boolean completed(JsonObject user, long cmid) {
        return user != null && completions(user).has(String.valueOf(cmid));
    }

    /** Percentage of completion-tracked modules the user can see that the user completed; null when none is tracked. */
    Double progress(List<Cm> cms, JsonObject user) {
        long uid = user.get("id").getAsLong();
        int tracked = 0, done = 0;
        for (Cm cm : cms) {
            if (Json.num(cm.module, "completion", 0) == 0 || !userVisible(cm, uid)) continue;
            tracked++;
            if (completed(user, cm.id())) done++;
        }
        return tracked == 0 ? null : done * 100.0 / tracked;
    }

    /**
     * Moodle keeps context ids in their own table, but here a module's context id is derived from
     * its cm id (cm 42 gives 1042), so pluginfile paths and module ids always stay in step.
     */
    int contextId(Cm cm) { return 1000 + (int) cm.id(); }

    String viewUrl(Cm cm) { return site + "mod/" + cm.modname() + "/view.php?id=" + cm.id(); }

    private String fileUrl(Cm cm, String area, String pathAndName) {
        return site + PLUGINFILE + "/" + contextId(cm) + "/mod_" + cm.modname() + "/" + area + pathAndName;
    }

    /** The "contents" that core_course_get_contents lists for a module (files, URL, book structure …). */
    JsonArray contents(Cm cm) {
        JsonObject m = cm.module;
        long modified = Json.lng(m, "timemodified", now - 30 * 86400L);
        JsonArray out = new JsonArray();
        switch (cm.modname()) {
            case "page" -> out.add(Json.obj("type", "file", "filename", "index.html", "filepath", "/",
                    "filesize", utf8(Json.str(m, "content", "")).length,
                    "fileurl", fileUrl(cm, "content", "/" + Json.num(m, "revision", 1) + "/index.html?forcedownload=1"),
                    "timemodified", modified, "sortorder", 0, "isexternalfile", false));
            case "url" -> out.add(Json.obj("type", "url", "filename", Json.str(m, "name"), "filesize", 0,
                    "fileurl", Json.str(m, "externalurl", ""), "timemodified", modified, "sortorder", 0, "isexternalfile", false));
            case "resource", "folder" -> {
                int order = 1;
                for (JsonObject f : Json.objects(Json.list(m, "files"))) {
                    String path = Json.str(f, "filepath", "/");
                    String name = Json.str(f, "filename");
                    String area = cm.modname().equals("resource") ? "content/" + Json.num(m, "revision", 1) : "content/0";
                    out.add(Json.obj("type", "file", "filename", name, "filepath", path, "filesize", fileBytes(f).length,
                            "fileurl", fileUrl(cm, area, encodePath(path + name) + "?forcedownload=1"),
                            "timecreated", Json.lng(f, "timecreated", modified), "timemodified", Json.lng(f, "timemodified", modified),
                            "sortorder", cm.modname().equals("resource") ? order++ : 0, "mimetype", Json.str(f, "mimetype", "application/octet-stream"),
                            "isexternalfile", false, "userid", Json.has(f, "userid") ? f.get("userid") : null,
                            "author", Json.str(f, "author"), "license", Json.str(f, "license", "allrightsreserved")));
                }
            }
            case "book" -> {
                out.add(Json.obj("type", "content", "filename", "structure", "filepath", "/", "filesize", 0,
                        "content", bookStructure(m).toString(), "timecreated", modified, "timemodified", modified, "sortorder", 0,
                        "isexternalfile", false));
                int order = 1;
                for (JsonObject ch : Json.objects(Json.list(m, "chapters"))) {
                    long id = ch.get("id").getAsLong();
                    out.add(Json.obj("type", "file", "filename", "index.html", "filepath", "/" + id + "/",
                            "filesize", utf8(Json.str(ch, "content", "")).length,
                            "fileurl", fileUrl(cm, "chapter", "/" + id + "/index.html"),
                            "timecreated", modified, "timemodified", modified, "sortorder", order++,
                            "isexternalfile", false, "content", Json.str(ch, "title")));
                }
            }
            default -> { }
        }
        return out;
    }

    /** Moodle's book table of contents: chapters, with subchapters nested one level below the chapter before them. */
    private JsonArray bookStructure(JsonObject book) {
        JsonArray toc = new JsonArray();
        JsonObject last = null;
        for (JsonObject ch : Json.objects(Json.list(book, "chapters"))) {
            boolean sub = Json.bool(ch, "subchapter", false) && last != null;
            JsonObject item = Json.obj("title", Json.str(ch, "title"), "href", ch.get("id").getAsLong() + "/index.html",
                    "level", sub ? 1 : 0, "hidden", Json.bool(ch, "hidden", false) ? 1 : 0, "subitems", new JsonArray());
            if (sub) last.getAsJsonArray("subitems").add(item);
            else { toc.add(item); last = item; }
        }
        return toc;
    }

    /** What GET webservice/pluginfile.php/<path> serves: a module's file, a page or book chapter, a glossary or forum attachment, a stored
     *  submission file, or a picture. */
    FileBody file(String path) {
        for (JsonObject c : Json.objects(courses())) {
            for (Cm cm : cms(c)) {
                String prefix = "/" + contextId(cm) + "/mod_" + cm.modname() + "/";
                if (!path.startsWith(prefix)) continue;
                JsonObject m = cm.module;
                String rest = path.substring(prefix.length());
                if (cm.modname().equals("page") && rest.matches("content/\\d+/index\\.html")) {
                    return new FileBody(utf8(Json.str(m, "content", "")), "text/html");
                }
                if (cm.modname().equals("book")) {
                    for (JsonObject ch : Json.objects(Json.list(m, "chapters"))) {
                        if (rest.equals("chapter/" + ch.get("id").getAsLong() + "/index.html")) {
                            return new FileBody(utf8(Json.str(ch, "content", "")), "text/html");
                        }
                    }
                }
                List<JsonObject> holders = new ArrayList<>();
                Json.objects(cm.modname().equals("glossary") ? Json.list(m, "entries") : null).forEach(holders::add);
                for (JsonObject d : Json.objects(cm.modname().endsWith("forum") ? Json.list(m, "discussions") : null)) {
                    Json.objects(Json.list(d, "posts")).forEach(holders::add);
                }
                for (JsonObject e : holders) {
                    for (JsonObject f : Json.objects(Json.list(e, "attachments"))) {
                        if (rest.equals("attachment/" + e.get("id").getAsLong() + "/" + Json.str(f, "filename"))) {
                            return new FileBody(fileBytes(f), Json.str(f, "mimetype", "application/octet-stream"));
                        }
                    }
                }
                for (JsonObject f : Json.objects(Json.list(m, "files"))) {
                    String want = Json.str(f, "filepath", "/") + Json.str(f, "filename");
                    if (rest.matches("content/\\d+" + Pattern.quote(want))) {
                        return new FileBody(fileBytes(f), Json.str(f, "mimetype", "application/octet-stream"));
                    }
                }
            }
        }
        for (JsonObject sub : Json.objects(Json.list(root, "assign_submissions"))) {
            Cm cm = cmByInstance("assign", Json.lng(sub, "assignment", 0));
            for (JsonObject f : Json.objects(Json.list(sub, "files"))) {
                if (cm != null && path.equals(submissionFilePath(cm, sub, Json.str(f, "filename")))) {
                    return new FileBody(fileBytes(f), Json.str(f, "mimetype", "application/octet-stream"));
                }
            }
        }
        // A path that matched no stored file but looks like a picture (by extension, /user/icon/
        // or /overviewfiles/) gets a generated solid-colour PNG keyed on the path, so picture
        // requests are not answered as missing.
        return isPicture(path) ? new FileBody(Png.solid(path), "image/png") : null;
    }

    /** Stored attachments of an item (a post, an entry) as the site lists them, each at the URL that file() serves it from. */
    JsonArray attachmentFiles(Cm cm, long itemId, JsonArray attachments, long timemodified) {
        JsonArray out = new JsonArray();
        for (JsonObject f : Json.objects(attachments)) {
            out.add(Json.obj("filename", Json.str(f, "filename"), "filepath", "/", "filesize", Json.lng(f, "filesize", 0),
                    "fileurl", fileUrl(cm, "attachment", "/" + itemId + "/" + encodePath(Json.str(f, "filename"))),
                    "timemodified", timemodified, "mimetype", Json.str(f, "mimetype", "application/octet-stream"), "isexternalfile", false));
        }
        return out;
    }

    /** Every file of the user's draft item, with its bytes, as a stored attachment or submission file keeps it. */
    JsonArray draftFiles(String draftId, long userId) {
        JsonArray out = new JsonArray();
        JsonObject draft = Json.child(Json.child(root, "drafts"), draftId == null ? "" : draftId);
        for (JsonObject f : Json.objects(Json.lng(draft, "userid", 0) == userId ? Json.list(draft, "files") : null)) {
            out.add(Json.obj("filename", Json.str(f, "filename"), "mimetype", Json.str(f, "mimetype", ""),
                    "filesize", java.util.Base64.getDecoder().decode(Json.str(f, "body", "")).length, "base64", Json.str(f, "body", "")));
        }
        return out;
    }

    /** Where a stored assignment submission file lies under pluginfile.php (not encoded). */
    String submissionFilePath(Cm cm, JsonObject submission, String filename) {
        return "/" + contextId(cm) + "/assignsubmission_file/submission_files/" + Json.lng(submission, "id", 0) + "/" + filename;
    }

    /** A file path as the site puts it into URLs: each segment percent-encoded (a space is %20). */
    static String encodePath(String path) {
        List<String> out = new ArrayList<>();
        for (String segment : path.split("/", -1)) out.add(java.net.URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"));
        return String.join("/", out);
    }

    static boolean isPicture(String path) {
        String p = path.toLowerCase();
        return p.matches(".*\\.(png|jpe?g|gif|svg|webp)$") || p.contains("/user/icon/") || p.contains("/overviewfiles/");
    }

    private static byte[] fileBytes(JsonObject f) {
        String name = Json.str(f, "filename", "file");
        if (Json.has(f, "body")) return utf8(Json.str(f, "body"));
        if (Json.has(f, "base64")) return java.util.Base64.getDecoder().decode(Json.str(f, "base64"));
        if (isPicture("/" + name)) return Png.solid(name);
        // A seed file with neither "body" nor "base64" is served as generated bytes: a
        // picture-like name gives a solid PNG, and any other name gives a short text naming the
        // file.
        return utf8("Stand-in copy of " + name + ", served by the stand-in learning site.\n");
    }

    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    // ── events ────────────────────────────────────────────────────────────────

    JsonArray events() { return Json.list(root, "events"); }
}
