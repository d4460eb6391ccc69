/*
 * Stand-in for MPAndroidChart 3.0.x's BarChart (not served by a registry), a plain renderer: it keeps
 * the data, axes and formatters it is given and draws one bar per entry from zero, the x labels
 * that the x axis's formatter gives for each step, the y axes' labels, the values (through the
 * data's formatter) when they are on, the legend and the description. animateY grows the bars.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import java.util.List;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private BarData data;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean drawValueAboveBar = true;
    private float phaseY = 1f;
    private float xMin, xMax, yMin, yMax;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setData(BarData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return data;
    }

    /** Takes the data's bounds (after its notifyDataChanged) into the axes' ranges. */
    public void notifyDataSetChanged() {
        if (data == null) return;
        float half = data.getBarWidth() / 2f;
        xMin = data.getXMin() - half;
        xMax = xAxis.getAxisMaximum() != null ? xAxis.getAxisMaximum() : data.getXMax() + half;
        if (xMax <= xMin) xMax = xMin + 1f;
        float low = Math.min(0f, data.getYMin()), high = Math.max(0f, data.getYMax());
        float range = high > low ? high - low : 1f;
        // Both y axes share this one range, and only the left axis's space below is used, with a
        // fixed tenth of the range above, unlike the library, which ranges each y axis by its own
        // settings.
        yMin = low - range * axisLeft.getSpaceBottom() / 100f;
        yMax = high + range * 0.1f;
        invalidate();
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch reaches only the plain View here, so the chart has no highlighting, dragging or
        // zooming, unlike the library's chart.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(xAxis.getTextSize() * dp);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        if (data == null) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float line = paint.getFontSpacing();
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF c = viewPortHandler.getContentRect();
        c.set(labelWidth(axisLeft) + 4 * dp, bottom ? line : 2 * line, getWidth() - labelWidth(axisRight) - 4 * dp,
                getHeight() - (bottom ? 2 * line : line) - (legend.isEnabled() || description.isEnabled() ? line : 0));

        float granularity = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f, step = granularity;
        while ((xMax - xMin) / step > xAxis.getLabelCount() + 1) step += granularity;
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
            if (xAxis.isEnabled()) canvas.drawText(xAxis.getFormattedLabel(x), px(x), bottom ? c.bottom + line : c.top - line / 2, paint);
            if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(px(x), c.top, px(x), c.bottom, paint);
        }
        drawYAxis(canvas, axisLeft, c.left - 2 * dp, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, c.right + 2 * dp, Paint.Align.LEFT);
        canvas.drawLine(c.left, py(0f), c.right, py(0f), paint);

        List<BarEntry> entries = data.getDataSet().getValues();
        IValueFormatter formatter = data.getValueFormatter();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float top = py(e.getY() * phaseY), zero = py(0f), half = data.getBarWidth() / 2f;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(px(e.getX() - half), Math.min(top, zero), px(e.getX() + half), Math.max(top, zero), paint);
            if (data.isDrawValuesEnabled()) {
                String text = formatter != null ? formatter.getFormattedValue(e.getY(), e, 0, viewPortHandler) : axisLeft.getFormattedLabel(e.getY());
                boolean up = drawValueAboveBar == e.getY() >= 0;
                paint.setColor(Color.DKGRAY);
                canvas.drawText(text, px(e.getX()), up ? top - dp * 2 : top + line, paint);
            }
        }

        float base = getHeight() - line / 3;
        if (legend.isEnabled()) {
            paint.setColor(data.getDataSet().getColor(0));
            canvas.drawRect(4 * dp, base - line / 2, 4 * dp + line / 2, base, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(data.getDataSet().getLabel(), 6 * dp + line / 2, base, paint);
        }
        if (description.isEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 4 * dp, base, paint);
        }
    }

    /** The widest label of an enabled y axis, else 0. */
    private float labelWidth(YAxis axis) {
        float width = 0f;
        int count = Math.max(2, axis.getLabelCount());
        for (int i = 0; axis.isEnabled() && i < count; i++) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(yMin + i * (yMax - yMin) / (count - 1))));
        }
        return width;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) return;
        RectF c = viewPortHandler.getContentRect();
        paint.setTextAlign(align);
        int count = Math.max(2, axis.getLabelCount());
        for (int i = 0; i < count; i++) {
            // The labels sit at evenly spaced values from yMin to yMax with no rounding, unlike
            // the library, which rounds the label step to a readable interval.
            float y = yMin + i * (yMax - yMin) / (count - 1);
            canvas.drawText(axis.getFormattedLabel(y), x, py(y) + paint.getTextSize() / 3, paint);
            if (axis.isDrawGridLinesEnabled()) canvas.drawLine(c.left, py(y), c.right, py(y), paint);
        }
    }

    private float px(float x) {
        RectF c = viewPortHandler.getContentRect();
        return c.left + (x - xMin) / (xMax - xMin) * c.width();
    }

    private float py(float y) {
        RectF c = viewPortHandler.getContentRect();
        return c.bottom - (y - yMin) / (yMax - yMin) * c.height();
    }
}
