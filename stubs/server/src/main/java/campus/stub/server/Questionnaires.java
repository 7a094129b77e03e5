// Stand-in for the learning site's questionnaire services (mod_questionnaire): the plugin's mobile view through
// tool_mobile_get_content (mobile_view_activity) and mod_questionnaire_submit_questionnaire_branching. State: a
// questionnaire module's "questions" ({id, type_id, page, content, required, length, precise, choices[{id, content}]})
// and "responses" (user id → {answers: {field key → value}, submitted: time, 0 while in progress}).
package campus.stub.server;

import campus.stub.server.State.Cm;
import campus.stub.server.WebServices.Call;
import campus.stub.server.WebServices.Function;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Overlays tool_mobile_get_content for the mod_questionnaire component and adds the
 * questionnaire's submit function. Both read and write the module's "questions" and "responses"
 * JSON held in State. Other components still reach the earlier tool_mobile_get_content handler.
 */
final class Questionnaires {
    /**
     * The submitted card's date is always written in English and in UTC, whereas Moodle formats
     * dates in the user's language and time zone.
     */
    private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy, h:mm a", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    private final State s;
    private final WebServices ws;

    Questionnaires(State state, WebServices ws) {
        this.s = state;
        this.ws = ws;
    }

    /** Registers the submit function and answers tool_mobile_get_content for mod_questionnaire, passing other components on. */
    void addTo(Map<String, Function> f) {
        Function mobile = f.get("tool_mobile_get_content");
        f.put("tool_mobile_get_content", c -> "mod_questionnaire".equals(c.p().get("component")) ? mobileView(c) : mobile.call(c));
        f.put("mod_questionnaire_submit_questionnaire_branching", this::submit);
    }

    /** Moodle's field name of a question's answer: response_<type>_<question id>. */
    private static String fieldKey(JsonObject q) {
        return "response_" + Json.num(q, "type_id", 0) + "_" + q.get("id").getAsLong();
    }

