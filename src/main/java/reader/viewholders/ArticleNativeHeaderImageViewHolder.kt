/*
 * Binds a header-image block to the view that draws an image behind the texts. bindData checks
 * that the item is a header model of the HEADER_IMAGE_AFTER kind, passes the whole model to the
 * view, then calls refresh, which only reapplies the display mode. Any other item is logged and
 * ignored, so the view keeps whatever it showed before.
 */
package reader.viewholders

import android.util.Log
import android.view.View
import app.article.adapters.ArticleBlockAdapter
import app.binding.ArticleHeaderImageBinding
import app.article.model.ArticleHeaderModel

class ArticleNativeHeaderImageViewHolder(view: View) :
    ArticleBlockAdapter.BlockViewHolder(view) {

    private val binding = ArticleHeaderImageBinding.bind(view)

    override fun bindData(model: ArticleBlockAdapter.BlockItem) {
        if (model !is ArticleHeaderModel || model.type != ArticleBlockAdapter.BlockType.HEADER_IMAGE_AFTER) {
            Log.e(TAG, "onModelBound: model wrong type $model")
            return
        }

        binding.articleHeaderImageBehindTexts.setModel(model)
        // Sending the first bind through refresh puts the initial bind and later display-mode
        // updates on one path.
        refresh(model)
    }

    override fun refresh(model: ArticleBlockAdapter.BlockItem) {
        if (model !is ArticleHeaderModel || model.type != ArticleBlockAdapter.BlockType.HEADER_IMAGE_AFTER) {
            Log.e(TAG, "onModelUpdated: model wrong type $model")
            return
        }

        binding.articleHeaderImageBehindTexts.applyDisplayMode(model.displayMode)
    }

    companion object {
        private val TAG = ArticleNativeHeaderImageViewHolder::class.java.simpleName
    }
}
