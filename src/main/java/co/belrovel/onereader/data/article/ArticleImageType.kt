package co.belrovel.onereader.data.article

enum class ArticleImageType(var height: Int, var width: Int) {
    DEFAULT(height = 0, width = 0),
    MINI_SUMMARY(height = 60, width = 60),
    SUMMARY_SMALL(height = 110, width = 110),
    SUMMARY_BIG(height = 245, width = 375);

    /**
     * This mutates the shared constant, so repeated calls compound. MINI_SUMMARY at density 2 goes
     * 60 to 120, then to 240. Results are truncated.
     */
    fun applyDensity(density: Float) {
        height = (height * density).toInt()
        width = (width * density).toInt()
    }
}
