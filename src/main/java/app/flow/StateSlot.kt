package app.flow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.StateFlowKt
import kotlinx.coroutines.flow.internal.AbstractSharedFlowKt
import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Slot of a state flow collector: tracks whether an update is pending for it
 * and holds the collector's continuation while it waits.
 */
internal class StateSlot : AbstractSharedFlowSlot<StateFlowImpl<*>>() {
    /**
     * Internal state:
     * * null - slot is free
     * * StateFlowKt.a - allocated, no pending update
     * * StateFlowKt.b - an update is pending
     * * a continuation - the collector is suspended waiting for an update
     */
    @Volatile
    @JvmField
    var _state: Any? = null

    /**
     * Runs under the flow's lock, so a plain read and write suffice; only a free (null) slot can
     * be taken.
     */
    override fun allocateLocked(flow: StateFlowImpl<*>): Boolean {
        // No need for atomic check & update here, since allocated happens under StateFlow lock
        if (_state != null) return false // not free
        _state = StateFlowKt.a // allocated
        return true
    }

    override fun freeLocked(flow: StateFlowImpl<*>): Array<Continuation<Unit>?> {
        _state = null // free now
        return AbstractSharedFlowKt.EMPTY_RESUMES // nothing more to do
    }

    /**
     * Suspends until wakeWaiter resumes it; the continuation is published only by swapping it in
     * for the no-pending marker.
     */
    suspend fun awaitPending() {
        suspendCancellableCoroutine<Unit> sc@ { cont ->
            // An update is already pending: resume at once instead of waiting
            if (!stateUpdater.compareAndSet(this, StateFlowKt.a, cont)) {
                cont.resume(Unit)
                return@sc
            }
        }
    }

    /**
     * Lock-free: retries until one compare-and-set wins; a free slot or an already pending one is
     * left unchanged.
     */
    fun wakeWaiter() {
        while (true) {
            val s: Any? = _state
            if (s == null) return
            if (s == StateFlowKt.b) return
            if (s == StateFlowKt.a) {
                if (stateUpdater.compareAndSet(this, s, StateFlowKt.b)) return
                continue
            } else {
                // A collector is parked: restore the no-pending marker before resuming it, so no
                // stale continuation stays in the slot.
                if (stateUpdater.compareAndSet(this, s, StateFlowKt.a)) {
                    (s as CancellableContinuation<Unit>).resume(Unit)
                    return
                }
            }
        }
    }

    /**
     * Consumes a pending update, always leaving the slot allocated with none pending; true only if
     * one was pending.
     */
    fun tryTake(): Boolean {
        // Must be called on an allocated slot; a free one makes this throw.
        val oldState: Any = stateUpdater.getAndSet(this, StateFlowKt.a)!!
        return oldState === StateFlowKt.b
    }

    companion object {
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<StateSlot, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(StateSlot::class.java, Any::class.java, "_state")
    }
}
