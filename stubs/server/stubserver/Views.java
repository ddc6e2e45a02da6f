// Stand-in for the app's unreachable server: turns state into the JSON the app's models read.
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Key names follow the app's parsing models (SuUser, UrlModel, SuTopic, SuList, SuListItem,
 * SuActivity, SuConversationById ...). Collections use {"values":[...],"_total","_offset","_limit"}:
 * most of the app's lists keep nothing unless "_total" is there.
 */
final class Views {
    private Views() { }

    // ---------------------------------------------------------------- collections

    /** The whole list as one collection. */
    static Obj all(Collection<Obj> items) {
        JSONArray a = new JSONArray();
        for (Obj o : items) a.put(o);
        return new Obj().put("values", a).put("_total", items.size()).put("_offset", 0).put("_limit", items.size());
    }

    /** One page of the list, by the request's offset/limit (or start/limit); everything when no limit is sent. */
    static <T> Obj page(List<T> items, Req r, java.util.function.Function<T, Obj> render) {
        int offset = Math.max(0, r.intParam("offset", r.intParam("start", 0)));
        int limit = r.intParam("limit", -1);
        int end = limit < 0 ? items.size() : Math.min(items.size(), offset + limit);
        JSONArray a = new JSONArray();
        for (int i = offset; i < end; i++) a.put(render.apply(items.get(i)));
        return new Obj().put("values", a).put("_total", items.size()).put("_offset", offset)
                .put("_limit", limit < 0 ? a.length() : limit);
    }

    // ---------------------------------------------------------------- topics and dna

    static Obj topic(State st, State.Topic t, int frequency) {
        int followers = t.followers;
        for (State.User u : st.users.values()) if (u.interests.contains(t.id)) followers++;
        return new Obj().put("id", t.id).put("name", t.name).put("frequency", frequency)
                .put("pic_thumb", t.picThumb).put("pic_med", t.picMed).put("followers", followers)
                .put("dna_color", t.dnaColor);
    }

    static int pagesInTopic(State st, int topicId) {
        int n = 0;
        for (State.Page p : st.pages.values()) if (p.topics.contains(topicId)) n++;
        return n;
    }

    /**
     * A user's interest mix: the topics of the pages they liked (or, with no likes, the interests
     * they picked), as whole percentages of the top five.
     */
    static Obj dna(State st, State.User u) {
        Map<Integer, Integer> weight = new LinkedHashMap<>();
        for (State.Page p : st.likedPages(u)) for (int t : p.topics) weight.merge(t, 1, Integer::sum);
        if (weight.isEmpty()) for (int t : u.interests) weight.put(t, 1);
        List<Map.Entry<Integer, Integer>> top = new ArrayList<>(weight.entrySet());
        top.removeIf(e -> !st.topics.containsKey(e.getKey()));
        top.sort((a, b) -> b.getValue() - a.getValue());
        if (top.size() > 5) top = top.subList(0, 5);
        int sum = 0;
        for (Map.Entry<Integer, Integer> e : top) sum += e.getValue();
        List<Obj> vals = new ArrayList<>();
        int left = 100;
        for (int i = 0; i < top.size(); i++) {
            State.Topic t = st.topics.get(top.get(i).getKey());
            int pct = i == top.size() - 1 ? left : Math.round(100f * top.get(i).getValue() / sum);
            left -= pct;
            vals.add(new Obj().put("interest", t.name).put("percent", pct).put("color", t.dnaColor));
        }
        return all(vals);
    }

    // ---------------------------------------------------------------- users

    static String picture(State.User u, String size) {
        return "http://img.pages.service.example/users/" + u.id + "/" + size + (u.photoVersion > 0 ? "-v" + u.photoVersion : "")
                + ".jpg";
    }

    /** A short user (for lists of users and nested owners/discoverers). */
    static Obj userBrief(State st, State.User u) {
        return new Obj().put("userid", u.id).put("username", u.username).put("name", u.name)
                .put("picture_small", picture(u, "small")).put("picture_med", picture(u, "med"))
                .put("picture_large", picture(u, "large"));
    }

