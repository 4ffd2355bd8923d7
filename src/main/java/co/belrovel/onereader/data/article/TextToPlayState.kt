/*
 * Lists four text-to-play states, STARTED through COMPLETED, as a plain enum.
 */
package co.belrovel.onereader.data.article

enum class TextToPlayState {
    STARTED,
    LOADING,
    STOPPED,
    COMPLETED
}
