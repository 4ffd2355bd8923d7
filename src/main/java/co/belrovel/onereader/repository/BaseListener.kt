package co.belrovel.onereader.repository

/**
 * Result of an asynchronous call; both callbacks do nothing unless overridden.
 */
interface BaseListener<T> {
    fun onSuccessListener(result: T) {}

    fun onFailure(throwable: Throwable) {}
}
