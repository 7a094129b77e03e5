// Stand-in for the calendar month view the calendar tab calls: the weeks of a month (UTC days), each day with the
// seed "events" the user sees that start on it. Events are exported as WebServices.eventJson does for action events.
package campus.stub.server;

import campus.stub.server.State.Cm;
import campus.stub.server.WebServices.Call;
import campus.stub.server.WebServices.Function;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the month view under one web-service name: register puts monthlyView into the shared
 * function map. monthlyView checks the month and course, keeps the events the caller sees (sees)
 * that also match a chosen course, and sorts them by start time, then id. It then walks the
 * month's days, opening a week on each Sunday, padding the first and last weeks, and attaching
 * each day's events as WebServices.eventJson renders them.
 */
final class CalendarServices {
    private static final DateTimeFormatter PERIOD = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.ENGLISH);
    private static final long SITEID = 1;

    private final State s;
    private final WebServices ws;

    CalendarServices(State state, WebServices ws) {
        this.s = state;
        this.ws = ws;
    }

    void register(Map<String, Function> f) {
        f.put("core_calendar_get_calendar_monthly_view", this::monthlyView);
    }

    /** An event the user sees: one of an enrolled course (its activity visible to the user), or the user's own. */
    private boolean sees(JsonObject ev, long userId) {
        if (!Json.has(ev, "courseid")) return Json.lng(ev, "userid", 0) == userId;
        JsonObject course = s.course(ev.get("courseid").getAsLong());
        if (course == null || s.role(course, userId) == 0) return false;
        if (!Json.has(ev, "cmid")) return true;
        Cm cm = s.cm(ev.get("cmid").getAsLong());
        return cm != null && s.userVisible(cm, userId);
    }

    /**
     * year, month (1-12), courseid (the site, 1, or 0: all the user's courses; else that course and the user's own
     * events). Weeks start on Sunday, as Moodle's default; days outside the month are left out.
     */
    private Object monthlyView(Call c) throws MoodleException {
        long year = c.p().reqLong("year"), month = c.p().reqLong("month"), courseId = c.p().lng("courseid", SITEID);
        if (month < 1 || month > 12) throw MoodleException.invalidParameter("month => Invalid parameter value detected");
        if (courseId > SITEID) {
            JsonObject course = s.course(courseId);
            if (course == null) throw MoodleException.missingRecord("course");
            if (s.role(course, c.userId()) == 0) throw MoodleException.notEnrolled();
        }
        List<JsonObject> seen = new ArrayList<>();
        for (JsonObject ev : Json.objects(s.events())) {
            if (!sees(ev, c.userId())) continue;
            if (courseId > SITEID && Json.has(ev, "courseid") && ev.get("courseid").getAsLong() != courseId) continue;
            seen.add(ev);
        }
        seen.sort(Comparator.comparingLong((JsonObject e) -> e.get("timestart").getAsLong()).thenComparingLong(e -> e.get("id").getAsLong()));
        LocalDate first = LocalDate.of((int) year, (int) month, 1);
        LocalDate today = LocalDate.ofEpochDay(Math.floorDiv(s.now(), 86400));
        JsonArray weeks = new JsonArray();
        JsonArray days = null;
        for (LocalDate d = first; d.getMonthValue() == month; d = d.plusDays(1)) {
            int wday = d.getDayOfWeek().getValue() % 7;
            if (days == null || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                days = new JsonArray();
                JsonArray pre = new JsonArray();
                if (weeks.size() == 0) for (int i = 0; i < wday; i++) pre.add(Json.obj("wday", i));
                weeks.add(Json.obj("prepadding", pre, "postpadding", new JsonArray(), "days", days));
            }
            // Days here are cut at UTC midnights, as is "today". Moodle cuts calendar days in the
            // user's timezone, so an event near midnight can land on a different day than on a
            // real site.
            long ts = d.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            JsonArray events = new JsonArray();
            for (JsonObject ev : seen) {
                long start = ev.get("timestart").getAsLong();
                if (start < ts || start >= ts + 86400) continue;
                JsonObject e = ws.eventJson(ev, c.user());
                // an event of no course (the user's own) shows under the site, as a site event does
                if (!Json.has(e, "course")) e.add("course", Json.obj("id", SITEID,
                        "fullname", Json.str(s.site(), "sitename", "Stand-in Campus"), "shortname", "site", "visible", true));
                events.add(e);
            }
            days.add(Json.obj("seconds", 0, "minutes", 0, "hours", 0, "mday", d.getDayOfMonth(), "wday", wday,
                    "month", (int) month, "year", (int) year, "yday", d.getDayOfYear() - 1, "istoday", d.equals(today),
                    "isweekend", wday == 0 || wday == 6, "timestamp", ts, "neweventtimestamp", ts + 12 * 3600,
                    "viewdaylink", s.siteUrl() + "calendar/view.php?view=day&time=" + ts, "events", events,
                    "hasevents", events.size() > 0, "calendareventtypes", new JsonArray(), "popovertitle", DAY.format(d),
                    "haslastdayofevent", false));
        }
        if (days != null && weeks.size() > 0) {
            JsonObject last = weeks.get(weeks.size() - 1).getAsJsonObject();
            JsonArray post = new JsonArray();
            for (int i = days.get(days.size() - 1).getAsJsonObject().get("wday").getAsInt() + 1; i < 7; i++) post.add(Json.obj("wday", i));
            last.add("postpadding", post);
        }
        return Json.obj("url", s.siteUrl() + "calendar/view.php?view=month&course=" + courseId + "&time=" + first.atStartOfDay(ZoneOffset.UTC).toEpochSecond(),
                "courseid", courseId < 1 ? SITEID : courseId, "categoryid", 0, "weeks", weeks, "view", "month",
                "periodname", PERIOD.format(first), "includenavigation", true, "initialeventsloaded", true,
                "date", Json.obj("year", (int) year, "mon", (int) month, "mday", 1, "timestamp", first.atStartOfDay(ZoneOffset.UTC).toEpochSecond()));
    }
}
