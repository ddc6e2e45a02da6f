// Stand-in for the app's unreachable server: user lists, their items and followers, list suggestions.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;


/**
 * Private lists are visible to their owner only (others get 404). Only the owner changes a list or
 * its items; a list owner cannot follow their own list (19310). Names are required (19110) and
 * unique per owner, ignoring case (19120). A page already in the list answers 19230.
 */
final class ListApi {
    private ListApi() { }

    static void register(Router r) {
        r.add("GET", "api", "user/{id}/lists/created", q -> userLists(q, false));
        r.add("GET", "api", "user/{id}/lists/following", q -> userLists(q, true));
        r.add("POST", "api", "user/{id}/lists", ListApi::create);
        r.add("GET", "api", "list/{id}/items", ListApi::items);
        r.add("POST", "api", "list/{id}/items", ListApi::addItem);
        r.add("DELETE", "api", "list/{id}/items/{itemId}", ListApi::removeItem);
        r.add("PUT", "api", "list/{id}", ListApi::update);
        r.add("DELETE", "api", "list/{id}", ListApi::delete);
        r.add("POST", "api", "user/{id}/lists/following", ListApi::follow);
        r.add("DELETE", "api", "user/{id}/lists/following/{listId}", ListApi::unfollow);
        r.add("GET", "api", "suggest/lists", ListApi::suggest);
    }

    static State.UList visibleList(Req r, String id) {
        State.UList l = r.st.lists.get(id);
        if (l == null || !r.st.canSee(r.user(), l)) throw ApiError.notFound("List " + id);
        return l;
    }

    static State.UList ownList(Req r, String id) {
        State.User me = r.me();
        State.UList l = visibleList(r, id);
        if (l.ownerId != me.id) throw ApiError.forbidden("Only the list's owner may change it");
        return l;
    }

    /** Newest first; SuUser reads only "lists" from this answer. */
    static Obj userLists(Req r, boolean following) {
        State.User u = r.userVar("id");
        State.User v = r.user();
        List<State.UList> ls = new ArrayList<>();
        if (following) {
            for (String id : u.followedLists) {
                State.UList l = r.st.lists.get(id);
                if (l != null && r.st.canSee(v, l)) ls.add(0, l);
            }
        } else {
            for (State.UList l : r.st.lists.values()) if (l.ownerId == u.id && r.st.canSee(v, l)) ls.add(0, l);
        }
        return new Obj().put("lists", Views.page(ls, r, l -> Views.list(r.st, l, v))).put("userid", u.id);
    }

    static String checkName(Req r, State.User owner, String name, State.UList self) {
        if (name == null) throw ApiError.bad(19110, "A list needs a name");
        for (State.UList l : r.st.lists.values()) {
            if (l != self && l.ownerId == owner.id && l.name.equalsIgnoreCase(name)) {
                throw ApiError.conflict(19120, "You already have a list with that name");
            }
        }
        return name;
    }

    /** Creates the list with the given page as its first item; answers {"list":{...}}. */
    static Obj create(Req r) {
        State.User me = r.selfVar("id");
        String name = checkName(r, me, r.str("name"), null);
        State.Page first = r.has("urlid") || r.has("url") ? PageApi.pageFrom(r, true, me) : null;
        State.UList l = r.st.newList(me, name, r.raw("description"), r.str("visibility"));
        if (first != null) {
            r.st.addItem(l, first.urlid);
            l.thumbUrlId = first.urlid;
        }
        return new Obj().put("list", listWithItems(r, l));
    }

    private static Obj listWithItems(Req r, State.UList l) {
        State.User v = r.user();
        List<State.ListItem> items = new ArrayList<>(l.items);
        Obj o = Views.list(r.st, l, v);
        o.put("items", Views.page(items, r, it -> Views.item(r.st, it, v)));
        List<State.User> fs = new ArrayList<>();
        for (int id : l.followers) if (r.st.user(id) != null) fs.add(r.st.user(id));
        o.put("followers", Views.all(mapUsers(r, fs)));
        return o;
    }

    private static List<Obj> mapUsers(Req r, List<State.User> us) {
        List<Obj> out = new ArrayList<>();
        for (State.User u : us) out.add(Views.userBrief(r.st, u));
        return out;
    }

