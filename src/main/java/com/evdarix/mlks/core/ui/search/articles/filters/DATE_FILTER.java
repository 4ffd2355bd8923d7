package com.evdarix.mlks.core.ui.search.articles.filters;

/**
 * How far back the article search looks, in days (0: no limit).
 */
public enum DATE_FILTER {
    DATE_FILTER_ANY_TIME(0),
    DATE_FILTER_LAST_WEEK(7),
    DATE_FILTER_LAST_MONTH(31),
    DATE_FILTER_LAST_YEAR(366);

    public final int days;

    DATE_FILTER(int days) {
        this.days = days;
    }
}
