/*
 * Stand-in for MPAndroidChart 3.0.x's DataSet (not served by a registry): the entries, kept as the
 * list the caller gave (so its later changes show after notifyDataChanged), a label and colours.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();

    protected DataSet(List<T> values, String label) {
        this.values = values;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** The colour of entry i; the colours repeat. */
    public int getColor(int i) {
        return colors.get(i % colors.size());
    }
}
