// Stand-in for the app's unreachable server: sign-up, sign-in (password, Facebook, Google), sessions, profiles.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;


/**
 * Sign-up rules (checked in this order, first failure answers):
 * <ul>
 * <li>e-mail: trimmed, at most 254 characters, one '@', a dot in the domain, no spaces, else 13110;
 *     already used by an account (any case) gives 13140;</li>
 * <li>user name: 3 to 20 characters, letters, digits, '_' or '.', starting with a letter, else 13210;
 *     already taken (any case) gives 13230;</li>
 * <li>password: fewer than 6 characters gives 13410, more than 64 gives 13420; 13450 (weak) when it
 *     is one repeated character, digits only, equal to the user name or the e-mail's local part
 *     (any case), or a well-known password such as "password" or "qwerty";</li>
 * <li>birth date (bmonth/bday/byear, 0 or absent means not given): an impossible date gives
 *     13510, an age under 13 gives 13520;</li>
 * <li>captchapassed=false (terms not accepted) gives 13020; a token that auth/requesttoken did not
 *     issue (or that was used already) gives 13010. No token at all is accepted.</li>
 * </ul>
 * A Facebook or Google account is identified by the id the client sends (fb_id / id). An unknown
 * Facebook account whose e-mail (what Facebook says it is: State.externalEmails under "fb:ID", seeded
 * with the Facebook stand-in's test account) has an account answers 14001; otherwise its first sign-in makes a new user (new_user:true). The app
 * calls google/login only for a Google account whose e-mail has an account (signup/validateemail
 * answered 13140), so an unlinked Google id answers 14030. fb/link and google/link get only a
 * token: it names the account it came with at the last fb/login / google/login, else the token
 * itself is the account id.
 */
