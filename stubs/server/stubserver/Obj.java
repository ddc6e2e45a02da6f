// Stand-in for the app's unreachable server: a JSONObject whose put() needs no try/catch.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/** Android's org.json declares the checked JSONException on put(); answers are built with this instead. */
final class Obj extends JSONObject {
    @Override
    public Obj put(String name, boolean value) {
        return put(name, (Object) value);
    }

    @Override
    public Obj put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public Obj put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
