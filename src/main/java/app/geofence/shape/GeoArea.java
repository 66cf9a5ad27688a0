/*
 * Holds a circle's centre and radius as public fields. One constructor takes the numbers and the
 * other parses the server's text. toAreaString writes the numbers back in the same form the parser
 * accepts, so a parsed area can be written out again.
 */
package app.geofence.shape;

import java.math.BigDecimal;
import java.text.ParseException;

/** A circular geofence area, written and read as {@code CIRCLE (lat lon, radius)}, radius in metres. */
public class GeoArea extends AreaValue {

    public double latitude;
    public double longitude;
    public double radius;

    public GeoArea(double latitude, double longitude, double radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    /** Anything but a circle (a polygon, null, bad numbers) throws ParseException. */
    public GeoArea(String area) throws ParseException {
        String text = area == null ? "" : area.trim();
        int open = text.indexOf('(');
        int close = text.lastIndexOf(')');
        // Only whitespace may sit between the word and the bracket, so text like "CIRCLEX (…)"
        // fails. For "CIRCLE (28.6 77.2, 200)", open is 7 and substring(6, 7) is a single space,
        // so the text passes.
        if (!text.startsWith("CIRCLE") || open < 0 || close < open || !text.substring(6, open).trim().isEmpty()) {
            throw new ParseException("not a circle: " + area, 0);
        }
        // Extra commas give more than two parts and fail the length check below. A centre without
        // exactly two space-separated numbers fails the same way.
        String[] parts = text.substring(open + 1, close).split(",");
        String[] center = parts[0].trim().split("\\s+");
        if (parts.length != 2 || center.length != 2) {
            throw new ParseException("not a circle: " + area, open);
        }
        try {
            latitude = Double.parseDouble(center[0]);
            longitude = Double.parseDouble(center[1]);
            radius = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            throw new ParseException("not a circle: " + area, open);
        }
    }

    public String toAreaString() {
        return "CIRCLE (" + plain(latitude) + " " + plain(longitude) + ", " + plain(radius) + ")";
    }

    private static String plain(double value) {
        // BigDecimal.valueOf starts from the double's shortest text. Stripping zeros and using
        // toPlainString avoids both a trailing ".0" and exponent notation: 200.0 gives "200" and
        // 1.0E-5 gives "0.00001".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    @Override
    public String describe() {
        return toAreaString();
    }
}