final class AccountApi {
    private AccountApi() { }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_.]{2,19}$");
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList("password", "password1", "passw0rd",
            "123456", "1234567", "12345678", "123456789", "qwerty", "qwertyuiop", "abc123", "111111", "letmein",
            "iloveyou", "welcome", "monkey", "dragon", "sunshine", "football", "admin123"));

    static void register(Router r) {
        r.add("POST", "api", "auth/login", AccountApi::login);
        r.add("POST", "api", "signup", AccountApi::signup);
        r.add("POST", "api", "signup/validateemail", AccountApi::validateEmail);
        r.add("GET", "api", "auth/requesttoken", AccountApi::requestToken);
        r.add("POST", "api", "signup/suggestusername", AccountApi::suggestUsername);
        r.add("POST", "api", "auth/resetpassword", AccountApi::resetPassword);
        r.add("POST", "api", "auth/logout", AccountApi::logout);
        r.add("GET", "api", "user/{id}", AccountApi::getUser);
        r.add("POST", "api", "fb/login", AccountApi::fbLogin);
        r.add("POST", "api", "fb/link", AccountApi::fbLink);
        r.add("POST", "api", "google/login", AccountApi::googleLogin);
        r.add("POST", "api", "google/link", AccountApi::googleLink);
    }

    /** The answer of every sign-in: SuContactUser reads "credentials" at the top and the user under "user". */
    static Obj signedIn(State st, State.User u, boolean newUser) {
        String token = st.signIn(u);
        return new Obj().put("userid", u.id).put("user", Views.user(st, u, u)).put("interests", interests(st, u))
                .put("credentials", new Obj().put("scheme", "oauth").put("key", token)).put("new_user", newUser);
    }

    /** The user's picked topics, which SuUser reads at the top of a user answer. */
    static Obj interests(State st, State.User u) {
        List<Obj> ts = new ArrayList<>();
        for (int id : u.interests) {
            if (st.topics.containsKey(id)) ts.add(Views.topic(st, st.topics.get(id), Views.pagesInTopic(st, id)));
        }
        return Views.all(ts);
    }

    static Obj login(Req r) {
        String name = r.str("username"), pw = r.raw("password");
        if (name == null || pw == null || pw.isEmpty()) throw new ApiError(401, 1070, "Enter your user name or e-mail and password");
        State.User u = name.contains("@") ? r.st.userByEmail(name) : r.st.userByName(name);
        if (u == null) u = r.st.userByName(name);
        if (u == null || u.password == null || !u.password.equals(pw)) {
            throw new ApiError(401, 1070, "Invalid user name or password");
        }
        return signedIn(r.st, u, false);
    }

    static String checkEmail(State st, String email) {
        if (email == null || email.length() > 254 || !EMAIL.matcher(email).matches()) {
            throw ApiError.bad(13110, "Invalid e-mail address");
        }
        if (st.userByEmail(email) != null) throw ApiError.conflict(13140, "E-mail address already in use");
        return email;
    }

    static Obj signup(Req r) {
        State st = r.st;
        String email = checkEmail(st, r.str("email"));
        String username = r.str("username");
        if (username == null || !USERNAME.matcher(username).matches()) {
            throw ApiError.bad(13210, "User names have 3 to 20 letters, digits, '_' or '.', starting with a letter");
        }
        if (st.userByName(username) != null) throw ApiError.conflict(13230, "User name already taken");
        String pw = r.raw("password");
        if (pw == null || pw.length() < 6) throw ApiError.bad(13410, "Password too short (at least 6 characters)");
        if (pw.length() > 64) throw ApiError.bad(13420, "Password too long (at most 64 characters)");
        String low = pw.toLowerCase(Locale.ROOT);
        String local = email.substring(0, email.indexOf('@')).toLowerCase(Locale.ROOT);
        if (pw.chars().distinct().count() == 1 || pw.matches("\\d+") || low.equals(username.toLowerCase(Locale.ROOT))
                || low.equals(local) || COMMON.contains(low)) {
            throw ApiError.bad(13450, "Password too weak");
        }
        int m = r.intParam("bmonth", 0), d = r.intParam("bday", 0), y = r.intParam("byear", 0);
        if (m != 0 || d != 0 || y != 0) {
            Calendar c = Calendar.getInstance();
            c.setLenient(false);
            int thisYear = c.get(Calendar.YEAR);
            try {
                if (y < 1900 || y > thisYear || m < 1 || m > 12 || d < 1) throw new IllegalArgumentException();
                c.clear();
                c.set(y, m - 1, d);
                c.getTime();
            } catch (RuntimeException e) {
                throw ApiError.bad(13510, "Invalid birth date");
            }
            Calendar limit = Calendar.getInstance();
            limit.add(Calendar.YEAR, -13);
            if (c.after(limit)) throw ApiError.bad(13520, "You must be at least 13 years old");
        }
        if (!r.bool("captchapassed", true)) throw ApiError.bad(13020, "The terms of service must be accepted");
        String token = r.str("token");
        if (token != null && st.requestTokens.remove(token) == null) throw ApiError.bad(13010, "Invalid or used sign-up token");
        State.User u = st.newUser(username, email, pw);
        u.bmonth = m;
        u.bday = d;
        u.byear = y;
        u.gender = gender(r.str("gender"));
        return signedIn(st, u, true);
    }

    static int gender(String g) {
        if (g == null) return 0;
        String s = g.toLowerCase(Locale.ROOT);
        if (s.equals("1") || s.startsWith("m")) return 1;
        if (s.equals("2") || s.startsWith("f")) return 2;
        return 0;
    }

    static Obj validateEmail(Req r) {
        checkEmail(r.st, r.str("email"));
        return new Obj();
    }

    static Obj requestToken(Req r) {
        String t = r.st.newToken();
        r.st.requestTokens.put(t, System.currentTimeMillis());
        return new Obj().put("token", new Obj().put("key", t));
    }

    static Obj suggestUsername(Req r) {
        String email = r.str("email");
        if (email == null || !EMAIL.matcher(email).matches()) throw ApiError.bad(13110, "Invalid e-mail address");
        return new Obj().put("suggestedNick", r.st.freeUsername(email.substring(0, email.indexOf('@'))));
    }

    static Obj resetPassword(Req r) {
        // The app sends what the user typed at sign-in: an e-mail address or a user name.
        String email = r.str("email");
        if (email == null || (email.contains("@") && !EMAIL.matcher(email).matches())) throw ApiError.bad(13110, "Invalid e-mail address");
        State.User u = email.contains("@") ? r.st.userByEmail(email) : r.st.userByName(email);
        if (u == null || u.email.isEmpty()) throw new ApiError(404, 13160, "No account uses that user name or e-mail address");
        r.st.passwordResets.add(u.email);
        return new Obj();
    }

    static Obj logout(Req r) {
        State.User u = r.me();
        r.st.tokens.remove(r.token());
        String device = r.str("notificationToken");
        if (device != null) u.devices.remove(device);
        return new Obj();
    }

    static Obj getUser(Req r) {
        State.User u = r.userVar("id");
        return new Obj().put("userid", u.id).put("user", Views.user(r.st, u, r.user())).put("interests", interests(r.st, u));
    }

    // ---------------------------------------------------------------- Facebook and Google

    static Obj fbLogin(Req r) {
        State st = r.st;
        String id = r.str("fb_id"), token = r.str("fb_token");
        if (id == null || token == null) throw ApiError.bad(14010, "Facebook id and token are required");
        st.fbTokens.put(token, id);
        for (State.User u : st.users.values()) if (id.equals(u.fbId)) return signedIn(st, u, false);
        String email = st.externalEmails.get("fb:" + id);
        if (st.userByEmail(email) != null) {
            throw ApiError.conflict(14001, "An account already uses this Facebook account's e-mail; sign in to link them");
        }
        boolean goodEmail = email != null && EMAIL.matcher(email).matches();
        State.User u = st.newUser(st.freeUsername(goodEmail ? email.substring(0, email.indexOf('@')) : "fb" + id),
                goodEmail ? email : "", null);
        u.fbId = id;
        return signedIn(st, u, true);
    }

    static Obj googleLogin(Req r) {
        State st = r.st;
        String id = r.str("id"), token = r.str("token");
        if (id == null) throw ApiError.bad(14040, "Google id is required");
        if (token != null) st.googleTokens.put(token, id);
        for (State.User u : st.users.values()) if (id.equals(u.googleId)) return signedIn(st, u, false);
        throw new ApiError(403, 14030, "This Google account is not linked to an account; sign in to link it");
    }

    static Obj fbLink(Req r) {
        State.User me = r.me();
        String token = r.str("fb_token");
        if (token == null) throw ApiError.bad(14010, "Facebook token is required");
        String id = r.st.fbTokens.getOrDefault(token, token);
        for (State.User u : r.st.users.values()) {
            if (id.equals(u.fbId) && u.id != me.id) throw ApiError.conflict(14020, "That Facebook account is linked to another user");
        }
        me.fbId = id;
        return new Obj();
    }

    static Obj googleLink(Req r) {
        State.User me = r.me();
        String token = r.str("token");
        if (token == null) throw ApiError.bad(14040, "Google token is required");
        String id = r.st.googleTokens.getOrDefault(token, token);
        for (State.User u : r.st.users.values()) {
            if (id.equals(u.googleId) && u.id != me.id) throw ApiError.conflict(14020, "That Google account is linked to another user");
        }
        me.googleId = id;
        return new Obj();
    }
}
