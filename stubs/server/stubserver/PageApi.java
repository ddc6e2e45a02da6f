// Stand-in for the app's unreachable server: stumbling, pages, ratings, history, submits and reports.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stumble rules: a guess is a catalogue page the user has not seen, not rated, whose domain they
 * have not blocked, that the client does not hold (guess_urlids[]) or filter (filter_urls[]), and
 * that was not already handed out and still unseen; only when no such page is left are handed-out
 * unseen pages offered again. A guess-only call with guesses=0 (how the app reports pages seen)
 * marks guess_urlids[] seen. Modes pick and order the candidates:
 * all (the user's interests first, then most liked), interest (interests[]), photo/video/news
 * (the page kind), domain (domains[], sub-domains too), keyword (every word in the title, tags,
 * topic names or address), user (userids[]: liked by them, as their likes are listed, seen or
 * rated by the viewer or not), activity (liked or discovered by everyone else, newest first),
 * trending (likes and shares of the last week, then views), list (listId from listPosition on,
 * wrapping round to its start, seen or not, with list_position).
 * Without a session a per-client visitor record is used.
 */
final class PageApi {
    private PageApi() { }

    static void register(Router r) {
        for (String mode : new String[] {"all", "interest", "photo", "video", "domain", "keyword", "user", "news",
                "activity", "trending", "list"}) {
            r.add("POST", "api", "stumble/" + mode, q -> stumble(q, mode));
        }
        r.add("GET", "api", "url", PageApi::getUrl);
        r.add("GET", "api", "url/urls", PageApi::getUrls);
        r.add("GET", "api", "url/{id}/likers", PageApi::likers);
        r.add("POST", "api", "report/seenurls", PageApi::seen);
        r.add("POST", "api", "report/timers", PageApi::timers);
        r.add("POST", "api", "discovery/rating", PageApi::rate);
        r.add("DELETE", "api", "discovery/{id}/rating", PageApi::unrate);
        r.add("POST", "api", "domain/{id}/block", q -> block(q, true));
        r.add("POST", "api", "domain/{id}/unblock", q -> block(q, false));
        r.add("GET", "api", "history/{id}/likes/all", PageApi::likes);
        r.add("GET", "api", "history/{id}/likes/search", PageApi::searchLikes);
        r.add("GET", "api", "history/{id}/stumbles", PageApi::stumbles);
        r.add("POST", "api", "submit", PageApi::submit);
        r.add("POST", "api", "report/misclassified", PageApi::misclassified);
        r.add("POST", "api", "report/wrongLanguage", PageApi::wrongLanguage);
        for (String via : new String[] {"email", "sms", "external"}) {
            r.add("POST", "api", "message/report/" + via, q -> share(q, via));
        }
        r.add("GET", "api", "suggest/urls", q -> feed(q, false));
        r.add("GET", "api", "suggest/visitor/urls", q -> feed(q, true));
        r.add("POST", "api", "client/location", PageApi::location);
        r.add("POST", "site", "track/events", PageApi::trackEvents);
    }

    // ---------------------------------------------------------------- stumble

    static Obj stumble(Req r, String mode) {
        State st = r.st;
        State.User viewer = r.user();
        State.User u = r.meOrVisitor();
        int n = Math.max(0, Math.min(50, r.intParam("guesses", 10)));
        List<String> held = r.list("guess_urlids");
        List<Obj> out = new ArrayList<>();
        if (n == 0) {
            for (String id : held) st.markSeen(u, id);
        } else if (mode.equals("list")) {
            State.UList l = st.lists.get(r.str("listId"));
            if (l == null || !st.canSee(viewer, l)) throw ApiError.notFound("List " + r.str("listId"));
            int size = l.items.size();
            int pos = size == 0 ? 0 : Math.floorMod(r.intParam("listPosition", 0), size);
            for (int k = 0, i = pos; k < size && out.size() < n; k++, i = (pos + k) % size) {
                State.Page p = st.page(l.items.get(i).urlid);
                if (p != null) out.add(Views.page(st, p, viewer).put("list_position", i));
            }
            l.stumbleCount++;
        } else {
            Set<String> skipUrls = new HashSet<>();
            for (String f : r.list("filter_urls")) skipUrls.add(State.normalizeUrl(f));
            Set<String> skip = new HashSet<>(held);
            List<State.Page> ranked = candidates(r, u, mode);
            List<State.Page> fresh = new ArrayList<>(), again = new ArrayList<>();
            // A user's likes are theirs to go through, seen or rated by the viewer or not.
            boolean theirs = mode.equals("user");
            for (State.Page p : ranked) {
                if (!theirs && (u.seen.containsKey(p.urlid) || u.ratings.containsKey(p.urlid)) || st.blocked(u, p)
                        || skip.contains(p.urlid) || skipUrls.contains(State.normalizeUrl(p.url))) continue;
                (u.served.contains(p.urlid) ? again : fresh).add(p);
            }
            List<State.Page> pick = fresh.isEmpty() ? again : fresh;
            for (State.Page p : pick) {
                if (out.size() >= n) break;
                out.add(Views.page(st, p, viewer));
                u.served.add(p.urlid);
            }
        }
        Obj ans = new Obj().put("guesses", Views.all(out)).put("buffer_threshold", 2);
        if (!r.bool("guess_only", false) && !out.isEmpty()) {
            // Not a guess-only call: the app reads one page under "url".
            ans.put("url", out.get(0)).put("urlid", out.get(0).optString("urlid"));
        }
        return ans;
    }

    private static List<State.Page> candidates(Req r, State.User u, String mode) {
        State st = r.st;
        List<State.Page> all = new ArrayList<>(st.pages.values());
        List<State.Page> out = new ArrayList<>();
        switch (mode) {
            case "all": {
                all.sort(Comparator.comparingInt((State.Page p) -> -interestScore(u, p)).thenComparingInt(p -> -st.likes(p)));
                return all;
            }
            case "interest": {
                Set<Integer> ids = new HashSet<>();
                for (String s : r.list("interests")) ids.add(State.parseIntOr(s, -1));
                if (ids.isEmpty()) throw ApiError.param("interests");
                for (State.Page p : all) for (int t : p.topics) if (ids.contains(t)) { out.add(p); break; }
                out.sort(Comparator.comparingInt((State.Page p) -> -st.likes(p)));
                return out;
            }
            case "photo": case "video": case "news": {
                for (State.Page p : all) if (p.kind.equals(mode)) out.add(p);
                return out;
            }
            case "domain": {
                List<String> ds = new ArrayList<>();
                for (String d : r.list("domains")) {
                    String x = d.toLowerCase(Locale.ROOT).replaceFirst("^https?://", "").replaceFirst("/.*$", "").replaceFirst("^www\\.", "");
                    if (!x.isEmpty()) ds.add(x);
                }
                if (ds.isEmpty()) throw ApiError.param("domains");
                for (State.Page p : all) for (String d : ds) if (p.domain.equals(d) || p.domain.endsWith("." + d)) { out.add(p); break; }
                return out;
            }
            case "keyword": {
                String k = r.str("keyword");
                if (k == null) throw ApiError.param("keyword");
                String[] words = k.toLowerCase(Locale.ROOT).split("\\s+");
                for (State.Page p : all) if (matches(st, p, words)) out.add(p);
                out.sort(Comparator.comparingInt((State.Page p) -> -st.likes(p)));
                return out;
            }
            case "user": {
                Set<Integer> ids = new LinkedHashSet<>();
                for (String s : r.list("userids")) ids.add(State.parseIntOr(s, -1));
                if (ids.isEmpty()) throw ApiError.param("userids");
                for (int id : ids) if (st.user(id) != null) out.addAll(st.likedPages(st.user(id)));
                return out;
            }
            case "activity": {
                Set<Integer> others = new LinkedHashSet<>(st.users.keySet());
                others.remove(u.id);
                return byPeople(st, others);
            }
            case "trending": {
                long week = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
                all.sort(Comparator.comparingLong((State.Page p) -> {
                    int recent = 0;
                    for (State.User x : st.users.values()) {
                        State.Rating rt = x.ratings.get(p.urlid);
                        if (rt != null && rt.type == 1 && rt.time >= week) recent++;
                    }
                    return -(recent * 1000L + p.shares * 500L + p.views);
                }));
                return all;
            }
            default:
                throw ApiError.notFound("Stumble mode " + mode);
        }
    }

    private static int interestScore(State.User u, State.Page p) {
        int s = 0;
        for (int t : p.topics) if (u.interests.contains(t)) s++;
        return s;
    }

    private static boolean matches(State st, State.Page p, String[] words) {
        StringBuilder hay = new StringBuilder(p.title).append(' ').append(p.url).append(' ').append(String.join(" ", p.tags));
        for (int t : p.topics) if (st.topics.containsKey(t)) hay.append(' ').append(st.topics.get(t).name);
        String h = hay.toString().toLowerCase(Locale.ROOT);
        for (String w : words) if (!w.isEmpty() && !h.contains(w)) return false;
        return true;
    }

    /** Pages liked or discovered by these users, newest first. */
    private static List<State.Page> byPeople(State st, Set<Integer> ids) {
        List<Object[]> hits = new ArrayList<>();
        for (int id : ids) {
            State.User x = st.user(id);
            if (x == null) continue;
            for (Map.Entry<String, State.Rating> e : x.ratings.entrySet()) {
                if (e.getValue().type == 1 && st.page(e.getKey()) != null) hits.add(new Object[] {st.page(e.getKey()), e.getValue().time});
            }
        }
        for (State.Page p : st.pages.values()) if (ids.contains(p.discovererId)) hits.add(new Object[] {p, p.created});
        hits.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        List<State.Page> out = new ArrayList<>();
        for (Object[] h : hits) if (!out.contains(h[0])) out.add((State.Page) h[0]);
        return out;
    }

    // ---------------------------------------------------------------- pages

    /** The page named by urlid or url; with create, an unknown web address becomes a new page. */
    static State.Page pageFrom(Req r, boolean create, State.User discoverer) {
        String id = r.str("urlid");
        if (id != null) {
            State.Page p = r.st.page(id);
            if (p == null) throw ApiError.notFound("Page " + id);
            return p;
        }
        String url = r.str("url");
        if (url == null) throw ApiError.param("urlid or url");
        State.Page p = r.st.page(url);
        if (p == null) p = r.st.pageByUrl(url);
        if (p != null) return p;
        if (!State.isWebUrl(url)) throw ApiError.bad(15010, "Not a web address: " + url);
        if (!create) throw new ApiError(404, 15040, "Address not known yet: " + url);
        return r.st.discover(url, discoverer);
    }

    static Obj getUrl(Req r) {
        State.Page p = pageFrom(r, false, null);
        return Views.page(r.st, p, r.user()).put("comments", Views.comments(r.st, p));
    }

    static Obj getUrls(Req r) {
        List<Obj> out = new ArrayList<>();
        State.User v = r.user();
        for (String id : r.list("urlids")) {
            State.Page p = r.st.page(id);
            if (p != null) out.add(Views.page(r.st, p, v));
        }
        return new Obj().put("urls", Views.all(out));
    }

    static Obj likers(Req r) {
        State.Page p = r.pageVar("id");
        List<State.User> ls = r.st.likers(p);
        return Views.page(r.st, p, r.user()).put("likers", Views.page(ls, r, u -> Views.userBrief(r.st, u)));
    }

    static Obj seen(Req r) {
        State.User u = r.meOrVisitor();
        for (String id : r.list("urlids")) r.st.markSeen(u, id);
        return new Obj();
    }

    static Obj timers(Req r) {
        String id = r.need("urlid");
        if (r.st.page(id) == null) throw ApiError.notFound("Page " + id);
        r.st.report("timers", r.user(), id, r.raw("stumbleinfo"));
        return new Obj();
    }

    static Obj rate(Req r) {
        State.User me = r.me();
        int type = r.intParam("type", 0);
        if (type != 1 && type != -1) throw ApiError.param("type");
        int subtype = r.intParam("subtype", 0);
        State.Page p = pageFrom(r, true, me);
        r.st.rate(me, p.urlid, type, subtype, System.currentTimeMillis());
        r.st.markSeen(me, p.urlid);
        return Views.page(r.st, p, me).put("dna", Views.dna(r.st, me));
    }

    static Obj unrate(Req r) {
        State.User me = r.me();
        State.Page p = r.pageVar("id");
        me.ratings.remove(p.urlid);
        return Views.page(r.st, p, me).put("dna", Views.dna(r.st, me));
    }

    /** The path names a page (its domain is meant) or, failing that, a domain itself. */
    static Obj block(Req r, boolean block) {
        State.User me = r.me();
        String v = r.var("id");
        State.Page p = r.st.page(v);
        String domain = p != null ? p.domain : v.toLowerCase(Locale.ROOT).replaceFirst("^www\\.", "");
        if (p == null && !domain.contains(".")) throw ApiError.notFound("Page " + v);
        if (block) me.blockedDomains.add(domain);
        else me.blockedDomains.remove(domain);
        return p != null ? Views.page(r.st, p, me) : new Obj().put("is_blocked", block ? 1 : 0);
    }

    static Obj likes(Req r) {
        State.User u = r.userVar("id");
        List<State.Page> ps = r.st.likedPages(u);
        State.User v = r.user();
        return new Obj().put("likes", Views.page(ps, r, p -> Views.page(r.st, p, v))).put("user", Views.user(r.st, u, v));
    }

    static Obj searchLikes(Req r) {
        State.User u = r.userVar("id");
        String q = r.str("q");
        String[] words = q == null ? new String[0] : q.toLowerCase(Locale.ROOT).split("\\s+");
        List<Obj> out = new ArrayList<>();
        State.User v = r.user();
        for (State.Page p : r.st.likedPages(u)) if (matches(r.st, p, words)) out.add(Views.page(r.st, p, v));
        return new Obj().put("likes", Views.all(out));
    }

    static Obj stumbles(Req r) {
        State.User u = r.userVar("id");
        if (r.me().id != u.id) throw ApiError.forbidden("Stumble history is private");
        List<State.Page> ps = new ArrayList<>();
        for (String id : u.seen.keySet()) if (r.st.page(id) != null) ps.add(0, r.st.page(id));
        return new Obj().put("stumbles", Views.page(ps, r, p -> Views.page(r.st, p, u))).put("user", Views.user(r.st, u, u));
    }

    // ---------------------------------------------------------------- submit and reports

    static Obj submit(Req r) {
        State.User me = r.me();
        String url = r.str("url");
        if (url == null) throw ApiError.param("url");
        if (!State.isWebUrl(url)) throw ApiError.bad(15010, "Not a web address: " + url);
        State.Page p = r.st.pageByUrl(url);
        if (p == null) {
            p = r.st.discover(url, me);
            if (r.str("language") != null) p.language = r.str("language");
            for (String tag : r.list("tags")) {
                p.tags.add(tag);
                for (State.Topic t : r.st.topics.values()) {
                    if (t.name.equalsIgnoreCase(tag) && !p.topics.contains(t.id)) p.topics.add(t.id);
                }
            }
        }
        String review = r.str("review");
        if (review != null) {
            State.Comment c = new State.Comment();
            c.userId = me.id;
            c.body = review;
            c.time = System.currentTimeMillis();
            p.comments.add(c);
        }
        State.Topic first = p.topics.isEmpty() ? null : r.st.topics.get(p.topics.get(0));
        Obj d = new Obj().put("category_name", first == null ? "" : first.name)
                .put("comments", p.comments.size()).put("description", review == null ? "" : review)
                .put("language", p.language).put("thumbs", r.st.likes(p)).put("title", p.title)
                .put("url", Views.page(r.st, p, me)).put("urlid", p.urlid);
        return new Obj().put("discovery", d);
    }

    static Obj misclassified(Req r) {
        State.Page p = pageFrom(r, false, null);
        String cat = r.need("catid");
        r.st.report("misclassified", r.user(), p.urlid, "catid=" + cat + "; note=" + (r.raw("note") == null ? "" : r.raw("note")));
        return new Obj();
    }

    static Obj wrongLanguage(Req r) {
        State.Page p = pageFrom(r, false, null);
        r.st.report("wrongLanguage", r.user(), p.urlid, "langid=" + r.need("langid"));
        return new Obj();
    }

    static Obj share(Req r, String via) {
        State.User u = r.user();
        State.Page p = pageFrom(r, true, u);
        p.shares++;
        r.st.report("share/" + via, u, p.urlid, String.join(",", r.list("services")));
        return new Obj().put("urlid", p.urlid);
    }

    /** The app's client events: events=[{t, guid, cid, type, screen, en}...]; no session needed. */
    static Obj trackEvents(Req r) {
        try {
            JSONArray events = new JSONArray(r.need("events"));
            for (int i = 0; i < events.length(); i++) {
                r.st.clientEvents.add(events.getJSONObject(i));
            }
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw ApiError.param("events");
        }
        return new Obj();
    }

    static Obj location(Req r) {
        State.User u = r.meOrVisitor();
        try {
            JSONObject loc = new JSONObject(r.need("location"));
            double lat = loc.getDouble("latitude"), lon = loc.getDouble("longitude");
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new IllegalArgumentException();
            u.lastLocation = loc;
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw ApiError.param("location");
        }
        return new Obj();
    }

    // ---------------------------------------------------------------- daydream feed

    static Obj feed(Req r, boolean visitor) {
        State st = r.st;
        State.User u = visitor ? r.meOrVisitor() : r.me();
        List<Obj> urls = new ArrayList<>(), recommended = new ArrayList<>(), trending = new ArrayList<>();
        List<State.Page> suggested = candidates(r, u, visitor ? "trending" : "all");
        if (!visitor) {
            // A user's suggestions: pages in their interests and in the topics of pages they liked first.
            Set<Integer> likedTopics = new HashSet<>();
            for (State.Page p : st.likedPages(u)) likedTopics.addAll(p.topics);
            suggested.sort(Comparator.comparingInt((State.Page p) -> {
                int s = interestScore(u, p);
                for (int t : p.topics) if (likedTopics.contains(t)) s++;
                return -s;
            }));
        }
        for (State.Page p : suggested) {
            if (urls.size() < 10 && !u.seen.containsKey(p.urlid) && !u.ratings.containsKey(p.urlid) && !st.blocked(u, p)) {
                urls.add(Views.page(st, p, visitor ? null : u));
            }
        }
        for (State.Page p : candidates(r, u, "trending")) if (trending.size() < 10) trending.add(Views.page(st, p, visitor ? null : u));
        Obj o = new Obj().put("urls", Views.all(urls)).put("trending", Views.all(trending));
        List<Obj> popular = new ArrayList<>();
        List<State.UList> ls = new ArrayList<>(st.lists.values());
        ls.sort(Comparator.comparingInt((State.UList l) -> -l.followers.size()));
        for (State.UList l : ls) if ("public".equals(l.visibility) && popular.size() < 10) popular.add(Views.list(st, l, u));
        o.put("popularlists", Views.all(popular));
        if (!visitor) {
            for (State.Page p : byPeople(st, u.following)) {
                if (recommended.size() < 10 && !u.seen.containsKey(p.urlid)) recommended.add(Views.page(st, p, u));
            }
            List<Obj> created = new ArrayList<>(), followed = new ArrayList<>();
            for (State.UList l : st.lists.values()) if (l.ownerId == u.id) created.add(Views.list(st, l, u));
            for (String id : u.followedLists) if (st.lists.containsKey(id)) followed.add(Views.list(st, st.lists.get(id), u));
            o.put("recommended", Views.all(recommended)).put("createdlists", Views.all(created)).put("followedlists", Views.all(followed));
        }
        return o;
    }
}
