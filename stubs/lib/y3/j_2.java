// Stand-in for MPAndroidChart's PieData (renamed y3.j_2): its data sets (i) and notifyDataChanged (a).
package y3;

import java.util.ArrayList;
import java.util.List;

public class j_2 {
    public List<k_2> i = new ArrayList<>();
    private float total;

    /** notifyDataChanged: recomputes the sum of all slices. */
    public void a() {
        float sum = 0f;
        for (k_2 set : i) sum += set.total();
        total = sum;
    }

    public float getYValueSum() { return total; }
}
