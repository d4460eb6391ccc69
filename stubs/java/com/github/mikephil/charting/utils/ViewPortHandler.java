/* Stand-in for MPAndroidChart 3.0.x's ViewPortHandler (not served by a registry): the chart's content area. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
