/* Stand-in for MPAndroidChart 3.0.x's BarEntry (not served by a registry): one bar, its slot x and height y. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
