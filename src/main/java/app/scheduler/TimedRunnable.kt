/*
 * Wraps a Runnable as a ThreadSafeHeap node ordered by time, so the earliest entry sorts first.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.scheduler

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.ThreadSafeHeap
import kotlinx.coroutines.internal.ThreadSafeHeapNode

internal class TimedRunnable(
    @JvmField val block: Runnable,
    @JvmField val count: Long = 0,
    @JvmField val time: Long = 0
) : Comparable<TimedRunnable>, Runnable, ThreadSafeHeapNode {
    override var heap: ThreadSafeHeap<*>? = null
    override var index: Int = 0

    override fun compareTo(other: TimedRunnable) : Int {
        // When times are equal, count decides the order, so such entries keep count order.
        return if (time == other.time) {
            count.compareTo(other.count)
        } else {
            time.compareTo(other.time)
        }
    }

    override fun run() = block.run()

    override fun toString(): String = "TimedRunnable(time=$time, run=$block)"
}
