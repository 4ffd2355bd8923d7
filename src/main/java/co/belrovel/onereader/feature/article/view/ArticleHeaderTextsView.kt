/*
 * Shows an article header's title, subtitle, surtitle, rubric and a combined reading-time/author
 * line from an ArticleHeaderModel, and recolours those parts for a DisplayMode. setModel sends
 * each model field to a setter that writes the text and then calls hideGone for null or empty
 * values or makeVisible otherwise. setReadingTimeAndAuthor picks one of four layouts for the
 * time/author line. applyDisplayMode only changes colours and tints, so it works independently of
 * setModel and can be called in either order.
 */
package co.belrovel.onereader.feature.article.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.animation.hideGone
import app.animation.makeVisible
import app.article.model.ArticleHeaderModel
import app.binding.ArticleHeaderTextsBinding
import app.reader.util.getHeaderTimeAuthorTextColor
import app.reader.util.getRubricBackgroundColor
import app.reader.util.getRubricTextColor
import app.reader.util.getSubtitleTextColor
import app.reader.util.getSurtitleTextColor
import app.reader.util.getTitleTextColor
import co.belrovel.onereader.R
import co.belrovel.onereader.data.DisplayMode

class ArticleHeaderTextsView : ConstraintLayout {

    lateinit var binding: ArticleHeaderTextsBinding

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {

        // Every secondary constructor delegates here, so the lateinit binding is always set before
        // any setter reads it; passing this as parent attaches the inflated views directly to this
        // layout.
        binding = ArticleHeaderTextsBinding.inflate(LayoutInflater.from(context), this)
    }

    /**
     * The text is written even when it is null or empty, so a reused view never keeps the previous
     * article's subtitle behind a hidden view.
     */
    private fun setSubtitle(subtitle: String?) {
        binding.articleHeaderSubtitle.run {
            text = subtitle

            if (subtitle.isNullOrEmpty()) {
                hideGone()
            } else {
                makeVisible()
            }
        }
    }

    private fun setSurtitle(surtitle: String?) {
        binding.articleHeaderSurtitle.run {
            text = surtitle

            if (surtitle.isNullOrEmpty()) {
                hideGone()
            } else {
                makeVisible()
            }
        }
    }

    /**
     * The tag shown here is the model's rubric, placed in the rubric view.
     */
    private fun setTag(tag: String?) {
        binding.articleHeaderRubric.run {
            text = tag

            if (tag.isNullOrEmpty()) {
                hideGone()
            } else {
                makeVisible()
            }
        }
    }

    private fun setTitle(title: String?) {
        binding.articleHeaderTitle.run {
            text = title

            if (title.isNullOrEmpty()) {
                hideGone()
            } else {
                makeVisible()
            }
        }
    }

    fun applyDisplayMode(displayMode: DisplayMode) {
        // Read once because the time/author text and the clock icon share this colour resource.
        val headerTimeAuthorColor = displayMode.getHeaderTimeAuthorTextColor()
        binding.articleHeaderRubric.run {
            setTextColor(ContextCompat.getColor(context, displayMode.getRubricTextColor()))
            // The rubric background is tinted rather than replaced, so its drawable shape is kept.
            backgroundTintList = ContextCompat.getColorStateList(context, displayMode.getRubricBackgroundColor())
        }

        binding.timeAndAuthorText.run {
            setTextColor(ContextCompat.getColor(context, headerTimeAuthorColor))
        }

        binding.timeIcon.run {
            imageTintList = ContextCompat.getColorStateList(context, headerTimeAuthorColor)
        }

        binding.articleHeaderSubtitle.run {
            setTextColor(ContextCompat.getColor(context, displayMode.getSubtitleTextColor()))
        }

        binding.articleHeaderSurtitle.run {
            setTextColor(ContextCompat.getColor(context, displayMode.getSurtitleTextColor()))
        }

        binding.articleHeaderTitle.run {
            setTextColor(ContextCompat.getColor(context, displayMode.getTitleTextColor()))
        }
    }

    @SuppressLint("SetTextI18n")
    fun setReadingTimeAndAuthor(readingTime: String?, author: String?) {
        val isReadingTimeMissing = readingTime.isNullOrEmpty()
        val isAuthorMissing = author.isNullOrEmpty()

        // Four cases: both missing, time only, both present, author only; for example readingTime
        // "5" with author "" takes the second branch.
        if (isReadingTimeMissing && isAuthorMissing) {
            // Hide both icon and TextView
            binding.timeAndAuthorGroup.hideGone()
            // Text is cleared as well as hidden so stale text cannot reappear when the group is
            // shown again.
            binding.timeAndAuthorText.text = null
        } else if (isAuthorMissing) {
            // Show only the time (with icon)
            binding.timeAndAuthorGroup.makeVisible()
            // The icon is shown explicitly because the author-only branch may have hidden it in an
            // earlier call on this view.
            binding.timeIcon.makeVisible()
            binding.timeAndAuthorText.text =
                context.getString(R.string.or_reading_time, readingTime)
        } else if (!isReadingTimeMissing) {
            // Show time + author, separated by a dot
            binding.timeAndAuthorGroup.makeVisible()
            // Builds the formatted reading-time string, a middle dot, then the author; for example
            // "5" and "Ana" give the or_reading_time text for "5" followed by " · Ana".
            binding.timeAndAuthorText.text =
                context.getString(R.string.or_reading_time, readingTime) +
                        " · " +
                        author
        } else {
            // Show only author, no icon
            binding.timeAndAuthorGroup.makeVisible()
            // With no reading time the clock icon would have nothing to mark, so only the author
            // text stays.
            binding.timeIcon.hideGone()
            binding.timeAndAuthorText.text = author
        }
    }

    /**
     * Each setter touches its own views, so the order of these calls does not change the result.
     */
    fun setModel(model: ArticleHeaderModel) {
        setTitle(model.title)
        setSubtitle(model.subtitle)
        setSurtitle(model.surtitle)
        setTag(model.rubric)
        setReadingTimeAndAuthor(model.readingTime, model.author)
    }
}
