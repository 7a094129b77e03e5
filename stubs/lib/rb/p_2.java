// Stand-in for the shrinker-renamed kotlin.text.StringsKt__StringsKt: W = contains, A0 = trim.
package rb;

import kotlin.text.StringsKt;

public final class p_2 {
    private p_2() {}

    /** CharSequence.contains(other, ignoreCase). */
    public static boolean W(CharSequence s, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(s, other, ignoreCase);
    }

    /** CharSequence.trim(). */
    public static CharSequence A0(CharSequence s) { return StringsKt.trim(s); }
}
