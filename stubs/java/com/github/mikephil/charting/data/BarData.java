/* Stand-in for MPAndroidChart 3.0.x's BarData (not served by a registry): bars 0.85 of a slot wide. */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet dataSet) {
        super(dataSet);
    }

    public float getBarWidth() {
        return 0.85f;
    }
}
