// Stand-in for the app's unreachable server: maps method and path to a handler.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Paths are matched segment by segment; "{name}" matches any one segment and lands in Req.vars. */
final class Router {
    interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method, area;
        final String[] segs;
        final Handler h;

        Route(String method, String area, String path, Handler h) {
            this.method = method;
            this.area = area;
            this.segs = path.split("/");
            this.h = h;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** area is "api" (/api/v2_0/...), "convo" (/convo/...) or "site" (other paths on www.). */
    void add(String method, String area, String path, Handler h) {
        routes.add(new Route(method, area, path, h));
    }

    /** Finds the handler, filling r.vars; throws 404/405 as ApiError. */
    Handler find(String area, String method, List<String> segs, Req r) {
        boolean pathMatched = false;
        for (Route rt : routes) {
            if (!rt.area.equals(area) || rt.segs.length != segs.size()) continue;
            boolean ok = true;
            for (int i = 0; i < rt.segs.length && ok; i++) {
                String s = rt.segs[i];
                ok = (s.startsWith("{") && s.endsWith("}")) || s.equals(segs.get(i));
            }
            if (!ok) continue;
            pathMatched = true;
            if (!rt.method.equals(method)) continue;
            for (int i = 0; i < rt.segs.length; i++) {
                String s = rt.segs[i];
                if (s.startsWith("{")) r.vars.put(s.substring(1, s.length() - 1), segs.get(i));
            }
            return rt.h;
        }
        if (pathMatched) throw new ApiError(405, 1005, method + " not allowed here");
        throw new ApiError(404, 1005, "No such endpoint: " + String.join("/", segs));
    }
}
