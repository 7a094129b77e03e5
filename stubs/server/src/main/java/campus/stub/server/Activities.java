// Stand-in for the learning site's choice and glossary web services (mod_choice_*, mod_glossary_*). State: a choice
// module's "answers" (user id → option ids) and a glossary module's "entries".
package campus.stub.server;

import campus.stub.server.State.Cm;
import campus.stub.server.WebServices.Call;
import campus.stub.server.WebServices.Function;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Activities {
    private final State s;
    private final WebServices ws;

    Activities(State state, WebServices ws) {
        this.s = state;
        this.ws = ws;
    }

    void addTo(Map<String, Function> f) {
        f.put("mod_choice_get_choice_options", this::choiceOptions);
        f.put("mod_choice_get_choice_results", this::choiceResults);
        f.put("mod_choice_submit_choice_response", this::submitChoice);
        f.put("mod_choice_delete_choice_responses", this::deleteChoice);
        f.put("mod_glossary_get_glossaries_by_courses", c -> ws.byCourses(c, "glossary", "glossaries", this::glossary));
        f.put("mod_glossary_get_entries_by_letter", this::entriesByLetter);
        f.put("mod_glossary_add_entry", this::addEntry);
    }

    private static JsonObject child(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    private static JsonArray list(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private JsonObject userJson(long id) {
        JsonObject u = s.user(id);
        return u == null ? new JsonObject() : u;
    }

    // ── choice ────────────────────────────────────────────────────────────────

    private JsonArray answersOf(Cm cm, long userId) {
        JsonObject answers = child(cm.module(), "answers");
        return answers.has(String.valueOf(userId)) ? answers.getAsJsonArray(String.valueOf(userId)) : new JsonArray();
    }

    private boolean isOpen(JsonObject m) {
        long open = Json.lng(m, "timeopen", 0), close = Json.lng(m, "timeclose", 0);
        return (open == 0 || open <= s.now()) && (close == 0 || close >= s.now());
    }

    /** Each option with whether this user chose it and whether it can be chosen now. */
    private Object choiceOptions(Call c) throws MoodleException {
        Cm cm = ws.visibleInstance("choice", c.p().reqLong("choiceid"), c);
        JsonObject m = cm.module();
        JsonArray mine = answersOf(cm, c.userId());
        boolean locked = !isOpen(m) || (mine.size() > 0 && !Json.bool(m, "allowupdate", false));
        JsonArray out = new JsonArray();
        for (JsonObject o : Json.objects(Json.list(m, "options"))) {
            long id = o.get("id").getAsLong();
            // maxanswers is fixed at 0 here, so every option shows no limit, whereas Moodle
            // reports each option's stored answer limit.
            out.add(Json.obj("id", id, "text", Json.str(o, "text"), "maxanswers", 0, "displaylayout", Json.num(m, "display", 0) == 1,
                    "countanswers", count(cm, id), "checked", Json.containsLong(mine, id), "disabled", locked));
        }
        return Json.obj("options", out, "warnings", new JsonArray());
    }

    private int count(Cm cm, long optionId) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : child(cm.module(), "answers").entrySet()) {
            if (Json.containsLong(e.getValue().getAsJsonArray(), optionId)) n++;
        }
        return n;
    }

    /** The number (and share) of users per option; names only when the choice publishes them. */
    private Object choiceResults(Call c) throws MoodleException {
        // Results go to anyone who can see the choice; Moodle instead refuses with
        // resultsnotviewable when the choice's showresults setting hides them from this user.
        Cm cm = ws.visibleInstance("choice", c.p().reqLong("choiceid"), c);
        JsonObject m = cm.module();
        int total = child(m, "answers").size();
        JsonArray out = new JsonArray();
        for (JsonObject o : Json.objects(Json.list(m, "options"))) {
            long id = o.get("id").getAsLong();
            JsonArray users = new JsonArray();
            if (Json.bool(m, "publish", false)) {
                for (Map.Entry<String, JsonElement> e : child(m, "answers").entrySet()) {
                    if (!Json.containsLong(e.getValue().getAsJsonArray(), id)) continue;
                    JsonObject u = userJson(Long.parseLong(e.getKey()));
                    users.add(Json.obj("userid", Long.parseLong(e.getKey()), "fullname", State.fullname(u), "answerid", id));
                }
            }
            int n = count(cm, id);
            out.add(Json.obj("id", id, "text", Json.str(o, "text"), "maxanswer", 0, "userresponses", users,
                    "numberofuser", n, "percentageamount", total == 0 ? 0.0 : n * 100.0 / total));
        }
        return Json.obj("options", out, "warnings", new JsonArray());
    }

    private Object submitChoice(Call c) throws MoodleException {
        Cm cm = ws.visibleInstance("choice", c.p().reqLong("choiceid"), c);
        JsonObject m = cm.module();
        List<Long> responses = c.p().longs("responses");
        if (!isOpen(m)) throw new MoodleException("moodle_exception", "notopenyet", "Sorry, this activity is not available", null);
        if (answersOf(cm, c.userId()).size() > 0 && !Json.bool(m, "allowupdate", false)) {
            throw new MoodleException("moodle_exception", "choicesaved", "Your choice has been saved", null);
        }
        if (responses.isEmpty() || (responses.size() > 1 && !Json.bool(m, "allowmultiple", false))) {
            throw MoodleException.invalidParameter("responses");
        }
        // No per-option answer limit is checked before saving, unlike Moodle, which rejects an
        // option that is already full when the choice limits answers.
        JsonArray chosen = new JsonArray();
        JsonArray answers = new JsonArray();
        for (long id : responses) {
            boolean known = false;
            for (JsonObject o : Json.objects(Json.list(m, "options"))) known |= o.get("id").getAsLong() == id;
            if (!known) throw MoodleException.invalidParameter("responses");
            chosen.add(id);
            answers.add(Json.obj("id", id, "choiceid", cm.instance(), "userid", c.userId(), "optionid", id, "timemodified", s.now()));
        }
        child(m, "answers").add(String.valueOf(c.userId()), chosen);
        return Json.obj("answers", answers, "warnings", new JsonArray());
    }

    private Object deleteChoice(Call c) throws MoodleException {
        Cm cm = ws.visibleInstance("choice", c.p().reqLong("choiceid"), c);
        JsonObject m = cm.module();
        if (!Json.bool(m, "allowupdate", false) || !isOpen(m)) {
            throw MoodleException.noPermission("mod/choice:deleteresponses");
        }
        // Any responses parameter is ignored and all of the user's answers are removed, whereas
        // Moodle deletes only the listed answer ids when some are given.
        boolean removed = child(m, "answers").remove(String.valueOf(c.userId())) != null;
        return Json.obj("status", removed, "warnings", new JsonArray());
    }

    // ── glossary ──────────────────────────────────────────────────────────────

    private void glossary(JsonObject o, Cm cm, Call c) {
        JsonObject m = cm.module();
        // These display settings are fixed values whatever the module holds, while Moodle returns
        // the glossary's own stored settings; only entrycount here comes from the module.
        o.addProperty("allowduplicatedentries", 0);
        o.addProperty("displayformat", "dictionary");
        o.addProperty("mainglossary", 0);
        o.addProperty("showspecial", 1);
        o.addProperty("showalphabet", 1);
        o.addProperty("showall", 1);
        o.addProperty("allowcomments", 0);
        o.addProperty("usedynalink", 0);
        o.addProperty("defaultapproval", 1);
        o.addProperty("approvaldisplayformat", "default");
        o.addProperty("globalglossary", 0);
        o.addProperty("entbypage", 10);
        o.addProperty("editalways", 0);
        o.addProperty("rsstype", 0);
        o.addProperty("rssarticles", 0);
        o.addProperty("assessed", 0);
        o.addProperty("completionentries", 0);
        o.addProperty("canaddentry", 1);
        o.add("browsemodes", Json.arr("letter", "date", "author"));
        o.addProperty("entrycount", Json.list(m, "entries").size());
    }

    private JsonObject entryJson(Cm cm, JsonObject e) {
        JsonObject u = userJson(Json.lng(e, "userid", 0));
        JsonArray files = s.attachmentFiles(cm, e.get("id").getAsLong(), Json.list(e, "attachments"), Json.lng(e, "timemodified", s.now()));
        // approved is always true and teacherentry always false here, whereas Moodle reports each
        // entry's stored approval and whether a teacher wrote it.
        return Json.obj("id", e.get("id").getAsLong(), "glossaryid", cm.instance(), "userid", Json.lng(e, "userid", 0),
                "userfullname", State.fullname(u), "userpictureurl", Json.str(u, "picture"), "concept", Json.str(e, "concept"),
                "definition", Json.str(e, "definition", ""), "definitionformat", 1, "definitiontrust", false,
                "definitioninlinefiles", new JsonArray(), "attachment", files.size() > 0, "attachments", files,
                "timecreated", Json.lng(e, "timecreated", s.now()), "timemodified", Json.lng(e, "timemodified", s.now()),
                "teacherentry", false, "sourceglossaryid", 0, "usedynalink", Json.bool(e, "usedynalink", false),
                "casesensitive", Json.bool(e, "casesensitive", false), "fullmatch", Json.bool(e, "fullmatch", false),
                "approved", true, "aliases", Json.list(e, "aliases"));
    }

    /** Entries whose concept starts with the letter (ALL = every entry), sorted by concept, paged by from/limit. */
    private Object entriesByLetter(Call c) throws MoodleException {
        Cm cm = ws.visibleInstance("glossary", c.p().reqLong("id"), c);
        // The letter SPECIAL gets no special meaning here, unlike Moodle, where it selects
        // concepts not starting with a letter; here it only matches concepts starting with that
        // word.
        String letter = c.p().get("letter") == null ? "ALL" : c.p().get("letter");
        int from = (int) c.p().lng("from", 0), limit = (int) c.p().lng("limit", 20);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject e : Json.objects(Json.list(cm.module(), "entries"))) {
            String concept = Json.str(e, "concept", "");
            if (letter.equalsIgnoreCase("ALL") || concept.toUpperCase().startsWith(letter.toUpperCase())) matches.add(e);
        }
        matches.sort(Comparator.comparing(e -> Json.str(e, "concept", "").toLowerCase()));
        JsonArray out = new JsonArray();
        for (int i = from; i < matches.size() && i < from + limit; i++) out.add(entryJson(cm, matches.get(i)));
        return Json.obj("count", matches.size(), "entries", out, "ratinginfo", null, "warnings", new JsonArray());
    }

    /** Stores a new entry (options: aliases, usedynalink, casesensitive, fullmatch, attachmentsid = a draft item). */
    private Object addEntry(Call c) throws MoodleException {
        Cm cm = ws.visibleInstance("glossary", c.p().reqLong("glossaryid"), c);
        String concept = c.p().req("concept").trim();
        if (concept.isEmpty()) throw MoodleException.invalidParameter("concept");
        JsonArray entries = list(cm.module(), "entries");
        for (JsonObject e : Json.objects(entries)) {
            if (Json.str(e, "concept", "").equalsIgnoreCase(concept)) {
                throw new MoodleException("moodle_exception", "errconceptalreadyexists", "This concept already exists. No duplicates allowed in this glossary.", null);
            }
        }
        Map<String, String> opt = c.p().options("options");
        long id = 1;
        for (JsonObject e : Json.objects(entries)) id = Math.max(id, e.get("id").getAsLong() + 1);
        JsonArray aliases = new JsonArray();
        for (String a : opt.getOrDefault("aliases", "").split("\n|%0A")) if (!a.trim().isEmpty()) aliases.add(a.trim());
        JsonArray attachments = s.draftFiles(opt.get("attachmentsid"), c.userId());
        // The new entry is stored as approved at once, whereas Moodle holds it for approval when
        // the glossary's default approval is off.
        entries.add(Json.obj("id", id, "userid", c.userId(), "concept", concept, "definition", c.p().req("definition"),
                "aliases", aliases, "usedynalink", "1".equals(opt.get("usedynalink")), "casesensitive", "1".equals(opt.get("casesensitive")),
                "fullmatch", "1".equals(opt.get("fullmatch")), "attachments", attachments, "timecreated", s.now(), "timemodified", s.now()));
        return Json.obj("entryid", id, "warnings", new JsonArray());
    }
}