    private static JsonObject child(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    private Cm visibleCm(long cmid, Call c) throws MoodleException {
        Cm cm = s.cm(cmid);
        if (cm == null || !"questionnaire".equals(cm.modname())) throw MoodleException.missingRecord("course_modules");
        ws.enrolledCourse(cm.courseId(), c);
        if (!s.userVisible(cm, c.userId())) throw MoodleException.notAvailable();
        return cm;
    }

    private JsonObject responseOf(Cm cm, long userId) {
        return child(child(cm.module(), "responses"), String.valueOf(userId));
    }

    /** mobile_view_activity: the submitted card (when complete) and otherdata intro, completed, questions, responses, questionsinfo. */
    private Object mobileView(Call c) throws MoodleException {
        String method = c.p().req("method");
        Map<String, String> args = new LinkedHashMap<>();
        for (int i = 0; c.p().get("args[" + i + "][name]") != null; i++) args.put(c.p().get("args[" + i + "][name]"), c.p().get("args[" + i + "][value]"));
        if (!method.equals("mobile_view_activity")) throw MoodleException.invalidParameter("Unknown mobile method mod_questionnaire/" + method);
        Cm cm;
        try {
            cm = visibleCm(Long.parseLong(args.getOrDefault("cmid", "0")), c);
        } catch (NumberFormatException e) {
            throw MoodleException.invalidParameter("cmid");
        }
        JsonObject m = cm.module();
        JsonObject response = responseOf(cm, c.userId());
        JsonObject answers = child(response, "answers");
        long submitted = Json.lng(response, "submitted", 0);
        JsonObject questions = new JsonObject(), info = new JsonObject();
        int qnum = 0;
        for (JsonObject q : Json.objects(Json.list(m, "questions"))) {
            String page = String.valueOf(Json.num(q, "page", 1)), id = String.valueOf(q.get("id").getAsLong()), key = fieldKey(q);
            JsonArray choices = new JsonArray();
            for (JsonObject ch : Json.objects(Json.list(q, "choices"))) {
                String chId = String.valueOf(ch.get("id").getAsLong());
                // a ticked box reads back as its own id, as the plugin gives it
                String value = answers.has(key + "_" + chId) ? chId : "";
                choices.add(Json.obj("id", chId, "question_id", id, "content", Json.str(ch, "content", ""), "value", value,
                        "choice_id", chId, "min", Json.num(ch, "min", 1), "max", Json.num(ch, "max", 5)));
            }
            child(questions, page).add(id, choices);
            String content = Json.str(q, "content", "");
            child(info, page).add(id, Json.obj("id", id, "surveyid", String.valueOf(cm.instance()),
                    "type_id", String.valueOf(Json.num(q, "type_id", 0)), "content", content,
                    "length", String.valueOf(Json.num(q, "length", 0)), "content_stripped", content.replaceAll("<[^>]*>", "").trim(),
                    "required", Json.bool(q, "required", false) ? "y" : "n", "deleted", "n", "fieldkey", key,
                    "qnum", ++qnum, "precise", String.valueOf(Json.num(q, "precise", 0))));
        }
        String html = submitted == 0 ? "<ion-list></ion-list>"
                : "<ion-list><ion-card><ion-card-content>{{ 'plugin.mod_questionnaire.submitted' | translate }} "
                + WHEN.format(Instant.ofEpochSecond(submitted)) + "</ion-card-content></ion-card></ion-list>";
        JsonArray otherdata = new JsonArray();
        otherdata.add(Json.obj("name", "intro", "value", Json.str(m, "intro", "")));
        otherdata.add(Json.obj("name", "completed", "value", submitted == 0 ? "0" : "1"));
        otherdata.add(Json.obj("name", "questions", "value", questions.toString()));
        otherdata.add(Json.obj("name", "responses", "value", answers.toString()));
        otherdata.add(Json.obj("name", "questionsinfo", "value", info.toString()));
        return Json.obj("templates", Json.arr(Json.obj("id", "main", "html", html)), "javascript", "", "otherdata", otherdata,
                "files", new JsonArray());
    }

    /**
     * Saves the user's answers (responses[n][name/value] replace the earlier ones); submit=1 also checks the
     * required questions and, when all are answered, completes the response. A completed response is final.
     */
    private Object submit(Call c) throws MoodleException {
        Cm cm = visibleCm(c.p().reqLong("cmid"), c);
        if (c.p().reqLong("questionnaireid") != cm.instance()) throw MoodleException.missingRecord("questionnaire");
        if (c.p().reqLong("userid") != c.userId()) throw MoodleException.noPermission("mod/questionnaire:submit");
        JsonObject response = responseOf(cm, c.userId());
        if (Json.lng(response, "submitted", 0) != 0) {
            throw new MoodleException("moodle_exception", "alreadyfilled", "You have already filled out this questionnaire.", null);
        }
        JsonObject answers = new JsonObject();
        for (int i = 0; c.p().get("responses[" + i + "][name]") != null; i++) {
            answers.addProperty(c.p().get("responses[" + i + "][name]"), c.p().get("responses[" + i + "][value]"));
        }
        response.add("answers", answers);
        if (c.p().lng("submit", 0) != 1) return Json.obj("submitted", false, "warnings", new JsonArray());
        List<String> missing = new ArrayList<>();
        for (JsonObject q : Json.objects(Json.list(cm.module(), "questions"))) {
            if (!Json.bool(q, "required", false)) continue;
            String key = fieldKey(q);
            boolean answered = false;
            for (Map.Entry<String, JsonElement> e : answers.entrySet()) {
                if ((e.getKey().equals(key) || e.getKey().startsWith(key + "_")) && !e.getValue().getAsString().isEmpty()) answered = true;
            }
            if (!answered) missing.add("Question " + q.get("id").getAsLong() + " is required.");
        }
        if (!missing.isEmpty()) return Json.obj("submitted", false, "warnings", missing);
        response.addProperty("submitted", s.now());
        if (Json.num(cm.module(), "completion", 0) == 2 && !s.completed(c.user(), cm.id())) {
            s.completions(c.user()).addProperty(String.valueOf(cm.id()), s.now());
        }
        return Json.obj("submitted", true, "warnings", new JsonArray());
    }
}
