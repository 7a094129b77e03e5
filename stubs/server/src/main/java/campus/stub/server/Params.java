// Stand-in for the learning site's web services: the arguments of one request, read from the query string and from a
// form body alike, with PHP's bracket forms (courseids[0], courseids[], options[0][name]) as the app sends them.
package campus.stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Params {
    private final Map<String, List<String>> values = new LinkedHashMap<>();

    /** Adds the pairs of an x-www-form-urlencoded string (a query string or a form body). */
    Params add(String encoded) {
        if (encoded == null || encoded.isEmpty()) return this;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            values.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return this;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The last non-empty value of k (the app sends wstoken="" and the session layer may add the real one), else "" or null. */
    public String get(String k) {
        List<String> l = values.get(k);
        if (l == null) return null;
        for (int i = l.size() - 1; i >= 0; i--) if (!l.get(i).isEmpty()) return l.get(i);
        return "";
    }

    String req(String k) throws MoodleException {
        String v = get(k);
        if (v == null) throw MoodleException.invalidParameter("Missing required key in single structure: " + k);
        return v;
    }

    long reqLong(String k) throws MoodleException {
        return toLong(k, req(k));
    }

    long lng(String k, long def) throws MoodleException {
        String v = get(k);
        return v == null || v.isEmpty() ? def : toLong(k, v);
    }

    private static long toLong(String k, String v) throws MoodleException {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw MoodleException.invalidParameter(k + " => Invalid parameter value detected (Invalid external api parameter: the value is \"" + v + "\", the server was expecting \"int\" type)");
        }
    }

    /** The values of an array parameter: name[] in order, then name[0], name[1] … by index. */
    List<String> list(String name) {
        List<String> out = new ArrayList<>(values.getOrDefault(name + "[]", List.of()));
        TreeMap<Integer, String> indexed = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : values.entrySet()) {
            String k = e.getKey();
            if (k.startsWith(name + "[") && k.endsWith("]") && k.indexOf('[', name.length() + 1) < 0) {
                try {
                    indexed.put(Integer.parseInt(k.substring(name.length() + 1, k.length() - 1)), e.getValue().get(e.getValue().size() - 1));
                } catch (NumberFormatException ignored) { }
            }
        }
        out.addAll(indexed.values());
        return out;
    }

    List<Long> longs(String name) throws MoodleException {
        List<Long> out = new ArrayList<>();
        for (String v : list(name)) out.add(toLong(name, v));
        return out;
    }

    /** The records of a structured array parameter: options[0][name]=x&options[0][value]=y → [{name:x, value:y}]. */
    List<Map<String, String>> records(String name) {
        TreeMap<Integer, Map<String, String>> byIndex = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : values.entrySet()) {
            String k = e.getKey();
            if (!k.startsWith(name + "[")) continue;
            int close = k.indexOf(']', name.length());
            if (close < 0 || close + 1 >= k.length() || k.charAt(close + 1) != '[' || !k.endsWith("]")) continue;
            try {
                int index = Integer.parseInt(k.substring(name.length() + 1, close));
                byIndex.computeIfAbsent(index, x -> new LinkedHashMap<>())
                        .put(k.substring(close + 2, k.length() - 1), e.getValue().get(e.getValue().size() - 1));
            } catch (NumberFormatException ignored) { }
        }
        return new ArrayList<>(byIndex.values());
    }

    /** name → value of options[i][name]/options[i][value] pairs. */
    Map<String, String> options(String name) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map<String, String> r : records(name)) if (r.get("name") != null) out.put(r.get("name"), r.getOrDefault("value", ""));
        return out;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
