// Stand-in for MPAndroidChart's LargeValueFormatter (not served): 1500 -> "1.5k", 2000000 -> "2m".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LargeValueFormatter extends ValueFormatter {
    /**
     * The suffixes are fixed here and nothing is appended, whereas the library's formatter also
     * takes an appendix through its constructor or setAppendix.
     */
    private static final String[] SUFFIX = {"", "k", "m", "b", "t"};

    @Override
    public String getFormattedValue(float value) {
        double v = value;
        int i = 0;
        while (Math.abs(v) >= 999.5 && i < SUFFIX.length - 1) {
            v /= 1000;
            i++;
        }
        DecimalFormat format = new DecimalFormat(Math.abs(v) < 99.95 ? "0.#" : "0", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(v) + SUFFIX[i];
    }
}
