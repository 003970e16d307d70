/*
 * Labels each chart entry with its Y value cut to an int, and leaves the label empty when that int
 * is zero, so 0.7 shows nothing.
 */
package app.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ZeroHidingLabelFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

        int intVal = (int) entry.getY();
        return intVal != 0 ? String.valueOf(intVal) : "";
    }
}
