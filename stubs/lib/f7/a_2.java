// Stand-in for the shrinker-renamed holder of the shared FirebaseAnalytics instance and its lock.
package f7;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class a_2 {
    public static FirebaseAnalytics a;
    public static final Object b = new Object();
}
