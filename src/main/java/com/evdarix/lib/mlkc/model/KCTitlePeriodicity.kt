/*
 * Maps each publication frequency to the lowercase string key that identifies it.
 */
package com.evdarix.lib.mlkc.model

enum class KCTitlePeriodicity(var periodicity: String) {
    TWICE_DAILY("twicedaily"),
    DAILY("daily"),
    TWICE_WEEKLY("twiceweekly"),
    WEEKLY("weekly"),
    BI_WEEKLY("biweekly"),
    SEMIMONTHLY("semimonthly"),
    MONTHLY("monthly"),
    BIMONTHLY("bimonthly"),
    QUARTERLY("quarterly"),
    BIANNUAL("biannual"),
    YEARLY("yearly");

    companion object {
        /**
         * Exact, case-sensitive match on the key; an unknown string such as "Daily" makes first
         * throw NoSuchElementException.
         */
        fun getKCTitlePeriodicity(periodicity: String): KCTitlePeriodicity {
            return values().first {
                it.periodicity == periodicity
            }
        }
    }
}
