// Stand-in for the learning site's web services: small helpers to build and read the Gson trees that the stand-in
// server keeps its state in and answers with.
package campus.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Collection;
import java.util.Map;

final class Json {
    private Json() {}

    /** An object from alternating keys and values; a null value leaves the key out, as Moodle does for optional fields. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) o.add((String) keysAndValues[i], el(keysAndValues[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(el(v));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), el(e.getValue()));
            return o;
        }
        throw new IllegalArgumentException("not JSON: " + v.getClass());
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static String str(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsString() : null;
    }

    static String str(JsonObject o, String k, String def) {
        return has(o, k) ? o.get(k).getAsString() : def;
    }

    static long lng(JsonObject o, String k, long def) {
        return has(o, k) ? o.get(k).getAsLong() : def;
    }

    static int num(JsonObject o, String k, int def) {
        return has(o, k) ? o.get(k).getAsInt() : def;
    }

    static boolean bool(JsonObject o, String k, boolean def) {
        if (!has(o, k)) return def;
        JsonPrimitive p = o.getAsJsonPrimitive(k);
        return p.isBoolean() ? p.getAsBoolean() : p.getAsDouble() != 0;
    }

    /** The array under k, created (and stored) when absent so that writes can append to it. */
    static JsonArray list(JsonObject o, String k) {
        if (!has(o, k)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject child(JsonObject o, String k) {
        return has(o, k) ? o.getAsJsonObject(k) : new JsonObject();
    }

    /** The objects of an array, for for-each loops. */
    static Iterable<JsonObject> objects(JsonArray a) {
        java.util.List<JsonObject> l = new java.util.ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static boolean containsLong(JsonArray a, long v) {
        if (a != null) for (JsonElement e : a) if (e.getAsLong() == v) return true;
        return false;
    }
}
