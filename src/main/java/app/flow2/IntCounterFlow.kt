/*
 * A StateFlow of Int backed by a one-item replay buffer. add reads the last value and emits the
 * sum under one lock, e.g. 5, then add(3), emits 8.
 */
package app.flow2

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.flow.StateFlow

class IntCounterFlow(initialValue: Int) : SharedFlowImpl<Int>(1, Int.MAX_VALUE, BufferOverflow.DROP_OLDEST), StateFlow<Int> {
    init {
        tryEmit(initialValue)
    }

    override val value: Int
        get() = synchronized(this) { lastReplayedLocked as Int }

    fun add(delta: Int): Boolean {
        return synchronized(this) {
            val next = lastReplayedLocked as Int + delta
            tryEmit(next)
        }
    }

}
