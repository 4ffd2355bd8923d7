package container

/**
 * A screen shown over the reader that has something to finish when back is pressed; the activity
 * calls handleBackPress before its own back handling.
 */
interface ContainerFragment {
    fun handleBackPress()
}
