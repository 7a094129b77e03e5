// Stand-in for the learning site's web services: the graded activities (quiz, lesson, questionnaire, assignment).
// Each module's settings and questions come from its seed entry; attempts, answers and submissions live in the
// state tree (root "quiz_attempts", …), so every write shows in later answers.
package campus.stub.server;

import campus.stub.server.State.Cm;
import campus.stub.server.WebServices.Call;
import campus.stub.server.WebServices.Function;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the quiz web-service functions that register adds, using the seed quiz modules for
 * settings and questions and the attempt list under the state root for attempts. Each call given a
 * quiz id goes through quizCm, which checks that the module exists, that the caller is enrolled
 * and that the caller can see it. Each call given an attempt id goes through ownAttempt.
 * startAttempt appends an inprogress attempt, and processAttempt saves answer fields per slot;
 * when asked to finish, it scores them and records completion. The summary and review calls render
 * the saved answers back as question HTML. Many settings in quizJson are fixed values rather than
 * the module's own, unlike Moodle, which returns each quiz's stored settings.
 */
final class GradedServices {
    /** The errors the app recognises by their errorcode text (sent without a message, as the app reads them). */
    static final String WRONG_PASSWORD = "The password entered was incorrect";

    private final State s;

    GradedServices(State state) {
        this.s = state;
    }

    void register(Map<String, Function> functions) {
        functions.put("mod_quiz_get_quizzes_by_courses", this::quizzes);
        functions.put("mod_quiz_view_quiz", this::viewQuiz);
        functions.put("mod_quiz_get_quiz_access_information", this::quizAccess);
        functions.put("mod_quiz_get_user_attempts", this::userAttempts);
        functions.put("mod_quiz_start_attempt", this::startAttempt);
        functions.put("mod_quiz_get_attempt_summary", this::attemptSummary);
        functions.put("mod_quiz_get_attempt_review", this::attemptReview);
        functions.put("mod_quiz_process_attempt", this::processAttempt);
    }

    // ── quiz ──────────────────────────────────────────────────────────────────

    private Cm quizCm(long quizId, Call c) throws MoodleException {
        Cm cm = s.cmByInstance("quiz", quizId);
        if (cm == null) throw MoodleException.missingRecord("quiz");
        if (s.role(cm.course(), c.userId()) == 0) throw MoodleException.notEnrolled();
        if (!s.userVisible(cm, c.userId())) throw MoodleException.notAvailable();
        return cm;
    }

    private static JsonArray questions(Cm cm) { return Json.list(cm.module(), "questions"); }

    private static double maxMarks(Cm cm) {
        double sum = 0;
        for (JsonObject q : Json.objects(questions(cm))) sum += mark(q);
        return sum;
    }

    private static double mark(JsonObject q) { return Json.has(q, "mark") ? q.get("mark").getAsDouble() : 1.0; }

    private JsonObject quizJson(Cm cm) {
        JsonObject m = cm.module();
        JsonObject o = Json.obj("id", cm.instance(), "coursemodule", cm.id(), "course", cm.courseId(), "name", Json.str(m, "name"),
                "intro", Json.str(m, "intro", ""), "introformat", 1, "introfiles", new JsonArray(),
                "timeopen", Json.lng(m, "timeopen", 0), "timeclose", Json.lng(m, "timeclose", 0), "timelimit", Json.lng(m, "timelimit", 0),
                "overduehandling", "autosubmit", "graceperiod", 0, "preferredbehaviour", "deferredfeedback",
                "canredoquestions", 0, "attempts", Json.num(m, "attempts", 0), "attemptonlast", 0,
                "grademethod", Json.num(m, "grademethod", 1), "decimalpoints", 2, "questiondecimalpoints", -1,
                "reviewattempt", Json.num(m, "review", 69904), "reviewcorrectness", Json.num(m, "review", 69904),
                "reviewmarks", Json.num(m, "review", 69904), "reviewspecificfeedback", 0, "reviewgeneralfeedback", 0,
                "reviewrightanswer", 0, "reviewoverallfeedback", 0, "questionsperpage", 1, "navmethod", "free",
                "shuffleanswers", 0, "sumgrades", maxMarks(cm), "grade", Json.lng(m, "grade", 10),
                "timecreated", s.now() - 60 * 86400L, "timemodified", s.now() - 30 * 86400L, "password", "",
                "subnet", "", "browsersecurity", "-", "delay1", 0, "delay2", 0, "showuserpicture", 0, "showblocks", 0,
                "completionattemptsexhausted", 0, "completionpass", 0, "allowofflineattempts", 0, "autosaveperiod", 0,
                "hasfeedback", 0, "hasquestions", questions(cm).size() > 0 ? 1 : 0, "section", cm.section().get("id").getAsLong(),
                "visible", Json.num(m, "visible", 1), "groupmode", 0, "groupingid", 0);
        return o;
    }

