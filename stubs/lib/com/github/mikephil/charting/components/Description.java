// Stand-in for MPAndroidChart's chart Description (renamed field a = enabled): this chart never draws one.
package com.github.mikephil.charting.components;

public class Description {
    /** Enabled. */
    public boolean a = true;
}
