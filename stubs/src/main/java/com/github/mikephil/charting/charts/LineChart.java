// Stand-in for MPAndroidChart's LineChart (not served): draws each set as a line, filled below
// when the set asks for it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = pixel(e.getX(), e.getY());
                if (i == 0) line.moveTo(p[0], p[1]);
                else line.lineTo(p[0], p[1]);
            }
            // The fill uses the line's colour here; the library's line sets fill with a separate
            // fill colour.
            paint.setColor(set.getColor());
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                float base = viewPortHandler.getContentRect().bottom;
                fill.lineTo(pixel(set.getEntryForIndex(set.getEntryCount() - 1).getX(), 0)[0], base);
                fill.lineTo(pixel(set.getEntryForIndex(0).getX(), 0)[0], base);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            // Only the path is drawn here; the library also draws a circle at each point by
            // default.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);
        }
    }
}
