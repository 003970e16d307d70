// Stand-in for MPAndroidChart's HorizontalBarChart (not served): bars grow to the right, x runs
// up the left side, the left axis' labels are on top and the right axis' below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
        horizontal = true;
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontal = true;
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        horizontal = true;
    }
}
