/*
 * Stand-in for MPAndroidChart 3.0.x's ChartData (not served by a registry): one data set, the
 * formatter of the values drawn at the entries, and the bounds of its entries, computed anew by
 * notifyDataChanged.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final T dataSet;
    private IValueFormatter valueFormatter;
    private boolean drawValues = true;
    private float xMin, xMax, yMin, yMax;

    protected ChartData(T dataSet) {
        this.dataSet = dataSet;
        notifyDataChanged();
    }

    public T getDataSet() {
        return dataSet;
    }

    public void notifyDataChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (Entry e : dataSet.getValues()) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        if (dataSet.getValues().isEmpty()) xMin = xMax = yMin = yMax = 0f;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
