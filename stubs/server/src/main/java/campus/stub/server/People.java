// Stand-in for the learning site's user, contact, messaging and notification web services (core_user_*, core_message_*,
// message_popup_*, the theme's notification read mark) and for webservice/upload.php. State: each user's "contacts" and
// "picture"; the root's "contactrequests", "conversations" (members, messages, "favourites", "lastread" per user),
// "notifications" and "drafts" (uploaded files by draft item id).
package campus.stub.server;

import campus.stub.server.WebServices.Call;
import campus.stub.server.WebServices.Function;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the user, contact, messaging and notification calls from the shared State tree. addTo
 * maps each function name to a handler, and each handler reads its arguments from the call, then
 * reads or changes the JSON objects in place, so every later call sees the change. Several
 * handlers answer noPermission when a user id argument is not the caller's own. Unlike Moodle, no
 * online status, block list or mute setting is kept: members and conversations report these as
 * false.
 */
final class People {
    private static final DateTimeFormatter PRETTY = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy, h:mm a", Locale.ENGLISH)
            .withZone(ZoneOffset.UTC);

    private final State s;

    People(State state) {
        this.s = state;
    }

    void addTo(Map<String, Function> f) {
        f.put("core_user_get_users_by_field", this::usersByField);
        f.put("core_user_update_picture", this::updatePicture);
        f.put("core_message_get_member_info", this::memberInfo);
        f.put("core_message_create_contacts", this::createContacts);
        f.put("core_message_confirm_contact_request", c -> answerRequest(c, true));
        f.put("core_message_decline_contact_request", c -> answerRequest(c, false));
        f.put("core_message_get_user_contacts", this::userContacts);
        f.put("core_message_message_search_users", this::searchUsers);
        f.put("core_message_get_conversations", this::conversations);
        f.put("core_message_get_conversation_messages", this::conversationMessages);
        f.put("core_message_get_conversation_between_users", this::conversationBetweenUsers);
        f.put("core_message_get_conversation_members", this::conversationMembers);
        f.put("core_message_send_instant_messages", this::sendInstant);
        f.put("core_message_send_messages_to_conversation", this::sendToConversation);
        f.put("core_message_mark_all_conversation_messages_as_read", this::markRead);
        f.put("core_message_set_favourite_conversations", c -> favourite(c, true));
        f.put("core_message_unset_favourite_conversations", c -> favourite(c, false));
        f.put("core_message_delete_conversations_by_id", this::deleteConversations);
        f.put("core_message_data_for_messagearea_search_messages", this::searchMessages);
        f.put("message_popup_get_popup_notifications", this::popupNotifications);
        f.put("theme_legend_custom_notifications", this::markNotificationRead);
        f.put("core_enrol_get_enrolled_users", this::enrolledUsers);
        f.put("message_popup_get_unread_popup_notification_count", this::unreadNotificationCount);
        f.put("core_message_get_unread_conversations_count", this::unreadConversationCount);
    }

    // ── users ─────────────────────────────────────────────────────────────────

    private JsonObject userOrFail(long id) throws MoodleException {
        JsonObject u = s.user(id);
        if (u == null) throw MoodleException.missingRecord("user");
        return u;
    }

    private String picture(JsonObject u) {
        return Json.str(u, "picture", s.siteUrl() + "pluginfile.php/" + (20 + u.get("id").getAsLong()) + "/user/icon/boost/f1");
    }

    /** core_user_get_users_by_field: field id/username/email, values[…]; unknown values are left out. */
    private Object usersByField(Call c) throws MoodleException {
        String field = c.p().req("field");
        JsonArray out = new JsonArray();
        for (String v : c.p().list("values")) {
            for (JsonObject u : Json.objects(s.users())) {
                String have = field.equals("id") ? u.get("id").getAsString() : Json.str(u, field);
                if (!v.equals(have)) continue;
                out.add(Json.obj("id", u.get("id").getAsLong(), "username", Json.str(u, "username"),
                        "firstname", Json.str(u, "firstname"), "lastname", Json.str(u, "lastname"), "fullname", State.fullname(u),
                        "email", Json.str(u, "email"), "description", Json.str(u, "description"), "descriptionformat", 1,
                        "city", Json.str(u, "city"), "country", Json.str(u, "country"), "lang", Json.str(u, "lang", "en"),
                        "profileimageurl", picture(u), "profileimageurlsmall", picture(u),
                        "customfields", Json.has(u, "customfields") ? u.get("customfields") : null, "roles", new JsonArray()));
            }
        }
        return out;
    }

