/* Stand-in for MPAndroidChart 3.0.x's PieData (not served by a registry). */
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
