/*
 * Turns date strings or Date objects into the device's localized date and time, joined as "date -
 * time", returning "-" whenever parsing or formatting throws.
 */
package app.util2;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatting {
    private static Date parseDate(String str) throws ParseException {
        // A string containing Z goes to IsoDateParser; any other string must match the US-English
        // weekday, day, month name, year and 24-hour time pattern.
        if (str.contains("Z")) {
            return IsoDateParser.parse(str);
        } else {
            return new SimpleDateFormat("EEE dd MMM yyyy HH:mm", Locale.US).parse(str);
        }
    }

    public static String formatDateString(Context context, String str) {
        try {
            return formatDateTime(context, parseDate(str));
        } catch (Exception ex) {
            return "-";
        }
    }

    public static String formatDateTime(Context context, Date date) {
        try {
            // Both formats follow the locale and 12/24-hour setting of the device, read through
            // the Context.
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

            String dateFormattedString = dateFormat.format(date.getTime());
            String timeFormattedString = timeFormat.format(date.getTime());
            return dateFormattedString + " - " + timeFormattedString;
        } catch (Exception ex) {
            return "-";
        }
    }
}
