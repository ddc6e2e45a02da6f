// Stand-in for the app's unreachable server: finding friends (search by name, address book, linked networks).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * user/search answers the one stumbler that best matches q (at least two characters): the same
 * user name or e-mail (any case), else a user name starting with q, else a user name or full name
 * containing it; never the searcher; 404 when none does. friends/contacts takes the address book
 * as contacts=[{"name":...,"id":<e-mail>},...] and answers the stumblers using those e-mails.
 * friends/external?type=0 (Facebook) or 1 (Twitter) answers the stumblers whose linked account is
 * a friend of the user's linked account (State.externalFriends, either way round); 12020 when the
 * user has not linked that network. twitter/link links a Twitter account (14020 when another user
 * has it). Found friends come as {"friends":{"values":[{"userid","user","name","email","source"}]}}.
 * These routes are registered before user/{id}, which would otherwise take user/search.
 */
final class FriendsApi {
    private FriendsApi() { }

    static void register(Router r) {
        r.add("GET", "api", "user/search", FriendsApi::search);
        r.add("POST", "api", "friends/contacts", FriendsApi::contacts);
        r.add("GET", "api", "friends/external", FriendsApi::external);
        r.add("POST", "api", "twitter/link", FriendsApi::twitterLink);
    }

    static Obj search(Req r) {
        String q = r.str("q");
        if (q == null || q.length() < 2) throw ApiError.param("q (at least two characters)");
        String low = q.toLowerCase(Locale.ROOT);
        State.User viewer = r.user();
        State.User best = null;
        int bestRank = Integer.MAX_VALUE;
        for (State.User u : r.st.users.values()) {
            if (viewer != null && u.id == viewer.id) continue;
            String name = u.username.toLowerCase(Locale.ROOT), full = u.name.toLowerCase(Locale.ROOT);
            int rank = name.equals(low) || u.email.equalsIgnoreCase(q) ? 0
                    : name.startsWith(low) ? 1
                    : name.contains(low) || full.contains(low) ? 2 : Integer.MAX_VALUE;
            if (rank < bestRank) {
                best = u;
                bestRank = rank;
            }
        }
        if (best == null) throw ApiError.notFound("Stumbler matching \"" + q + "\"");
        return entry(r.st, best, viewer, null, null, "search");
    }

    static Obj contacts(Req r) {
        State.User me = r.me();
        JSONArray contacts;
        try {
            contacts = new JSONArray(r.need("contacts"));
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw ApiError.param("contacts (a JSON array)");
        }
        Map<Integer, Obj> found = new LinkedHashMap<>();
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject c = contacts.optJSONObject(i);
            if (c == null) throw ApiError.param("contacts[" + i + "]");
            String email = c.optString("id", "").trim();
            State.User u = r.st.userByEmail(email);
            if (u != null && u.id != me.id && !found.containsKey(u.id)) {
                found.put(u.id, entry(r.st, u, me, c.optString("name", ""), email, "contacts"));
            }
        }
        return new Obj().put("friends", Views.page(new ArrayList<>(found.values()), r, o -> o));
    }

    static Obj external(Req r) {
        State.User me = r.me();
        int type = r.intParam("type", -1);
        if (type != 0 && type != 1) throw ApiError.param("type");
        String network = type == 0 ? "fb" : "twitter", source = type == 0 ? "facebook" : "twitter";
        String mine = type == 0 ? me.fbId : me.twitterId;
        if (mine == null) throw ApiError.bad(12020, "Not linked to " + source);
        Set<String> myFriends = r.st.externalFriends.getOrDefault(network + ":" + mine, Collections.emptySet());
        List<Obj> found = new ArrayList<>();
        for (State.User u : r.st.users.values()) {
            String theirs = type == 0 ? u.fbId : u.twitterId;
            if (u.id == me.id || theirs == null) continue;
            if (myFriends.contains(theirs)
                    || r.st.externalFriends.getOrDefault(network + ":" + theirs, Collections.emptySet()).contains(mine)) {
                found.add(entry(r.st, u, me, u.name, null, source));
            }
        }
        return new Obj().put("friends", Views.page(found, r, o -> o));
    }

    static Obj twitterLink(Req r) {
        State.User me = r.me();
        r.need("twitter_token");
        r.need("twitter_token_secret");
        String id = r.need("twitter_id");
        for (State.User u : r.st.users.values()) {
            if (id.equals(u.twitterId) && u.id != me.id) throw ApiError.conflict(14020, "That Twitter account is linked to another user");
        }
        me.twitterId = id;
        return new Obj();
    }

    /** One found stumbler, as SuUserEntry reads it. */
    static Obj entry(State st, State.User u, State.User viewer, String name, String email, String source) {
        Obj o = new Obj().put("userid", u.id).put("user", Views.user(st, u, viewer)).put("source", source);
        if (name != null) o.put("name", name);
        if (email != null) o.put("email", email);
        return o;
    }
}