    private Object quizzes(Call c) throws MoodleException {
        List<Long> ids = c.p().longs("courseids");
        if (ids.isEmpty()) for (JsonObject course : s.coursesOf(c.userId())) ids.add(course.get("id").getAsLong());
        JsonArray warnings = new JsonArray();
        JsonArray list = new JsonArray();
        for (long id : ids) {
            JsonObject course = s.course(id);
            if (course == null || s.role(course, c.userId()) == 0) {
                warnings.add(Json.obj("item", "course", "itemid", id, "warningcode", "1", "message", "No access rights in course context"));
                continue;
            }
            for (Cm cm : s.cms(course)) if (cm.modname().equals("quiz") && s.userVisible(cm, c.userId())) list.add(quizJson(cm));
        }
        return Json.obj("quizzes", list, "warnings", warnings);
    }

    private Object viewQuiz(Call c) throws MoodleException {
        Cm cm = quizCm(c.p().reqLong("quizid"), c);
        JsonArray recent = Json.list(c.user(), "recent");
        recent.add(Json.obj("cmid", cm.id(), "timeaccess", System.currentTimeMillis() / 1000));
        return Json.obj("status", true, "warnings", new JsonArray());
    }

    JsonArray attempts() {
        if (!Json.has(s.root(), "quiz_attempts")) s.root().add("quiz_attempts", new JsonArray());
        return s.root().getAsJsonArray("quiz_attempts");
    }

