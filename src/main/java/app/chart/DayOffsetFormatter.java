/*
 * Turns a chart axis value into a day label counted back from today: value 0 gives yesterday,
 * value 2 gives three days ago, shown as day and English month.
 */
package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DayOffsetFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, ((int) value + 1) * -1);
        return new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(cal.getTime());
    }

}
