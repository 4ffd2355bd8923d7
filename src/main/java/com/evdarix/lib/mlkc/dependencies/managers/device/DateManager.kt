/*
 * Makes dates from epoch milliseconds; the relative helpers build on getCurrentDate.
 */
package com.evdarix.lib.mlkc.dependencies.managers.device

import java.util.Date

/**
 * Dates from the device clock.
 */
class DateManager : IDateManager {

    override fun getCurrentDate(): Date = Date()

    override fun getDateFromTimestamp(timestamp: Long): Date = Date(timestamp)

    override fun addDelta(date: Date, deltaInMillis: Long): Date = Date(date.time + deltaInMillis)

    /**
     * A delta of 60000 gives one minute from now; a negative delta gives a past date.
     */
    override fun addDeltaToCurrentDate(deltaInMillis: Long): Date = addDelta(getCurrentDate(), deltaInMillis)

    override fun isAfterCurrentDate(date: Date): Boolean = date.after(getCurrentDate())
}
