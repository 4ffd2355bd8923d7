// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks), which is not
// served from Maven Central: a finished task (a result or a failure), its completion listeners and
// the blocking await that FaceCropTransformation uses on Glide's worker thread.
package com.google.android.gms.tasks

/**
 * The result of an asynchronous call. This stand-in's tasks are finished when handed out.
 */
class Task<TResult> internal constructor(private val result: TResult?, private val failure: Exception? = null) {
    val isComplete: Boolean
        get() = true

    val isSuccessful: Boolean
        get() = failure == null

    val exception: Exception?
        get() = failure

    @Suppress("UNCHECKED_CAST")
    fun getResult(): TResult = failure?.let { throw RuntimeException(it) } ?: result as TResult

    /** The task is finished, so the listener is told at once. */
    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> = apply { listener.onComplete(this) }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

object Tasks {
    @JvmStatic
    fun <TResult> forResult(result: TResult): Task<TResult> = Task(result)

    @JvmStatic
    fun <TResult> forException(exception: Exception): Task<TResult> = Task(null, exception)

    /**
     * Waits for the task and gives its result.
     */
    @JvmStatic
    fun <TResult> await(task: Task<TResult>): TResult = task.getResult()
}
