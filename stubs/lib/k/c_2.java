// Stand-in for k.c_2, a base class the shrinker synthesised when merging classes (int = merge tag): nothing behind it.
package k;

public class c_2 {
    /** The shrinker's class id of the merged subclass. */
    public final int classId;

    public c_2(int classId) { this.classId = classId; }
}
