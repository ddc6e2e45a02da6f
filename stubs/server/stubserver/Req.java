// Stand-in for the app's unreachable server: one incoming call (path, parameters, session).
package stubserver;

import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Parameters come from the query string and, for a form body, from the body. A repeated "k[]=v"
 * is stored under "k" (list(k) gives all values). A body that starts with '[' or '{' is kept as
 * JSON (the push-setting patch arrives that way, labelled as a form).
 */
final class Req {
    final Map<String, String> vars = new LinkedHashMap<>();
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Headers headers;
    final String body;
    final State st;
    final String remote;

    Req(State st, String rawQuery, String body, Headers headers, String remote) {
        this.st = st;
        this.headers = headers;
        this.body = body == null ? "" : body;
        this.remote = remote;
        parseForm(rawQuery);
        String b = this.body.trim();
        if (!b.startsWith("[") && !b.startsWith("{")) parseForm(b);
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (k.endsWith("[]")) k = k.substring(0, k.length() - 2);
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** First value, trimmed; null when absent, empty or the text "null" (what the client sends for null). */
    String str(String k) {
        List<String> l = params.get(k);
        if (l == null || l.isEmpty()) return null;
        String v = l.get(0).trim();
        return v.isEmpty() || v.equals("null") ? null : v;
    }

    /** First value as sent (not trimmed), null when absent. */
    String raw(String k) {
        List<String> l = params.get(k);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    List<String> list(String k) {
        List<String> out = new ArrayList<>();
        for (String v : params.getOrDefault(k, Collections.emptyList())) {
            if (!v.trim().isEmpty() && !v.trim().equals("null")) out.add(v.trim());
        }
        return out;
    }

    boolean has(String k) { return str(k) != null; }

    int intParam(String k, int def) {
        String v = str(k);
        if (v == null) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw ApiError.param(k);
        }
    }

    boolean bool(String k, boolean def) {
        String v = str(k);
        if (v == null) return def;
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on");
    }

    String need(String k) {
        String v = str(k);
        if (v == null) throw ApiError.param(k);
        return v;
    }

    String var(String k) { return vars.get(k); }

    JSONArray jsonArrayBody() {
        try {
            return new JSONArray(body.trim());
        } catch (Exception e) {
            throw ApiError.param("body (a JSON array)");
        }
    }

    String token() {
        String t = headers.getFirst("X-Su-AccessTokenKey");
        return t == null ? null : t.trim();
    }

    /** The signed-in user, or null. */
    State.User user() { return st.userForToken(token()); }

    /** The signed-in user; 401 when the token is missing or unknown. */
    State.User me() {
        State.User u = user();
        if (u == null) throw ApiError.notSignedIn();
        return u;
    }

    /** The signed-in user, or this client's visitor record. */
    State.User meOrVisitor() {
        State.User u = user();
        return u != null ? u : st.visitor(clientKey());
    }

    /** Identifies one installed client across calls: its client id header, else its address. */
    String clientKey() {
        String c = headers.getFirst("X-Su-ClientID");
        return (c == null || c.trim().isEmpty() || c.equals("null")) ? "addr:" + remote : "client:" + c.trim();
    }

    /** A user named by a path segment; "0" and "me" mean the signed-in user. */
    State.User userVar(String k) {
        String v = var(k);
        if ("0".equals(v) || "me".equals(v)) return me();
        int id = State.parseIntOr(v, -1);
        State.User u = st.user(id);
        if (u == null) throw ApiError.notFound("User " + v);
        return u;
    }

    /** Like userVar, but the user must be the signed-in one. */
    State.User selfVar(String k) {
        State.User me = me();
        String v = var(k);
        if (!"0".equals(v) && !"me".equals(v) && State.parseIntOr(v, -1) != me.id) {
            if (st.user(State.parseIntOr(v, -1)) == null) throw ApiError.notFound("User " + v);
            throw ApiError.forbidden("Only allowed for your own account");
        }
        return me;
    }

    State.Page pageVar(String k) {
        State.Page p = st.page(var(k));
        if (p == null) throw ApiError.notFound("Page " + var(k));
        return p;
    }
}
