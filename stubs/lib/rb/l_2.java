// Stand-in for the shrinker-renamed kotlin.text.StringsKt__StringsJVMKt: V = startsWith$default.
package rb;

import kotlin.text.StringsKt;

public final class l_2 {
    private l_2() {}

    /** String.startsWith(prefix, ignoreCase) with Kotlin's default mask (bit 2: ignoreCase defaults to false). */
    public static boolean V(String s, String prefix, boolean ignoreCase, int mask) {
        return StringsKt.startsWith(s, prefix, (mask & 2) == 0 && ignoreCase);
    }
}