    private List<JsonObject> attemptsOf(long quizId, long userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Json.objects(attempts())) {
            if (a.get("quiz").getAsLong() == quizId && a.get("userid").getAsLong() == userId) out.add(a);
        }
        return out;
    }

    private List<String> preventReasons(Cm cm, long userId) {
        JsonObject m = cm.module();
        List<String> out = new ArrayList<>();
        long close = Json.lng(m, "timeclose", 0);
        long open = Json.lng(m, "timeopen", 0);
        if (open > 0 && s.now() < open) out.add("The quiz is not available yet");
        if (close > 0 && System.currentTimeMillis() / 1000 > close) out.add("This quiz closed");
        int allowed = Json.num(m, "attempts", 0);
        List<JsonObject> mine = attemptsOf(cm.instance(), userId);
        boolean inProgress = mine.stream().anyMatch(a -> "inprogress".equals(Json.str(a, "state")));
        if (allowed > 0 && mine.size() >= allowed && !inProgress) out.add("No more attempts are allowed");
        return out;
    }

    private Object quizAccess(Call c) throws MoodleException {
        Cm cm = quizCm(c.p().reqLong("quizid"), c);
        JsonObject m = cm.module();
        JsonArray rules = new JsonArray();
        JsonArray names = new JsonArray();
        if (Json.num(m, "attempts", 0) > 0) { names.add("quizaccess_numattempts"); rules.add("Attempts allowed: " + Json.num(m, "attempts", 0)); }
        if (Json.lng(m, "timeopen", 0) > 0 || Json.lng(m, "timeclose", 0) > 0) { names.add("quizaccess_openclosedate"); rules.add("Open and close dates"); }
        if (!Json.str(m, "password", "").isEmpty()) { names.add("quizaccess_password"); rules.add("To attempt this quiz you need to know the quiz password"); }
        if (Json.lng(m, "timelimit", 0) > 0) { names.add("quizaccess_timelimit"); rules.add("Time limit"); }
        boolean teacher = s.isTeacher(cm.course(), c.userId());
        return Json.obj("canattempt", !teacher, "canmanage", teacher, "canpreview", teacher, "canreviewmyattempts", true,
                "canviewreports", teacher, "accessrules", rules, "activerulenames", names,
                "preventaccessreasons", preventReasons(cm, c.userId()), "warnings", new JsonArray());
    }

    /**
     * layout is the same fixed list and uniqueid repeats the attempt id, whatever the quiz holds,
     * whereas in Moodle the layout lists the attempt's own slots and page breaks and uniqueid is
     * the separate question-usage id.
     */
    private JsonObject attemptJson(JsonObject a) {
        return Json.obj("id", a.get("id").getAsLong(), "quiz", a.get("quiz").getAsLong(), "userid", a.get("userid").getAsLong(),
                "attempt", Json.num(a, "attempt", 1), "uniqueid", a.get("id").getAsLong(), "layout", "1,0,2,0,3,0",
                "currentpage", 0, "preview", 0, "state", Json.str(a, "state"), "timestart", Json.lng(a, "timestart", 0),
                "timefinish", Json.lng(a, "timefinish", 0), "timemodified", Json.lng(a, "timemodified", 0),
                "timemodifiedoffline", 0, "timecheckstate", null,
                "sumgrades", "finished".equals(Json.str(a, "state")) ? a.get("sumgrades") : null);
    }

    private Object userAttempts(Call c) throws MoodleException {
        Cm cm = quizCm(c.p().reqLong("quizid"), c);
        String status = c.p().get("status") == null || c.p().get("status").isEmpty() ? "finished" : c.p().get("status");
        JsonArray out = new JsonArray();
        for (JsonObject a : attemptsOf(cm.instance(), c.userId())) {
            String state = Json.str(a, "state");
            if (status.equals("all") || (status.equals("finished") && state.equals("finished"))
                    || (status.equals("unfinished") && !state.equals("finished"))) out.add(attemptJson(a));
        }
        return Json.obj("attempts", out, "warnings", new JsonArray());
    }

    /** The quiz password check of the preflight data (quizpassword). */
    private void checkPassword(Cm cm, Call c) throws MoodleException {
        String password = Json.str(cm.module(), "password", "");
        if (password.isEmpty()) return;
        if (!password.equals(c.p().options("preflightdata").get("quizpassword"))) {
            throw new MoodleException("moodle_exception", WRONG_PASSWORD, null, null);
        }
    }

    private Object startAttempt(Call c) throws MoodleException {
        Cm cm = quizCm(c.p().reqLong("quizid"), c);
        checkPassword(cm, c);
        List<JsonObject> mine = attemptsOf(cm.instance(), c.userId());
        for (JsonObject a : mine) if ("inprogress".equals(Json.str(a, "state"))) return Json.obj("attempt", attemptJson(a), "warnings", new JsonArray());
        List<String> reasons = preventReasons(cm, c.userId());
        if (!reasons.isEmpty()) throw new MoodleException("moodle_exception", "attempterror", reasons.get(0), null);
        long id = 1;
        for (JsonObject a : Json.objects(attempts())) id = Math.max(id, a.get("id").getAsLong() + 1);
        long now = System.currentTimeMillis() / 1000;
        JsonObject a = Json.obj("id", id, "quiz", cm.instance(), "userid", c.userId(), "attempt", mine.size() + 1,
                "state", "inprogress", "timestart", now, "timefinish", 0, "timemodified", now, "answers", new JsonObject());
        attempts().add(a);
        return Json.obj("attempt", attemptJson(a), "warnings", new JsonArray());
    }

    private JsonObject ownAttempt(Call c) throws MoodleException {
        long id = c.p().reqLong("attemptid");
        for (JsonObject a : Json.objects(attempts())) {
            if (a.get("id").getAsLong() != id) continue;
            if (a.get("userid").getAsLong() != c.userId()) throw new MoodleException("moodle_exception", "notyourattempt", "This is not your attempt!", null);
            return a;
        }
        throw MoodleException.missingRecord("quiz_attempts");
    }

    /** The answer fields the user saved for a question slot (name without the q<id>:<slot>_ prefix → value). */
    private static JsonObject saved(JsonObject attempt, int slot) {
        JsonObject answers = attempt.getAsJsonObject("answers");
        return answers.has(String.valueOf(slot)) ? answers.getAsJsonObject(String.valueOf(slot)) : new JsonObject();
    }

    private static boolean answered(JsonObject q, JsonObject fields) {
        return !Json.str(fields, "answer", "").isEmpty();
    }

    private static boolean correct(JsonObject q, JsonObject fields) {
        String given = Json.str(fields, "answer", "").trim();
        String right = Json.str(q, "correct", "");
        return "shortanswer".equals(Json.str(q, "type")) ? given.equalsIgnoreCase(right) : given.equals(right);
    }

    private String questionHtml(JsonObject attempt, JsonObject q, int slot, boolean review, String status) {
        String prefix = "q" + attempt.get("id").getAsLong() + ":" + slot + "_";
        JsonObject fields = saved(attempt, slot);
        String given = Json.str(fields, "answer", "");
        String type = Json.str(q, "type", "multichoice");
        StringBuilder h = new StringBuilder();
        h.append("<div id=\"question-").append(attempt.get("id").getAsLong()).append("-").append(slot).append("\" class=\"que ")
                .append(type).append(" deferredfeedback\"><div class=\"info\"><h3 class=\"no\">Question <span class=\"qno\">").append(slot)
                .append("</span></h3><div class=\"state\">").append(status).append("</div><div class=\"grade\">Marked out of ")
                .append(String.format(Locale.US, "%.2f", mark(q))).append("</div></div><div class=\"content\"><div class=\"formulation\">")
                .append("<input type=\"hidden\" name=\"").append(prefix).append(":sequencecheck\" value=\"").append(fields.size() + 1).append("\">")
                .append("<div class=\"qtext\">").append(Json.str(q, "text", "")).append("</div><div class=\"ablock\">");
        String disabled = review ? " disabled=\"disabled\"" : "";
        if ("shortanswer".equals(type)) {
            h.append("<input type=\"text\" name=\"").append(prefix).append("answer\" value=\"").append(given).append("\"").append(disabled).append(">");
        } else {
            List<String> options = new ArrayList<>();
            if ("truefalse".equals(type)) { options.add("False"); options.add("True"); }
            else for (var o : Json.list(q, "options")) options.add(o.getAsString());
            for (int i = 0; i < options.size(); i++) {
                String value = String.valueOf(i);
                h.append("<div class=\"r").append(i % 2).append("\"><input type=\"radio\" name=\"").append(prefix).append("answer\" value=\"")
                        .append(value).append("\" id=\"").append(prefix).append("answer").append(i).append("\"")
                        .append(value.equals(given) ? " checked=\"checked\"" : "").append(disabled).append("><label for=\"")
                        .append(prefix).append("answer").append(i).append("\">").append(options.get(i)).append("</label></div>");
            }
        }
        h.append("</div></div>");
        if (review) h.append("<div class=\"outcome\">").append(status).append("</div>");
        h.append("</div></div>");
        return h.toString();
    }

    private JsonArray questionsJson(Cm cm, JsonObject attempt, boolean review) {
        JsonArray out = new JsonArray();
        int slot = 0;
        for (JsonObject q : Json.objects(questions(cm))) {
            slot++;
            JsonObject fields = saved(attempt, slot);
            boolean answered = answered(q, fields);
            String status;
            String state;
            String mark = null;
            if (!review) {
                status = answered ? "Answer saved" : "Not yet answered";
                state = answered ? "complete" : "todo";
            } else if (!answered) {
                status = "Not answered";
                state = "gaveup";
            } else {
                boolean right = correct(q, fields);
                status = right ? "Correct" : "Incorrect";
                state = right ? "gradedright" : "gradedwrong";
                mark = String.format(Locale.US, "%.2f", right ? mark(q) : 0.0);
            }
            out.add(Json.obj("slot", slot, "type", Json.str(q, "type", "multichoice"), "page", slot - 1,
                    "html", questionHtml(attempt, q, slot, review, status), "sequencecheck", fields.size() + 1,
                    "lastactiontime", Json.lng(attempt, "timemodified", 0), "hasautosavedstep", false, "flagged", false,
                    "number", slot, "state", state, "status", status, "blockedbyprevious", false, "mark", mark, "maxmark", mark(q)));
        }
        return out;
    }

    private Object attemptSummary(Call c) throws MoodleException {
        JsonObject a = ownAttempt(c);
        Cm cm = s.cmByInstance("quiz", a.get("quiz").getAsLong());
        if ("inprogress".equals(Json.str(a, "state"))) checkPassword(cm, c);
        return Json.obj("questions", questionsJson(cm, a, false), "warnings", new JsonArray());
    }

    private Object attemptReview(Call c) throws MoodleException {
        JsonObject a = ownAttempt(c);
        Cm cm = s.cmByInstance("quiz", a.get("quiz").getAsLong());
        if (!"finished".equals(Json.str(a, "state"))) {
            throw new MoodleException("moodle_exception", "noreview", "You are not allowed to review this attempt", null);
        }
        double grade = a.get("sumgrades").getAsDouble() * Json.lng(cm.module(), "grade", 10) / maxMarks(cm);
        return Json.obj("grade", String.format(Locale.US, "%.2f", grade), "attempt", attemptJson(a), "additionaldata", new JsonArray(),
                "questions", questionsJson(cm, a, true), "warnings", new JsonArray());
    }

    private Object processAttempt(Call c) throws MoodleException {
        JsonObject a = ownAttempt(c);
        Cm cm = s.cmByInstance("quiz", a.get("quiz").getAsLong());
        if (!"inprogress".equals(Json.str(a, "state"))) {
            throw new MoodleException("moodle_exception", "attemptalreadyclosed", "This attempt has already been finished.", null);
        }
        checkPassword(cm, c);
        String prefix = "q" + a.get("id").getAsLong() + ":";
        for (Map<String, String> field : c.p().records("data")) {
            String name = field.getOrDefault("name", "");
            if (!name.startsWith(prefix) || !name.contains("_")) continue;
            String slot = name.substring(prefix.length(), name.indexOf('_'));
            String key = name.substring(name.indexOf('_') + 1);
            // Keys starting with ':' such as :sequencecheck are dropped without being checked, so
            // unlike Moodle's question engine a stale or out-of-order submission is not rejected
            // here.
            if (key.startsWith(":")) continue;
            JsonObject answers = a.getAsJsonObject("answers");
            if (!answers.has(slot)) answers.add(slot, new JsonObject());
            answers.getAsJsonObject(slot).addProperty(key, field.getOrDefault("value", ""));
        }
        long now = System.currentTimeMillis() / 1000;
        a.addProperty("timemodified", now);
        if ("1".equals(c.p().get("finishattempt"))) {
            double sum = 0;
            int slot = 0;
            for (JsonObject q : Json.objects(questions(cm))) {
                slot++;
                JsonObject fields = saved(a, slot);
                if (answered(q, fields) && correct(q, fields)) sum += mark(q);
            }
            a.addProperty("sumgrades", sum);
            a.addProperty("state", "finished");
            a.addProperty("timefinish", now);
            // The module is marked complete on every finish, unlike Moodle, where completion
            // depends on the activity's completion settings.
            s.completions(c.user()).addProperty(String.valueOf(cm.id()), now);
        }
        return Json.obj("state", Json.str(a, "state"), "warnings", new JsonArray());
    }
}
