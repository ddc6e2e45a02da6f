// Stand-in for the app's unreachable server: the replacement server's in-memory state.
package stubserver;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything the server knows: users and sessions, social links, ratings and history, the page and
 * topic catalogues (seeded from seed.json), lists, activities, push settings and conversations.
 * Handlers run one at a time under this object's lock (see ApiServer), so nothing here is
 * synchronized itself. Tests may seed and inspect it through ApiServer.state().
 */
public final class State {

    // ---------------------------------------------------------------- model

    public static final class Topic {
        public int id;
        public String name, picThumb, picMed, dnaColor;
        public int followers;
        public boolean signup;
    }

    public static final class Category {
        public String name;
        public final List<Topic> topics = new ArrayList<>();
    }

    public static final class Comment {
        public int userId;
        public String body;
        public long time;
    }

    public static final class Page {
        public String urlid, url, title, domain, kind = "article", language = "en";
        public String pictureSmall, pictureMed, pictureNarrow, pictureWide;
        public final List<Integer> topics = new ArrayList<>();
        public final List<String> tags = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
        public int views, shares, discovererId;
        public long created;
    }

    public static final class Rating {
        public int type, subtype;
        public long time;
    }

    public static final class Device {
        public String token;
    }

    /** A message sent through Google Cloud Messaging to one device: its token and the message's data. */
    public static final class Push {
        public String token;
        public final Map<String, String> data = new LinkedHashMap<>();
    }

    public static final class Activity {
        public String id, group, type, message, urlId, conversationId;
        public int sourceUserId = -1;
        public boolean read;
        public long time;
    }

    public static final class User {
        public int id;
        public String username, email = "", password, name = "", location = "", desc = "";
        public int gender, bday, bmonth, byear, photoVersion;
        /** The last uploaded profile photo, as the app sent it (base64). */
        public String photo;
        public String fbId, googleId, twitterId;
        public final LinkedHashSet<Integer> interests = new LinkedHashSet<>();
        public final LinkedHashSet<Integer> following = new LinkedHashSet<>();
        public final LinkedHashSet<Integer> followers = new LinkedHashSet<>();
        /** urlid to rating; re-rating moves the entry to the end, so iteration order is time order. */
        public final LinkedHashMap<String, Rating> ratings = new LinkedHashMap<>();
        /** Stumble history, urlid to time seen; order is time order. */
        public final LinkedHashMap<String, Long> seen = new LinkedHashMap<>();
        /** Pages handed out as guesses and not yet seen, so the next call does not repeat them. */
        public final Set<String> served = new LinkedHashSet<>();
        public final Set<String> blockedDomains = new LinkedHashSet<>();
        public final LinkedHashSet<String> followedLists = new LinkedHashSet<>();
        public final Map<String, Device> devices = new LinkedHashMap<>();
        public final Map<String, Boolean> push = new LinkedHashMap<>();
        public final List<Activity> activities = new ArrayList<>();
        /** Activity scope to the last_checked time (ISO). */
        public final Map<String, String> lastChecked = new HashMap<>();
        public JSONObject lastLocation;
        public boolean visitor;
    }

    public static final class ListItem {
        public String id, urlid;
    }

    public static final class UList {
        public String id, name, description = "", visibility = "public", thumbUrlId;
        public int ownerId, stumbleCount;
        public long created;
        public final List<ListItem> items = new ArrayList<>();
        public final LinkedHashSet<Integer> followers = new LinkedHashSet<>();
    }

    public static final class Participant {
        public String id, email, name;
        public int suUserId = -1;
    }

    public static final class Event {
        public int id;
        public String type, message, createdBy;
        public long time;
    }

    public static final class Conversation {
        public String id, contentType, contentId;
        public int creatorId;
        public final List<Participant> participants = new ArrayList<>();
        public final List<Event> events = new ArrayList<>();
    }

    /** A report that has no further effect (misclassified, wrong language, timers, shares, ...). */
    public static final class Report {
        public String kind, urlid, detail;
        public int userId;
    }

    // ---------------------------------------------------------------- data

