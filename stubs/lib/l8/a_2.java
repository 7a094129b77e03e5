// Stand-in for the shrinker-renamed holder of the com.google.firebase.ktx.Firebase object.
package l8;

import com.google.firebase.ktx.Firebase;

public final class a_2 {
    public static final Firebase a = Firebase.INSTANCE;
}
