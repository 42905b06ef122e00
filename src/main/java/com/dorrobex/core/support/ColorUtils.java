/*
 * Turns hex colour text into ARGB ints, and throws FormatException for any other form.
 */
package com.dorrobex.core.support;

import java.util.regex.Pattern;

public final class ColorUtils {

    private static final Pattern HEX_COLOR = Pattern.compile("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");

    private ColorUtils() {
    }

    /**
     * Parses "#RRGGBB" (opaque) or "#AARRGGBB" into an ARGB int.
     */
    public static int parseColor(String value) throws FormatException {
        if (value == null || !HEX_COLOR.matcher(value).matches()) {
            throw new FormatException("not a colour: " + value);
        }
        // Eight hex digits may exceed int, so they are parsed as a long; six digits get alpha FF,
        // so #43A047 becomes 0xFF43A047.
        long color = Long.parseLong(value.substring(1), 16);
        if (value.length() == 7) {
            color |= 0xFF000000L;
        }
        return (int) color;
    }

}