    /** Items in the order they were added. */
    static Obj items(Req r) {
        return new Obj().put("list", listWithItems(r, visibleList(r, r.var("id"))));
    }

    static Obj addItem(Req r) {
        State.UList l = ownList(r, r.var("id"));
        State.Page p = PageApi.pageFrom(r, true, r.me());
        for (State.ListItem it : l.items) {
            if (it.urlid.equals(p.urlid)) throw ApiError.conflict(19230, "That page is already in the list");
        }
        State.ListItem it = r.st.addItem(l, p.urlid);
        if (l.thumbUrlId == null) l.thumbUrlId = p.urlid;
        return new Obj().put("item", Views.item(r.st, it, r.user()));
    }

    static Obj removeItem(Req r) {
        State.UList l = ownList(r, r.var("id"));
        String itemId = r.var("itemId");
        State.ListItem found = null;
        for (State.ListItem it : l.items) if (it.id.equals(itemId)) found = it;
        // The item id is what the app sends; a urlid is accepted too.
        for (State.ListItem it : l.items) if (found == null && it.urlid.equals(itemId)) found = it;
        if (found == null) throw ApiError.notFound("Item " + itemId);
        l.items.remove(found);
        if (found.urlid.equals(l.thumbUrlId)) l.thumbUrlId = l.items.isEmpty() ? null : l.items.get(0).urlid;
        return new Obj();
    }

    static Obj update(Req r) {
        State.UList l = ownList(r, r.var("id"));
        State.User me = r.me();
        if (r.has("name")) l.name = checkName(r, me, r.str("name"), l);
        if (r.raw("description") != null) l.description = r.raw("description");
        if (r.has("visibility")) l.visibility = "private".equalsIgnoreCase(r.str("visibility")) ? "private" : "public";
        if (r.has("thumbUrlId")) {
            String t = r.str("thumbUrlId");
            if (r.st.page(t) == null) throw ApiError.notFound("Page " + t);
            l.thumbUrlId = t;
        }
        return new Obj().put("list", Views.list(r.st, l, me));
    }

    static Obj delete(Req r) {
        State.UList l = ownList(r, r.var("id"));
        r.st.deleteList(l);
        return new Obj();
    }

    static Obj follow(Req r) {
        State.User me = r.selfVar("id");
        State.UList l = visibleList(r, r.need("listId"));
        if (l.ownerId == me.id) throw ApiError.bad(19310, "You cannot follow your own list");
        r.st.followList(me, l);
        return new Obj();
    }

    static Obj unfollow(Req r) {
        State.User me = r.selfVar("id");
        State.UList l = r.st.lists.get(r.var("listId"));
        if (l == null) throw ApiError.notFound("List " + r.var("listId"));
        r.st.unfollowList(me, l);
        return new Obj();
    }

    /**
     * Public lists of other people. recommended: most items in the user's interests first;
     * popular: most followers first; recent: newest first.
     */
    static Obj suggest(Req r) {
        String method = r.need("method");
        State st = r.st;
        State.User u = r.user();
        if (u == null && r.has("_userid")) u = st.user(r.intParam("_userid", -1));
        final State.User viewer = u;
        List<State.UList> ls = new ArrayList<>();
        for (State.UList l : st.lists.values()) {
            if ("public".equals(l.visibility) && (viewer == null || l.ownerId != viewer.id)) ls.add(l);
        }
        switch (method) {
            case "recommended":
                ls.sort(Comparator.comparingInt((State.UList l) -> {
                    int s = 0;
                    for (State.ListItem it : l.items) {
                        State.Page p = st.page(it.urlid);
                        if (p != null && viewer != null) for (int t : p.topics) if (viewer.interests.contains(t)) s++;
                    }
                    return -s;
                }).thenComparingInt(l -> -l.followers.size()));
                break;
            case "popular":
                ls.sort(Comparator.comparingInt((State.UList l) -> -l.followers.size()).thenComparingInt(l -> -l.items.size()));
                break;
            case "recent":
                ls.sort(Comparator.comparingLong((State.UList l) -> -l.created));
                break;
            default:
                throw ApiError.param("method");
        }
        Obj page = Views.page(ls, r, l -> Views.list(st, l, viewer));
        return new Obj().put("lists", page).put("_offset", page.optInt("_offset"));
    }
}
