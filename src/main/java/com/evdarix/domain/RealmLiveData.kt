/*
 * Bridges Realm query results to LiveData, handing each Realm change notification to observers;
 * asLiveData wraps any results this way.
 */
package com.evdarix.domain

import androidx.lifecycle.LiveData
import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmResults

class RealmLiveData<T>(private val results: RealmResults<T>) : LiveData<RealmResults<T>>() {

    private val changeListener = RealmChangeListener<RealmResults<T>> {
        dispatchResults(it)
    }

    private fun dispatchResults(results: RealmResults<T>) {
        setValue(results)
    }

    /**
     * Nothing is emitted on activation, so observers get a value only once Realm fires the
     * listener.
     */
    override fun onActive() {
        results.addChangeListener(changeListener)
    }

    override fun onInactive() {
        results.removeChangeListener(changeListener)
    }

}

fun <T : RealmModel> RealmResults<T>.asLiveData(): RealmLiveData<T> = RealmLiveData(this)
