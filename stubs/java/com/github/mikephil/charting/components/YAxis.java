/* Stand-in for MPAndroidChart 3.0.x's YAxis (not served by a registry): a value axis, with a space below the lowest value in percent of the range. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float spaceBottom = 10f;

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }
}