    public final Map<Integer, Topic> topics = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();
    public final Map<String, Page> pages = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Session token (X-Su-AccessTokenKey) to user id. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Sign-up tokens from auth/requesttoken, to issue time. Single use. */
    public final Map<String, Long> requestTokens = new HashMap<>();
    /** Access tokens seen at fb/login and google/login, to the account id they came with. */
    public final Map<String, String> fbTokens = new HashMap<>(), googleTokens = new HashMap<>();
    /** What Facebook would say an account's e-mail is ("fb:ID"), from the seed's facebook_accounts. */
    public final Map<String, String> externalEmails = new HashMap<>();
    /** Friends on a linked network ("fb:ID" / "twitter:ID" to the network ids of that account's friends); tests may fill it. */
    public final Map<String, Set<String>> externalFriends = new HashMap<>();
    /** Push messages sent, oldest first; a run delivers them to the app through the GCM stand-in. */
    public final List<Push> pushes = new ArrayList<>();
    /** Visitors (no session) by client key, so stumbling without an account still skips seen pages. */
    public final Map<String, User> visitors = new HashMap<>();
    public final Map<String, UList> lists = new LinkedHashMap<>();
    public final Map<String, Conversation> conversations = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<String> passwordResets = new ArrayList<>();
    /** Client events the app's tracker posted to www.../track/events, oldest first. */
    public final List<JSONObject> clientEvents = new ArrayList<>();
    /** Every call received, oldest first, as "METHOD area/path" (e.g. "POST api/auth/login"). */
    public final List<String> calls = new ArrayList<>();

    private int nextUserId = 101, nextUrlId = 2001, nextListId = 3001, nextItemId = 4001, nextActivityId = 5001,
            nextConversationId = 6001, nextParticipantId = 7001;
    private final SecureRandom random = new SecureRandom();

    public State() {
        load();
    }

    /** Drops everything and loads the seed again (tests call this between cases). */
    public synchronized void reset() {
        topics.clear(); categories.clear(); pages.clear(); users.clear(); tokens.clear();
        requestTokens.clear(); fbTokens.clear(); googleTokens.clear(); externalEmails.clear();
        externalFriends.clear(); pushes.clear();
        visitors.clear(); lists.clear(); conversations.clear(); reports.clear(); passwordResets.clear(); calls.clear(); clientEvents.clear();
        nextUserId = 101; nextUrlId = 2001; nextListId = 3001; nextItemId = 4001; nextActivityId = 5001;
        nextConversationId = 6001; nextParticipantId = 7001;
        load();
    }

    // ---------------------------------------------------------------- seed

