/*
 * Wraps the app's default SharedPreferences behind PreferencesManager, using each key's toString
 * form as the stored key. Typed reads happen at once and are wrapped in Single.just, and writes go
 * through an editor committed with apply. The observe methods read through an RxSharedPreferences
 * wrapper built on the same instance, so values saved here reach their observers.
 */
package com.evdarix.lib.mlkc.dependencies.stores

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager.KEY

import io.reactivex.Observable
import io.reactivex.Single

class KCSharedPreferencesManager(val ctx: Context) : PreferencesManager {

    private val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)
    /**
     * Wraps sp rather than opening its own store, so its change listeners see edits made by the
     * save methods.
     */
    private val rxSp = RxSharedPreferences.create(sp)

    /**
     * Reads the full map and returns the stored value or the default; the cast to T is unchecked,
     * so a stored type that differs from T only fails where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> getSync(key: KEY, defaultValue: T): T =
        (sp.all[key.toString()] ?: defaultValue) as T

    /**
     * The value is read when get is called, not on subscription, because Single.just receives an
     * already computed value.
     */
    override fun get(key: KEY, defaultValue: String) =
            Single.just(sp.getString(key.toString(), defaultValue))

    /**
     * A null value makes putString remove the key, so a later get returns the default.
     */
    override fun save(key: KEY, value: String?) = sp.edit().putString(key.toString(), value).apply()

    override fun get(key: KEY, defaultValue: Boolean) =
        Single.just(sp.getBoolean(key.toString(), defaultValue))

    override fun save(key: KEY, value: Boolean) = sp.edit().putBoolean(key.toString(), value).apply()

    override fun get(key: KEY, defaultValue: Int) =
        Single.just(sp.getInt(key.toString(), defaultValue))

    override fun save(key: KEY, value: Int) = sp.edit().putInt(key.toString(), value).apply()

    override fun get(key: KEY, defaultValue: Long) =
        Single.just(sp.getLong(key.toString(), defaultValue))

    override fun save(key: KEY, value: Long) = sp.edit().putLong(key.toString(), value).apply()

    override fun get(key: KEY, defaultValue: Set<String>) =
        Single.just(sp.getStringSet(key.toString(), defaultValue))

    override fun save(key: KEY, value: Set<String>) = sp.edit().putStringSet(key.toString(), value).apply()

    override fun observe(key: KEY, defaultValue: String) = rxSp.getString(key.toString(), defaultValue).asObservable()

    override fun observe(key: KEY, defaultValue: Float): Observable<Float> =
        rxSp.getFloat(key.toString(), defaultValue).asObservable()

    override fun observe(key: KEY, defaultValue: Set<String>) = rxSp.getStringSet(key.toString(), defaultValue).asObservable()

    override fun observe(key: KEY, defaultValue: Long): Observable<Long> =
        rxSp.getLong(key.toString(), defaultValue).asObservable()

    override fun save(key: KEY, value: Float) =  sp.edit().putFloat(key.toString(), value).apply()

    override fun observe(key: KEY, defaultValue: Boolean) = rxSp.getBoolean(key.toString(), defaultValue).asObservable()
}
