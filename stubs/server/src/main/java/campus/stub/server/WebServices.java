// Stand-in for the learning site's web services: the dispatcher of webservice/rest/server.php (one method per
// wsfunction, answers in the shapes Moodle gives and the app's models read) and of the no-login lib/ajax/service.php
// calls. Everything is computed from State; writes change State.
package campus.stub.server;

import campus.stub.server.State.Cm;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class WebServices {
    /** One web-service call: its arguments and the user whose token it carries. */
    record Call(Params p, JsonObject user) {
        long userId() { return user.get("id").getAsLong(); }
    }

    interface Function {
        Object call(Call c) throws MoodleException;
    }

    private static final Set<String> NO_LOGIN = Set.of("tool_mobile_get_public_config");
    private static final Map<String, String> PLURALS = Map.ofEntries(Map.entry("page", "Pages"), Map.entry("url", "URLs"),
            Map.entry("resource", "Files"), Map.entry("folder", "Folders"), Map.entry("quiz", "Quizzes"),
            Map.entry("forum", "Forums"), Map.entry("assign", "Assignments"), Map.entry("label", "Text and media areas"),
            Map.entry("lesson", "Lessons"), Map.entry("questionnaire", "Questionnaires"), Map.entry("choice", "Choices"),
            Map.entry("glossary", "Glossaries"), Map.entry("book", "Books"), Map.entry("lti", "External tools"),
            Map.entry("hsuforum", "Advanced Forums"), Map.entry("groupselect", "Group self-selections"));
    private static final List<String> MODULE_IDS = List.of("assign", "assignment", "book", "chat", "choice", "data", "feedback",
            "folder", "forum", "glossary", "imscp", "label", "lesson", "lti", "page", "quiz", "resource", "scorm", "survey",
            "url", "wiki", "workshop", "questionnaire", "hsuforum", "groupselect", "video", "lticustom");
    /**
     * WHEN always formats in UTC with English day and month names, whereas Moodle formats an
     * event's time in the user's own timezone and language.
     */
    private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("EEEE, d MMMM, h:mm a", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    private final State s;
    private final Map<String, Function> functions = new LinkedHashMap<>();
    final People people;
    final Forums forums;
    private final UnitViews unitViews;

    WebServices(State state) {
        this.s = state;
        functions.put("core_webservice_get_site_info", this::siteInfo);
        functions.put("tool_mobile_get_public_config", c -> publicConfig());
        functions.put("local_getsmarter_get_create_user_device_aws_arn", this::registerDevice);
        functions.put("core_enrol_get_users_courses", this::usersCourses);
        functions.put("block_recentlyaccesseditems_get_recent_items", this::recentItems);
        functions.put("core_calendar_get_action_events_by_timesort", this::actionEvents);
        functions.put("core_course_get_contents", this::courseContents);
        functions.put("gradereport_overview_get_course_grades", this::courseGrades);
        functions.put("gradereport_user_get_grades_table", this::gradesTable);
        functions.put("core_course_get_course_module", this::courseModule);
        functions.put("mod_page_get_pages_by_courses", c -> byCourses(c, "page", "pages", this::page));
        functions.put("mod_resource_get_resources_by_courses", c -> byCourses(c, "resource", "resources", this::resource));
        functions.put("mod_choice_get_choices_by_courses", c -> byCourses(c, "choice", "choices", this::choice));
        functions.put("mod_folder_get_folders_by_courses", c -> byCourses(c, "folder", "folders", this::folder));
        functions.put("mod_lesson_get_lessons_by_courses", c -> byCourses(c, "lesson", "lessons", this::lesson));
        functions.put("mod_assign_get_assignments", this::assignments);
        functions.put("mod_forum_get_forums_by_courses", this::forums);
        functions.put("mod_forum_get_forum_access_information", this::forumAccess);
        functions.put("mod_forum_get_forum_discussions", this::forumDiscussions);
        functions.put("tool_mobile_get_content", this::mobileContent);
        people = new People(state);
        people.addTo(functions);
        functions.put("mod_lti_get_tool_launch_data", this::ltiLaunch);
        functions.put("mod_book_view_book", this::viewBook);
        new Activities(state, this).addTo(functions);
        forums = new Forums(state, this);
        forums.addTo(functions);
        unitViews = new UnitViews(state, this);
        new GradedServices(state).register(functions);
        new LessonServices(state).register(functions);
        new Assignments(state).register(functions);
        new Questionnaires(state, this).addTo(functions);
        new CalendarServices(state, this).register(functions);
    }

    Set<String> names() {
        return functions.keySet();
    }

    /** webservice/rest/server.php: the token first (as Moodle checks it), then the function. */
    JsonElement rest(Params p) throws MoodleException {
        Long uid = s.userIdForToken(p.get("wstoken"));
        JsonObject user = uid == null ? null : s.user(uid);
        if (user == null) throw MoodleException.invalidToken();
        // Any registered function answers any valid token here, whereas Moodle also refuses a
        // function that is not part of the external service the token was issued for.
        Function f = functions.get(p.get("wsfunction"));
        if (f == null) throw MoodleException.missingRecord("external_functions");
        return Json.el(f.call(new Call(p, user)));
    }

    /** lib/ajax/service.php without a session: [{index, methodname, args}] → [{error:false, data} | {error:true, exception}]. */
    JsonArray ajax(JsonArray requests) {
        JsonArray out = new JsonArray();
        for (JsonObject r : Json.objects(requests)) {
            String method = Json.str(r, "methodname", "");
            if (NO_LOGIN.contains(method)) {
                out.add(Json.obj("error", false, "data", publicConfig()));
            } else {
                String code = functions.containsKey(method) ? "servicerequireslogin" : "servicenotavailable";
                out.add(Json.obj("error", true, "exception", Json.obj("message", functions.containsKey(method)
                        ? "Web service requires login" : "Web service is not available (it doesn't exist or might be disabled)",
                        "errorcode", code, "link", s.siteUrl(), "moreinfourl", "http://docs.moodle.org/en/error/moodle/" + code)));
            }
        }
        return out;
    }

    // ── site ──────────────────────────────────────────────────────────────────

    private String wwwroot() {
        return s.siteUrl().replaceAll("/$", "");
    }

    private Object siteInfo(Call c) {
        JsonObject u = c.user;
        JsonArray fns = new JsonArray();
        // Every registered function is listed with one fixed version, and release, quota, theme
        // and the advanced features are constants, whereas Moodle builds the list from the token's
        // service and reads the rest from the site's settings.
        for (String n : functions.keySet()) fns.add(Json.obj("name", n, "version", "2022041900"));
        return Json.obj("sitename", Json.str(s.site(), "sitename", "Stand-in Campus"), "username", Json.str(u, "username"),
                "firstname", Json.str(u, "firstname"), "lastname", Json.str(u, "lastname"), "fullname", State.fullname(u),
                "lang", Json.str(u, "lang", "en"), "userid", c.userId(), "siteurl", wwwroot(),
                "userpictureurl", Json.str(u, "picture"), "functions", fns, "downloadfiles", 1, "uploadfiles", 1,
                "release", "4.0 (Build: 20220419)", "version", "2022041900", "mobilecssurl", "",
                "advancedfeatures", Json.arr(Json.obj("name", "usecomments", "value", 1), Json.obj("name", "enablecompletion", "value", 1),
                        Json.obj("name", "messaging", "value", 1)),
                "usercanmanageownfiles", true, "userquota", 104857600, "usermaxuploadfilesize", 104857600, "userhomepage", 1,
                "siteid", 1, "sitecalendartype", "gregorian", "usercalendartype", "gregorian", "userissiteadmin", false, "theme", "boost");
    }

    JsonObject publicConfig() {
        JsonObject site = s.site();
        // Only sitename, typeoflogin, supportname and supportemail come from the site record;
        // every other value is fixed here, whereas Moodle reads each one from its own setting.
        return Json.obj("wwwroot", wwwroot(), "httpswwwroot", wwwroot(), "sitename", Json.str(site, "sitename", "Stand-in Campus"),
                "guestlogin", 0, "rememberusername", 0, "authloginviaemail", 0, "registerauth", "",
                "forgottenpasswordurl", "", "authinstructions", "", "authnoneenabled", 0, "enablewebservices", 1,
                "enablemobilewebservice", 1, "maintenanceenabled", 0, "maintenancemessage", "",
                "typeoflogin", Json.num(site, "typeoflogin", 1), "launchurl", s.siteUrl() + "admin/tool/mobile/launch.php",
                "mobilecssurl", "", "tool_mobile_disabledfeatures", "", "identityproviders", new JsonArray(), "country", "",
                "agedigitalconsentverification", false, "supportname", Json.str(site, "supportname", "Support"),
                "supportemail", Json.str(site, "supportemail", "support@example.edu"), "autolang", 1, "lang", "en", "langmenu", 0,
                "langlist", "", "locale", "en_AU.UTF-8", "tool_mobile_minimumversion", "", "tool_mobile_setuplink", "",
                "warnings", new JsonArray());
    }

    /** Registers (or, with action=delete, removes) the user's push device; the device list lives on the user. */
    private Object registerDevice(Call c) throws MoodleException {
        long userid = c.p.reqLong("userid");
        String token = c.p.req("token");
        String platform = c.p.req("platform");
        if (userid != c.userId()) throw MoodleException.noPermission("moodle/user:manageowndevices");
        JsonArray devices = Json.list(c.user, "devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (token.equals(Json.str(devices.get(i).getAsJsonObject(), "token"))) devices.remove(i);
        }
        if ("delete".equals(c.p.get("action"))) return Json.obj("status", true, "warnings", new JsonArray());
        String arn = "arn:aws:sns:stand-in:000000000000:endpoint/GCM/campus/" + Integer.toHexString((token + userid).hashCode());
        devices.add(Json.obj("token", token, "platform", platform, "arn", arn, "timecreated", System.currentTimeMillis() / 1000));
        return Json.obj("status", true, "arn", arn, "warnings", new JsonArray());
    }

    // ── courses, dashboard ────────────────────────────────────────────────────

    private Long lastAccess(JsonObject user, long courseId) {
        Long last = null;
        for (JsonObject r : Json.objects(Json.list(user, "recent"))) {
            Cm cm = s.cm(r.get("cmid").getAsLong());
            if (cm != null && cm.courseId() == courseId) last = Math.max(last == null ? 0 : last, r.get("timeaccess").getAsLong());
        }
        return last;
    }

    private String courseImage(JsonObject course) {
        return s.siteUrl() + "pluginfile.php/" + (100 + course.get("id").getAsLong()) + "/course/overviewfiles/course.png";
    }

    private Object usersCourses(Call c) throws MoodleException {
        long userid = c.p.reqLong("userid");
        JsonObject user = s.user(userid);
        JsonArray out = new JsonArray();
        if (user == null) return out;
        for (JsonObject course : s.coursesOf(userid)) {
            long id = course.get("id").getAsLong();
            Double progress = s.progress(s.cms(course), user);
            out.add(Json.obj("id", id, "shortname", Json.str(course, "shortname"), "fullname", Json.str(course, "fullname"),
                    "displayname", Json.str(course, "fullname"), "enrolledusercount", Json.list(course, "participants").size(),
                    "idnumber", "", "visible", 1, "summary", Json.str(course, "summary", ""), "summaryformat", 1,
                    "format", Json.str(course, "format", "topics"), "courseimage", courseImage(course),
                    "showgrades", Json.bool(course, "showgrades", true), "lang", "", "enablecompletion", true,
                    "completionhasquiteria", false, "completionusertracked", s.role(course, userid) == 5, "category", 1,
                    "progress", progress, "completed", progress != null && progress >= 100,
                    "startdate", Json.lng(course, "startdate", 0), "enddate", Json.lng(course, "enddate", 0), "marker", 0,
                    "lastaccess", lastAccess(user, id), "isfavourite", Json.containsLong(Json.list(user, "favouritecourses"), id),
                    "hidden", Json.containsLong(Json.list(user, "hiddencourses"), id), "overviewfiles", new JsonArray(),
                    "showactivitydates", true, "showcompletionconditions", true, "timemodified", Json.lng(course, "startdate", 0)));
        }
        return out;
    }

    private Object recentItems(Call c) throws MoodleException {
        long limit = c.p.lng("limit", 0);
        List<JsonObject> items = new ArrayList<>();
        int id = 0;
        for (JsonObject r : Json.objects(Json.list(c.user, "recent"))) {
            id++;
            Cm cm = s.cm(r.get("cmid").getAsLong());
            if (cm == null || s.role(cm.course(), c.userId()) == 0 || !s.userVisible(cm, c.userId())) continue;
            items.add(Json.obj("id", Json.lng(r, "id", id), "courseid", cm.courseId(), "cmid", cm.id(), "userid", c.userId(),
                    "modname", cm.modname(), "name", Json.str(cm.module(), "name"), "coursename", Json.str(cm.course(), "fullname"),
                    "timeaccess", r.get("timeaccess").getAsLong(),
                    "courseviewurl", s.siteUrl() + "course/view.php?id=" + cm.courseId(), "viewurl", s.viewUrl(cm)));
        }
        items.sort(Comparator.comparingLong((JsonObject o) -> o.get("timeaccess").getAsLong()).reversed());
        return limit > 0 && items.size() > limit ? items.subList(0, (int) limit) : items;
    }

    private JsonObject exportedCourse(JsonObject course, JsonObject user) {
        long id = course.get("id").getAsLong();
        Double progress = s.progress(s.cms(course), user);
        return Json.obj("id", id, "fullname", Json.str(course, "fullname"), "shortname", Json.str(course, "shortname"),
                "idnumber", "", "summary", Json.str(course, "summary", ""), "summaryformat", 1,
                "startdate", Json.lng(course, "startdate", 0), "enddate", Json.lng(course, "enddate", 0), "visible", true,
                "showactivitydates", true, "showcompletionconditions", true, "fullnamedisplay", Json.str(course, "fullname"),
                "viewurl", s.siteUrl() + "course/view.php?id=" + id, "courseimage", courseImage(course),
                "progress", progress, "hasprogress", progress != null,
                "isfavourite", Json.containsLong(Json.list(user, "favouritecourses"), id),
                "hidden", Json.containsLong(Json.list(user, "hiddencourses"), id), "timeaccess", lastAccess(user, id),
                "showshortname", false, "coursecategory", "Programmes");
    }

    /** One calendar event as Moodle exports it; events of a module take their instance, names and URLs from it. */
    JsonObject eventJson(JsonObject ev, JsonObject user) {
        JsonObject course = Json.has(ev, "courseid") ? s.course(ev.get("courseid").getAsLong()) : null;
        Cm cm = Json.has(ev, "cmid") ? s.cm(ev.get("cmid").getAsLong()) : null;
        long start = ev.get("timestart").getAsLong();
        long sort = Json.lng(ev, "timesort", start);
        JsonObject action = Json.child(ev, "action");
        String modname = cm == null ? null : cm.modname();
        String url = cm != null ? s.viewUrl(cm) : s.siteUrl() + "calendar/view.php?view=day&time=" + start;
        String type = course == null ? "user" : "course";
        // timeusermidnight is the UTC midnight of timesort (timesort 90000 gives 90000 - 3600 =
        // 86400), and canedit and candelete are always false, whereas Moodle takes midnight in the
        // user's timezone and sets both flags from the user's capabilities.
        return Json.obj("id", ev.get("id").getAsLong(), "name", Json.str(ev, "name"), "description", Json.str(ev, "description", ""),
                "descriptionformat", 1, "location", "", "categoryid", null,
                "userid", Json.lng(ev, "userid", user.get("id").getAsLong()), "courseid", course == null ? 0 : course.get("id").getAsLong(),
                "component", modname == null ? null : "mod_" + modname, "modulename", modname,
                "activityname", cm == null ? null : Json.str(cm.module(), "name"),
                "activitystr", modname == null ? null : PLURALS.getOrDefault(modname, modname),
                "instance", cm == null ? null : cm.instance(), "eventtype", Json.str(ev, "eventtype", "user"),
                "timestart", start, "timeduration", Json.lng(ev, "timeduration", 0), "timesort", sort,
                "timeusermidnight", sort - Math.floorMod(sort, 86400), "visible", 1,
                "timemodified", Json.lng(ev, "timemodified", s.now()), "overdue", Json.has(ev, "action") && sort < s.now(),
                "icon", Json.obj("key", modname == null ? "i/" + type + "event" : "monologo", "component", modname == null ? "core" : "mod_" + modname,
                        "alttext", modname == null ? "" : PLURALS.getOrDefault(modname, modname)),
                "course", course == null ? null : exportedCourse(course, user),
                "subscription", Json.obj("displayeventsource", false), "canedit", false, "candelete", false,
                "deleteurl", s.siteUrl() + "calendar/delete.php?id=" + ev.get("id").getAsLong(),
                "editurl", s.siteUrl() + "course/mod.php?update=" + (cm == null ? 0 : cm.id()), "viewurl", url,
                "formattedtime", "<span class=\"dimmed_text\">" + WHEN.format(Instant.ofEpochSecond(start)) + "</span>",
                "isactionevent", Json.has(ev, "action"), "iscourseevent", course != null && cm == null, "iscategoryevent", false,
                "groupname", null, "normalisedeventtype", type, "normalisedeventtypetext", course == null ? "User event" : "Course event",
                "action", Json.has(ev, "action") ? Json.obj("name", Json.str(action, "name", "View"), "url", url,
                        "itemcount", Json.num(action, "itemcount", 1), "actionable", Json.bool(action, "actionable", true),
                        "showitemcount", false) : null,
                "url", url);
    }

    /**
     * Action events of the user's courses whose timesort is within [timesortfrom, timesortto], sorted by timesort then
     * id; an action event is gone once the user completed its activity, or when the user can't see the activity.
     */
    private Object actionEvents(Call c) throws MoodleException {
        long from = c.p.lng("timesortfrom", 0), to = c.p.lng("timesortto", 0);
        long after = c.p.lng("aftereventid", 0), limit = c.p.lng("limitnum", 20);
        if (limit < 1 || limit > 50) throw new MoodleException("moodle_exception", "limitexceeded", "Limit must be between 1 and 50 (inclusive)", null);
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject ev : Json.objects(s.events())) {
            if (!Json.has(ev, "action") || !Json.has(ev, "courseid")) continue;
            JsonObject course = s.course(ev.get("courseid").getAsLong());
            if (course == null || s.role(course, c.userId()) == 0) continue;
            if (Json.has(ev, "cmid")) {
                Cm cm = s.cm(ev.get("cmid").getAsLong());
                if (cm == null || !s.userVisible(cm, c.userId()) || s.completed(c.user, cm.id())) continue;
            }
            long sort = Json.lng(ev, "timesort", ev.get("timestart").getAsLong());
            if (sort >= from && (to == 0 || sort <= to)) picked.add(ev);
        }
        picked.sort(Comparator.comparingLong((JsonObject e) -> Json.lng(e, "timesort", e.get("timestart").getAsLong()))
                .thenComparingLong(e -> e.get("id").getAsLong()));
        if (after > 0) {
            for (int i = 0; i < picked.size(); i++) {
                if (picked.get(i).get("id").getAsLong() == after) { picked = picked.subList(i + 1, picked.size()); break; }
            }
        }
        JsonArray events = new JsonArray();
        for (JsonObject ev : picked) if (events.size() < limit) events.add(eventJson(ev, c.user));
        return Json.obj("events", events,
                "firstid", events.size() == 0 ? null : events.get(0).getAsJsonObject().get("id"),
                "lastid", events.size() == 0 ? null : events.get(events.size() - 1).getAsJsonObject().get("id"));
    }

    // ── grades ────────────────────────────────────────────────────────────────

    /** The user's course totals: the mean of the user's graded items (user.grades, cmid → percent) in each course; "-" when none. */
    private Object courseGrades(Call c) {
        // A course total here is the plain mean of the user's stored percents for that course's
        // modules, whereas Moodle reports the course total grade item, which follows the course's
        // own aggregation settings.
        JsonObject graded = Json.child(c.user, "grades");
        JsonArray grades = new JsonArray();
        for (JsonObject course : s.coursesOf(c.userId())) {
            double sum = 0;
            int n = 0;
            for (Cm cm : s.cms(course)) {
                if (graded.has(String.valueOf(cm.id()))) { sum += graded.get(String.valueOf(cm.id())).getAsDouble(); n++; }
            }
            grades.add(Json.obj("courseid", course.get("id").getAsLong(), "grade", n == 0 ? "-" : String.format(Locale.ROOT, "%.2f", sum / n),
                    "rawgrade", n == 0 ? null : String.format(Locale.ROOT, "%.5f", sum / n)));
        }
        return Json.obj("grades", grades, "warnings", new JsonArray());
    }

    /** The user report of a course: per seed grade category (course.gradecategories {id, name, items: cmids}) a leader row,
     *  its items (grade, range, percentage, average over all users, feedback from user.feedback, link to the unit) and its
     *  total (the mean of the graded items); cells name their category in "headers". */
    private Object gradesTable(Call c) throws MoodleException {
        JsonObject course = enrolledCourse(c.p().reqLong("courseid"), c);
        // Any enrolled caller may read another user's table here, because userid is not compared
        // with the caller, whereas Moodle requires the capability to view all grades before
        // showing someone else's report.
        JsonObject user = s.user(c.p().lng("userid", c.userId()));
        if (user == null) throw MoodleException.missingRecord("user");
        JsonObject graded = Json.child(user, "grades");
        JsonArray rows = new JsonArray();
        for (JsonObject cat : Json.objects(Json.list(course, "gradecategories"))) {
            String id = "cat_" + cat.get("id").getAsLong() + "_" + user.get("id").getAsLong();
            JsonArray items = Json.list(cat, "items");
            rows.add(Json.obj("itemname", Json.obj("class", "level1 column-itemname", "colspan", 7, "content", Json.str(cat, "name"),
                    "celltype", "th", "id", id), "leader", Json.obj("class", "level1", "rowspan", items.size() + 2)));
            double sum = 0;
            int n = 0;
            for (JsonElement e : items) {
                Cm cm = s.cm(e.getAsLong());
                String key = String.valueOf(cm.id());
                double max = Json.lng(cm.module(), "grade", 100);
                Double pct = graded.has(key) ? graded.get(key).getAsDouble() : null;
                // The average runs over every user in State who holds a grade for the item,
                // whether or not that user is in this course, whereas Moodle averages only the
                // course's users.
                double all = 0;
                int m = 0;
                for (JsonObject u : Json.objects(s.users())) {
                    if (Json.child(u, "grades").has(key)) { all += Json.child(u, "grades").get(key).getAsDouble() * max / 100; m++; }
                }
                if (pct != null) { sum += pct; n++; }
                rows.add(Json.obj("itemname", Json.obj("class", "level2 column-itemname", "celltype", "th", "id", "row_" + key,
                                "content", "<a class=\"gradeitemheader\" href=\"" + s.viewUrl(cm) + "\">" + Json.str(cm.module(), "name") + "</a>"),
                        "grade", gradeCell(id, pct == null ? "-" : String.format(Locale.ROOT, "%.2f", pct * max / 100)),
                        "range", gradeCell(id, String.format(Locale.ROOT, "0&ndash;%.0f", max)),
                        "percentage", gradeCell(id, pct == null ? "-" : String.format(Locale.ROOT, "%.2f %%", pct)),
                        "average", gradeCell(id, m == 0 ? "-" : String.format(Locale.ROOT, "%.2f", all / m)),
                        "feedback", gradeCell(id, Json.str(Json.child(user, "feedback"), key, ""))));
            }
            String total = n == 0 ? "-" : String.format(Locale.ROOT, "%.2f %%", sum / n);
            rows.add(Json.obj("itemname", Json.obj("class", "level2 column-itemname", "celltype", "th", "id", "row_" + id + "_total",
                            "content", "<span class=\"gradeitemheader\">Category total</span><div class=\"gradeitemdescriptionfiller\"></div>"),
                    "grade", gradeCell(id, total), "percentage", gradeCell(id, total)));
        }
        return Json.obj("tables", Json.arr(Json.obj("courseid", course.get("id").getAsLong(), "userid", user.get("id").getAsLong(),
                "userfullname", State.fullname(user), "maxdepth", 2, "tabledata", rows)), "warnings", new JsonArray());
    }

    private static JsonObject gradeCell(String category, String content) {
        return Json.obj("class", "level2 column-grade", "content", content, "headers", category);
    }

    // ── course contents ───────────────────────────────────────────────────────

    JsonObject enrolledCourse(long courseId, Call c) throws MoodleException {
        JsonObject course = s.course(courseId);
        if (course == null) throw MoodleException.missingRecord("course");
        if (s.role(course, c.userId()) == 0) throw MoodleException.notEnrolled();
        return course;
    }

    private JsonObject moduleJson(Cm cm, Call c, boolean withContents) {
        JsonObject m = cm.module();
        String modname = cm.modname();
        boolean visible = s.userVisible(cm, c.userId());
        int completion = Json.num(m, "completion", 0);
        boolean done = s.completed(c.user, cm.id());
        JsonObject completionData = completion == 0 ? null : Json.obj("state", done ? 1 : 0,
                "timecompleted", done ? s.completions(c.user).get(String.valueOf(cm.id())).getAsLong() : 0,
                "overrideby", null, "valueused", false, "hascompletion", true, "isautomatic", completion == 2,
                "istrackeduser", s.role(cm.course(), c.userId()) == 5, "uservisible", true, "details", new JsonArray());
        JsonArray contents = withContents && visible ? s.contents(cm) : null;
        JsonObject info = null;
        if (contents != null && contents.size() > 0) {
            long size = 0, last = 0;
            JsonArray types = new JsonArray();
            for (JsonObject f : Json.objects(contents)) {
                size += Json.lng(f, "filesize", 0);
                last = Math.max(last, Json.lng(f, "timemodified", 0));
                if (Json.has(f, "mimetype") && !types.contains(f.get("mimetype"))) types.add(f.get("mimetype"));
            }
            info = Json.obj("filescount", contents.size(), "filessize", size, "lastmodified", last, "mimetypes", types, "repositorytype", "");
        }
        boolean label = modname.equals("label");
        return Json.obj("id", cm.id(), "url", label ? null : s.viewUrl(cm), "name", Json.str(m, "name"), "instance", cm.instance(),
                "contextid", s.contextId(cm),
                "description", label || Json.bool(m, "showdescription", false) ? Json.str(m, "intro", "") : null,
                "visible", Json.num(m, "visible", 1), "uservisible", visible, "visibleoncoursepage", 1,
                "modicon", s.siteUrl() + "theme/image.php/boost/" + modname + "/1/monologo", "modname", modname,
                "modplural", PLURALS.getOrDefault(modname, modname), "availability", Json.str(m, "availability"),
                "availabilityinfo", Json.str(m, "availabilityinfo"), "indent", 0, "onclick", "", "afterlink", Json.str(m, "afterlink"),
                "customdata", "\"\"", "noviewlink", label, "completion", completion, "completiondata", completionData,
                "downloadcontent", 1, "dates", new JsonArray(), "contents", contents, "contentsinfo", info);
    }

    /**
     * Sections with their modules as the user sees them: a hidden section keeps its name but lists no modules for a
     * student; a restricted one (availabilityinfo) lists them greyed out (uservisible false). Each section also carries
     * "course" and the user's "progress" in it, which the app reads. Options: sectionid, sectionnumber, cmid, modname,
     * excludemodules, excludecontents.
     */
    private Object courseContents(Call c) throws MoodleException {
        JsonObject course = enrolledCourse(c.p.reqLong("courseid"), c);
        Map<String, String> opt = c.p.options("options");
        boolean teacher = s.isTeacher(course, c.userId());
        boolean noModules = "1".equals(opt.get("excludemodules")) || "true".equals(opt.get("excludemodules"));
        boolean noContents = "1".equals(opt.get("excludecontents")) || "true".equals(opt.get("excludecontents"));
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonObject sec : Json.objects(Json.list(course, "sections"))) {
            int sectionNum = num++;
            if (opt.containsKey("sectionid") && !opt.get("sectionid").equals(sec.get("id").getAsString())) continue;
            if (opt.containsKey("sectionnumber") && !opt.get("sectionnumber").equals(String.valueOf(sectionNum))) continue;
            boolean hidden = Json.num(sec, "visible", 1) == 0;
            List<Cm> cms = new ArrayList<>();
            for (Cm cm : s.cms(course)) if (cm.section() == sec) cms.add(cm);
            JsonArray modules = new JsonArray();
            if (!noModules && (!hidden || teacher)) {
                for (Cm cm : cms) {
                    if (opt.containsKey("cmid") && !opt.get("cmid").equals(String.valueOf(cm.id()))) continue;
                    if (opt.containsKey("modname") && !opt.get("modname").equals(cm.modname())) continue;
                    modules.add(moduleJson(cm, c, !noContents));
                }
            }
            out.add(Json.obj("id", sec.get("id").getAsLong(), "name", Json.str(sec, "name", sectionNum == 0 ? "General" : "Topic " + sectionNum),
                    "visible", Json.num(sec, "visible", 1), "summary", Json.str(sec, "summary", ""), "summaryformat", 1,
                    "section", sectionNum, "hiddenbynumsections", 0, "uservisible", s.sectionUserVisible(course, sec, c.userId()),
                    "availabilityinfo", Json.str(sec, "availabilityinfo"), "course", course.get("id").getAsLong(),
                    "progress", s.progress(cms, c.user), "modules", modules));
        }
        return out;
    }

    private Object courseModule(Call c) throws MoodleException {
        Cm cm = s.cm(c.p.reqLong("cmid"));
        if (cm == null) throw MoodleException.missingRecord("course_modules");
        enrolledCourse(cm.courseId(), c);
        if (!s.userVisible(cm, c.userId())) throw MoodleException.notAvailable();
        JsonObject m = cm.module();
        int completion = Json.num(m, "completion", 0);
        // The module type id is the position of modname in MODULE_IDS plus one, so a type not in
        // that list gives 0, whereas on Moodle it is the id of the type's row in the site's
        // modules table.
        return Json.obj("cm", Json.obj("id", cm.id(), "course", cm.courseId(), "module", MODULE_IDS.indexOf(cm.modname()) + 1,
                "name", Json.str(m, "name"), "modname", cm.modname(), "instance", cm.instance(),
                "section", cm.section().get("id").getAsLong(), "sectionnum", cm.sectionNum(), "groupmode", 0, "groupingid", 0,
                "completion", completion, "idnumber", "", "added", Json.lng(m, "timemodified", s.now() - 30 * 86400L), "score", 0,
                "indent", 0, "visible", Json.num(m, "visible", 1), "visibleoncoursepage", 1, "visibleold", Json.num(m, "visible", 1),
                "completiongradeitemnumber", null, "completionview", completion == 2 ? 1 : 0, "completionexpected", 0,
                "showdescription", Json.bool(m, "showdescription", false) ? 1 : 0, "downloadcontent", 1,
                "availability", Json.str(m, "availability")), "warnings", new JsonArray());
    }

    // ── per-module lookups (mod_*_get_*_by_courses) ───────────────────────────

    interface Fields {
        void add(JsonObject out, Cm cm, Call c);
    }

    /** The user-visible modules of one type in the courses asked (courseids[…], else all of the user's courses). */
    private List<Cm> visibleInCourses(Call c, String modname, JsonArray warnings) throws MoodleException {
        List<Long> ids = c.p.longs("courseids");
        if (ids.isEmpty()) for (JsonObject course : s.coursesOf(c.userId())) ids.add(course.get("id").getAsLong());
        List<Cm> out = new ArrayList<>();
        for (long id : ids) {
            JsonObject course = s.course(id);
            if (course == null || s.role(course, c.userId()) == 0) {
                warnings.add(Json.obj("item", "course", "itemid", id, "warningcode", "1", "message", "No access rights in course context"));
                continue;
            }
            for (Cm cm : s.cms(course)) if (cm.modname().equals(modname) && s.userVisible(cm, c.userId())) out.add(cm);
        }
        return out;
    }

    JsonObject activity(Cm cm) {
        JsonObject m = cm.module();
        return Json.obj("id", cm.instance(), "coursemodule", cm.id(), "course", cm.courseId(), "name", Json.str(m, "name"),
                "intro", Json.str(m, "intro", ""), "introformat", 1, "introfiles", new JsonArray(), "lang", "",
                "timemodified", Json.lng(m, "timemodified", s.now() - 30 * 86400L), "section", cm.section().get("id").getAsLong(),
                "visible", Json.num(m, "visible", 1), "groupmode", 0, "groupingid", 0);
    }

    Object byCourses(Call c, String modname, String key, Fields fields) throws MoodleException {
        JsonArray warnings = new JsonArray();
        JsonArray list = new JsonArray();
        for (Cm cm : visibleInCourses(c, modname, warnings)) {
            JsonObject o = activity(cm);
            fields.add(o, cm, c);
            list.add(o);
        }
        return Json.obj(key, list, "warnings", warnings);
    }

    private void page(JsonObject o, Cm cm, Call c) {
        JsonObject m = cm.module();
        o.addProperty("content", Json.str(m, "content", ""));
        o.addProperty("contentformat", 1);
        o.add("contentfiles", new JsonArray());
        o.addProperty("legacyfiles", 0);
        o.addProperty("display", 5);
        o.addProperty("displayoptions", "a:2:{s:12:\"printheading\";s:1:\"1\";s:10:\"printintro\";s:1:\"" + (Json.bool(m, "printintro", false) ? 1 : 0) + "\";}");
        o.addProperty("revision", Json.num(m, "revision", 1));
    }

    private void resource(JsonObject o, Cm cm, Call c) {
        o.add("contentfiles", s.contents(cm));
        o.addProperty("tobemigrated", 0);
        o.addProperty("legacyfiles", 0);
        o.addProperty("display", 0);
        o.addProperty("displayoptions", "a:1:{s:10:\"printintro\";i:1;}");
        o.addProperty("filterfiles", 0);
        o.addProperty("revision", Json.num(cm.module(), "revision", 1));
    }

    private void choice(JsonObject o, Cm cm, Call c) {
        JsonObject m = cm.module();
        o.addProperty("publish", Json.bool(m, "publish", false));
        o.addProperty("showresults", Json.num(m, "showresults", 0));
        o.addProperty("display", Json.num(m, "display", 0));
        o.addProperty("allowupdate", Json.bool(m, "allowupdate", false));
        o.addProperty("allowmultiple", Json.bool(m, "allowmultiple", false));
        o.addProperty("showunanswered", false);
        o.addProperty("includeinactive", false);
        o.addProperty("limitanswers", false);
        o.addProperty("timeopen", Json.lng(m, "timeopen", 0));
        o.addProperty("timeclose", Json.lng(m, "timeclose", 0));
        o.addProperty("showpreview", false);
        o.addProperty("completionsubmit", Json.num(m, "completion", 0) == 2);
        o.addProperty("showavailable", false);
    }

    private void folder(JsonObject o, Cm cm, Call c) {
        // These folder settings are fixed whatever the module record holds, whereas Moodle returns
        // each folder's own stored revision and display options.
        o.addProperty("revision", 1);
        o.addProperty("display", 0);
        o.addProperty("showexpanded", true);
        o.addProperty("showdownloadfolder", true);
        o.addProperty("forcedownload", true);
    }

    private void lesson(JsonObject o, Cm cm, Call c) {
        JsonObject m = cm.module();
        o.addProperty("progressbar", Json.bool(m, "progressbar", true));
        o.addProperty("timelimit", Json.num(m, "timelimit", 0));
        o.addProperty("retake", Json.num(m, "retake", 1));
        o.addProperty("available", Json.lng(m, "available", 0));
        o.addProperty("deadline", Json.lng(m, "deadline", 0));
    }

    /** mod_assign_get_assignments: the courses asked (courseids[…], else all of the user's) with their visible assignments. */
    private Object assignments(Call c) throws MoodleException {
        JsonArray warnings = new JsonArray();
        Map<Long, JsonArray> byCourse = new LinkedHashMap<>();
        for (Cm cm : visibleInCourses(c, "assign", warnings)) {
            JsonObject m = cm.module();
            byCourse.computeIfAbsent(cm.courseId(), k -> new JsonArray()).add(Json.obj("id", cm.instance(), "cmid", cm.id(),
                    "course", cm.courseId(), "name", Json.str(m, "name"), "intro", Json.str(m, "intro", ""), "introformat", 1,
                    "introattachments", new JsonArray(), "duedate", Json.lng(m, "duedate", 0),
                    "allowsubmissionsfromdate", Json.lng(m, "allowsubmissionsfromdate", 0), "cutoffdate", Json.lng(m, "cutoffdate", 0),
                    "grade", Json.num(m, "grade", 100), "timemodified", Json.lng(m, "timemodified", s.now() - 30 * 86400L),
                    "maxattempts", Json.num(m, "maxattempts", -1), "attemptreopenmethod", Json.str(m, "attemptreopenmethod", "none"),
                    "configs", Json.list(m, "configs")));
        }
        JsonArray courses = new JsonArray();
        for (Map.Entry<Long, JsonArray> e : byCourse.entrySet()) {
            JsonObject course = s.course(e.getKey());
            // The course's timemodified is the current time from State rather than a value stored
            // on the course, whereas Moodle returns the course record's own timemodified.
            courses.add(Json.obj("id", e.getKey(), "fullname", Json.str(course, "fullname"), "shortname", Json.str(course, "shortname"),
                    "timemodified", s.now(), "assignments", e.getValue()));
        }
        return Json.obj("courses", courses, "warnings", warnings);
    }

    private boolean canStartDiscussion(Cm cm, Call c) {
        boolean teacher = s.isTeacher(cm.course(), c.userId());
        return Json.bool(cm.module(), "cancreatediscussions", teacher || !"news".equals(Json.str(cm.module(), "type", "general")));
    }

    /** mod_forum_get_forums_by_courses answers a bare list, not {forums, warnings}. */
    private Object forums(Call c) throws MoodleException {
        JsonArray list = new JsonArray();
        for (Cm cm : visibleInCourses(c, "forum", new JsonArray())) {
            JsonObject m = cm.module();
            JsonObject o = activity(cm);
            o.remove("coursemodule");
            o.remove("section");
            o.remove("visible");
            o.remove("groupmode");
            o.remove("groupingid");
            o.remove("lang");
            o.addProperty("type", Json.str(m, "type", "general"));
            // These fields are always 0, and scale, trackingtype and istracked below are fixed
            // too, whatever the module record holds, whereas Moodle returns each forum's stored
            // settings and the user's tracking state.
            for (String k : List.of("duedate", "cutoffdate", "assessed", "assesstimestart", "assesstimefinish", "grade_forum",
                    "forcesubscribe", "rsstype", "rssarticles", "warnafter", "blockafter", "blockperiod", "completiondiscussions",
                    "completionreplies", "completionposts", "lockdiscussionafter", "unreadpostscount")) {
                o.addProperty(k, 0);
            }
            o.addProperty("scale", 100);
            o.addProperty("maxbytes", Json.lng(m, "maxbytes", 512000));
            o.addProperty("maxattachments", Json.num(m, "maxattachments", 9));
            o.addProperty("trackingtype", 1);
            o.addProperty("cmid", cm.id());
            o.addProperty("numdiscussions", Json.has(m, "discussions") ? m.getAsJsonArray("discussions").size() : 0);
            o.addProperty("cancreatediscussions", canStartDiscussion(cm, c));
            o.addProperty("istracked", false);
            list.add(o);
        }
        return list;
    }

    /** mod_forum_get_forum_discussions: each discussion's first post with counts; pinned first, then by sortorder 1..6. */
    private Object forumDiscussions(Call c) throws MoodleException {
        Cm cm = s.cmByInstance("forum", c.p.reqLong("forumid"));
        if (cm == null) throw MoodleException.missingRecord("forum");
        enrolledCourse(cm.courseId(), c);
        if (!s.userVisible(cm, c.userId())) throw MoodleException.notAvailable();
        int sortorder = (int) c.p.lng("sortorder", 1);
        boolean teacher = s.isTeacher(cm.course(), c.userId());
        // The page, perpage and groupid arguments are not read, so every discussion with at least
        // one post comes back in a single list, whereas Moodle returns one page of the list at a
        // time.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : Json.objects(Json.list(cm.module(), "discussions"))) {
            List<JsonObject> posts = new ArrayList<>();
            Json.objects(Json.list(d, "posts")).forEach(posts::add);
            if (posts.isEmpty()) continue;
            JsonObject first = posts.get(0);
            long last = posts.stream().mapToLong(p -> Json.lng(p, "created", 0)).max().orElse(0);
            JsonObject author = s.user(Json.lng(first, "userid", 0));
            JsonArray files = forums.files(cm, first);
            // numunread is always 0 and groupid always -1 in this stub, whereas Moodle reports the
            // user's unread count and the discussion's own group.
            JsonObject o = Json.obj("id", first.get("id").getAsLong(), "name", Json.str(first, "subject", ""),
                    "groupid", -1, "timemodified", last, "usermodified", Json.lng(posts.get(posts.size() - 1), "userid", 0),
                    "timestart", 0, "timeend", 0, "discussion", d.get("id").getAsLong(), "parent", 0,
                    "userid", Json.lng(first, "userid", 0), "created", Json.lng(first, "created", 0),
                    "modified", Json.lng(first, "created", 0), "mailed", 0, "subject", Json.str(first, "subject", ""),
                    "message", Json.str(first, "message", ""), "messageformat", 1, "messagetrust", 0, "totalscore", 0, "mailnow", 0,
                    "userfullname", author == null ? "" : State.fullname(author), "usermodifiedfullname", "",
                    "userpictureurl", author == null ? "" : Json.str(author, "picture", ""), "usermodifiedpictureurl", "",
                    "numreplies", posts.size() - 1, "numunread", 0, "pinned", Json.bool(d, "pinned", false),
                    "locked", Json.bool(d, "locked", false), "starred", Json.list(d, "starredby").contains(new com.google.gson.JsonPrimitive(c.userId())),
                    "canreply", !Json.bool(d, "locked", false), "canlock", teacher, "canfavourite", true,
                    "attachment", files.size() > 0 ? "1" : "", "attachments", files, "deleted", false, "isprivatereply", false);
            out.add(o);
        }
        java.util.Comparator<JsonObject> order = switch (sortorder) {
            case 2 -> java.util.Comparator.comparingLong(o -> Json.lng(o, "timemodified", 0));
            case 3 -> java.util.Comparator.comparingLong((JsonObject o) -> Json.lng(o, "created", 0)).reversed();
            case 4 -> java.util.Comparator.comparingLong(o -> Json.lng(o, "created", 0));
            case 5 -> java.util.Comparator.comparingLong((JsonObject o) -> Json.lng(o, "numreplies", 0)).reversed();
            case 6 -> java.util.Comparator.comparingLong(o -> Json.lng(o, "numreplies", 0));
            default -> java.util.Comparator.comparingLong((JsonObject o) -> Json.lng(o, "timemodified", 0)).reversed();
        };
        out.sort(java.util.Comparator.comparing((JsonObject o) -> !o.get("pinned").getAsBoolean()).thenComparing(order));
        JsonArray list = new JsonArray();
        out.forEach(list::add);
        return Json.obj("discussions", list, "warnings", new JsonArray());
    }

    /** tool_mobile_get_content: the mobile views of plugins: mod_hsuforum's (Forums) and the units' of UnitViews. */
    private Object mobileContent(Call c) throws MoodleException {
        String component = c.p.req("component"), method = c.p.req("method");
        Map<String, String> args = new LinkedHashMap<>();
        for (int i = 0; c.p.get("args[" + i + "][name]") != null; i++) args.put(c.p.get("args[" + i + "][name]"), c.p.get("args[" + i + "][value]"));
        if (component.equals("mod_hsuforum") && method.equals("forum_discussions_view")) return hsuDiscussions(c, args);
        Object forumView = component.equals("mod_hsuforum") ? forums.hsuMobile(c, method, args) : null;
        if (forumView != null) return forumView;
        Object unitView = unitViews.view(c, component, method, args);
        if (unitView != null) return unitView;
        throw MoodleException.invalidParameter("Unknown mobile method " + component + "/" + method);
    }

    /**
     * Advanced forum list: otherdata "forum" {id,intro,name}, "discussions" (first posts), "filtergroups" ("All participants", -1,
     * then the course's groups); sort recent/mostactive/created/like; filter a group id: its discussions and those of no group.
     */
    private Object hsuDiscussions(Call c, Map<String, String> args) throws MoodleException {
        Cm cm = s.cm(Long.parseLong(args.getOrDefault("cmid", "0")));
        if (cm == null || !"hsuforum".equals(cm.modname())) throw MoodleException.missingRecord("course_modules");
        enrolledCourse(cm.courseId(), c);
        if (!s.userVisible(cm, c.userId())) throw MoodleException.notAvailable();
        JsonObject m = cm.module();
        List<JsonObject> out = new ArrayList<>();
        long group = Long.parseLong(args.getOrDefault("filter", "-1"));
        for (JsonObject d : Json.objects(Json.list(m, "discussions"))) {
            List<JsonObject> posts = new ArrayList<>();
            Json.objects(Json.list(d, "posts")).forEach(posts::add);
            if (posts.isEmpty() || group > 0 && Json.lng(d, "groupid", -1) > 0 && Json.lng(d, "groupid", -1) != group) continue;
            JsonObject first = posts.get(0);
            JsonObject author = s.user(Json.lng(first, "userid", 0));
            long last = posts.stream().mapToLong(p -> Json.lng(p, "created", 0)).max().orElse(0);
            JsonArray likes = new JsonArray();
                for (JsonElement u : Json.list(first, "likes")) {
                JsonObject liker = s.user(u.getAsLong());
                    likes.add(Json.obj("id", String.valueOf(likes.size() + 1), "postid", String.valueOf(first.get("id").getAsLong()),
                        "userid", String.valueOf(u.getAsLong()), "likedfullname", u.getAsLong() == c.userId() ? "You" : liker == null ? "" : State.fullname(liker)));
            }
            JsonObject o = Json.obj("id", String.valueOf(first.get("id").getAsLong()), "discussion", String.valueOf(d.get("id").getAsLong()),
                    "parent", "0", "userid", String.valueOf(Json.lng(first, "userid", 0)), "created", String.valueOf(Json.lng(first, "created", 0)),
                    "modified", String.valueOf(last), "subject", Json.str(first, "subject", ""), "message", Json.str(first, "message", ""),
                    "firstname", author == null ? "" : Json.str(author, "firstname", ""), "lastname", author == null ? "" : Json.str(author, "lastname", ""),
                    "email", "", "profilesrc", author == null ? "" : Json.str(author, "picture", ""), "replies", String.valueOf(posts.size() - 1),
                    "filteredposts", new JsonArray(), "views", Json.num(d, "views", 0), "contribs",
                    (int) posts.stream().mapToLong(p -> Json.lng(p, "userid", 0)).distinct().count(), "timemodified", String.valueOf(last),
                    "likes", likes, "pinned", Json.bool(d, "pinned", false) ? "1" : "0", "repliesCount", posts.size() - 1);
            out.add(o);
        }
        String sort = args.getOrDefault("sort", "recent");
        Comparator<JsonObject> order = switch (sort) {
            case "mostactive" -> Comparator.comparingLong((JsonObject o) -> o.get("repliesCount").getAsLong()).reversed();
            case "created" -> Comparator.comparingLong((JsonObject o) -> Long.parseLong(o.get("created").getAsString())).reversed();
            case "like" -> Comparator.comparingLong((JsonObject o) -> o.getAsJsonArray("likes").size()).reversed();
            default -> Comparator.comparingLong((JsonObject o) -> Long.parseLong(o.get("modified").getAsString())).reversed();
        };
        out.sort(order);
        JsonArray list = new JsonArray();
        out.forEach(list::add);
        JsonObject forum = Json.obj("id", String.valueOf(Json.lng(m, "instance", 0)), "intro", Json.str(m, "intro", ""), "name", Json.str(m, "name", ""));
        JsonArray otherdata = new JsonArray();
        otherdata.add(Json.obj("name", "forum", "value", forum.toString()));
        otherdata.add(Json.obj("name", "discussions", "value", list.toString()));
        JsonArray groups = new JsonArray(), courseGroups = forums.groups(cm.course(), null);
        if (courseGroups.size() > 0) groups.add(Json.obj("id", "-1", "courseid", String.valueOf(cm.courseId()), "name", "All participants", "description", ""));
        groups.addAll(courseGroups);
        otherdata.add(Json.obj("name", "filtergroups", "value", groups.toString()));
        return Json.obj("templates", new JsonArray(), "javascript", "", "otherdata", otherdata, "files", new JsonArray());
    }

    private Object forumAccess(Call c) throws MoodleException {
        Cm cm = s.cmByInstance("forum", c.p.reqLong("forumid"));
        if (cm == null) throw MoodleException.missingRecord("forum");
        enrolledCourse(cm.courseId(), c);
        if (!s.userVisible(cm, c.userId())) throw MoodleException.notAvailable();
        // Every capability flag is either fixed to true or equal to the teacher flag, whereas
        // Moodle checks each capability separately against the user's roles in the forum's
        // context.
        boolean teacher = s.isTeacher(cm.course(), c.userId());
        return Json.obj("canaddinstance", teacher, "canviewdiscussion", true, "canviewhiddentimedposts", teacher,
                "canstartdiscussion", canStartDiscussion(cm, c), "canreplypost", true, "canaddnews", teacher, "canreplynews", teacher,
                "canviewrating", true, "canviewanyrating", teacher, "canviewallratings", teacher, "canrate", teacher,
                "cancreateattachment", true, "candeleteownpost", true, "candeleteanypost", teacher, "cansplitdiscussions", teacher,
                "canmovediscussions", teacher, "canpindiscussions", teacher, "caneditanypost", teacher, "canviewqandawithoutposting", teacher,
                "canviewsubscribers", teacher, "canmanagesubscriptions", teacher, "canpostwithoutthrottling", teacher,
                "canexportdiscussion", true, "canexportpost", true, "canexportownpost", true, "canaddquestion", teacher,
                "canallowforcesubscribe", teacher, "cantogglefavourite", true, "cangrade", teacher, "canlockdiscussions", teacher,
                "canviewdiscussions", true);
    }

    // ── content: LTI ──────────────────────────────────────────────────────────

    /** A visible module of the type by instance id in a course the user is enrolled in, else Moodle's errors. */
    Cm visibleInstance(String modname, long instance, Call c) throws MoodleException {
        Cm cm = s.cmByInstance(modname, instance);
        if (cm == null) throw MoodleException.missingRecord(modname);
        enrolledCourse(cm.courseId(), c);
        if (!s.userVisible(cm, c.userId())) throw MoodleException.notAvailable();
        return cm;
    }

    /** The tool's endpoint and the LTI 1.1 launch parameters for this user. */
    private Object ltiLaunch(Call c) throws MoodleException {
        Cm cm = visibleInstance("lti", c.p.reqLong("toolid"), c);
        JsonArray params = new JsonArray();
        for (Map.Entry<String, Object> e : launchValues(cm, c).entrySet()) params.add(Json.obj("name", e.getKey(), "value", String.valueOf(e.getValue())));
        return Json.obj("endpoint", toolUrl(cm), "parameters", params, "warnings", new JsonArray());
    }

    String toolUrl(Cm cm) {
        return Json.str(cm.module(), "toolurl", s.siteUrl() + "mod/lti/tool.php");
    }

    /** The LTI 1.1 launch parameters of the tool module for this user. */
    Map<String, Object> launchValues(Cm cm, Call c) {
        JsonObject m = cm.module();
        boolean teacher = s.isTeacher(cm.course(), c.userId());
        // Only these ten values are returned and none is OAuth-signed, whereas Moodle's launch
        // data for an LTI 1.1 tool also carries the oauth_ signature fields along with many more
        // parameters.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("lti_message_type", "basic-lti-launch-request");
        values.put("lti_version", "LTI-1p0");
        values.put("resource_link_id", cm.instance());
        values.put("resource_link_title", Json.str(m, "name"));
        values.put("user_id", c.userId());
        values.put("roles", teacher ? "Instructor" : "Learner");
        values.put("context_id", cm.courseId());
        values.put("context_title", Json.str(cm.course(), "fullname"));
        values.put("lis_person_name_full", State.fullname(c.user));
        values.put("launch_presentation_locale", Json.str(c.user, "lang", "en"));
        return values;
    }

    /** A book (or one of its chapters) viewed: viewing the last chapter completes a book with view completion. */
    private Object viewBook(Call c) throws MoodleException {
        Cm cm = visibleInstance("book", c.p.reqLong("bookid"), c);
        long chapter = c.p.lng("chapterid", 0);
        List<JsonObject> chapters = new ArrayList<>();
        Json.objects(Json.list(cm.module(), "chapters")).forEach(chapters::add);
        if (chapter != 0 && chapters.stream().noneMatch(ch -> ch.get("id").getAsLong() == chapter)) {
            throw MoodleException.invalidParameter("chapterid " + chapter + " is not in the book");
        }
        boolean last = chapters.isEmpty() || chapters.get(chapters.size() - 1).get("id").getAsLong() == chapter;
        if (last && Json.num(cm.module(), "completion", 0) == 2 && !s.completed(c.user, cm.id())) {
            s.completions(c.user).addProperty(String.valueOf(cm.id()), s.now());
        }
        return Json.obj("status", true, "warnings", new JsonArray());
    }
}
