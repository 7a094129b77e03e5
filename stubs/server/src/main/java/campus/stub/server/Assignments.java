// Stand-in for the learning site's web services: assignment submissions (mod_assign). The assignment's settings come
// from its seed entry ("configs" as mod_assign_get_assignments gives them, "submissiondrafts", "duedate",
// "cutoffdate"); each user's submission lives in the state tree (root "assign_submissions"), so saves show in later
// status answers. Uploaded draft files (People.upload, root "drafts") become the submission's files. A grade is an entry
// of root "assign_grades" {assignment, userid, grader, grade, gradefordisplay, comments, timemodified}.
package campus.stub.server;

import campus.stub.server.State.Cm;
import campus.stub.server.WebServices.Call;
import campus.stub.server.WebServices.Function;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Map;

final class Assignments {
    private final State s;

    Assignments(State state) {
        this.s = state;
    }

    void register(Map<String, Function> functions) {
        functions.put("mod_assign_get_submission_status", this::submissionStatus);
        functions.put("mod_assign_save_submission", this::saveSubmission);
        functions.put("mod_assign_submit_for_grading", this::submitForGrading);
        functions.put("core_user_get_course_user_profiles", this::courseUserProfiles);
    }

    private Cm assignCm(long assignId, Call c) throws MoodleException {
        Cm cm = s.cmByInstance("assign", assignId);
        if (cm == null) throw MoodleException.missingRecord("assign");
        if (s.role(cm.course(), c.userId()) == 0) throw MoodleException.notEnrolled();
        if (!s.userVisible(cm, c.userId())) throw MoodleException.notAvailable();
        return cm;
    }

    /** The value of a submission plugin's setting ("onlinetext"/"file", e.g. "enabled"), or null. */
    private static String config(Cm cm, String plugin, String name) {
        for (JsonObject o : Json.objects(Json.list(cm.module(), "configs"))) {
            if (plugin.equals(Json.str(o, "plugin")) && "assignsubmission".equals(Json.str(o, "subtype"))
                    && name.equals(Json.str(o, "name"))) return Json.str(o, "value");
        }
        return null;
    }

    private static boolean enabled(Cm cm, String plugin) {
        return "1".equals(config(cm, plugin, "enabled"));
    }

    private static boolean drafts(Cm cm) {
        return Json.bool(cm.module(), "submissiondrafts", true);
    }

    private boolean closed(Cm cm) {
        long cutoff = Json.lng(cm.module(), "cutoffdate", 0);
        // A per-user extension never reopens an assignment here, unlike Moodle, where an extension
        // date past the cutoff keeps submissions open for that user.
        return cutoff > 0 && System.currentTimeMillis() / 1000 > cutoff;
    }

    private JsonArray submissions() {
        return Json.list(s.root(), "assign_submissions");
    }

    /** The user's submission of the assignment, created as "new" (as Moodle does on the first view). */
    private JsonObject submission(Cm cm, long userId) {
        for (JsonObject o : Json.objects(submissions())) {
            if (Json.lng(o, "assignment", 0) == cm.instance() && Json.lng(o, "userid", 0) == userId) return o;
        }
        JsonObject o = Json.obj("id", 500 + submissions().size(), "assignment", cm.instance(), "userid", userId,
                "attemptnumber", 0, "timecreated", s.now(), "timemodified", s.now(), "status", "new",
                "onlinetext", "", "files", new JsonArray());
        submissions().add(o);
        return o;
    }

    private JsonObject grade(Cm cm, long userId) {
        for (JsonObject o : Json.objects(Json.list(s.root(), "assign_grades"))) {
            if (Json.lng(o, "assignment", 0) == cm.instance() && Json.lng(o, "userid", 0) == userId) return o;
        }
        return null;
    }

