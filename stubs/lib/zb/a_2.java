// Stand-in for the shrinker-renamed org.jsoup.Jsoup: a(html) = parse(html), returned as the cc.h_2 element wrapper.
package zb;

import org.jsoup.Jsoup;

public final class a_2 {
    private a_2() {}

    /** Jsoup.parse(html): the parsed Document. */
    public static cc.h_2 a(String html) { return new cc.h_2(Jsoup.parse(html)); }
}
