/*
 * Declares how an operation's progress and failures reach the listeners, each as a Completable
 * pairing the operation with a status or a throwable.
 */
package com.evdarix.dependencyinjection.repository.remoteV4

import com.evdarix.lib.mlkc.operations.base.KCOperation
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus
import io.reactivex.Completable

/**
 * Tells the listeners how an operation goes.
 */
interface IEventsRepository {
    fun emitEvent(operation: KCOperation, status: KcOperationStatus): Completable
    fun emitError(operation: KCOperation, throwable: Throwable): Completable
}
