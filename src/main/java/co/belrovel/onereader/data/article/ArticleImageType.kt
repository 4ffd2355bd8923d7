package co.belrovel.onereader.data.article

enum class ArticleImageType(var height: Int, var width: Int) {
    DEFAULT(height = 0, width = 0),
    MINI_SUMMARY(height = 60, width = 60),
    SUMMARY_SMALL(height = 110, width = 110),
    SUMMARY_BIG(height = 245, width = 375);

    private val baseHeight = height
    private val baseWidth = width

    /**
     * Sizes the shared constant for the display from its declared size, so each session's call
     * gives the same result: MINI_SUMMARY at density 2 is 120 however often it runs. Results are
     * truncated.
     */
    fun applyDensity(density: Float) {
        height = (baseHeight * density).toInt()
        width = (baseWidth * density).toInt()
    }
}
