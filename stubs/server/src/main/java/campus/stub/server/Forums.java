// Stand-in for the learning site's forum web services that read a discussion's posts or write to a forum (mod_forum_*).
// State: a forum module's "discussions", each with "posts" (id, parent, userid, created, subject, message, attachments),
// "pinned", "locked" and "starredby" (user ids); an advanced forum's discussion may have a "groupid" of its course's "groups".
package campus.stub.server;

import campus.stub.server.State.Cm;
import campus.stub.server.WebServices.Call;
import campus.stub.server.WebServices.Function;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves the forum and advanced-forum web services from the discussion lists kept on forum modules
 * in State. addTo puts each handler into the shared function map, and hsuMobile answers the
 * advanced forum's mobile content views. Handlers that start from a discussion or post find it
 * through discussion or discussionOfPost, which scan every course's modules of the requested type
 * and run WebServices.visibleInstance; the handlers then read or change that discussion's JSON in
 * place. New discussions and posts get ids one above the largest found across both forum types,
 * through nextId and newPost.
 */
final class Forums {
    private final State s;
    private final WebServices ws;

    Forums(State state, WebServices ws) {
        this.s = state;
        this.ws = ws;
    }

    void addTo(Map<String, Function> f) {
        f.put("mod_forum_get_forum_discussion_posts", this::discussionPosts);
        f.put("mod_forum_add_discussion", this::addDiscussion);
        f.put("mod_forum_add_discussion_post", this::addPost);
        f.put("mod_forum_set_lock_state", this::setLockState);
        f.put("mod_forum_set_pin_state", this::setPinState);
        f.put("mod_forum_toggle_favourite_state", this::toggleFavourite);
        f.put("mod_hsuforum_add_discussion", this::hsuAddDiscussion);
        f.put("mod_hsuforum_add_discussion_post", this::hsuAddPost);
        f.put("mod_hsuforum_like_post", this::hsuLike);
        f.put("local_mention_users_getusers", this::mentionUsers);
    }

    /** tool_mobile_get_content views of mod_hsuforum beside the list: a discussion, a post's replies, the add form. */
    Object hsuMobile(Call c, String method, Map<String, String> args) throws MoodleException {
        switch (method) {
            case "view_discussion": {
                Found f = discussion("hsuforum", Long.parseLong(args.getOrDefault("discussionid", "0")), c);
                JsonObject first = Json.objects(Json.list(f.discussion(), "posts")).iterator().next();
                return hsuThread(c, f, first, (int) parse(args.get("sort"), 5), (int) parse(args.get("filter"), 1));
            }
            case "view_post_replies": {
                long postId = parse(args.get("postid"), 0);
                Found f = discussionOfPost("hsuforum", postId, c);
                for (JsonObject p : Json.objects(Json.list(f.discussion(), "posts"))) {
                    if (p.get("id").getAsLong() == postId) return hsuThread(c, f, p, 5, 1);
                }
                throw MoodleException.missingRecord("hsuforum_posts");
            }
            case "add_discussion": {
                Cm cm = s.cm(parse(args.get("cmid"), 0));
                if (cm == null || !"hsuforum".equals(cm.modname())) throw MoodleException.missingRecord("course_modules");
                ws.visibleInstance("hsuforum", cm.instance(), c);
                JsonArray groups = groups(cm.course(), c.userId());
                JsonArray otherdata = new JsonArray();
                otherdata.add(Json.obj("name", "groupsections", "value", groups.toString()));
                otherdata.add(Json.obj("name", "groupselection", "value", groups.size() > 0 ? "1" : "0"));
                return Json.obj("templates", new JsonArray(), "javascript", "", "otherdata", otherdata, "files", new JsonArray());
            }
            default:
                return null;
        }
    }

    private static long parse(String v, long def) {
        try { return v == null ? def : Long.parseLong(v); } catch (NumberFormatException e) { return def; }
    }