    /** core_user_update_picture: the draft area's file becomes the user's picture (a new revision of its URL). */
    private Object updatePicture(Call c) throws MoodleException {
        long userid = c.p().lng("userid", c.userId());
        if (userid != c.userId()) throw MoodleException.noPermission("moodle/user:editownprofile");
        JsonObject u = c.user();
        if ("1".equals(c.p().get("delete"))) {
            u.remove("picture");
            return Json.obj("success", true, "profileimageurl", picture(u), "warnings", new JsonArray());
        }
        JsonObject draft = Json.child(Json.child(s.root(), "drafts"), c.p().req("draftitemid"));
        if (!Json.has(draft, "body")) return Json.obj("success", false, "warnings", new JsonArray());
        int rev = Json.num(u, "picturerev", 1) + 1;
        u.addProperty("picturerev", rev);
        String path = "/" + (20 + userid) + "/user/icon/boost/f" + rev;
        JsonObject files = s.root().has("userfiles") ? s.root().getAsJsonObject("userfiles") : new JsonObject();
        s.root().add("userfiles", files);
        files.add(path, draft);
        u.addProperty("picture", s.siteUrl() + "pluginfile.php" + path);
        return Json.obj("success", true, "profileimageurl", picture(u), "warnings", new JsonArray());
    }

    /** webservice/upload.php: each file part goes into draft item itemid (0 = a new one) → [{itemid, filename …}]. */
    JsonElement upload(Map<String, String> fields, List<String[]> files, byte[][] bodies) {
        Long uid = s.userIdForToken(fields.get("token"));
        if (uid == null) return MoodleException.invalidToken().toJson();
        JsonObject drafts = s.root().has("drafts") ? s.root().getAsJsonObject("drafts") : new JsonObject();
        s.root().add("drafts", drafts);
        long itemid = fields.containsKey("itemid") ? Long.parseLong(fields.get("itemid")) : 0;
        // A new draft id is 1000 plus the number of drafts already held, so ids follow one
        // another; Moodle instead draws an unused random draft item id.
        if (itemid <= 0) itemid = 1000 + drafts.size();
        JsonArray out = new JsonArray();
        for (int i = 0; i < files.size(); i++) {
            String name = files.get(i)[0], type = files.get(i)[1];
            // the draft reads as its last file; "files" holds every file uploaded into it
            JsonObject file = Json.obj("filename", name, "mimetype", type, "userid", uid, "body", Base64.getEncoder().encodeToString(bodies[i]));
            JsonArray all = Json.list(Json.child(drafts, String.valueOf(itemid)), "files");
            all.add(file);
            JsonObject draft = file.deepCopy();
            draft.add("files", all);
            drafts.add(String.valueOf(itemid), draft);
            out.add(Json.obj("component", "user", "contextid", 20 + uid, "userid", String.valueOf(uid),
                    "filearea", fields.getOrDefault("filearea", "draft"),
                    "filename", name, "filepath", "/", "itemid", itemid, "license", "allrightsreserved", "author", "",
                    "source", ""));
        }
        return out;
    }

    /** An uploaded picture that webservice/pluginfile.php serves, or null. */
    State.FileBody uploaded(String path) {
        JsonObject f = Json.child(Json.child(s.root(), "userfiles"), path);
        return Json.has(f, "body") ? new State.FileBody(Base64.getDecoder().decode(Json.str(f, "body")), Json.str(f, "mimetype", "image/png")) : null;
    }

    // ── contacts ──────────────────────────────────────────────────────────────

    private JsonArray requests() {
        return Json.list(s.root(), "contactrequests");
    }

    private boolean isContact(JsonObject user, long other) {
        return Json.containsLong(Json.list(user, "contacts"), other);
    }

    /** Whether the two users share a course; Moodle lets course members message each other. */
    private boolean shareCourse(long a, long b) {
        for (JsonObject course : s.coursesOf(a)) if (s.role(course, b) != 0) return true;
        return false;
    }