    /** The feedback part of a status answer: the grade, its display HTML (e.g. a rubric) and the comments. */
    private static JsonObject feedback(JsonObject g) {
        long time = Json.lng(g, "timemodified", System.currentTimeMillis() / 1000);
        // The grade record's id is always 1 and the feedback files area is always empty, whereas
        // Moodle returns the stored grade id and any feedback files.
        return Json.obj("grade", Json.obj("id", 1, "assignment", Json.lng(g, "assignment", 0), "userid", Json.lng(g, "userid", 0),
                        "attemptnumber", 0, "timecreated", time, "timemodified", time, "grader", Json.lng(g, "grader", 0),
                        "grade", Json.str(g, "grade", "")),
                "gradefordisplay", Json.str(g, "gradefordisplay", Json.str(g, "grade", "")), "gradeddate", time,
                "plugins", Json.arr(
                        Json.obj("type", "comments", "name", "Feedback comments", "fileareas", new JsonArray(),
                                "editorfields", Json.arr(Json.obj("name", "comments", "description", "Feedback comments",
                                        "text", Json.str(g, "comments", ""), "format", 1))),
                        Json.obj("type", "file", "name", "Feedback files", "editorfields", new JsonArray(),
                                "fileareas", Json.arr(Json.obj("area", "feedback_files", "files", new JsonArray())))));
    }

    private boolean canEdit(Cm cm, JsonObject sub) {
        return !closed(cm) && !(drafts(cm) && "submitted".equals(Json.str(sub, "status")));
    }

    /** mod_assign_get_submission_status: the user's last attempt (submission with its plugins, what the user may do). */
    private Object submissionStatus(Call c) throws MoodleException {
        Cm cm = assignCm(c.p().reqLong("assignid"), c);
        long userId = c.p().lng("userid", c.userId());
        if (userId != c.userId() && !s.isTeacher(cm.course(), c.userId())) throw MoodleException.noPermission("mod/assign:grade");
        JsonObject sub = submission(cm, userId);
        JsonArray plugins = new JsonArray();
        if (enabled(cm, "file")) {
            JsonArray files = new JsonArray();
            for (JsonObject f : Json.objects(Json.list(sub, "files"))) {
                files.add(Json.obj("filename", Json.str(f, "filename"), "filepath", "/", "filesize", Json.lng(f, "filesize", 0),
                        "fileurl", s.siteUrl() + "pluginfile.php" + State.encodePath(s.submissionFilePath(cm, sub, Json.str(f, "filename"))),
                        "timemodified", Json.lng(sub, "timemodified", 0), "mimetype", Json.str(f, "mimetype", "")));
            }
            plugins.add(Json.obj("type", "file", "name", "File submissions",
                    "fileareas", Json.arr(Json.obj("area", "submission_files", "files", files)), "editorfields", new JsonArray()));
        }
        if (enabled(cm, "onlinetext")) {
            plugins.add(Json.obj("type", "onlinetext", "name", "Online text", "fileareas",
                    Json.arr(Json.obj("area", "submissions_onlinetext", "files", new JsonArray())),
                    "editorfields", Json.arr(Json.obj("name", "onlinetext", "description", "Online text",
                            "text", Json.str(sub, "onlinetext", ""), "format", 1))));
        }
        String status = Json.str(sub, "status");
        JsonObject grade = grade(cm, userId);
        JsonObject submission = Json.obj("id", Json.lng(sub, "id", 0), "userid", userId, "attemptnumber", Json.num(sub, "attemptnumber", 0),
                "timecreated", Json.lng(sub, "timecreated", 0), "timemodified", Json.lng(sub, "timemodified", 0),
                "status", status, "groupid", 0, "assignment", cm.instance(), "latest", 1, "plugins", plugins);
        // locked, blindmarking and extensionduedate are fixed values, and group submissions are
        // ignored (groupid 0), whereas Moodle fills them from the assignment and the user's own
        // flags.
        JsonObject last = Json.obj("submission", submission, "submissiongroupmemberswhoneedtosubmit", new JsonArray(),
                "submissionsenabled", enabled(cm, "file") || enabled(cm, "onlinetext"), "locked", false, "graded", grade != null,
                "canedit", canEdit(cm, sub), "caneditowner", canEdit(cm, sub), "cansubmit", drafts(cm) && "draft".equals(status),
                "extensionduedate", null, "blindmarking", false, "gradingstatus", grade != null ? "graded" : "notgraded", "usergroups", new JsonArray());
        return Json.obj("lastattempt", last, "feedback", grade != null ? feedback(grade) : null, "warnings", new JsonArray());
    }