    /** A full profile; the e-mail only for the user themself. */
    static Obj user(State st, State.User u, State.User viewer) {
        Obj o = userBrief(st, u);
        o.put("gender", u.gender).put("location", u.location).put("desc", u.desc);
        int age = st.age(u);
        if (age > 0) o.put("age", age);
        if (viewer != null && viewer.id == u.id) o.put("email", u.email);
        int owned = 0, followedLists = 0;
        for (State.UList l : st.lists.values()) {
            if (l.ownerId == u.id && st.canSee(viewer, l)) owned++;
        }
        for (String id : u.followedLists) if (st.lists.containsKey(id)) followedLists++;
        int shareFrequency = 0;
        if (viewer != null && viewer.id != u.id) {
            for (State.Conversation c : st.conversations.values()) {
                if (c.creatorId == viewer.id && st.participant(c, u) != null) shareFrequency++;
            }
        }
        o.put("likes_count", st.likedPages(u).size()).put("followers_count", u.followers.size())
                .put("following_count", u.following.size()).put("stumbles_count", u.seen.size())
                .put("interests_count", u.interests.size()).put("share_frequency", shareFrequency)
                .put("owned_lists_count", owned).put("followed_lists_count", followedLists)
                .put("reviews", st.reviewCount(u)).put("dna", dna(st, u));
        return o;
    }

    // ---------------------------------------------------------------- pages

    /** A page in the flat form UrlModel reads (also inside guesses, likes, list items). */
    static Obj page(State st, State.Page p, State.User viewer) {
        Obj o = new Obj().put("urlid", p.urlid).put("url", p.url).put("title", p.title)
                .put("picture_small", p.pictureSmall).put("picture_med", p.pictureMed)
                .put("picture_narrow", p.pictureNarrow).put("picture_wide", p.pictureWide)
                .put("views", p.views).put("likes", st.likes(p)).put("tracking_code", "su" + p.urlid);
        o.put("tags", new JSONArray(p.tags));
        State.User d = st.user(p.discovererId);
        if (d != null) o.put("discoverer_id", d.id).put("discoverer", userBrief(st, d));
        List<Obj> ts = new ArrayList<>();
        for (int id : p.topics) {
            State.Topic t = st.topics.get(id);
            if (t != null) ts.add(topic(st, t, pagesInTopic(st, id)));
        }
        o.put("interests", all(ts));
        if (viewer != null) {
            State.Rating r = viewer.ratings.get(p.urlid);
            o.put("userRating", new Obj().put("type", r == null ? 0 : r.type).put("subtype", r == null ? 0 : r.subtype));
            o.put("is_blocked", st.blocked(viewer, p) ? 1 : 0);
        }
        return o;
    }

    static Obj comments(State st, State.Page p) {
        List<Obj> cs = new ArrayList<>();
        for (int i = p.comments.size() - 1; i >= 0; i--) {
            State.Comment c = p.comments.get(i);
            Obj o = new Obj().put("body", c.body).put("timestamp", String.valueOf(c.time / 1000)).put("urlid", p.urlid);
            State.User u = st.user(c.userId);
            if (u != null) o.put("user", userBrief(st, u));
            cs.add(o);
        }
        return all(cs);
    }

    // ---------------------------------------------------------------- lists

    static Obj list(State st, State.UList l, State.User viewer) {
        Obj o = new Obj().put("id", l.id).put("name", l.name).put("description", l.description)
                .put("itemCount", l.items.size()).put("stumbleCount", l.stumbleCount)
                .put("followerCount", l.followers.size()).put("visibility", l.visibility)
                .put("isFollowing", viewer != null && l.followers.contains(viewer.id));
        State.Page thumb = st.page(l.thumbUrlId);
        if (thumb == null && !l.items.isEmpty()) thumb = st.page(l.items.get(0).urlid);
        if (thumb != null) {
            o.put("thumbnail", thumb.pictureMed).put("thumbnail_small", thumb.pictureSmall).put("thumbnail_urlid", thumb.urlid);
        }
        State.User owner = st.user(l.ownerId);
        if (owner != null) o.put("owner", userBrief(st, owner));
        Map<Integer, Integer> weight = new LinkedHashMap<>();
        for (State.ListItem it : l.items) {
            State.Page p = st.page(it.urlid);
            if (p != null) for (int t : p.topics) weight.merge(t, 1, Integer::sum);
        }
        List<Obj> dna = new ArrayList<>();
        int total = 0;
        for (int w : weight.values()) total += w;
        for (Map.Entry<Integer, Integer> e : weight.entrySet()) {
            State.Topic t = st.topics.get(e.getKey());
            if (t != null) dna.add(new Obj().put("interest", t.name).put("percent", Math.round(100f * e.getValue() / total)).put("color", t.dnaColor));
        }
        o.put("dna", all(dna));
        return o;
    }

