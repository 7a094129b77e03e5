// Stand-in for MPAndroidChart's Legend with the renamed fields the app sets.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    /** Text colour of the legend labels. */
    public int e = Color.BLACK;
    /** A renamed int setting of the library's legend; kept as set, the stand-in's legend does not read it. */
    public int i;
}
