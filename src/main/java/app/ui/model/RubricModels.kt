package app.ui.model

import app.ui.article.RubricAdapter

/**
 * A rubric chip of the summary; onClick selects it.
 */
class TextRubricModel(val title: String, var onClick: (() -> Unit)? = null) :
    RubricAdapter.RubricItem(RubricAdapter.RubricType.RUBRIC) {

    fun setOnItemClick(onClick: () -> Unit) {
        this.onClick = onClick
    }
}

/**
 * A rubric chip shown while the rubrics load, shimmering when animated.
 */
class CardModel(val isAnimated: Boolean) : RubricAdapter.RubricItem(RubricAdapter.RubricType.RUBRIC_LOADING)
