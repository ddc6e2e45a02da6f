// Stand-in for the app's unreachable server: follows, users, photos, interests and keyword search.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

final class PeopleApi {
    private PeopleApi() { }

    static void register(Router r) {
        r.add("POST", "api", "connection/follow/{id}", PeopleApi::follow);
        r.add("POST", "api", "connection/unfollow/{id}", PeopleApi::unfollow);
        r.add("GET", "api", "connection/{id}/following", q -> connections(q, "following"));
        r.add("GET", "api", "connection/{id}/followers", q -> connections(q, "followers"));
        r.add("GET", "api", "connection/{id}/mutual", q -> connections(q, "mutual"));
        r.add("GET", "api", "user/0/users", PeopleApi::users);
        r.add("POST", "api", "user/{id}/photo", PeopleApi::photo);
        r.add("GET", "api", "interests", q -> catalogue(q, false));
        r.add("GET", "api", "interests/signup", q -> catalogue(q, true));
        r.add("GET", "api", "user/{id}/interests", PeopleApi::userInterests);
        r.add("POST", "api", "user/{id}/interests", PeopleApi::saveInterests);
        r.add("GET", "api", "explore/autocomplete/{q}", PeopleApi::autocomplete);
    }

    /** Following someone tells them (a "follow" activity and a push), once per new follow. */
    static Obj follow(Req r) {
        State.User me = r.me();
        State.User t = r.userVar("id");
        if (t.id == me.id) throw ApiError.bad(12010, "You cannot follow yourself");
        if (!me.following.contains(t.id)) {
            r.st.follow(me, t);
            State.Activity a = r.st.addActivity(t, "follow", "follow", me, null, me.username + " is now following you", null);
            r.st.push(t, "receive-new-followers", "pn.following", a, me, null);
        }
        return new Obj();
    }

    static Obj unfollow(Req r) {
        State.User me = r.me();
        State.User t = r.userVar("id");
        r.st.unfollow(me, t);
        return new Obj();
    }

    /** mutual: people the user follows who follow them back. Newest connection first. */
    static Obj connections(Req r, String which) {
        State.User u = r.userVar("id");
        Set<Integer> ids;
        if (which.equals("following")) ids = u.following;
        else if (which.equals("followers")) ids = u.followers;
        else {
            ids = new LinkedHashSet<>(u.following);
            ids.retainAll(u.followers);
        }
        List<State.User> us = new ArrayList<>();
        for (int id : ids) if (r.st.user(id) != null) us.add(0, r.st.user(id));
        State.User v = r.user();
        return new Obj().put(which, Views.page(us, r, x -> Views.user(r.st, x, v))).put("user", Views.user(r.st, u, v));
    }

    static Obj users(Req r) {
        List<Obj> out = new ArrayList<>();
        State.User v = r.user();
        for (String id : r.list("userids")) {
            State.User u = r.st.user(State.parseIntOr(id, -1));
            if (u != null) out.add(Views.user(r.st, u, v));
        }
        return new Obj().put("users", Views.all(out));
    }

    static Obj photo(Req r) {
        State.User me = r.selfVar("id");
        String image = r.str("image");
        if (image == null) throw ApiError.param("image");
        me.photoVersion++;
        me.photo = image;
        return new Obj();
    }

    /** Categories with their topics, plus "popular" (most followed) or, for sign-up, "signup" (the picks). */
    static Obj catalogue(Req r, boolean signup) {
        State st = r.st;
        JSONArray cats = new JSONArray();
        List<Obj> extra = new ArrayList<>();
        for (State.Category c : st.categories) {
            List<Obj> ts = new ArrayList<>();
            for (State.Topic t : c.topics) {
                ts.add(Views.topic(st, t, Views.pagesInTopic(st, t.id)));
                if (signup && t.signup) extra.add(Views.topic(st, t, Views.pagesInTopic(st, t.id)));
            }
            cats.put(Views.all(ts).put("name", c.name));
        }
        Obj o = new Obj().put("interests", new Obj().put("values", cats).put("_total", cats.length()));
        if (signup) return o.put("signup", Views.all(extra));
        List<Obj> pop = new ArrayList<>();
        for (State.Topic t : st.topics.values()) pop.add(Views.topic(st, t, Views.pagesInTopic(st, t.id)));
        pop.sort((a, b) -> b.optInt("followers") - a.optInt("followers"));
        return o.put("popular", Views.all(pop.subList(0, Math.min(10, pop.size()))));
    }

    /** A user's picked topics; frequency is how many of their likes fall in the topic. */
    static Obj userInterests(Req r) {
        State st = r.st;
        State.User u = r.userVar("id");
        List<State.Topic> ts = new ArrayList<>();
        for (int id : u.interests) if (st.topics.containsKey(id)) ts.add(st.topics.get(id));
        List<State.Page> liked = st.likedPages(u);
        return new Obj().put("interests", Views.page(ts, r, t -> {
            int f = 0;
            for (State.Page p : liked) if (p.topics.contains(t.id)) f++;
            return Views.topic(st, t, f);
        })).put("user", Views.user(st, u, r.user()));
    }

    /** Replaces the user's interests with interests[] (the app sends the whole set). */
    static Obj saveInterests(Req r) {
        State.User me = r.selfVar("id");
        List<Integer> ids = new ArrayList<>();
        for (String s : r.list("interests")) {
            int id = State.parseIntOr(s, -1);
            if (!r.st.topics.containsKey(id)) throw ApiError.bad(17010, "Unknown interest: " + s);
            ids.add(id);
        }
        me.interests.clear();
        me.interests.addAll(ids);
        return new Obj();
    }

    /**
     * SuCategories: one "default" category whose keywords are the query itself (mode keyword) and
     * then the topics whose name contains it (mode interest, names starting with it first).
     */
    static Obj autocomplete(Req r) {
        String q = r.var("q").trim();
        String low = q.toLowerCase(Locale.ROOT);
        JSONArray kws = new JSONArray();
        if (!q.isEmpty()) {
            kws.put(new Obj().put("label", q).put("mode", "keyword").put("topicid", "").put("highlight", true));
        }
        List<State.Topic> hits = new ArrayList<>();
        for (State.Topic t : r.st.topics.values()) if (!low.isEmpty() && t.name.toLowerCase(Locale.ROOT).contains(low)) hits.add(t);
        hits.sort((a, b) -> {
            boolean pa = a.name.toLowerCase(Locale.ROOT).startsWith(low), pb = b.name.toLowerCase(Locale.ROOT).startsWith(low);
            return pa != pb ? (pa ? -1 : 1) : b.followers - a.followers;
        });
        for (State.Topic t : hits.subList(0, Math.min(8, hits.size()))) {
            kws.put(new Obj().put("label", t.name).put("mode", "interest").put("topicid", String.valueOf(t.id))
                    .put("highlight", false).put("pic_med", t.picMed).put("pic_thumb", t.picThumb));
        }
        JSONArray cats = new JSONArray().put(new Obj().put("label", "default").put("keywords", kws));
        return new Obj().put("categories", cats);
    }
}
