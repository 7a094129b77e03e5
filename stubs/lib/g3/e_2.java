// Stand-in for the shrinker-renamed Bugfender log-level holder.
package g3;

public final class e_2 {
    /** Log levels; D is debug. */
    public enum b_2 { D }
}
