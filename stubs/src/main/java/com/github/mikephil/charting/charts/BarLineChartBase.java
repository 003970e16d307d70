// Stand-in for MPAndroidChart's Chart/BarLineChartBase (not served): a View that keeps its data,
// axes and legend and draws them with Canvas; subclasses draw the data itself.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    private static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;

    protected T data;
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    protected final Legend legend = new Legend();
    protected final Description description = new Description();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Bars run from left to right, x goes up the left side (HorizontalBarChart). */
    protected boolean horizontal;
    protected float density;
    protected float phaseY = 1f;
    /** The drawn window: x range and the left axis' y range. */
    protected float xMin, xMax, yMin, yMax;
    private boolean drawGridBackground;
    private int maxVisibleValueCount = 100;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /**
     * The description is kept but never drawn in this stub, unlike the library, which draws its
     * text in the lower right corner while it is enabled.
     */
    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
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

    /** The stand-in takes no touch input. */
    public void setTouchEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, unlike the library, where enabling pinch zoom lets a two-finger pinch
     * scale both axes together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Point values are drawn only while the data has no more entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** Grows the values from 0 to their height over the given time. */
    public void animateY(int durationMillis) {
        // With no interpolator set, Android's ValueAnimator eases in and out, so the growth here
        // speeds up and slows down, unlike the library's animateY with a duration only, which
        // grows the values linearly.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    /** The x range of the data; bar charts widen it by the bar width. */
    protected float[] xRange() {
        return new float[]{data.getRange(true, true), data.getRange(true, false)};
    }

    protected abstract void drawData(Canvas canvas);

    /** Pixel of a data point in the content area. */
    protected float[] pixel(float x, float y) {
        RectF a = viewPortHandler.getContentRect();
        float fx = (x - xMin) / (xMax - xMin), fy = (y * phaseY - yMin) / (yMax - yMin);
        return horizontal ? new float[]{a.left + fy * a.width(), a.bottom - fx * a.height()}
                : new float[]{a.left + fx * a.width(), a.bottom - fy * a.height()};
    }

    /** Centre of the baseline of a point's value label. */
    protected float[] valuePoint(Entry e, String text) {
        float[] p = pixel(e.getX(), e.getY());
        p[1] -= 4 * density;
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = density;
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * d);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float[] xr = xRange();
        xMin = xr[0];
        xMax = xr[1] > xr[0] ? xr[1] : xr[0] + 1;
        if (xr[1] <= xr[0]) xMin -= 1;
        float[] left = yRange(axisLeft), right = yRange(axisRight);
        yMin = left[0];
        yMax = left[1];

        float[] off = {getPaddingLeft() + 4 * d, getPaddingTop() + 4 * d, getPaddingRight() + 4 * d, getPaddingBottom() + 4 * d};
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        int xSide = horizontal ? LEFT : top ? TOP : BOTTOM, leftSide = horizontal ? TOP : LEFT, rightSide = horizontal ? BOTTOM : RIGHT;
        off[xSide] += labelSpace(xAxis, xMin, xMax, xSide);
        if (axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) off[leftSide] += labelSpace(axisLeft, left[0], left[1], leftSide);
        if (axisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) off[rightSide] += labelSpace(axisRight, right[0], right[1], rightSide);
        if (legendShown() && !legend.isDrawInsideEnabled() && legend.getVerticalAlignment() != Legend.LegendVerticalAlignment.CENTER) {
            off[legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? TOP : BOTTOM] += (legend.getTextSize() + 8) * d;
        }
        viewPortHandler.setChartDimens(getWidth(), getHeight());
        viewPortHandler.restrainViewPort(off[LEFT], off[TOP], off[RIGHT], off[BOTTOM]);
        RectF area = viewPortHandler.getContentRect();
        if (area.width() <= 0 || area.height() <= 0) return;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(area, paint);
        }
        drawAxis(canvas, xAxis, xMin, xMax, xSide);
        drawAxis(canvas, axisLeft, left[0], left[1], leftSide);
        drawAxis(canvas, axisRight, right[0], right[1], rightSide);
        canvas.save();
        canvas.clipRect(area);
        drawData(canvas);
        canvas.restore();
        drawValues(canvas);
        drawLegend(canvas);
    }

    private float[] yRange(YAxis axis) {
        // Both axes take their range from all data sets in this stub, unlike the library, which
        // sizes each y axis from the sets bound to it and falls back to the other axis' sets when
        // it has none.
        float min = axis.getAxisMinimum() != null ? axis.getAxisMinimum() : data.getRange(false, true);
        float max = axis.getAxisMaximum() != null ? axis.getAxisMaximum() : data.getRange(false, false);
        if (axis.getAxisMinimum() == null && this instanceof BarChart) min = Math.min(min, 0f);
        // Only headroom above the data is added here, unlike the library's default, which also
        // leaves 10% of the range below the lowest value when no minimum is set.
        if (axis.getAxisMaximum() == null) max += (max - min) * 0.1f;
        if (max <= min) {
            if (axis.getAxisMaximum() == null) max = min + 1;
            else min = max - 1;
        }
        return new float[]{min, max};
    }

    /** Label values from min to max, at most about six, never closer than the granularity. */
    private List<Float> ticks(AxisBase axis, float min, float max) {
        double raw = (max - min) / 5.0, mag = Math.pow(10, Math.floor(Math.log10(raw))), n = raw / mag;
        double step = (n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * mag;
        if (axis.isGranularityEnabled()) step = Math.max(step, axis.getGranularity());
        List<Float> ticks = new ArrayList<>();
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-4; v += step) ticks.add((float) v);
        if (axis instanceof YAxis && !((YAxis) axis).isDrawTopYLabelEntryEnabled() && !ticks.isEmpty()) ticks.remove(ticks.size() - 1);
        return ticks;
    }

    private float labelSpace(AxisBase axis, float min, float max, int side) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0;
        paint.setTextSize(axis.getTextSize() * density);
        if (side == TOP || side == BOTTOM) return paint.getTextSize() + 6 * density;
        float width = 0;
        for (float v : ticks(axis, min, max)) width = Math.max(width, paint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        return width + 6 * density;
    }

    private void drawAxis(Canvas canvas, AxisBase axis, float min, float max, int side) {
        if (!axis.isEnabled()) return;
        RectF a = viewPortHandler.getContentRect();
        float d = density;
        boolean vertical = side == LEFT || side == RIGHT;
        boolean inside = axis instanceof YAxis && ((YAxis) axis).getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(d);
        paint.setTextSize(axis.getTextSize() * d);
        paint.setTextAlign(!vertical ? Paint.Align.CENTER : (side == LEFT) != inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : ticks(axis, min, max)) {
            float f = (v - min) / (max - min), p = vertical ? a.bottom - f * a.height() : a.left + f * a.width();
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                if (vertical) canvas.drawLine(a.left, p, a.right, p, paint);
                else canvas.drawLine(p, a.top, p, a.bottom, paint);
            }
            if (!axis.isDrawLabelsEnabled()) continue;
            String label = axis.getValueFormatter().getFormattedValue(v);
            paint.setColor(axis.getTextColor());
            paint.setStyle(Paint.Style.FILL);
            float shift = (inside ? -3 : 3) * d;
            if (side == LEFT) canvas.drawText(label, a.left - shift, p + paint.getTextSize() / 3, paint);
            else if (side == RIGHT) canvas.drawText(label, a.right + shift, p + paint.getTextSize() / 3, paint);
            else if (side == TOP) canvas.drawText(label, p, a.top - shift, paint);
            else canvas.drawText(label, p, a.bottom + shift + paint.getTextSize(), paint);
            paint.setStyle(Paint.Style.STROKE);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            float edge = side == LEFT ? a.left : side == RIGHT ? a.right : side == TOP ? a.top : a.bottom;
            if (vertical) canvas.drawLine(edge, a.top, edge, a.bottom, paint);
            else canvas.drawLine(a.left, edge, a.right, edge, paint);
        }
    }

    private void drawValues(Canvas canvas) {
        // At an entry count equal to the limit this stub still draws values, unlike the library,
        // which draws them only while the count is below the limit times the current horizontal
        // zoom.
        if (!data.isDrawValuesEnabled() || data.getEntryCount() > maxVisibleValueCount) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(data.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            paint.setColor(set.getColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                String text = data.getValueFormatter().getFormattedValue(e.getY(), e, i, viewPortHandler);
                float[] p = valuePoint(e, text);
                canvas.drawText(text, p[0], p[1], paint);
            }
        }
    }

    private boolean legendShown() {
        if (!legend.isEnabled()) return false;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            String label = data.getDataSetByIndex(i).getLabel();
            if (label != null && !label.isEmpty()) return true;
        }
        return false;
    }

    private void drawLegend(Canvas canvas) {
        if (!legendShown()) return;
        float d = density, form = legend.getFormSize() * d, gap = legend.getXEntrySpace() * d;
        boolean row = legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL;
        RectF a = viewPortHandler.getContentRect();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(legend.getTextSize() * d);
        paint.setTextAlign(Paint.Align.LEFT);
        float line = paint.getTextSize() + 4 * d, width = 0;
        List<IDataSet<? extends Entry>> sets = new ArrayList<>();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            if (set.getLabel() == null || set.getLabel().isEmpty()) continue;
            sets.add(set);
            float w = form + 4 * d + paint.measureText(set.getLabel());
            width = row ? width + w + (width > 0 ? gap : 0) : Math.max(width, w);
        }
        float height = row ? line : line * sets.size();
        boolean in = legend.isDrawInsideEnabled();
        float left = in ? a.left + 4 * d : getPaddingLeft() + 4 * d, right = in ? a.right - 4 * d : getWidth() - getPaddingRight() - 4 * d;
        float x0 = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? left
                : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? right - width : (left + right - width) / 2;
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? (in ? a.top + 4 * d : getPaddingTop() + 4 * d)
                : legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM
                ? (in ? a.bottom - 4 * d : getHeight() - getPaddingBottom() - 4 * d) - height : (getHeight() - height) / 2;
        float x = x0;
        for (IDataSet<? extends Entry> set : sets) {
            float mid = y + line / 2;
            paint.setColor(set.getColor());
            canvas.drawRect(x, mid - form / 2, x + form, mid + form / 2, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x + form + 4 * d, mid + paint.getTextSize() / 3, paint);
            if (row) x += form + 4 * d + paint.measureText(set.getLabel()) + gap;
            else y += line;
        }
    }
}
