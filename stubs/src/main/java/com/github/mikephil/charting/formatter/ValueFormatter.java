// Stand-in for MPAndroidChart's ValueFormatter (not served): turns axis and point values into text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

public abstract class ValueFormatter {
    /** Axis labels; by default whole numbers without a fraction, others with one decimal. */
    public String getFormattedValue(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    /** Labels of drawn point values. */
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return getFormattedValue(value);
    }
}
