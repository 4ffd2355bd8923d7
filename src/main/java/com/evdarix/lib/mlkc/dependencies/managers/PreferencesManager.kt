package com.evdarix.lib.mlkc.dependencies.managers

import io.reactivex.Observable
import io.reactivex.Single

/**
 * The overload is chosen by the type of defaultValue, so 0 reads an Int and 0L a Long.
 */
interface PreferencesManager {
    /**
     * Not every type has every form: Int has no observe, Float no get.
     * The stored value, or defaultValue when there is none; T is the type stored under key.
     */
    fun <T> getSync(key: KEY, defaultValue: T): T

    operator fun get(key: KEY, defaultValue: Int): Single<Int>
    operator fun get(key: KEY, defaultValue: Long): Single<Long>
    operator fun get(key: KEY, defaultValue: String): Single<String>
    operator fun get(key: KEY, defaultValue: Set<String>): Single<Set<String>>
    operator fun get(key: KEY, defaultValue: Boolean): Single<Boolean>

    fun observe(key: KEY, defaultValue: Boolean): Observable<Boolean>
    fun observe(key: KEY, defaultValue: String): Observable<String>
    fun observe(key: KEY, defaultValue: Long): Observable<Long>
    fun observe(key: KEY, defaultValue: Float): Observable<Float>
    fun observe(key: KEY, defaultValue: Set<String>): Observable<Set<String>>

    fun save(key: KEY, value: Int)
    fun save(key: KEY, value: Long)
    fun save(key: KEY, value: String?)
    fun save(key: KEY, value: Float)
    fun save(key: KEY, value: Boolean)
    fun save(key: KEY, value: Set<String>)

    enum class KEY {

        // consent
        ADS_ENABLED,
        ANALYTICS_ENABLED,
        CRASH_REPORT_ENABLED,
        EXEMPTED_COOKIES_ENABLED,

        // cookie policy
        DID_SHOW_COOKIES_POLICY,
        LAST_TIME_CHANGED_COOKIES,
        LIST_OF_GDPR_SDKS,

        // feature flags
        ONE_READER_ENABLED,
        SMART_CROP_ENABLED,
        TEXT_TO_SPEECH_ENABLED;
    }
}
