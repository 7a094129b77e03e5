// Stand-in for the shrinker-renamed kotlin.collections.CollectionsKt__MutableCollectionsJVMKt: z = sortWith.
package xa;

import java.util.Comparator;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class g_2 {
    private g_2() {}

    /** MutableList.sortWith(comparator), in place. */
    public static <T> void z(List<T> list, Comparator<? super T> comparator) { CollectionsKt.sortWith(list, comparator); }
}
