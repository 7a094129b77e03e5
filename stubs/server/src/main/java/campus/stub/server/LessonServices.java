// Stand-in for the learning site's web services: the lesson activity (mod_lesson). Pages and answers come from the
// lesson's seed entry ("pages", in lesson order; answers with jumpto and score); what each user saw and answered lives
// in the state tree (root "lesson_attempts": one entry per page seen or answered, "lesson_grades": one per finished
// retake), so a later call shows every write.
package campus.stub.server;

import campus.stub.server.State.Cm;
import campus.stub.server.WebServices.Call;
import campus.stub.server.WebServices.Function;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves the lesson functions from each lesson's seed pages, keeping one attempt record per
 * content page viewed or question answered and one grade record per finished retake under the
 * state root. The current retake number is the count of grade records for that lesson and user. So
 * when finishAttempt adds a grade it opens a new retake, and currentAttempts, progress and
 * lastpageseen stop seeing the earlier page records. processPage turns the chosen answer's jumpto
 * into a page id through resolve, where relative jumps follow seed order and a next jump from the
 * last page gives END_OF_LESSON.
 */
final class LessonServices {
    // Moodle's page types and relative jumps
    static final int SHORTANSWER = 1, TRUEFALSE = 2, MULTICHOICE = 3, MATCHING = 5, NUMERICAL = 8, ESSAY = 10, BRANCHTABLE = 20;
    static final long THIS_PAGE = 0, NEXT_PAGE = -1, END_OF_LESSON = -9, PREVIOUS_PAGE = -40;

    private final State s;

    LessonServices(State state) {
        this.s = state;
    }

    void register(Map<String, Function> functions) {
        functions.put("mod_lesson_get_lesson_access_information", this::accessInformation);
        functions.put("mod_lesson_get_pages", this::pages);
        functions.put("mod_lesson_get_page_data", this::pageData);
        functions.put("mod_lesson_process_page", this::processPage);
        functions.put("mod_lesson_finish_attempt", this::finishAttempt);
    }

    private Cm lessonCm(Call c) throws MoodleException {
        Cm cm = s.cmByInstance("lesson", c.p().reqLong("lessonid"));
        if (cm == null) throw MoodleException.missingRecord("lesson");
        if (s.role(cm.course(), c.userId()) == 0) throw MoodleException.notEnrolled();
        if (!s.userVisible(cm, c.userId())) throw MoodleException.notAvailable();
        return cm;
    }