    static Obj item(State st, State.ListItem it, State.User viewer) {
        State.Page p = st.page(it.urlid);
        Obj o = p == null ? new Obj().put("urlid", it.urlid) : page(st, p, viewer);
        return o.put("id", it.id);
    }

    // ---------------------------------------------------------------- activities and conversations

    static Obj activity(State st, State.Activity a) {
        Obj o = new Obj().put("id", a.id).put("read", a.read).put("group", a.group).put("type", a.type)
                .put("occurred", State.iso(a.time));
        if (a.message != null) o.put("message", a.message);
        if (a.urlId != null) o.put("urlId", a.urlId);
        if (a.sourceUserId > 0) o.put("sourceUserId", a.sourceUserId);
        State.Conversation c = a.conversationId == null ? null : st.conversations.get(a.conversationId);
        if (c != null) {
            State.Page p = st.page(c.contentId);
            Obj d = new Obj().put("id", c.id);
            if (p != null) d.put("url", p.url).put("title", p.title).put("thumbnail", p.pictureMed);
            JSONArray ps = new JSONArray();
            for (State.Participant x : c.participants) ps.put(participant(st, c, x));
            d.put("participants", ps);
            State.User creator = st.user(c.creatorId);
            State.Participant cp = creator == null ? null : st.participant(c, creator);
            if (cp != null) {
                d.put("originator", new Obj().put("id", cp.id).put("email", cp.email == null ? "" : cp.email)
                        .put("conversationUrl", conversationUrl(c, cp)).put("suUserId", creator.id)
                        .put("suUserName", creator.username));
            }
            o.put("conversationDetails", d);
        }
        return o;
    }

    static String conversationUrl(State.Conversation c, State.Participant p) {
        return "https://svc.service.example/convo/c/" + c.id + "?p=" + p.id;
    }

    static Obj participant(State st, State.Conversation c, State.Participant p) {
        Obj o = new Obj().put("id", p.id).put("name", p.name == null ? "" : p.name)
                .put("conversationUrl", conversationUrl(c, p));
        if (p.email != null) o.put("email", p.email);
        State.User u = st.user(p.suUserId);
        if (u != null) o.put("suUserId", u.id).put("suUserName", u.username).put("thumbnail", picture(u, "small"));
        return o;
    }

    static Obj event(State st, State.Conversation c, State.Event e) {
        State.Participant by = st.participantById(c, e.createdBy);
        return new Obj().put("id", String.valueOf(e.id)).put("message", e.message).put("type", e.type)
                .put("createdBy", e.createdBy).put("createdByName", by == null || by.name == null ? "" : by.name)
                .put("createdAt", State.iso(e.time));
    }

    /** SuConversationById: participants and events are bare arrays. */
    static Obj conversation(State st, State.Conversation c, long eventsSince) {
        Obj o = new Obj().put("id", c.id);
        State.Page p = st.page(c.contentId);
        Obj topic = new Obj().put("id", c.contentId).put("type", c.contentType);
        if (p != null) topic.put("title", p.title).put("thumbnail", p.pictureMed).put("url", p.url);
        o.put("topic", topic);
        JSONArray ps = new JSONArray();
        for (State.Participant x : c.participants) ps.put(participant(st, c, x));
        o.put("participants", ps);
        JSONArray es = new JSONArray();
        for (State.Event e : c.events) if (e.id > eventsSince) es.put(event(st, c, e));
        o.put("events", es);
        return o;
    }
}
