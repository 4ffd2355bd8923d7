/*
 * Job completion handler that resumes a waiting continuation with the job's outcome. It uses the
 * exception if the job completed exceptionally, and the unboxed result otherwise. The file-level
 * suppression allows access to kotlinx.coroutines internals.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.JobNode
import kotlinx.coroutines.unboxState

internal class CancellableResumeNode<in T>(
    private val continuation: CancellableContinuationImpl<T>
) : JobNode() {

    /**
     * The cause argument is ignored; the outcome is read from job.state instead.
     */
    override fun invoke(cause: Throwable?) {
        when (val state = job.state) {
            is CompletedExceptionally -> continuation.resumeWithException(state.cause)
            else ->
                @Suppress("UNCHECKED_CAST")
                continuation.resume(state.unboxState() as T)
        }
    }
}
