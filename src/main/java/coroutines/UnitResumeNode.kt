/*
 * Job completion handler that resumes a Unit continuation when invoked. It ignores the cause, so
 * the waiter resumes whether the job succeeded, failed or was cancelled.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.JobNode

internal class UnitResumeNode(
    private val continuation: Continuation<Unit>
) : JobNode() {

    override fun invoke(cause: Throwable?) {
        continuation.resume(Unit)
    }

}
