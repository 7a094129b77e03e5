// Stand-in for the shrinker-renamed org.jsoup.select.Collector: a = collect (elements as cc.h_2).
package ec;

import cc.h_2;
import java.util.List;
import org.jsoup.select.Collector;
import org.jsoup.select.Evaluator;

public final class a_2 {
    private a_2() {}

    /** Collector.collect(eval, root). */
    public static List<h_2> a(Evaluator eval, h_2 root) { return h_2.of(Collector.collect(eval, root.element)); }
}