    private static List<JsonObject> seedPages(Cm cm) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Json.objects(Json.list(cm.module(), "pages"))) out.add(p);
        return out;
    }

    private static JsonObject seedPage(Cm cm, long pageId) throws MoodleException {
        for (JsonObject p : seedPages(cm)) if (p.get("id").getAsLong() == pageId) return p;
        throw MoodleException.missingRecord("lesson_pages");
    }

    private static boolean isQuestion(JsonObject page) {
        return Json.num(page, "typeid", BRANCHTABLE) < BRANCHTABLE;
    }

    /** The page as mod_lesson's page structure; prev/next follow the seed order (0 at the ends). */
    private JsonObject pageJson(Cm cm, JsonObject page) {
        List<JsonObject> all = seedPages(cm);
        int i = all.indexOf(page);
        long prev = i > 0 ? all.get(i - 1).get("id").getAsLong() : 0;
        long next = i < all.size() - 1 ? all.get(i + 1).get("id").getAsLong() : 0;
        int type = Json.num(page, "typeid", BRANCHTABLE);
        return Json.obj("id", page.get("id").getAsLong(), "lessonid", cm.instance(), "prevpageid", prev, "nextpageid", next,
                "qtype", type, "qoption", Json.num(page, "qoption", 0), "layout", 1, "display", 1,
                "timecreated", s.now() - 30 * 86400L, "timemodified", 0, "title", Json.str(page, "title", ""),
                "contents", Json.str(page, "contents", ""), "contentsformat", 1, "displayinmenublock", !isQuestion(page),
                "type", isQuestion(page) ? 0 : 1, "typeid", type, "typestring", typeString(type));
    }

    private static String typeString(int type) {
        return switch (type) {
            case SHORTANSWER -> "Short answer";
            case TRUEFALSE -> "True/false";
            case MULTICHOICE -> "Multichoice";
            case MATCHING -> "Matching";
            case NUMERICAL -> "Numerical";
            case ESSAY -> "Essay";
            default -> "Content";
        };
    }

    private JsonArray attempts() {
        return Json.list(s.root(), "lesson_attempts");
    }

    private JsonArray grades() {
        return Json.list(s.root(), "lesson_grades");
    }

    /** The user's current retake: the number of retakes finished before it. */
    private int retry(long lessonId, long userId) {
        int n = 0;
        for (JsonObject g : Json.objects(grades())) if (g.get("lessonid").getAsLong() == lessonId && g.get("userid").getAsLong() == userId) n++;
        return n;
    }

    private List<JsonObject> currentAttempts(long lessonId, long userId) {
        int retry = retry(lessonId, userId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Json.objects(attempts())) {
            if (a.get("lessonid").getAsLong() == lessonId && a.get("userid").getAsLong() == userId && a.get("retry").getAsInt() == retry) out.add(a);
        }
        return out;
    }

    private void record(long lessonId, long userId, long pageId, Long answerId, Boolean correct) {
        JsonObject a = Json.obj("lessonid", lessonId, "userid", userId, "retry", retry(lessonId, userId), "pageid", pageId,
                "timeseen", System.currentTimeMillis() / 1000);
        if (answerId != null) a.addProperty("answerid", answerId);
        if (correct != null) a.addProperty("correct", correct);
        attempts().add(a);
    }

    /** mod_lesson_get_lesson_access_information: retakes finished, the page seen last in the open retake (0 for none). */
    private Object accessInformation(Call c) throws MoodleException {
        Cm cm = lessonCm(c);
        List<JsonObject> current = currentAttempts(cm.instance(), c.userId());
        long last = current.isEmpty() ? 0 : current.get(current.size() - 1).get("pageid").getAsLong();
        List<JsonObject> pages = seedPages(cm);
        // preventaccessreasons is always empty and the can flags always false, so dates, passwords
        // and the caller's role never limit access here, unlike Moodle, which reports such reasons
        // and flags.
        return Json.obj("canmanage", false, "cangrade", false, "canviewreports", false, "reviewmode", false,
                "attemptscount", retry(cm.instance(), c.userId()), "lastpageseen", last, "leftduringtimedsession", false,
                "firstpageid", pages.isEmpty() ? 0 : pages.get(0).get("id").getAsLong(),
                "preventaccessreasons", new JsonArray(), "warnings", new JsonArray());
    }

    /** mod_lesson_get_pages: each page with its answers' ids and jumps. */
    private Object pages(Call c) throws MoodleException {
        Cm cm = lessonCm(c);
        JsonArray list = new JsonArray();
        for (JsonObject page : seedPages(cm)) {
            JsonArray ids = new JsonArray();
            JsonArray jumps = new JsonArray();
            for (JsonObject a : Json.objects(Json.list(page, "answers"))) {
                ids.add(a.get("id").getAsLong());
                jumps.add(Json.lng(a, "jumpto", NEXT_PAGE));
            }
            list.add(Json.obj("page", pageJson(cm, page), "answerids", ids, "jumps", jumps, "filescount", 0, "filessizetotal", 0));
        }
        return Json.obj("pages", list, "warnings", new JsonArray());
    }

    /**
     * mod_lesson_get_page_data: the page, its answers (a question's answer texts stay out, as for a student; its
     * choices are in the rendered form, pagecontent) and the progress so far; viewing marks a content page as seen.
     */
    private Object pageData(Call c) throws MoodleException {
        Cm cm = lessonCm(c);
        JsonObject page = seedPage(cm, c.p().reqLong("pageid"));
        long pageId = page.get("id").getAsLong();
        boolean question = isQuestion(page);
        if (!question && c.p().lng("review", 0) == 0) record(cm.instance(), c.userId(), pageId, null, null);
        JsonArray answers = new JsonArray();
        for (JsonObject a : Json.objects(Json.list(page, "answers"))) {
            answers.add(Json.obj("id", a.get("id").getAsLong(), "answerfiles", new JsonArray(), "responsefiles", new JsonArray(),
                    "answer", question ? "" : Json.str(a, "answer", ""), "answerformat", 1,
                    "response", question ? "" : Json.str(a, "response", ""), "responseformat", 1));
        }
        return Json.obj("page", pageJson(cm, page), "newpageid", pageId, "pagecontent", pageContent(cm, page),
                "ongoingscore", "", "progress", progress(cm, c.userId()), "contentfiles", new JsonArray(),
                "answers", answers, "messages", new JsonArray(), "displaymenu", false, "warnings", new JsonArray());
    }

    /** The page as the site renders it: the contents, then the answer form (radio/check boxes for a multichoice page). */
    private String pageContent(Cm cm, JsonObject page) {
        StringBuilder b = new StringBuilder("<div class=\"contents\">").append(Json.str(page, "contents", "")).append("</div>");
        int type = Json.num(page, "typeid", BRANCHTABLE);
        if (type == MULTICHOICE || type == TRUEFALSE) {
            boolean multi = Json.num(page, "qoption", 0) == 1;
            b.append("<form class=\"mform\">");
            for (JsonObject a : Json.objects(Json.list(page, "answers"))) {
                long id = a.get("id").getAsLong();
                String input = multi ? "<input type=\"checkbox\" class=\"form-check-input\" name=\"answer[" + id + "]\" value=\"1\" id=\"id_answer_" + id + "\">"
                        : "<input type=\"radio\" class=\"form-check-input\" name=\"answerid\" value=\"" + id + "\" id=\"id_answerid_" + id + "\">";
                b.append("<div class=\"form-check\"><label class=\"form-check-label\">").append(input)
                        .append(Json.str(a, "answer", "")).append("</label></div>");
            }
            b.append("</form>");
        }
        if (type == SHORTANSWER || type == NUMERICAL) {
            b.append("<form class=\"mform\"><label for=\"id_answer\">Your answer</label><input type=\"text\" name=\"answer\" id=\"id_answer\"></form>");
        }
        if (type == ESSAY) {
            b.append("<form class=\"mform\"><textarea name=\"answer_editor[text]\" id=\"id_answer_editor\"></textarea></form>");
        }
        if (type == MATCHING) {
            // one select per pair (an answer with a text), named by the answer's id; the options are the pairs' responses
            List<String> responses = new ArrayList<>();
            for (JsonObject a : Json.objects(Json.list(page, "answers"))) if (Json.has(a, "answer")) responses.add(Json.str(a, "response", ""));
            java.util.Collections.sort(responses);
            b.append("<form class=\"mform\">");
            for (JsonObject a : Json.objects(Json.list(page, "answers"))) {
                if (!Json.has(a, "answer")) continue;
                long id = a.get("id").getAsLong();
                b.append("<div class=\"answeroption\"><label for=\"id_response_").append(id).append("\">").append(Json.str(a, "answer"))
                        .append("</label><select name=\"").append(id).append("\" id=\"id_response_").append(id).append("\"><option value=\"\">Choose...</option>");
                for (String r : responses) b.append("<option value=\"").append(r).append("\">").append(r).append("</option>");
                b.append("</select></div>");
            }
            b.append("</form>");
        }
        return b.toString();
    }

    /** Percent of the lesson's pages seen or answered in the open retake. */
    private int progress(Cm cm, long userId) {
        int total = seedPages(cm).size();
        if (total == 0) return 0;
        Set<Long> seen = new LinkedHashSet<>();
        for (JsonObject a : currentAttempts(cm.instance(), userId)) seen.add(a.get("pageid").getAsLong());
        return Math.min(100, seen.size() * 100 / total);
    }

    /** A jump as a page id: relative jumps resolve against the page (next of the last page is the end of the lesson). */
    private long resolve(Cm cm, JsonObject page, long jump) {
        JsonObject p = pageJson(cm, page);
        if (jump == THIS_PAGE) return page.get("id").getAsLong();
        if (jump == NEXT_PAGE) return p.get("nextpageid").getAsLong() == 0 ? END_OF_LESSON : p.get("nextpageid").getAsLong();
        if (jump == PREVIOUS_PAGE) return p.get("prevpageid").getAsLong();
        return jump;
    }

    /**
     * mod_lesson_process_page: the page's form (data[i][name/value]) checked against its answers; the answer is
     * recorded and the page to go to, whether it was right and the answer's response (the feedback) come back. A
     * question left unanswered stays on its page; a content page follows the button's jumpto.
     */
    private Object processPage(Call c) throws MoodleException {
        Cm cm = lessonCm(c);
        JsonObject page = seedPage(cm, c.p().reqLong("pageid"));
        long pageId = page.get("id").getAsLong();
        Map<String, String> data = c.p().options("data");
        List<JsonObject> answers = new ArrayList<>();
        for (JsonObject a : Json.objects(Json.list(page, "answers"))) answers.add(a);
        if (!isQuestion(page)) {
            long jump = Long.parseLong(data.getOrDefault("jumpto", String.valueOf(NEXT_PAGE)).trim());
            return result(resolve(cm, page, jump), false, "", false);
        }
        JsonObject chosen = null;
        boolean correct = false;
        switch (Json.num(page, "typeid", 0)) {
            case MULTICHOICE, TRUEFALSE -> {
                if (Json.num(page, "qoption", 0) == 1) {
                    // every right answer ticked and no wrong one
                    boolean any = false, allRight = true;
                    for (JsonObject a : answers) {
                        boolean ticked = "1".equals(data.get("answer[" + a.get("id").getAsLong() + "]"));
                        any |= ticked;
                        if (ticked != score(a) > 0) allRight = false;
                        if (ticked && chosen == null) chosen = a;
                    }
                    if (!any) chosen = null;
                    correct = any && allRight;
                    if (correct) chosen = firstRight(answers);
                } else {
                    String id = data.get("answerid");
                    for (JsonObject a : answers) if (String.valueOf(a.get("id").getAsLong()).equals(id)) chosen = a;
                    correct = chosen != null && score(chosen) > 0;
                }
            }
            case SHORTANSWER, NUMERICAL -> {
                String given = data.getOrDefault("answer", "").trim();
                if (!given.isEmpty()) {
                    for (JsonObject a : answers) if (Json.str(a, "answer", "").trim().equalsIgnoreCase(given)) chosen = a;
                    if (chosen == null) chosen = firstWrong(answers);
                    correct = chosen != null && score(chosen) > 0;
                }
            }
            case ESSAY -> {
                if (!data.getOrDefault("answer_editor[text]", "").isBlank() && !answers.isEmpty()) chosen = answers.get(0);
            }
            default -> {
                // matching: each response[…] must name its own answer
                boolean any = false, allRight = true;
                for (JsonObject a : answers) {
                    String given = data.get("response[" + a.get("id").getAsLong() + "]");
                    if (given == null) continue;
                    any = true;
                    if (!given.equals(Json.str(a, "response", ""))) allRight = false;
                }
                if (any) {
                    correct = allRight;
                    chosen = correct ? firstRight(answers) : firstWrong(answers);
                    if (chosen == null && !answers.isEmpty()) chosen = answers.get(0);
                }
            }
        }
        if (chosen == null) return result(pageId, false, "", false);
        record(cm.instance(), c.userId(), pageId, chosen.get("id").getAsLong(), correct);
        return result(resolve(cm, page, Json.lng(chosen, "jumpto", correct ? NEXT_PAGE : THIS_PAGE)), correct,
                Json.str(chosen, "response", ""), true);
    }

    private static int score(JsonObject a) {
        return Json.num(a, "score", 0);
    }

    private static JsonObject firstRight(List<JsonObject> answers) {
        for (JsonObject a : answers) if (score(a) > 0) return a;
        return null;
    }

    private static JsonObject firstWrong(List<JsonObject> answers) {
        for (JsonObject a : answers) if (score(a) <= 0) return a;
        return null;
    }

    /**
     * attemptsremaining, maxattemptsreached, isessayquestion and progress are fixed here, even on
     * an essay page, unlike Moodle, which counts the question's attempts, flags essay pages and
     * reports the lesson's progress.
     */
    private static JsonObject result(long newPageId, boolean correct, String feedback, boolean answered) {
        return Json.obj("newpageid", newPageId, "inmediatejump", !answered, "nodefaultresponse", false, "feedback", feedback,
                "attemptsremaining", 0, "correctanswer", correct, "noanswer", !answered, "isessayquestion", false,
                "maxattemptsreached", false, "response", feedback, "studentanswer", "", "userresponse", "",
                "reviewmode", false, "ongoingscore", "", "progress", 0, "displaymenu", false, "messages", new JsonArray(),
                "warnings", new JsonArray());
    }

    /**
     * mod_lesson_finish_attempt: closes the open retake with its grade (right answers of the questions answered, their
     * last answer each) and returns the end-of-lesson texts.
     */
    private Object finishAttempt(Call c) throws MoodleException {
        Cm cm = lessonCm(c);
        long lessonId = cm.instance();
        Map<Long, Boolean> lastAnswer = new java.util.LinkedHashMap<>();
        Set<Long> seen = new LinkedHashSet<>();
        for (JsonObject a : currentAttempts(lessonId, c.userId())) {
            seen.add(a.get("pageid").getAsLong());
            if (Json.has(a, "answerid")) lastAnswer.put(a.get("pageid").getAsLong(), Json.bool(a, "correct", false));
        }
        int answered = lastAnswer.size();
        int right = (int) lastAnswer.values().stream().filter(b -> b).count();
        int questions = (int) seedPages(cm).stream().filter(LessonServices::isQuestion).count();
        int progress = progress(cm, c.userId());
        double grade = questions == 0 ? 100 : right * 100.0 / questions;
        grades().add(Json.obj("lessonid", lessonId, "userid", c.userId(), "grade", grade, "completed", System.currentTimeMillis() / 1000));
        JsonArray data = new JsonArray();
        data.add(item("gradelesson", "1", ""));
        data.add(item("numberofpagesviewed", String.valueOf(answered), "You have answered " + answered + " question(s)."));
        data.add(item("numberofcorrectanswers", String.valueOf(right), "You have answered " + right + " correctly."));
        data.add(item("displayscorewithessays", String.valueOf(right), "You earned " + right + " out of " + questions + " point(s)."));
        data.add(item("progresscompleted", String.valueOf(progress), "You have completed " + progress + "% of the lesson"));
        return Json.obj("data", data, "messages", new JsonArray(), "warnings", new JsonArray());
    }

    private static JsonObject item(String name, String value, String message) {
        return Json.obj("name", name, "value", value, "message", message);
    }
}
