// Stand-in for the shrinker-renamed org.jsoup.helper.Validate: o = notEmpty, q = notNull.
package gb;

import org.jsoup.helper.Validate;

public final class a_2 {
    private a_2() {}

    /** Validate.notEmpty(string). */
    public static void o(String string) { Validate.notEmpty(string); }

    /** Validate.notNull(obj). */
    public static void q(Object obj) { Validate.notNull(obj); }
}
