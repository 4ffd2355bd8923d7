// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks), which is not
// served from Maven Central: a finished task and the blocking await that FaceCropTransformation
// uses on Glide's worker thread.
package com.google.android.gms.tasks

/**
 * The result of an asynchronous call. This stand-in's tasks are finished when handed out.
 */
class Task<TResult> internal constructor(private val result: TResult) {
    val isComplete: Boolean
        get() = true

    fun getResult(): TResult = result
}

object Tasks {
    @JvmStatic
    fun <TResult> forResult(result: TResult): Task<TResult> = Task(result)

    /**
     * Waits for the task and gives its result.
     */
    @JvmStatic
    fun <TResult> await(task: Task<TResult>): TResult = task.getResult()
}