    private JsonObject member(JsonObject u, long me, boolean withRequests) {
        long id = u.get("id").getAsLong();
        JsonArray reqs = new JsonArray();
        if (withRequests) {
            for (JsonObject r : Json.objects(requests())) {
                long from = r.get("userid").getAsLong(), to = r.get("requesteduserid").getAsLong();
                if ((from == id && to == me) || (from == me && to == id)) reqs.add(r);
            }
        }
        JsonObject user = s.user(me);
        // isonline, showonlinestatus and isblocked are fixed to false here, where Moodle derives
        // them from last access, preferences and the block list. canmessage counts only contacts
        // and shared courses, with no check of the user's messaging privacy setting.
        return Json.obj("id", id, "fullname", State.fullname(u), "profileurl", s.siteUrl() + "user/profile.php?id=" + id,
                "profileimageurl", picture(u), "profileimageurlsmall", picture(u), "isonline", false, "showonlinestatus", false,
                "isblocked", false, "iscontact", user != null && isContact(user, id), "isdeleted", false,
                "canmessageevenifblocked", false, "canmessage", id != me && (isContact(u, me) || shareCourse(id, me)),
                "requirescontact", false, "contactrequests", withRequests ? reqs : null, "conversations", null);
    }

    private Object memberInfo(Call c) throws MoodleException {
        long me = c.p().reqLong("referenceuserid");
        boolean withRequests = "1".equals(c.p().get("includecontactrequests"));
        JsonArray out = new JsonArray();
        for (long id : c.p().longs("userids")) {
            JsonObject u = s.user(id);
            if (u != null) out.add(member(u, me, withRequests));
        }
        return out;
    }

    /** core_message_create_contacts: a contact request from the caller to each user (none twice, none to a contact). */
    private Object createContacts(Call c) throws MoodleException {
        JsonArray warnings = new JsonArray();
        for (long id : c.p().longs("userids")) {
            if (s.user(id) == null || id == c.userId()) {
                warnings.add(Json.obj("item", "user", "itemid", id, "warningcode", "contactnotcreated", "message", "The contact could not be created"));
                continue;
            }
            boolean pending = false;
            for (JsonObject r : Json.objects(requests())) {
                pending |= r.get("userid").getAsLong() == c.userId() && r.get("requesteduserid").getAsLong() == id;
            }
            if (!pending && !isContact(c.user(), id)) {
                requests().add(Json.obj("id", requests().size() + 1, "userid", c.userId(), "requesteduserid", id, "timecreated", s.now()));
            }
        }
        return warnings;
    }

    /** Confirm or decline the request userid sent to requesteduserid (the caller); confirming makes both contacts. */
    private Object answerRequest(Call c, boolean confirm) throws MoodleException {
        long from = c.p().reqLong("userid"), to = c.p().reqLong("requesteduserid");
        if (to != c.userId()) throw MoodleException.noPermission("moodle/site:config");
        JsonArray reqs = requests();
        boolean found = false;
        for (int i = reqs.size() - 1; i >= 0; i--) {
            JsonObject r = reqs.get(i).getAsJsonObject();
            if (r.get("userid").getAsLong() == from && r.get("requesteduserid").getAsLong() == to) { reqs.remove(i); found = true; }
        }
        if (!found) throw new MoodleException("moodle_exception", "errorcontactrequestnotfound", "Contact request does not exist", null);
        if (confirm) {
            Json.list(userOrFail(from), "contacts").add(to);
            Json.list(c.user(), "contacts").add(from);
        }
        return new JsonArray();
    }

    private Object userContacts(Call c) throws MoodleException {
        JsonArray out = new JsonArray();
        for (JsonElement id : Json.list(c.user(), "contacts")) {
            JsonObject u = s.user(id.getAsLong());
            if (u != null) out.add(withConversations(member(u, c.userId(), false), u.get("id").getAsLong(), c.userId()));
        }
        return out;
    }

    private JsonObject withConversations(JsonObject member, long other, long me) {
        JsonArray convs = new JsonArray();
        JsonObject conv = privateConversation(me, other);
        if (conv != null) convs.add(Json.obj("id", conv.get("id").getAsLong(), "type", 1, "name", Json.str(conv, "name", ""), "timecreated", Json.lng(conv, "timecreated", s.now())));
        member.add("conversations", convs);
        return member;
    }