    private static JsonArray couldNotSave(Cm cm, String message) {
        return Json.arr(Json.obj("item", Json.str(cm.module(), "name"), "itemid", cm.instance(), "warningcode", "couldnotsavesubmission",
                "message", message));
    }

    /**
     * mod_assign_save_submission: the online text (plugindata[onlinetext_editor][text]) and the files of draft item
     * plugindata[files_filemanager]; the submission becomes a draft (or submitted without drafts). [] or warnings.
     */
    private Object saveSubmission(Call c) throws MoodleException {
        Cm cm = assignCm(c.p().reqLong("assignmentid"), c);
        JsonObject sub = submission(cm, c.userId());
        if (!canEdit(cm, sub)) return couldNotSave(cm, "This submission cannot be changed.");
        if (enabled(cm, "onlinetext")) {
            String text = c.p().get("plugindata[onlinetext_editor][text]");
            sub.addProperty("onlinetext", text == null ? "" : text);
        }
        if (enabled(cm, "file")) {
            sub.add("files", s.draftFiles(String.valueOf(c.p().lng("plugindata[files_filemanager]", 0)), c.userId()));
        }
        sub.addProperty("status", drafts(cm) ? "draft" : "submitted");
        sub.addProperty("timemodified", System.currentTimeMillis() / 1000);
        return new JsonArray();
    }

    /** mod_assign_submit_for_grading: a draft becomes "submitted". [] or warnings. */
    private Object submitForGrading(Call c) throws MoodleException {
        Cm cm = assignCm(c.p().reqLong("assignmentid"), c);
        JsonObject sub = submission(cm, c.userId());
        // No acceptsubmissionstatement argument is read here, while Moodle refuses to submit when
        // the assignment requires the submission statement and it was not accepted.
        if (!"draft".equals(Json.str(sub, "status")) || closed(cm)) return couldNotSave(cm, "This submission cannot be submitted.");
        sub.addProperty("status", "submitted");
        sub.addProperty("timemodified", System.currentTimeMillis() / 1000);
        return new JsonArray();
    }

    /** core_user_get_course_user_profiles: userlist[0][userid], [courseid] → the user as the course shows them. */
    private Object courseUserProfiles(Call c) throws MoodleException {
        JsonArray out = new JsonArray();
        for (Map<String, String> r : c.p().records("userlist")) {
            JsonObject u = s.user(Long.parseLong(r.getOrDefault("userid", "0")));
            JsonObject course = s.course(Long.parseLong(r.getOrDefault("courseid", "0")));
            if (u == null || course == null || s.role(course, u.get("id").getAsLong()) == 0) continue;
            String picture = Json.str(u, "picture", s.siteUrl() + "pluginfile.php/" + (20 + u.get("id").getAsLong()) + "/user/icon/boost/f1");
            out.add(Json.obj("id", u.get("id").getAsLong(), "username", Json.str(u, "username"), "firstname", Json.str(u, "firstname"),
                    "lastname", Json.str(u, "lastname"), "fullname", State.fullname(u), "profileimageurl", picture,
                    "profileimageurlsmall", picture, "enrolledcourses", Json.arr(Json.obj("id", course.get("id").getAsLong(),
                            "fullname", Json.str(course, "fullname"), "shortname", Json.str(course, "shortname")))));
        }
        return out;
    }
}
