/*
 * Rewrites each accepted ISO-8601 variant into one fixed shape, yyyy-MM-dd'T'HH:mm:ss.SSSZ, and
 * lets SimpleDateFormat parse that; the regex groups supply date, hour and minute, optional
 * seconds, fraction and zone.
 */
package app.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses ISO-8601 date-times such as "2021-03-04T10:15:30Z" or "2021-03-04T10:15:30.250+01:00".
 * Seconds and fraction are optional; a missing zone means UTC.
 */
public class IsoDateParser {
    private static final Pattern ISO = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\d)[T ](\\d\\d:\\d\\d)(:\\d\\d)?(?:[.,](\\d+))?([Zz]|[+-]\\d\\d(?::?\\d\\d)?)?");

    public static Date parse(String text) throws ParseException {
        Matcher m = ISO.matcher(text.trim());
        if (!m.matches()) {
            throw new ParseException("Not an ISO-8601 date: " + text, 0);
        }
        // Pads or cuts the fraction to three digits: "5" gives "500" and "123456" gives "123".
        String millis = m.group(4) == null ? "000" : (m.group(4) + "00").substring(0, 3);
        String zone = m.group(5) == null || m.group(5).equalsIgnoreCase("Z") ? "+0000" : m.group(5).replace(":", "");
        // Example: "2021-03-04 10:15+01" has no seconds and a short zone, so it is parsed as
        // "2021-03-04T10:15:00.000+0100".
        if (zone.length() == 3) {
            zone += "00";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        return format.parse(m.group(1) + "T" + m.group(2) + (m.group(3) == null ? ":00" : m.group(3))
                + "." + millis + zone);
    }
}
