package com.evdarix.lib.mlkc.dependencies.managers.device

import java.util.Date

interface IDateManager {

    fun getCurrentDate(): Date

    fun getDateFromTimestamp(timestamp: Long): Date

    fun addDelta(date: Date, deltaInMillis: Long): Date

    fun addDeltaToCurrentDate(deltaInMillis: Long): Date

    /**
     * True when the date is later than now.
     */
    fun isAfterCurrentDate(date: Date): Boolean
}
