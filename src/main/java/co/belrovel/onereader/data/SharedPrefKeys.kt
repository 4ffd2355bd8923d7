/*
 * Names the shared preferences file and the keys stored inside it, each as a string.
 */
package co.belrovel.onereader.data

enum class SharedPrefKeys(val key: String) {
    SHARED_PREFERENCES_NAME("oneReader"),
    DISPLAY_CONFIG("orDisplayConfig"),
    LINE_SPACING_CONFIG("orLineSpacingConfig"),
    TEXT_SIZE_CONFIG("orTextSizeConfig"),
    TUTORIAL_DISPLAYED("orTutorialDisplayed")
}
