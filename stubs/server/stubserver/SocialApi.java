// Stand-in for the app's unreachable server: activity feed, push devices and settings, conversations.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activities: a scope made only of group names (follow, share, conversation, comma separated, as
 * ApiEndpoints.getFeatureList() gives) filters by group; any other scope (a user id) means all.
 * Each scope keeps its own last_checked; "new" counts activities after it, "unread" those not
 * marked read. Conversations: creating one about a page shares it: every invited user gets a
 * "share" activity; later invitations give "conversation"/"conversationparticipantsinvited" and
 * comments "conversation"/"conversationcommentadded" to the other participants, each with a push
 * message (pn.conv.invite / pn.conv.update) unless the receiver turned it off. Only
 * participants may read or write a conversation (20020). Event ids count up from 1 within a
 * conversation; eventsSince takes such an id (or a time in the app's ISO form).
 */
final class SocialApi {
    private SocialApi() { }

    private static final Set<String> GROUPS = new HashSet<>(Arrays.asList("follow", "share", "conversation"));

    static void register(Router r) {
        r.add("GET", "api", "activities", SocialApi::activities);
        r.add("GET", "api", "activities/snapshot", SocialApi::snapshot);
        r.add("PUT", "api", "activities/snapshot", SocialApi::putSnapshot);
        r.add("PUT", "api", "activities/{id}/read", SocialApi::read);
        r.add("POST", "api", "notif/recipients/me/devices", SocialApi::addDevice);
        r.add("DELETE", "api", "notif/recipients/me/devices/{token}", SocialApi::removeDevice);
        r.add("GET", "api", "notif/recipients/me/settings", SocialApi::settings);
        r.add("POST", "api", "notif/recipients/me/settings", SocialApi::patchSettings);
        r.add("GET", "convo", "auth/token", SocialApi::convoToken);
        r.add("POST", "convo", "conversations", SocialApi::createConversation);
        r.add("GET", "convo", "conversations/{id}", SocialApi::getConversation);
        r.add("POST", "convo", "conversations/{id}/comments", SocialApi::comment);
        r.add("POST", "convo", "conversations/{id}/participants", SocialApi::invite);
    }

    // ---------------------------------------------------------------- activities

    static Set<String> groups(String scope) {
        if (scope == null) return null;
        Set<String> gs = new HashSet<>(Arrays.asList(scope.split("\\s*,\\s*")));
        return GROUPS.containsAll(gs) ? gs : null;
    }

    static List<State.Activity> inScope(State.User u, String scope) {
        Set<String> gs = groups(scope);
        List<State.Activity> out = new ArrayList<>();
        for (State.Activity a : u.activities) if (gs == null || gs.contains(a.group)) out.add(0, a);
        return out;
    }

    static Obj activities(Req r) {
        State.User me = r.me();
        List<State.Activity> as = inScope(me, r.str("scope"));
        return new Obj().put("activities", Views.page(as, r, a -> Views.activity(r.st, a)));
    }

    static Obj snapshotOf(State.User u, String scope) {
        String key = scope == null ? "" : scope;
        String last = u.lastChecked.getOrDefault(key, State.iso(0));
        long lastSec = State.parseIso(last) / 1000;
        int fresh = 0, unread = 0;
        List<State.Activity> as = inScope(u, scope);
        for (State.Activity a : as) {
            if (a.time / 1000 > lastSec) fresh++;
            if (!a.read) unread++;
        }
        return new Obj().put("new", fresh).put("total", as.size()).put("unread", unread).put("last_checked", last);
    }

    static Obj snapshot(Req r) {
        return snapshotOf(r.me(), r.str("scope"));
    }

    static Obj putSnapshot(Req r) {
        State.User me = r.me();
        String last = r.need("last_checked");
        if (State.parseIso(last) < 0) throw ApiError.param("last_checked");
        String scope = r.str("scope");
        me.lastChecked.put(scope == null ? "" : scope, last);
        return snapshotOf(me, scope);
    }

    static Obj read(Req r) {
        State.User me = r.me();
        for (State.Activity a : me.activities) {
            if (a.id.equals(r.var("id"))) {
                a.read = r.bool("read", true);
                return new Obj();
            }
        }
        throw ApiError.notFound("Activity " + r.var("id"));
    }

    // ---------------------------------------------------------------- push

    static Obj addDevice(Req r) {
        State.User me = r.me();
        State.Device d = new State.Device();
        d.token = r.need("deviceToken");
        me.devices.put(d.token, d);
        return new Obj();
    }

    static Obj removeDevice(Req r) {
        State.User me = r.me();
        if (me.devices.remove(r.var("token")) == null) throw ApiError.notFound("Device " + r.var("token"));
        return new Obj();
    }

    static Obj settings(Req r) {
        Obj o = new Obj();
        for (Map.Entry<String, Boolean> e : r.me().push.entrySet()) o.put(e.getKey(), e.getValue().booleanValue());
        return o;
    }

    /**
     * A JSON patch: [{"op":"replace","path":"receive-new-followers","value":false}], a leading '/'
     * allowed. As in RFC 6902, "replace" needs an existing setting (404 otherwise); "add" may make one.
     */
    static Obj patchSettings(Req r) {
        State.User me = r.me();
        JSONArray ops = r.jsonArrayBody();
        Map<String, Boolean> next = new java.util.LinkedHashMap<>(me.push);
        for (int i = 0; i < ops.length(); i++) {
            JSONObject op = ops.optJSONObject(i);
            if (op == null) throw ApiError.param("body[" + i + "]");
            String kind = op.optString("op"), path = op.optString("path").replaceFirst("^/", "");
            Object v = op.opt("value");
            if (!kind.equals("replace") && !kind.equals("add")) throw ApiError.param("op " + kind);
            if (path.isEmpty()) throw ApiError.param("path");
            if (!(v instanceof Boolean)) throw ApiError.param("value (a boolean)");
            if (kind.equals("replace") && !next.containsKey(path)) throw ApiError.notFound("Setting " + path);
            next.put(path, (Boolean) v);
        }
        me.push.clear();
        me.push.putAll(next);
        return new Obj();
    }

    // ---------------------------------------------------------------- conversations

    /** The app keeps the token but sends it nowhere, so it is not recorded. */
    static Obj convoToken(Req r) {
        r.me();
        return new Obj().put("token", r.st.newToken());
    }

    static State.Conversation conversationFor(Req r, State.User me) {
        State.Conversation c = r.st.conversations.get(r.var("id"));
        if (c == null) throw ApiError.notFound("Conversation " + r.var("id"));
        if (r.st.participant(c, me) == null) throw new ApiError(403, 20020, "You are not in this conversation");
        return c;
    }

    /** Adds suUserIds[], emails[] (an e-mail of an account adds that user) and participants[] (outside ids). */
    static List<State.Participant> addInvitees(Req r, State.Conversation c) {
        List<State.Participant> added = new ArrayList<>();
        for (String id : r.list("suUserIds")) {
            State.User u = r.st.user(State.parseIntOr(id, -1));
            if (u == null) throw ApiError.notFound("User " + id);
            State.Participant p = r.st.addParticipant(c, u, null, null);
            if (p != null) added.add(p);
        }
        for (String email : r.list("emails")) {
            if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) throw ApiError.bad(13110, "Invalid e-mail address: " + email);
            State.User u = r.st.userByEmail(email);
            State.Participant p = r.st.addParticipant(c, u, u == null ? email : null, null);
            if (p != null) added.add(p);
        }
        for (String ext : r.list("participants")) {
            State.Participant p = r.st.addParticipant(c, null, null, ext);
            if (p != null) added.add(p);
        }
        return added;
    }

    static Obj createConversation(Req r) {
        State.User me = r.me();
        String type = r.str("contentType") == null ? "url" : r.str("contentType");
        if (!type.equals("url")) throw ApiError.param("contentType");
        State.Page page = r.st.page(r.need("contentId"));
        if (page == null) throw ApiError.notFound("Page " + r.str("contentId"));
        State.Conversation c = r.st.newConversation(me, type, page.urlid);
        State.Participant mine = r.st.addParticipant(c, me, null, null);
        List<State.Participant> invited = addInvitees(r, c);
        invited.removeIf(p -> p.suUserId == me.id);
        if (invited.isEmpty()) {
            r.st.conversations.remove(c.id);
            throw ApiError.param("suUserIds, emails or participants");
        }
        String msg = r.str("initialMessage");
        r.st.addEvent(c, "create", msg, mine);
        page.shares++;
        for (State.Participant p : invited) {
            State.User u = r.st.user(p.suUserId);
            if (u != null) r.st.push(u, "receive-conversation-invite", "pn.conv.invite",
                    r.st.addActivity(u, "share", "share", me, page.urlid, msg, c.id), me, page.title);
        }
        return Views.conversation(r.st, c, 0);
    }

    static Obj getConversation(Req r) {
        State.User me = r.me();
        State.Conversation c = conversationFor(r, me);
        String since = r.str("eventsSince");
        long after = 0;
        if (since != null) {
            long t = State.parseIso(since);
            if (t >= 0) {
                after = 0;
                for (State.Event e : c.events) if (e.time / 1000 <= t / 1000) after = e.id;
            } else {
                after = State.parseIntOr(since, -1);
                if (after < 0) throw ApiError.param("eventsSince");
            }
        }
        return Views.conversation(r.st, c, after);
    }

    static Obj comment(Req r) {
        State.User me = r.me();
        State.Conversation c = conversationFor(r, me);
        String msg = r.str("message");
        if (msg == null) throw ApiError.bad(20010, "A comment needs some text");
        State.Event e = r.st.addEvent(c, "comment", msg, r.st.participant(c, me));
        for (State.Participant p : c.participants) {
            State.User u = r.st.user(p.suUserId);
            if (u != null && u.id != me.id) r.st.push(u, "receive-conversation-comment-added", "pn.conv.update",
                    r.st.addActivity(u, "conversation", "conversationcommentadded", me, c.contentId, msg, c.id), me, title(r, c));
        }
        return Views.event(r.st, c, e);
    }

    /** The title of the page a conversation is about, for its push messages. */
    static String title(Req r, State.Conversation c) {
        State.Page p = r.st.page(c.contentId);
        return p == null ? "" : p.title;
    }

    static Obj invite(Req r) {
        State.User me = r.me();
        State.Conversation c = conversationFor(r, me);
        List<State.Participant> added = addInvitees(r, c);
        if (added.isEmpty()) throw ApiError.param("suUserIds, emails or participants (someone new)");
        String msg = r.str("invitationMessage");
        r.st.addEvent(c, "invite", msg, r.st.participant(c, me));
        for (State.Participant p : added) {
            State.User u = r.st.user(p.suUserId);
            if (u != null) r.st.push(u, "receive-conversation-invite", "pn.conv.invite",
                    r.st.addActivity(u, "conversation", "conversationparticipantsinvited", me, c.contentId, msg, c.id), me, title(r, c));
        }
        return new Obj();
    }
}
