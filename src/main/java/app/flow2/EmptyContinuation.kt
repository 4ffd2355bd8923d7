package app.flow2

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Placeholder continuation that only supplies an empty context; resuming it has no effect.
 */
internal object EmptyContinuation : Continuation<Any?> {

    private val EMPTY_CONTEXT: CoroutineContext = EmptyCoroutineContext

    override val context: CoroutineContext
        get() = EMPTY_CONTEXT

    override fun resumeWith(result: Result<Any?>) {
        // Nothing by default, can only be used to obtain context.
    }

}
