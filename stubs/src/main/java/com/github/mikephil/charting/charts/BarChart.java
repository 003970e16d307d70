// Stand-in for MPAndroidChart's BarChart (not served): draws each entry as a bar from 0 to its
// value, bar width in x units.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Draws a grey bar over the whole value range behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /** Values outside the bar's end (true) or just inside it. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Widens the x range by half a bar on each side so the outer bars are shown whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    @Override
    protected float[] xRange() {
        float[] range = super.xRange();
        if (fitBars) {
            range[0] -= data.getBarWidth() / 2;
            range[1] += data.getBarWidth() / 2;
        }
        return range;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() / 2;
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (drawBarShadow) {
                    // The shadow colour is fixed in this stub, unlike the library, which takes
                    // each data set's bar shadow colour.
                    paint.setColor(Color.rgb(215, 215, 215));
                    RectF shadow = bar(e.getX() - half, 0, e.getX() + half, 0), area = viewPortHandler.getContentRect();
                    if (horizontal) shadow.set(area.left, shadow.top, area.right, shadow.bottom);
                    else shadow.set(shadow.left, area.top, shadow.right, area.bottom);
                    canvas.drawRect(shadow, paint);
                }
                // Every bar of a set gets the set's single colour here, unlike the library, which
                // cycles through the set's colour list bar by bar and splits stacked entries into
                // coloured segments.
                paint.setColor(set.getColor());
                canvas.drawRect(bar(e.getX() - half, 0, e.getX() + half, e.getY()), paint);
            }
        }
    }

    private RectF bar(float x1, float y1, float x2, float y2) {
        float[] a = pixel(x1, y1), b = pixel(x2, y2);
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    @Override
    protected float[] valuePoint(Entry e, String text) {
        float[] p = pixel(e.getX(), e.getY());
        float out = (drawValueAboveBar ? 1 : -1) * (e.getY() >= 0 ? 1 : -1);
        if (horizontal) {
            p[0] += out * (paint.measureText(text) / 2 + 4 * density);
            p[1] += paint.getTextSize() / 3;
        } else {
            p[1] += out > 0 ? -4 * density : paint.getTextSize() + 4 * density;
        }
        return p;
    }
}