    /** Users whose full name holds the text, split into the caller's contacts and the rest. */
    private Object searchUsers(Call c) throws MoodleException {
        String search = c.p().req("search").toLowerCase(Locale.ROOT);
        JsonArray contacts = new JsonArray(), others = new JsonArray();
        for (JsonObject u : Json.objects(s.users())) {
            long id = u.get("id").getAsLong();
            if (id == c.userId() || !State.fullname(u).toLowerCase(Locale.ROOT).contains(search)) continue;
            JsonObject m = withConversations(member(u, c.userId(), false), id, c.userId());
            (isContact(c.user(), id) ? contacts : others).add(m);
        }
        return Json.obj("contacts", contacts, "noncontacts", others);
    }

    // ── conversations ─────────────────────────────────────────────────────────

    private JsonArray conversationsList() {
        return Json.list(s.root(), "conversations");
    }

    private JsonObject conversation(long id) {
        for (JsonObject conv : Json.objects(conversationsList())) if (conv.get("id").getAsLong() == id) return conv;
        return null;
    }

    private JsonObject privateConversation(long a, long b) {
        for (JsonObject conv : Json.objects(conversationsList())) {
            JsonArray m = Json.list(conv, "members");
            if (Json.num(conv, "type", 1) == 1 && m.size() == 2 && Json.containsLong(m, a) && Json.containsLong(m, b)) return conv;
        }
        return null;
    }

    private JsonObject conversationOf(long id, long userId) throws MoodleException {
        JsonObject conv = conversation(id);
        if (conv == null || !Json.containsLong(Json.list(conv, "members"), userId)) {
            throw new MoodleException("moodle_exception", "Conversation does not exist", "Conversation does not exist", null);
        }
        return conv;
    }

