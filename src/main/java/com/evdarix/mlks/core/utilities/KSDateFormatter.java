package com.evdarix.mlks.core.utilities;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.evdarix.mlks.R;
import com.evdarix.mlks.core.KSRootActivity;

import java.text.DateFormat;
import java.util.Date;

/**
 * The kiosk's date texts in the device's locale: short (issues in lists), medium (search results),
 * full (an issue's front and the reader's subtitle), and the feeds' "today" / "yesterday".
 */
public final class KSDateFormatter {

    private static KSDateFormatter instance;

    @NonNull
    public static synchronized KSDateFormatter getInstance() {
        if (instance == null) {
            instance = new KSDateFormatter();
        }
        return instance;
    }

    @NonNull
    public static DateFormat getFullFormatter() {
        return DateFormat.getDateInstance(DateFormat.FULL);
    }

    @NonNull
    public String format(@NonNull Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    @NonNull
    public String mediumFormat(@NonNull Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    @NonNull
    public String fullFormat(@NonNull Date date) {
        return getFullFormatter().format(date);
    }

    /**
     * "Today, 08:30" or "Yesterday, 08:30" for a recent article, else its medium date.
     */
    @NonNull
    public String formatToYesterdayOrTodayRSS(@NonNull KSRootActivity activity, @NonNull Date date) {
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        if (DateUtils.isToday(date.getTime())) {
            return activity.getString(R.string.ks_date_today, time);
        }
        if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
            return activity.getString(R.string.ks_date_yesterday, time);
        }
        return mediumFormat(date);
    }
}
