package com.evdarix.lib.mlkc.model.consents

/**
 * The kinds of consent the user gives or withholds.
 */
enum class ConsentsType {
    ADVERTISING,
    ANALYTICS,
    CRASH_REPORT
}