    private List<JsonObject> newestFirst(JsonObject conv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : Json.objects(Json.list(conv, "messages"))) out.add(m);
        out.sort(Comparator.comparingLong((JsonObject m) -> m.get("timecreated").getAsLong())
                .thenComparingLong(m -> m.get("id").getAsLong()).reversed());
        return out;
    }

    private int unread(JsonObject conv, long userId) {
        long last = Json.lng(Json.child(conv, "lastread"), String.valueOf(userId), 0);
        int n = 0;
        for (JsonObject m : Json.objects(Json.list(conv, "messages"))) {
            if (m.get("useridfrom").getAsLong() != userId && m.get("id").getAsLong() > last) n++;
        }
        return n;
    }

    private JsonObject message(JsonObject m) {
        return Json.obj("id", m.get("id").getAsLong(), "useridfrom", m.get("useridfrom").getAsLong(), "text", Json.str(m, "text"),
                "timecreated", m.get("timecreated").getAsLong());
    }

    /** A conversation as core_message_get_conversations lists it: the other members, and the newest message only. */
    private JsonObject conversationJson(JsonObject conv, long me) {
        JsonArray members = new JsonArray();
        for (JsonElement id : Json.list(conv, "members")) {
            JsonObject u = s.user(id.getAsLong());
            if (u != null && id.getAsLong() != me) members.add(member(u, me, false));
        }
        List<JsonObject> msgs = newestFirst(conv);
        int type = Json.num(conv, "type", 1);
        int unread = unread(conv, me);
        // ismuted is always false because no mute state exists, where Moodle reports the user's
        // own mute setting for the conversation.
        return Json.obj("id", conv.get("id").getAsLong(), "name", Json.str(conv, "name", ""), "subname", Json.str(conv, "subname"),
                "imageurl", type == 2 ? Json.str(conv, "imageurl", s.siteUrl() + "theme/image.php/boost/core/1/g/g1.png") : null,
                "type", type, "membercount", Json.list(conv, "members").size(), "ismuted", false,
                "isfavourite", Json.containsLong(Json.list(conv, "favourites"), me), "isread", unread == 0,
                "unreadcount", unread == 0 ? null : unread, "members", members,
                "messages", msgs.isEmpty() ? new JsonArray() : Json.arr(message(msgs.get(0))), "candeletemessagesforallusers", false);
    }

    private Object conversations(Call c) throws MoodleException {
        long userid = c.p().reqLong("userid");
        if (userid != c.userId()) throw MoodleException.noPermission("moodle/site:readallmessages");
        String type = c.p().get("type");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject conv : Json.objects(conversationsList())) {
            if (!Json.containsLong(Json.list(conv, "members"), userid)) continue;
            if (type != null && !type.isEmpty() && !type.equals(String.valueOf(Json.num(conv, "type", 1)))) continue;
            if (Json.list(conv, "messages").size() == 0 && Json.num(conv, "type", 1) == 1) continue;
            mine.add(conv);
        }
        mine.sort(Comparator.comparingLong((JsonObject conv) -> {
            List<JsonObject> m = newestFirst(conv);
            return m.isEmpty() ? 0 : m.get(0).get("timecreated").getAsLong();
        }).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject conv : mine) out.add(conversationJson(conv, userid));
        return Json.obj("conversations", out);
    }

    /** The conversation's members and its messages (newest first when newest=1) since timefrom. */
    private Object conversationMessages(Call c) throws MoodleException {
        long me = c.p().reqLong("currentuserid");
        if (me != c.userId()) throw MoodleException.noPermission("moodle/site:readallmessages");
        JsonObject conv = conversationOf(c.p().reqLong("convid"), me);
        long from = c.p().lng("timefrom", 0);
        List<JsonObject> msgs = newestFirst(conv);
        if (!"1".equals(c.p().get("newest"))) java.util.Collections.reverse(msgs);
        JsonArray messages = new JsonArray();
        for (JsonObject m : msgs) if (m.get("timecreated").getAsLong() >= from) messages.add(message(m));
        JsonArray members = new JsonArray();
        for (JsonElement id : Json.list(conv, "members")) {
            JsonObject u = s.user(id.getAsLong());
            if (u != null) members.add(member(u, me, false));
        }
        return Json.obj("id", conv.get("id").getAsLong(), "members", members, "messages", messages);
    }

    /** The private conversation of the two users with its newest messages first; none yet is Moodle's error. */
    private Object conversationBetweenUsers(Call c) throws MoodleException {
        long me = c.p().reqLong("userid");
        if (me != c.userId()) throw MoodleException.noPermission("moodle/site:readallmessages");
        JsonObject conv = privateConversation(me, c.p().reqLong("otheruserid"));
        if (conv == null) throw new MoodleException("moodle_exception", "Conversation does not exist", "error/Conversation does not exist", null);
        JsonObject out = conversationJson(conv, me);
        JsonArray messages = new JsonArray();
        int limit = (int) c.p().lng("messagelimit", 100);
        for (JsonObject m : newestFirst(conv)) if (limit == 0 || messages.size() < limit) messages.add(message(m));
        out.add("messages", messages);
        return out;
    }

    private Object conversationMembers(Call c) throws MoodleException {
        JsonObject conv = conversationOf(c.p().reqLong("conversationid"), c.userId());
        JsonArray out = new JsonArray();
        for (JsonElement id : Json.list(conv, "members")) {
            JsonObject u = s.user(id.getAsLong());
            if (u != null) out.add(member(u, c.userId(), "1".equals(c.p().get("includecontactrequests"))));
        }
        return out;
    }

    private JsonObject addMessage(JsonObject conv, long from, String text) {
        long id = 1;
        for (JsonObject other : Json.objects(conversationsList())) {
            for (JsonObject m : Json.objects(Json.list(other, "messages"))) id = Math.max(id, m.get("id").getAsLong() + 1);
        }
        // The stamp is whichever is later, s.now() or the system clock, where Moodle uses server
        // time alone; a state clock set ahead therefore pushes new messages forward.
        long time = Math.max(s.now(), System.currentTimeMillis() / 1000);
        JsonObject m = Json.obj("id", id, "useridfrom", from, "text", text, "timecreated", time);
        Json.list(conv, "messages").add(m);
        JsonObject lastread = conv.has("lastread") ? conv.getAsJsonObject("lastread") : new JsonObject();
        lastread.addProperty(String.valueOf(from), id);
        conv.add("lastread", lastread);
        return m;
    }

    /** core_message_send_instant_messages: each message goes into the private conversation of the two users. */
    private Object sendInstant(Call c) throws MoodleException {
        JsonArray out = new JsonArray();
        for (Map<String, String> r : c.p().records("messages")) {
            long to = Long.parseLong(r.getOrDefault("touserid", "0"));
            String text = r.getOrDefault("text", "");
            JsonObject other = s.user(to);
            if (other == null || to == c.userId() || text.isBlank()) {
                out.add(Json.obj("msgid", -1, "clientmsgid", r.get("clientmsgid"), "errormessage", "Message was not sent."));
                continue;
            }
            JsonObject conv = privateConversation(c.userId(), to);
            if (conv == null) {
                long id = 1;
                for (JsonObject x : Json.objects(conversationsList())) id = Math.max(id, x.get("id").getAsLong() + 1);
                conv = Json.obj("id", id, "type", 1, "members", Json.arr(c.userId(), to), "messages", new JsonArray(), "timecreated", s.now());
                conversationsList().add(conv);
            }
            JsonObject m = addMessage(conv, c.userId(), text);
            out.add(Json.obj("msgid", m.get("id").getAsLong(), "clientmsgid", r.get("clientmsgid"), "text", text,
                    "timecreated", m.get("timecreated").getAsLong(), "conversationid", conv.get("id").getAsLong(),
                    "useridfrom", c.userId(), "candeletemessagesforallusers", false));
        }
        return out;
    }

    private Object sendToConversation(Call c) throws MoodleException {
        JsonObject conv = conversationOf(c.p().reqLong("conversationid"), c.userId());
        JsonArray out = new JsonArray();
        for (Map<String, String> r : c.p().records("messages")) {
            String text = r.getOrDefault("text", "");
            if (text.isBlank()) throw MoodleException.invalidParameter("messages => text is empty");
            out.add(message(addMessage(conv, c.userId(), text)));
        }
        return out;
    }

    /** Marks every message of the conversation read for the user; Moodle answers null, the app reads an object. */
    private Object markRead(Call c) throws MoodleException {
        long userid = c.p().reqLong("userid");
        if (userid != c.userId()) throw MoodleException.noPermission("moodle/site:deleteanymessage");
        JsonObject conv = conversationOf(c.p().reqLong("conversationid"), userid);
        List<JsonObject> msgs = newestFirst(conv);
        JsonObject lastread = conv.has("lastread") ? conv.getAsJsonObject("lastread") : new JsonObject();
        lastread.addProperty(String.valueOf(userid), msgs.isEmpty() ? 0 : msgs.get(0).get("id").getAsLong());
        conv.add("lastread", lastread);
        return new JsonObject();
    }

    private Object favourite(Call c, boolean set) throws MoodleException {
        long userid = c.p().reqLong("userid");
        if (userid != c.userId()) throw MoodleException.noPermission("moodle/site:readallmessages");
        for (long id : c.p().longs("conversations")) {
            JsonArray favs = Json.list(conversationOf(id, userid), "favourites");
            for (int i = favs.size() - 1; i >= 0; i--) if (favs.get(i).getAsLong() == userid) favs.remove(i);
            if (set) favs.add(userid);
        }
        return new JsonArray();
    }

    /** Deletes the conversations for the user only: their messages are hidden by leaving the members list. */
    private Object deleteConversations(Call c) throws MoodleException {
        long userid = c.p().reqLong("userid");
        if (userid != c.userId()) throw MoodleException.noPermission("moodle/site:deleteanymessage");
        for (long id : c.p().longs("conversationids")) {
            JsonArray members = Json.list(conversationOf(id, userid), "members");
            for (int i = members.size() - 1; i >= 0; i--) if (members.get(i).getAsLong() == userid) members.remove(i);
        }
        return new JsonArray();
    }

    /** Messages of the user's conversations whose text holds the search, newest first, one row each. */
    private Object searchMessages(Call c) throws MoodleException {
        long userid = c.p().reqLong("userid");
        String search = c.p().req("search").toLowerCase(Locale.ROOT);
        List<JsonObject[]> hits = new ArrayList<>();
        for (JsonObject conv : Json.objects(conversationsList())) {
            if (!Json.containsLong(Json.list(conv, "members"), userid)) continue;
            for (JsonObject m : newestFirst(conv)) {
                if (Json.str(m, "text", "").toLowerCase(Locale.ROOT).contains(search)) hits.add(new JsonObject[]{conv, m});
            }
        }
        hits.sort(Comparator.comparingLong((JsonObject[] h) -> h[1].get("timecreated").getAsLong()).reversed());
        JsonArray contacts = new JsonArray();
        for (JsonObject[] h : hits) {
            long other = h[1].get("useridfrom").getAsLong();
            if (other == userid) {
                for (JsonElement id : Json.list(h[0], "members")) if (id.getAsLong() != userid) { other = id.getAsLong(); break; }
            }
            JsonObject u = s.user(other);
            if (u == null) continue;
            contacts.add(Json.obj("userid", other, "fullname", State.fullname(u), "profileimageurl", picture(u),
                    "profileimageurlsmall", picture(u), "ismessaging", true, "sentfromcurrentuser", h[1].get("useridfrom").getAsLong() == userid,
                    "lastmessage", Json.str(h[1], "text"), "lastmessagedate", h[1].get("timecreated").getAsLong(),
                    "messageid", h[1].get("id").getAsLong(), "showonlinestatus", false, "isonline", false, "isread", true,
                    "isblocked", false, "unreadcount", null, "conversationid", h[0].get("id").getAsLong()));
        }
        return Json.obj("contacts", contacts);
    }

    // ── notifications ─────────────────────────────────────────────────────────

    private Object popupNotifications(Call c) throws MoodleException {
        long to = c.p().reqLong("useridto");
        if (to != c.userId()) throw MoodleException.noPermission("moodle/site:readallmessages");
        long offset = c.p().lng("offset", 0), limit = c.p().lng("limit", 0);
        List<JsonObject> mine = new ArrayList<>();
        int unread = 0;
        for (JsonObject n : Json.objects(Json.list(s.root(), "notifications"))) {
            if (n.get("useridto").getAsLong() != to) continue;
            mine.add(n);
            if (!Json.bool(n, "read", false)) unread++;
        }
        mine.sort(Comparator.comparingLong((JsonObject n) -> n.get("timecreated").getAsLong()).reversed());
        if ("0".equals(c.p().get("newestfirst"))) java.util.Collections.reverse(mine);
        JsonArray out = new JsonArray();
        for (int i = (int) offset; i < mine.size() && (limit <= 0 || out.size() < limit); i++) {
            JsonObject n = mine.get(i);
            long time = n.get("timecreated").getAsLong();
            String subject = Json.str(n, "subject", "");
            // Every notification gets the same marker icon, where Moodle picks the icon from the
            // sending component. deleted is fixed to false. Because no read time is stored,
            // timeread repeats timecreated for a read notification, where Moodle gives the moment
            // it was read.
            out.add(Json.obj("id", n.get("id").getAsLong(), "useridfrom", Json.lng(n, "useridfrom", -10), "useridto", to,
                    "subject", subject, "shortenedsubject", subject.length() > 125 ? subject.substring(0, 122) + "..." : subject,
                    "text", Json.str(n, "text", subject), "fullmessage", Json.str(n, "text", subject), "fullmessageformat", 1,
                    "fullmessagehtml", Json.str(n, "text", subject), "smallmessage", Json.str(n, "smallmessage", subject),
                    "contexturl", Json.str(n, "contexturl"), "contexturlname", Json.str(n, "contexturlname"),
                    "timecreated", time, "timecreatedpretty", PRETTY.format(Instant.ofEpochSecond(time)),
                    "timeread", Json.bool(n, "read", false) ? time : null, "read", Json.bool(n, "read", false), "deleted", false,
                    "iconurl", s.siteUrl() + "theme/image.php/boost/core/1/i/marker", "component", Json.str(n, "component", "mod_forum"),
                    "eventtype", Json.str(n, "eventtype", "posts"), "customdata", Json.str(n, "customdata")));
        }
        return Json.obj("notifications", out, "unreadcount", unread);
    }

    /** message_popup_get_unread_popup_notification_count: how many of the user's notifications are unread (a bare number). */
    private Object unreadNotificationCount(Call c) throws MoodleException {
        long to = c.p().reqLong("useridto");
        if (to != c.userId()) throw MoodleException.noPermission("moodle/site:readallmessages");
        int unread = 0;
        for (JsonObject n : Json.objects(Json.list(s.root(), "notifications"))) {
            if (n.get("useridto").getAsLong() == to && !Json.bool(n, "read", false)) unread++;
        }
        return unread;
    }

    /**
     * core_message_get_unread_conversations_count: how many of the user's conversations hold a message they haven't read (a
     * bare number); errorcode "disabled" for a user whose messaging is off (seed flag "messagingdisabled").
     */
    private Object unreadConversationCount(Call c) throws MoodleException {
        long to = c.p().reqLong("useridto");
        if (to != c.userId()) throw MoodleException.noPermission("moodle/site:readallmessages");
        if (Json.bool(c.user(), "messagingdisabled", false)) {
            throw new MoodleException("moodle_exception", "disabled", "Messaging is disabled on this site", null);
        }
        int n = 0;
        for (JsonObject conv : Json.objects(conversationsList())) {
            if (Json.containsLong(Json.list(conv, "members"), to) && unread(conv, to) > 0) n++;
        }
        return n;
    }

    /** The theme's mark-read call: one notification (or all with markallnotifications=1); answers a status text. */
    private Object markNotificationRead(Call c) throws MoodleException {
        long userid = c.p().reqLong("userid");
        if (userid != c.userId()) throw MoodleException.noPermission("moodle/site:readallmessages");
        long id = c.p().lng("messageid", 0);
        boolean all = "1".equals(c.p().get("markallnotifications"));
        for (JsonObject n : Json.objects(Json.list(s.root(), "notifications"))) {
            if (n.get("useridto").getAsLong() == userid && (all || n.get("id").getAsLong() == id)) n.addProperty("read", true);
        }
        return "ok";
    }

    // ── course participants ───────────────────────────────────────────────────

    private static final Map<Integer, String> ROLE_NAMES = Map.of(1, "manager", 3, "editingteacher", 4, "teacher", 5, "student",
            101, "support");

    /**
     * core_enrol_get_enrolled_users: the course's participants with their role; only a participant may list them. The
     * option sortby is id, firstname, lastname or siteorder (lastname, firstname, id — the default).
     */
    private Object enrolledUsers(Call c) throws MoodleException {
        JsonObject course = s.course(c.p().reqLong("courseid"));
        if (course == null) throw MoodleException.missingRecord("course");
        if (s.role(course, c.userId()) == 0) throw MoodleException.notEnrolled();
        String sortby = "siteorder";
        for (int i = 0; c.p().get("options[" + i + "][name]") != null; i++) {
            if ("sortby".equals(c.p().get("options[" + i + "][name]"))) sortby = c.p().get("options[" + i + "][value]");
        }
        Comparator<JsonObject> order = switch (sortby) {
            case "id" -> Comparator.comparingLong(u -> u.get("id").getAsLong());
            case "firstname" -> Comparator.comparing((JsonObject u) -> Json.str(u, "firstname", ""))
                    .thenComparingLong(u -> u.get("id").getAsLong());
            case "lastname", "siteorder" -> Comparator.comparing((JsonObject u) -> Json.str(u, "lastname", ""))
                    .thenComparing(u -> Json.str(u, "firstname", "")).thenComparingLong(u -> u.get("id").getAsLong());
            default -> throw MoodleException.invalidParameter("Invalid sort field: " + sortby);
        };
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject p : Json.objects(Json.list(course, "participants"))) {
            JsonObject u = s.user(p.get("userid").getAsLong());
            if (u != null) users.add(u);
        }
        users.sort(order);
        JsonArray out = new JsonArray();
        for (JsonObject u : users) {
            int role = s.role(course, u.get("id").getAsLong());
            String shortname = ROLE_NAMES.getOrDefault(role, "student");
            out.add(Json.obj("id", u.get("id").getAsLong(), "username", Json.str(u, "username"),
                    "firstname", Json.str(u, "firstname"), "lastname", Json.str(u, "lastname"), "fullname", State.fullname(u),
                    "email", Json.str(u, "email"), "description", Json.str(u, "description"), "descriptionformat", 1,
                    "city", Json.str(u, "city"), "country", Json.str(u, "country"), "lang", Json.str(u, "lang", "en"),
                    "profileimageurl", picture(u), "profileimageurlsmall", picture(u),
                    "customfields", Json.has(u, "customfields") ? u.get("customfields") : null,
                    "roles", Json.arr(Json.obj("roleid", role, "name", "", "shortname", shortname, "sortorder", 0)),
                    "enrolledcourses", Json.arr(Json.obj("id", course.get("id").getAsLong(), "fullname", Json.str(course, "fullname"),
                            "shortname", Json.str(course, "shortname")))));
        }
        return out;
    }
}
