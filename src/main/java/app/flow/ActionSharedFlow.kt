/*
 * Wraps a shared flow so that collectors subscribe to the source through a SubscribedFlowCollector
 * carrying action, while the replay cache stays the source's.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SubscribedFlowCollector

internal class ActionSharedFlow<T>(val source: SharedFlow<T>, val action: suspend FlowCollector<T>.() -> Unit) : SharedFlow<T> {
    override val replayCache: List<T>
        get() = source.replayCache

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        // Collecting the source never returns, which matches the Nothing return type.
        source.collect(SubscribedFlowCollector(collector, action))
    }
}
