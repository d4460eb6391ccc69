/*
 * Stand-in for MPAndroidChart 3.0.x's PieChart (not served by a registry), a plain renderer: it keeps
 * the data it is given and draws one slice per entry, sized by the entry's share of the total,
 * with the entry's label.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        List<PieEntry> entries = data.getDataSet().getValues();
        float total = 0f;
        for (PieEntry e : entries) total += Math.abs(e.getY());
        float r = Math.min(getWidth(), getHeight()) / 2f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        float start = -90f;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float sweep = Math.abs(entries.get(i).getY()) / total * 360f;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            double mid = Math.toRadians(start + sweep / 2);
            paint.setColor(Color.BLACK);
            canvas.drawText(entries.get(i).getLabel(), cx + (float) Math.cos(mid) * r / 2, cy + (float) Math.sin(mid) * r / 2, paint);
            start += sweep;
        }
    }
}