    /** otherdata "firstpost" (the post) and "replies" (its direct replies, sorted 2 trending, 3 most liked, 5 newest, 4 oldest; filter 3 tutors, 2 mine, 1 all). */
    private Object hsuThread(Call c, Found f, JsonObject post, int sort, int filter) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject p : Json.objects(Json.list(f.discussion(), "posts"))) {
            if (Json.lng(p, "parent", 0) != post.get("id").getAsLong()) continue;
            long author = Json.lng(p, "userid", 0);
            if (filter == 2 && author != c.userId()) continue;
            if (filter == 3 && !s.isTeacher(f.cm().course(), author)) continue;
            replies.add(p);
        }
        java.util.Comparator<JsonObject> byCreated = java.util.Comparator.comparingLong(p -> Json.lng(p, "created", 0));
        replies.sort(switch (sort) {
            case 2 -> java.util.Comparator.comparingLong((JsonObject p) -> descendants(f.discussion(), p.get("id").getAsLong())).reversed();
            case 3 -> java.util.Comparator.comparingInt((JsonObject p) -> Json.list(p, "likes").size()).reversed();
            case 4 -> byCreated;
            default -> byCreated.reversed();
        });
        JsonArray out = new JsonArray();
        for (JsonObject p : replies) out.add(hsuPost(c, f, p));
        JsonArray otherdata = new JsonArray();
        otherdata.add(Json.obj("name", "firstpost", "value", hsuPost(c, f, post).toString()));
        otherdata.add(Json.obj("name", "replies", "value", out.toString()));
        return Json.obj("templates", new JsonArray(), "javascript", "", "otherdata", otherdata, "files", new JsonArray());
    }

    private long descendants(JsonObject discussion, long postId) {
        long n = 0;
        for (JsonObject p : Json.objects(Json.list(discussion, "posts"))) {
            if (Json.lng(p, "parent", 0) == postId) n += 1 + descendants(discussion, p.get("id").getAsLong());
        }
        return n;
    }

    /** The post and every reply below it. */
    private List<JsonObject> thread(JsonObject discussion, JsonObject post) {
        List<JsonObject> out = new ArrayList<>(List.of(post));
        for (JsonObject p : Json.objects(Json.list(discussion, "posts"))) {
            if (Json.lng(p, "parent", 0) == post.get("id").getAsLong()) out.addAll(thread(discussion, p));
        }
        return out;
    }

    /** The course's groups (course.groups: id, name, description, members) as GroupItems; with a user, only theirs. */
    JsonArray groups(JsonObject course, Long member) {
        JsonArray out = new JsonArray();
        for (JsonObject g : Json.objects(Json.list(course, "groups"))) {
            if (member != null && !Json.containsLong(Json.list(g, "members"), member)) continue;
            out.add(Json.obj("id", String.valueOf(g.get("id").getAsLong()), "courseid", String.valueOf(course.get("id").getAsLong()),
                    "name", Json.str(g, "name"), "description", Json.str(g, "description", "")));
        }
        return out;
    }

    /** A post of an advanced forum as its mobile views give it (ids and times as strings). */
    private JsonObject hsuPost(Call c, Found f, JsonObject p) {
        long id = p.get("id").getAsLong();
        JsonObject author = s.user(Json.lng(p, "userid", 0));
        JsonArray likes = new JsonArray();
        for (com.google.gson.JsonElement u : Json.list(p, "likes")) {
            JsonObject liker = s.user(u.getAsLong());
            likes.add(Json.obj("id", String.valueOf(likes.size() + 1), "postid", String.valueOf(id),
                    "userid", String.valueOf(u.getAsLong()), "likedfullname", u.getAsLong() == c.userId() ? "You" : liker == null ? "" : State.fullname(liker)));
        }
        long replies = descendants(f.discussion(), id);
        List<JsonObject> thread = thread(f.discussion(), p);
        long direct = 0;
        for (JsonObject q : Json.objects(Json.list(f.discussion(), "posts"))) if (Json.lng(q, "parent", 0) == id) direct++;
        return Json.obj("id", String.valueOf(id), "discussion", String.valueOf(f.discussion().get("id").getAsLong()),
                "parent", String.valueOf(Json.lng(p, "parent", 0)), "userid", String.valueOf(Json.lng(p, "userid", 0)),
                "created", String.valueOf(Json.lng(p, "created", 0)), "modified", String.valueOf(Json.lng(p, "created", 0)),
                "subject", Json.str(p, "subject", ""), "message", Json.str(p, "message", ""),
                "firstname", author == null ? "" : Json.str(author, "firstname", ""), "lastname", author == null ? "" : Json.str(author, "lastname", ""),
                "email", "", "profilesrc", author == null ? "" : Json.str(author, "picture", ""), "replies", String.valueOf(replies),
                "havereplies", direct, "filteredposts", new JsonArray(), "views", Json.num(f.discussion(), "views", 0),
                "contribs", thread.stream().mapToLong(q -> Json.lng(q, "userid", 0)).distinct().count(),
                "timemodified", String.valueOf(thread.stream().mapToLong(q -> Json.lng(q, "created", 0)).max().orElse(0)), "files", files(f.cm(), p),
                "likes", likes, "pinned", Json.bool(f.discussion(), "pinned", false) ? "1" : "0");
    }

    /** mod_hsuforum_add_discussion: a new discussion (in the group given, -1 for none) whose first post is the message. */
    private Object hsuAddDiscussion(Call c) throws MoodleException {
        Cm cm = ws.visibleInstance("hsuforum", c.p().reqLong("forumid"), c);
        String subject = c.p().req("subject").trim();
        if (subject.isEmpty()) throw MoodleException.invalidParameter("subject");
        long id = nextId(false);
        JsonArray posts = new JsonArray();
        posts.add(newPost(0, c.userId(), subject, c.p().req("message"), s.draftFiles(c.p().get("draftid"), c.userId())));
        Json.list(cm.module(), "discussions").add(Json.obj("id", id, "posts", posts, "groupid", c.p().lng("groupid", -1)));
        return Json.obj("discussionid", id, "warnings", new JsonArray());
    }

    /** mod_hsuforum_add_discussion_post: a reply to the post. */
    private Object hsuAddPost(Call c) throws MoodleException {
        long parent = c.p().reqLong("postid");
        Found f = discussionOfPost("hsuforum", parent, c);
        JsonObject post = newPost(parent, c.userId(), c.p().req("subject"), c.p().req("message"), s.draftFiles(c.p().get("draftid"), c.userId()));
        Json.list(f.discussion(), "posts").add(post);
        return Json.obj("postid", post.get("id").getAsLong(), "warnings", new JsonArray());
    }

    /** mod_hsuforum_like_post: likes the post, or takes the like back when the user liked it already. */
    private Object hsuLike(Call c) throws MoodleException {
        long postId = c.p().reqLong("postid");
        Found f = discussionOfPost("hsuforum", postId, c);
        for (JsonObject p : Json.objects(Json.list(f.discussion(), "posts"))) {
            if (p.get("id").getAsLong() != postId) continue;
            JsonArray likes = Json.list(p, "likes");
            JsonPrimitive me = new JsonPrimitive(c.userId());
            boolean liked = likes.contains(me);
            while (likes.contains(me)) likes.remove(me);
            if (!liked) likes.add(me);
            return Json.obj("likeid", liked ? 0 : postId * 1000 + c.userId(), "warnings", new JsonArray());
        }
        throw MoodleException.missingRecord("hsuforum_posts");
    }

    /** local_mention_users_getusers: the people of the forum's course as a JSON string of [name, id] pairs, "all" first. */
    private Object mentionUsers(Call c) throws MoodleException {
        long forumId = c.p().lng("forum", 0);
        Cm cm = forumId != 0 ? ws.visibleInstance(c.p().lng("advancedforum", 0) == 1 ? "hsuforum" : "forum", forumId, c)
                : discussionOfPost("hsuforum", c.p().lng("reply", 0), c).cm();
        JsonArray pairs = new JsonArray();
        pairs.add("all");
        pairs.add("0");
        for (JsonObject u : Json.objects(s.users())) {
            long id = u.get("id").getAsLong();
            if (id == c.userId() || s.role(cm.course(), id) == 0) continue;
            pairs.add(State.fullname(u));
            pairs.add(String.valueOf(id));
        }
        return Json.obj("content", pairs.toString());
    }

    /** A discussion and the forum module holding it. */
    record Found(Cm cm, JsonObject discussion) { }

    /** The discussion with this id in a forum of the given type the user may see, else Moodle's errors. */
    Found discussion(String modname, long id, Call c) throws MoodleException {
        for (JsonObject course : Json.objects(s.courses())) {
            for (Cm cm : s.cms(course)) {
                if (!cm.modname().equals(modname)) continue;
                for (JsonObject d : Json.objects(Json.list(cm.module(), "discussions"))) {
                    if (d.get("id").getAsLong() != id) continue;
                    ws.visibleInstance(modname, cm.instance(), c);
                    return new Found(cm, d);
                }
            }
        }
        throw MoodleException.missingRecord(modname + "_discussions");
    }

    /** The post with this id in a forum of the given type, with its discussion. */
    Found discussionOfPost(String modname, long postId, Call c) throws MoodleException {
        for (JsonObject course : Json.objects(s.courses())) {
            for (Cm cm : s.cms(course)) {
                if (!cm.modname().equals(modname)) continue;
                for (JsonObject d : Json.objects(Json.list(cm.module(), "discussions"))) {
                    for (JsonObject p : Json.objects(Json.list(d, "posts"))) {
                        if (p.get("id").getAsLong() != postId) continue;
                        ws.visibleInstance(modname, cm.instance(), c);
                        return new Found(cm, d);
                    }
                }
            }
        }
        throw MoodleException.missingRecord(modname + "_posts");
    }

    /** The next free id among all discussions (posts = false) or all posts (posts = true) of every forum. */
    long nextId(boolean posts) {
        long max = 0;
        for (JsonObject course : Json.objects(s.courses())) {
            for (Cm cm : s.cms(course)) {
                if (!cm.modname().equals("forum") && !cm.modname().equals("hsuforum")) continue;
                for (JsonObject d : Json.objects(Json.list(cm.module(), "discussions"))) {
                    if (!posts) max = Math.max(max, d.get("id").getAsLong());
                    else for (JsonObject p : Json.objects(Json.list(d, "posts"))) max = Math.max(max, p.get("id").getAsLong());
                }
            }
        }
        return max + 1;
    }

    /** A stored post's attachments as the site lists them. */
    JsonArray files(Cm cm, JsonObject post) {
        return s.attachmentFiles(cm, post.get("id").getAsLong(), Json.list(post, "attachments"), Json.lng(post, "created", 0));
    }

    /** A stored post, as a new one is kept. */
    JsonObject newPost(long parent, long userId, String subject, String message, JsonArray attachments) {
        return Json.obj("id", nextId(true), "parent", parent, "userid", userId, "created", s.now(), "subject", subject,
                "message", message, "attachments", attachments);
    }

    /** mod_forum_get_forum_discussion_posts: every post of the discussion, newest first, with its children's ids. */
    private Object discussionPosts(Call c) throws MoodleException {
        Found f = discussion("forum", c.p().reqLong("discussionid"), c);
        boolean locked = Json.bool(f.discussion(), "locked", false);
        List<JsonObject> posts = new ArrayList<>();
        Json.objects(Json.list(f.discussion(), "posts")).forEach(posts::add);
        // Moodle's mod_forum_get_forum_discussion_posts also takes sortby and sortdirection, with
        // newest by created time as the default. This stub reads neither and always sorts newest
        // first by created.
        posts.sort((a, b) -> Long.compare(Json.lng(b, "created", 0), Json.lng(a, "created", 0)));
        JsonArray out = new JsonArray();
        for (JsonObject p : posts) {
            long id = p.get("id").getAsLong();
            JsonArray children = new JsonArray();
            for (JsonObject q : Json.objects(Json.list(f.discussion(), "posts"))) {
                if (Json.lng(q, "parent", 0) == id) children.add(q.get("id").getAsLong());
            }
            JsonObject author = s.user(Json.lng(p, "userid", 0));
            JsonArray files = files(f.cm(), p);
            out.add(Json.obj("id", id, "discussion", f.discussion().get("id").getAsLong(), "parent", Json.lng(p, "parent", 0),
                    "userid", Json.lng(p, "userid", 0), "created", Json.lng(p, "created", 0), "modified", Json.lng(p, "created", 0),
                    "mailed", 0, "subject", Json.str(p, "subject", ""), "message", Json.str(p, "message", ""), "messageformat", 1,
                    "messagetrust", 0, "attachment", files.size() > 0 ? "1" : "", "attachments", files, "totalscore", 0, "mailnow", 0,
                    "children", children, "canreply", !locked, "postread", true,
                    "userfullname", author == null ? "" : State.fullname(author),
                    "userpictureurl", author == null ? "" : Json.str(author, "picture", ""), "deleted", false, "isprivatereply", false));
        }
        return Json.obj("posts", out, "ratinginfo", Json.obj("contextid", s.contextId(f.cm()), "component", "mod_forum",
                "ratingarea", "post", "canviewall", false, "canviewany", false, "scales", new JsonArray(), "ratings", new JsonArray()),
                "warnings", new JsonArray());
    }

    /** mod_forum_add_discussion: a new discussion whose first post is the message; pinning needs the teacher's right. */
    private Object addDiscussion(Call c) throws MoodleException {
        Cm cm = ws.visibleInstance("forum", c.p().reqLong("forumid"), c);
        boolean teacher = s.isTeacher(cm.course(), c.userId());
        boolean canStart = Json.bool(cm.module(), "cancreatediscussions", teacher || !"news".equals(Json.str(cm.module(), "type", "general")));
        if (!canStart) throw new MoodleException("moodle_exception", "cannotcreatediscussion", "Could not create new discussion", null);
        String subject = c.p().req("subject").trim();
        if (subject.isEmpty()) throw MoodleException.invalidParameter("subject");
        // Moodle's mod_forum_add_discussion also takes a groupid parameter, and this stub never
        // reads it, so discussions made here carry no group. Of the options, only attachmentsid
        // and discussionpinned are read; others that Moodle accepts, such as discussionsubscribe
        // and inlineattachmentsid, are ignored.
        Map<String, String> opt = c.p().options("options");
        long id = nextId(false);
        JsonObject post = newPost(0, c.userId(), subject, c.p().req("message"), s.draftFiles(opt.get("attachmentsid"), c.userId()));
        JsonArray posts = new JsonArray();
        posts.add(post);
        JsonObject d = Json.obj("id", id, "posts", posts, "pinned", teacher && "1".equals(opt.get("discussionpinned")));
        Json.list(cm.module(), "discussions").add(d);
        return Json.obj("discussionid", id, "warnings", new JsonArray());
    }

    /** mod_forum_add_discussion_post: a reply to the post; a locked discussion takes no replies. */
    private Object addPost(Call c) throws MoodleException {
        long parent = c.p().reqLong("postid");
        Found f = discussionOfPost("forum", parent, c);
        if (Json.bool(f.discussion(), "locked", false)) {
            throw new MoodleException("moodle_exception", "nopostforum", "Sorry, you are not allowed to post to this forum", null);
        }
        // Only attachmentsid is read from the reply options. Moodle's options such as
        // discussionsubscribe and inlineattachmentsid have no effect here.
        Map<String, String> opt = c.p().options("options");
        JsonObject post = newPost(parent, c.userId(), c.p().req("subject"), c.p().req("message"), s.draftFiles(opt.get("attachmentsid"), c.userId()));
        Json.list(f.discussion(), "posts").add(post);
        return Json.obj("postid", post.get("id").getAsLong(), "warnings", new JsonArray());
    }

    /** mod_forum_set_lock_state: targetstate is the current state, so non-zero unlocks and 0 locks; teachers only. */
    private Object setLockState(Call c) throws MoodleException {
        Found f = discussion("forum", c.p().reqLong("discussionid"), c);
        if (f.cm().instance() != c.p().reqLong("forumid")) throw MoodleException.invalidParameter("forumid");
        if (!s.isTeacher(f.cm().course(), c.userId())) throw MoodleException.noPermission("mod/forum:canlock");
        boolean lock = c.p().reqLong("targetstate") == 0;
        f.discussion().addProperty("locked", lock);
        return Json.obj("id", f.discussion().get("id").getAsLong(), "locked", lock, "times", Json.obj("locked", lock ? s.now() : 0));
    }

    /** mod_forum_set_pin_state: 1 pins, 0 unpins; teachers only. */
    private Object setPinState(Call c) throws MoodleException {
        Found f = discussion("forum", c.p().reqLong("discussionid"), c);
        if (!s.isTeacher(f.cm().course(), c.userId())) throw MoodleException.noPermission("mod/forum:pindiscussions");
        boolean pin = c.p().reqLong("targetstate") != 0;
        f.discussion().addProperty("pinned", pin);
        return Json.obj("id", f.discussion().get("id").getAsLong(), "pinned", pin);
    }

    /** mod_forum_toggle_favourite_state: 1 stars the discussion for this user, 0 unstars it. */
    private Object toggleFavourite(Call c) throws MoodleException {
        Found f = discussion("forum", c.p().reqLong("discussionid"), c);
        boolean star = c.p().reqLong("targetstate") != 0;
        JsonArray by = Json.list(f.discussion(), "starredby");
        JsonPrimitive me = new JsonPrimitive(c.userId());
        while (by.contains(me)) by.remove(me);
        if (star) by.add(me);
        return Json.obj("id", f.discussion().get("id").getAsLong(), "starred", star);
    }
}
