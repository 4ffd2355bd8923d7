package com.evdarix.lib.mlkc.utilities.general;

import androidx.annotation.Nullable;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the platform's API: "yyyy-MM-dd", or a date and time with an optional zone (UTC without one).
 */
public final class KCDate {

    private static final String[] FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
    };

    private KCDate() {
    }

    /**
     * The date the text gives, or null for null or an unreadable text.
     */
    @Nullable
    public static Date asDate(@Nullable String text) {
        if (text == null) {
            return null;
        }
        for (String format : FORMATS) {
            final SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            parser.setLenient(false);
            final ParsePosition position = new ParsePosition(0);
            final Date date = parser.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
