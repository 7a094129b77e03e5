// Stand-in for the shrinker-renamed org.jsoup.select.QueryParser: h = parse.
package ec;

import org.jsoup.select.Evaluator;
import org.jsoup.select.QueryParser;

public final class g_2 {
    private g_2() {}

    /** QueryParser.parse(query). */
    public static Evaluator h(String query) { return QueryParser.parse(query); }
}