    /** Loads stubs/server/stubserver/seed.json (under the working directory, the project's root). */
    private void load() {
        try {
            JSONObject seed = new JSONObject(readSeed());
            JSONArray cats = seed.getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                Category cat = new Category();
                cat.name = c.getString("name");
                JSONArray ts = c.getJSONArray("topics");
                for (int j = 0; j < ts.length(); j++) {
                    JSONObject o = ts.getJSONObject(j);
                    Topic t = new Topic();
                    t.id = o.getInt("id");
                    t.name = o.getString("name");
                    t.picThumb = o.optString("pic_thumb", "");
                    t.picMed = o.optString("pic_med", "");
                    t.followers = o.optInt("followers", 0);
                    t.dnaColor = o.optString("dna_color", "#808080");
                    t.signup = o.optBoolean("signup", false);
                    topics.put(t.id, t);
                    cat.topics.add(t);
                }
                categories.add(cat);
            }
            long now = System.currentTimeMillis();
            JSONArray us = seed.optJSONArray("users");
            Map<String, JSONObject> userSeeds = new LinkedHashMap<>();
            for (int i = 0; us != null && i < us.length(); i++) {
                JSONObject o = us.getJSONObject(i);
                User u = newUser(o.getString("username"), o.optString("email", ""), o.optString("password", null));
                u.name = o.optString("name", "");
                u.gender = o.optInt("gender", 0);
                u.byear = o.optInt("byear", 0);
                u.bmonth = o.optInt("bmonth", 0);
                u.bday = o.optInt("bday", 0);
                u.location = o.optString("location", "");
                u.desc = o.optString("desc", "");
                JSONArray in = o.optJSONArray("interests");
                for (int j = 0; in != null && j < in.length(); j++) u.interests.add(in.getInt(j));
                userSeeds.put(u.username, o);
            }
            JSONArray fb = seed.optJSONArray("facebook_accounts");
            for (int i = 0; fb != null && i < fb.length(); i++) {
                externalEmails.put("fb:" + fb.getJSONObject(i).getString("id"), fb.getJSONObject(i).getString("email"));
            }
            JSONArray ps = seed.getJSONArray("pages");
            for (int i = 0; i < ps.length(); i++) {
                JSONObject o = ps.getJSONObject(i);
                Page p = new Page();
                p.urlid = o.getString("urlid");
                p.url = o.getString("url");
                p.title = o.getString("title");
                p.domain = o.optString("domain", hostOf(p.url));
                p.kind = o.optString("kind", "article");
                p.language = o.optString("language", "en");
                p.pictureMed = o.optString("picture_med", "");
                p.pictureSmall = o.optString("picture_small", p.pictureMed.replace("/med", "/small"));
                p.pictureNarrow = o.optString("picture_narrow", p.pictureMed.replace("/med", "/narrow"));
                p.pictureWide = o.optString("picture_wide", p.pictureMed.replace("/med", "/wide"));
                JSONArray t = o.optJSONArray("topics");
                for (int j = 0; t != null && j < t.length(); j++) p.topics.add(t.getInt(j));
                JSONArray g = o.optJSONArray("tags");
                for (int j = 0; g != null && j < g.length(); j++) p.tags.add(g.getString(j));
                p.views = o.optInt("views", 1);
                User d = userByName(o.optString("discoverer", ""));
                p.discovererId = d == null ? 0 : d.id;
                p.created = now - (ps.length() - i) * 3_600_000L;
                pages.put(p.urlid, p);
                nextUrlId = Math.max(nextUrlId, parseIntOr(p.urlid, 0) + 1);
            }
            // Likes, follows and lists of the seeded users, once pages exist.
            for (Map.Entry<String, JSONObject> e : userSeeds.entrySet()) {
                User u = userByName(e.getKey());
                JSONObject o = e.getValue();
                JSONArray likes = o.optJSONArray("likes");
                for (int j = 0; likes != null && j < likes.length(); j++) {
                    String id = likes.getString(j);
                    if (!pages.containsKey(id)) continue;
                    rate(u, id, 1, 0, now - (likes.length() - j) * 600_000L);
                    u.seen.put(id, now - (likes.length() - j) * 600_000L);
                }
                JSONArray fo = o.optJSONArray("follows");
                for (int j = 0; fo != null && j < fo.length(); j++) {
                    User t = userByName(fo.getString(j));
                    if (t != null) follow(u, t);
                }
                JSONArray ls = o.optJSONArray("lists");
                for (int j = 0; ls != null && j < ls.length(); j++) {
                    JSONObject lo = ls.getJSONObject(j);
                    UList l = newList(u, lo.getString("name"), lo.optString("description", ""), lo.optString("visibility", "public"));
                    JSONArray items = lo.optJSONArray("items");
                    for (int k = 0; items != null && k < items.length(); k++) addItem(l, items.getString(k));
                }
            }
            for (Map.Entry<String, JSONObject> e : userSeeds.entrySet()) {
                JSONArray fl = e.getValue().optJSONArray("follows_lists");
                for (int j = 0; fl != null && j < fl.length(); j++) {
                    UList l = listByName(fl.getString(j));
                    if (l != null) followList(userByName(e.getKey()), l);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubserver: cannot load seed data: " + e, e);
        }
    }

    private static String readSeed() throws Exception {
        return new String(Files.readAllBytes(new File("stubs/server/stubserver/seed.json").toPath()), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- ids and time

    public String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String nextItemId() { return String.valueOf(nextItemId++); }

    public static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Parses the ISO form used by the client; -1 when it is not one. */
    public static long parseIso(String s) {
        if (s == null) return -1;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    static int parseIntOr(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- users and sessions

    /** Creates a user; the password may be null for accounts made through Facebook or Google. */
    public User newUser(String username, String email, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.email = email == null ? "" : email;
        u.password = password;
        u.push.put("receive-conversation-invite", true);
        u.push.put("receive-conversation-comment-added", true);
        u.push.put("receive-new-followers", true);
        users.put(u.id, u);
        return u;
    }

    public User user(int id) { return users.get(id); }

    public User userByName(String username) {
        if (username == null) return null;
        for (User u : users.values()) if (u.username.equalsIgnoreCase(username.trim())) return u;
        return null;
    }

    public User userByEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** Issues a new session token for the user (what a sign-in does). */
    public String signIn(User u) {
        String t = newToken();
        tokens.put(t, u.id);
        return t;
    }

    public User userForToken(String token) {
        if (token == null || token.isEmpty()) return null;
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public User visitor(String clientKey) {
        return visitors.computeIfAbsent(clientKey, k -> {
            User v = new User();
            v.id = 0;
            v.username = "visitor";
            v.visitor = true;
            return v;
        });
    }

    /** A free user name built from the given base (letters, digits and '_', starting with a letter). */
    public String freeUsername(String base) {
        String b = base == null ? "" : base.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        if (b.isEmpty() || !Character.isLetter(b.charAt(0))) b = "u" + b;
        if (b.length() > 16) b = b.substring(0, 16);
        while (b.length() < 3) b = b + "0";
        String candidate = b;
        for (int n = 1; userByName(candidate) != null; n++) candidate = b + n;
        return candidate;
    }

    public int age(User u) {
        if (u.byear <= 0) return 0;
        Calendar c = Calendar.getInstance();
        int age = c.get(Calendar.YEAR) - u.byear;
        int m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        if (u.bmonth > 0 && (m < u.bmonth || (m == u.bmonth && u.bday > 0 && d < u.bday))) age--;
        return Math.max(age, 0);
    }

    // ---------------------------------------------------------------- follows and activities

    public void follow(User u, User target) {
        u.following.add(target.id);
        target.followers.add(u.id);
    }

    public void unfollow(User u, User target) {
        u.following.remove(target.id);
        target.followers.remove(u.id);
    }

    public Activity addActivity(User target, String group, String type, User source, String urlId, String message,
            String conversationId) {
        Activity a = new Activity();
        a.id = String.valueOf(nextActivityId++);
        a.group = group;
        a.type = type;
        a.sourceUserId = source == null ? -1 : source.id;
        a.urlId = urlId;
        a.message = message;
        a.conversationId = conversationId;
        a.time = System.currentTimeMillis();
        target.activities.add(a);
        return a;
    }

    // ---------------------------------------------------------------- push messages

    /**
     * Sends a push message about an activity to each of the user's devices, unless the user turned
     * the given setting off. The data is what the app reads: "aid" (the activity), "did" (what a tap
     * opens: the source user's id for a follow, else the conversation), "su" {"id","ts","rid"},
     * "loc-key" and "loc-args" [the source's name, the page's title].
     */
    public void push(User to, String setting, String locKey, Activity a, User source, String title) {
        if (Boolean.FALSE.equals(to.push.get(setting))) return;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("aid", a.id);
        data.put("did", a.conversationId != null ? a.conversationId : String.valueOf(source.id));
        data.put("su", new JSONObject(Map.of("id", a.id, "ts", iso(a.time), "rid", to.id)).toString());
        data.put("loc-key", locKey);
        data.put("loc-args", new JSONArray(List.of(source.name.isEmpty() ? source.username : source.name,
                title == null ? "" : title)).toString());
        for (Device d : to.devices.values()) {
            Push p = new Push();
            p.token = d.token;
            p.data.putAll(data);
            pushes.add(p);
        }
    }

    // ---------------------------------------------------------------- pages

    public Page page(String urlid) { return urlid == null ? null : pages.get(urlid.trim()); }

    /** Lower-cased scheme and host, no trailing slash, no fragment. */
    public static String normalizeUrl(String url) {
        if (url == null) return "";
        String u = url.trim();
        int hash = u.indexOf('#');
        if (hash >= 0) u = u.substring(0, hash);
        try {
            URI x = new URI(u);
            if (x.getScheme() != null && x.getHost() != null) {
                String rest = u.substring(u.indexOf(x.getRawAuthority()) + x.getRawAuthority().length());
                u = x.getScheme().toLowerCase(Locale.ROOT) + "://" + x.getRawAuthority().toLowerCase(Locale.ROOT) + rest;
            }
        } catch (Exception ignored) {
            // keep as typed
        }
        while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
        return u;
    }

    public Page pageByUrl(String url) {
        String n = normalizeUrl(url);
        if (n.isEmpty()) return null;
        for (Page p : pages.values()) if (normalizeUrl(p.url).equals(n)) return p;
        // Also accept the address without the scheme or with the other scheme.
        String bare = n.replaceFirst("^https?://", "");
        for (Page p : pages.values()) if (normalizeUrl(p.url).replaceFirst("^https?://", "").equals(bare)) return p;
        return null;
    }

    public static boolean isWebUrl(String url) {
        try {
            URI x = new URI(url.trim());
            String s = x.getScheme();
            return s != null && (s.equalsIgnoreCase("http") || s.equalsIgnoreCase("https")) && x.getHost() != null
                    && x.getHost().contains(".");
        } catch (Exception e) {
            return false;
        }
    }

    public static String hostOf(String url) {
        try {
            String h = new URI(url.trim()).getHost();
            if (h == null) return "";
            h = h.toLowerCase(Locale.ROOT);
            return h.startsWith("www.") ? h.substring(4) : h;
        } catch (Exception e) {
            return "";
        }
    }

    /** Adds a page for an address nobody has submitted yet (a submit, or a rating/share of a new address). */
    public Page discover(String url, User discoverer) {
        Page p = new Page();
        p.urlid = String.valueOf(nextUrlId++);
        p.url = url.trim();
        p.domain = hostOf(p.url);
        p.title = titleFromUrl(p.url);
        String img = "http://img.pages.service.example/" + p.urlid;
        p.pictureSmall = img + "/small.jpg";
        p.pictureMed = img + "/med.jpg";
        p.pictureNarrow = img + "/narrow.jpg";
        p.pictureWide = img + "/wide.jpg";
        p.discovererId = discoverer == null || discoverer.visitor ? 0 : discoverer.id;
        p.created = System.currentTimeMillis();
        pages.put(p.urlid, p);
        return p;
    }

    static String titleFromUrl(String url) {
        String path;
        try {
            path = new URI(url.trim()).getPath();
        } catch (Exception e) {
            path = "";
        }
        String last = "";
        if (path != null) {
            for (String s : path.split("/")) if (!s.isEmpty()) last = s;
        }
        last = last.replaceAll("\\.[A-Za-z0-9]{1,5}$", "").replaceAll("[-_+]+", " ").trim();
        if (last.isEmpty()) return hostOf(url);
        return Character.toUpperCase(last.charAt(0)) + last.substring(1);
    }

    public void rate(User u, String urlid, int type, int subtype, long time) {
        Rating r = new Rating();
        r.type = type;
        r.subtype = subtype;
        r.time = time;
        u.ratings.remove(urlid);
        u.ratings.put(urlid, r);
    }

    public int likes(Page p) {
        int n = 0;
        for (User u : users.values()) {
            Rating r = u.ratings.get(p.urlid);
            if (r != null && r.type == 1) n++;
        }
        return n;
    }

    /** Users who rated the page up, most recent first. */
    public List<User> likers(Page p) {
        List<Object[]> l = new ArrayList<>();
        for (User u : users.values()) {
            Rating r = u.ratings.get(p.urlid);
            if (r != null && r.type == 1) l.add(new Object[] {u, r.time});
        }
        l.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        List<User> out = new ArrayList<>();
        for (Object[] o : l) out.add((User) o[0]);
        return out;
    }

    /** Pages the user rated up, most recent first. */
    public List<Page> likedPages(User u) {
        List<Page> out = new ArrayList<>();
        for (Map.Entry<String, Rating> e : u.ratings.entrySet()) {
            if (e.getValue().type == 1 && pages.containsKey(e.getKey())) out.add(0, pages.get(e.getKey()));
        }
        return out;
    }

    public void markSeen(User u, String urlid) {
        Page p = page(urlid);
        if (p == null) return;
        u.seen.remove(urlid);
        u.seen.put(urlid, System.currentTimeMillis());
        u.served.remove(urlid);
        p.views++;
    }

    public boolean blocked(User u, Page p) {
        if (u == null || p.domain == null) return false;
        for (String d : u.blockedDomains) if (p.domain.equals(d) || p.domain.endsWith("." + d)) return true;
        return false;
    }

    public int reviewCount(User u) {
        int n = 0;
        for (Page p : pages.values()) for (Comment c : p.comments) if (c.userId == u.id) n++;
        return n;
    }

    public void report(String kind, User u, String urlid, String detail) {
        Report r = new Report();
        r.kind = kind;
        r.userId = u == null ? 0 : u.id;
        r.urlid = urlid;
        r.detail = detail;
        reports.add(r);
    }

    // ---------------------------------------------------------------- lists

    public UList newList(User owner, String name, String description, String visibility) {
        UList l = new UList();
        l.id = String.valueOf(nextListId++);
        l.ownerId = owner.id;
        l.name = name;
        l.description = description == null ? "" : description;
        l.visibility = "private".equalsIgnoreCase(visibility) ? "private" : "public";
        l.created = System.currentTimeMillis() + lists.size(); // keeps creation order strict
        lists.put(l.id, l);
        return l;
    }

    public UList listByName(String name) {
        for (UList l : lists.values()) if (l.name.equalsIgnoreCase(name)) return l;
        return null;
    }

    public ListItem addItem(UList l, String urlid) {
        ListItem it = new ListItem();
        it.id = nextItemId();
        it.urlid = urlid;
        l.items.add(it);
        return it;
    }

    public void followList(User u, UList l) {
        u.followedLists.add(l.id);
        l.followers.add(u.id);
    }

    public void unfollowList(User u, UList l) {
        u.followedLists.remove(l.id);
        l.followers.remove(u.id);
    }

    public boolean canSee(User viewer, UList l) {
        return "public".equals(l.visibility) || (viewer != null && viewer.id == l.ownerId);
    }

    public void deleteList(UList l) {
        lists.remove(l.id);
        for (User u : users.values()) u.followedLists.remove(l.id);
    }

    // ---------------------------------------------------------------- conversations

    public Conversation newConversation(User creator, String contentType, String contentId) {
        Conversation c = new Conversation();
        c.id = String.valueOf(nextConversationId++);
        c.creatorId = creator.id;
        c.contentType = contentType;
        c.contentId = contentId;
        conversations.put(c.id, c);
        return c;
    }

    /** Adds a participant unless one with the same user id or e-mail is already in; returns it or null. */
    public Participant addParticipant(Conversation c, User u, String email, String externalId) {
        for (Participant p : c.participants) {
            if (u != null && p.suUserId == u.id) return null;
            if (u == null && email != null && email.equalsIgnoreCase(p.email)) return null;
            if (u == null && email == null && externalId != null && externalId.equals(p.name)) return null;
        }
        Participant p = new Participant();
        p.id = String.valueOf(nextParticipantId++);
        if (u != null) {
            p.suUserId = u.id;
            p.email = u.email;
            p.name = u.name.isEmpty() ? u.username : u.name;
        } else if (email != null) {
            p.email = email;
            p.name = email;
        } else {
            p.name = externalId;
        }
        c.participants.add(p);
        return p;
    }

    public Participant participant(Conversation c, User u) {
        for (Participant p : c.participants) if (p.suUserId == u.id) return p;
        return null;
    }

    public Event addEvent(Conversation c, String type, String message, Participant by) {
        Event e = new Event();
        e.id = c.events.size() + 1;
        e.type = type;
        e.message = message == null ? "" : message;
        e.createdBy = by == null ? "" : by.id;
        e.time = System.currentTimeMillis();
        c.events.add(e);
        return e;
    }

    public Participant participantById(Conversation c, String id) {
        for (Participant p : c.participants) if (p.id.equals(id)) return p;
        return null;
    }
}
