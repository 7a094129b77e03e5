// Stand-in for MPAndroidChart's PieDataSet (renamed y3.k_2): the entries, whether values are drawn (j) and the colours (a_5).
package y3;

import android.graphics.Color;
import com.github.mikephil.charting.data.PieEntry;
import java.util.ArrayList;
import java.util.List;

public class k_2 {
    public final List<PieEntry> entries;
    public final String label;
    /** Draw the values on the slices. */
    public boolean j = true;
    /** Slice colours, used in turn. */
    public List<Integer> a_5 = new ArrayList<>();

    public k_2(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        a_5.add(Color.rgb(140, 234, 255));
    }

    public int colorAt(int index) {
        return a_5.isEmpty() ? Color.GRAY : a_5.get(index % a_5.size());
    }

    public float total() {
        float sum = 0f;
        for (PieEntry e : entries) sum += e.getValue();
        return sum;
    }
}
