/*
 * Emits each value to the wrapped collector inside the given context, entered without redispatch,
 * with its thread-context elements installed for the call. Those elements are computed once, at
 * construction, and reused for every emit.
 */
package app.flow2

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.CoroutineContext

/**
 * Represents [collector] as [FlowCollector] that preserves flow context.
 */
class ContextPreservingCollector<T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {

    private val threadContext = context.threadContextElements()
    private val collectBlock: suspend (T) -> Unit = { value -> collector.emit(value) }

    override suspend fun emit(value: T) = withContextUndispatched(context, value, threadContext, collectBlock)
}
