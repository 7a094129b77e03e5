// Stand-in for the shrinker-renamed kotlin.text.StringsKt___StringsKt: C0 = take.
package rb;

import kotlin.text.StringsKt;

public final class q_2 {
    private q_2() {}

    /** String.take(n). */
    public static String C0(String s, int n) { return StringsKt.take(s, n); }
}
