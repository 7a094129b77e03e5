// Stand-in for the learning site's tool_mobile_get_content views of three unit plugins: mod_video (mobile_course_view),
// mod_lticustom (mobile_lticustom_view) and mod_groupselect (groupselect_view). State: a video module's "content",
// "intro" and "printintro"; a custom tool's "toolurl" (launch parameters as mod_lti's); a group-select module's
// "maxmembers" and its course's "groups" (id, name, description, members).
package campus.stub.server;

import campus.stub.server.State.Cm;
import campus.stub.server.WebServices.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class UnitViews {
    private final State s;
    private final WebServices ws;

    UnitViews(State state, WebServices ws) {
        this.s = state;
        this.ws = ws;
    }

    /** The view of the unit the args name (cmid, courseid), or null for another plugin's method. */
    Object view(Call c, String component, String method, Map<String, String> args) throws MoodleException {
        switch (component + "/" + method) {
            case "mod_video/mobile_course_view": return video(unit(c, args, "video"));
            case "mod_lticustom/mobile_lticustom_view": return ltiCustom(c, unit(c, args, "lticustom"));
            case "mod_groupselect/groupselect_view": return groupSelect(unit(c, args, "groupselect"));
            default: return null;
        }
    }

    /** The module of the type with args cmid in the course args courseid, visible to the user, else Moodle's errors. */
    private Cm unit(Call c, Map<String, String> args, String modname) throws MoodleException {
        Cm cm;
        try {
            cm = s.cm(Long.parseLong(args.getOrDefault("cmid", "0")));
            if (cm != null && cm.courseId() != Long.parseLong(args.getOrDefault("courseid", "0"))) throw MoodleException.invalidParameter("courseid");
        } catch (NumberFormatException e) {
            throw MoodleException.invalidParameter(e.getMessage());
        }
        if (cm == null || !cm.modname().equals(modname)) throw MoodleException.missingRecord("course_modules");
        ws.enrolledCourse(cm.courseId(), c);
        if (!s.userVisible(cm, c.userId())) throw MoodleException.notAvailable();
        return cm;
    }

    private static JsonObject content(String javascript, JsonArray otherdata) {
        return Json.obj("templates", new JsonArray(), "javascript", javascript, "otherdata", otherdata, "files", new JsonArray());
    }

    /** otherdata "video": the module's record (content, intro, displayoptions). */
    private Object video(Cm cm) {
        JsonObject m = cm.module();
        JsonObject video = Json.obj("id", String.valueOf(cm.instance()), "course", String.valueOf(cm.courseId()), "name", Json.str(m, "name"),
                "intro", Json.str(m, "intro", ""), "introformat", "1", "content", Json.str(m, "content", ""), "contentformat", 1,
                "displayoptions", Json.obj("printintro", Json.num(m, "printintro", 0) == 1 ? "1" : "0").toString());
        return content("", Json.arr(Json.obj("name", "video", "value", video.toString())));
    }

    /** The page that posts the launch parameters to the tool, base64 in the view's javascript (const string = "…"). */
    private Object ltiCustom(Call c, Cm cm) {
        StringBuilder page = new StringBuilder("<form action=\"" + escape(ws.toolUrl(cm)) + "\" name=\"ltiLaunchForm\" method=\"post\">");
        for (Map.Entry<String, Object> e : ws.launchValues(cm, c).entrySet()) {
            page.append("<input type=\"hidden\" name=\"").append(escape(e.getKey())).append("\" value='")
                    .append(escape(String.valueOf(e.getValue()))).append("' />");
        }
        page.append("</form><script>document.ltiLaunchForm.submit();</script>");
        String encoded = Base64.getEncoder().encodeToString(page.toString().getBytes(StandardCharsets.UTF_8));
        return content("const string =  \"" + encoded + "\";", new JsonArray());
    }

    private static String escape(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** otherdata "groups": each course group with its members' names and "count/maxmembers". */
    private Object groupSelect(Cm cm) {
        JsonArray groups = new JsonArray();
        for (JsonObject g : Json.objects(Json.list(cm.course(), "groups"))) {
            List<String> names = new ArrayList<>();
            for (JsonElement u : Json.list(g, "members")) {
                JsonObject user = s.user(u.getAsLong());
                if (user != null) names.add(State.fullname(user));
            }
            int max = Json.num(cm.module(), "maxmembers", 0);
            groups.add(Json.obj("groupid", String.valueOf(g.get("id").getAsLong()), "groupname", Json.str(g, "name"),
                    "usercount", names.size() + (max > 0 ? "/" + max : ""), "members", names.isEmpty() ? null : String.join(", ", names)));
        }
        return content("", Json.arr(Json.obj("name", "groups", "value", groups.toString())));
    }
}
