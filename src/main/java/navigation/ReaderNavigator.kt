/*
 * Static helpers that open reader content, either by starting an activity through an intent or by
 * adding a fragment on top of the container view. Each fragment helper adds rather than replaces,
 * so the earlier screen stays underneath. It names the back-stack entry after the fragment class,
 * so back pops it. Only openArticle checks the session's listener first and commits with plain
 * commit, while the others allow state loss.
 */
package navigation

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import reader.ReaderFragment
import co.belrovel.onereader.R
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.product.ExternalLinkBox
import co.belrovel.onereader.data.product.HTMLBox
import co.belrovel.onereader.data.product.MailLinkBox
import co.belrovel.onereader.data.product.SlideShowBox
import co.belrovel.onereader.feature.OneReaderActivity
import co.belrovel.onereader.feature.image.SlideShowActivity
import app.personalize.ArticleFragment2
import app.summary.SummaryFragment
import session.SessionRegistry
import media.MediaFragment
import app.reader2.ReaderFragment as HtmlFragment

class ReaderNavigator {
	companion object {
		/**
		 * Hands the box URL to whatever activity handles a VIEW intent for that URI.
		 */
		fun openExternalLink(
			activity: Activity,
			box: ExternalLinkBox
		) {
			val intent = Intent(Intent.ACTION_VIEW)
			intent.data = Uri.parse(box.url)
			activity.startActivity(intent)
		}

		/**
		 * Builds a SENDTO intent with an empty mailto URI. Mail apps then take the recipients,
		 * subject and body from the extras.
		 */
		fun composeMail(
			activity: Activity,
			box: MailLinkBox
		) {
			val intent = Intent(Intent.ACTION_SENDTO)
			intent.data = Uri.parse("mailto:")
			// A null or empty recipient value adds no extra, so the mail app gets no blank field.
			// The same applies to cc and bcc.
			box.to?.let {
				if (it.isNotEmpty()) {
					intent.putExtra(Intent.EXTRA_EMAIL, it)
				}
			}
			box.cc?.let {
				if (it.isNotEmpty()) {
					intent.putExtra(Intent.EXTRA_CC, it)
				}
			}
			box.bcc?.let {
				if (it.isNotEmpty()) {
					intent.putExtra(Intent.EXTRA_BCC, it)
				}
			}
			// The subject and body are only checked for null, so empty values are still passed on.
			box.subject?.let {
				intent.putExtra(Intent.EXTRA_SUBJECT, it)
			}
			box.body?.let {
				intent.putExtra(Intent.EXTRA_TEXT, it)
			}
			activity.startActivity(intent)
		}

		fun openSlideShow(
			activity: Activity,
			slideShowBox: SlideShowBox
		) {
			val intent = SlideShowActivity.createIntent(
				activity,
				slideShowBox.imageList,
				slideShowBox.title,
				slideShowBox.description
			)
			activity.startActivity(intent)
		}

		/**
		 * isVideo defaults to true, so callers must pass false explicitly for audio or other
		 * media.
		 */
		fun showMedia(
			activity: FragmentActivity,
			uri: Uri,
			isVideo: Boolean = true
		) {
			val transaction = activity.supportFragmentManager.beginTransaction()
			transaction.add(
				R.id.oneReaderContainer,
				MediaFragment.newInstance(uri, isVideo),
				MediaFragment::class.java.name
			)
			transaction.addToBackStack(MediaFragment::class.java.name)
			// commitAllowingStateLoss lets the fragment be added even after the activity saved its
			// state. The cost is that the change may be lost if the activity is later restored.
			transaction.commitAllowingStateLoss()
		}

		fun showHtml(
			activity: FragmentActivity,
			box: HTMLBox
		) {
			val transaction = activity.supportFragmentManager.beginTransaction()
			transaction.add(
				R.id.oneReaderContainer,
				HtmlFragment.newInstance(box),
				HtmlFragment::class.java.name
			)
			transaction.addToBackStack(HtmlFragment::class.java.name)
			transaction.commitAllowingStateLoss()
		}

		/**
		 * Requires a FragmentManager whose host holds the oneReaderContainer view, because the
		 * fragment is added into that ID.
		 */
		fun showReader(fragmentManger: FragmentManager, readerSessionId: String) {
			fragmentManger.beginTransaction()
				.add(
					R.id.oneReaderContainer,
					ReaderFragment.newInstance(readerSessionId),
					ReaderFragment::class.java.name
				)
				.addToBackStack(ReaderFragment::class.java.name)
				.commitAllowingStateLoss()
		}

		/**
		 * The position tells the summary pager which article to show first for the given session.
		 */
		fun showArticlePager(
			fragmentManger: FragmentManager,
			readerSessionId: String,
			currentArticlePosition: Int
		) {
			fragmentManger.beginTransaction()
				.add(
					R.id.oneReaderContainer,
					SummaryFragment.newInstance(
						readerSessionId,
						currentArticlePosition
					),
					SummaryFragment::class.java.name
				)
				.addToBackStack(SummaryFragment::class.java.name)
				.commitAllowingStateLoss()
		}

		fun openArticle(
			activity: OneReaderActivity,
			readerSessionId: String,
			article: IArticle
		) {
			// Clears any forced orientation before the article opens, so the device can rotate
			// freely.
			activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
			// The session must already be registered under readerSessionId.
			val session = SessionRegistry.getSession(readerSessionId)
			val readerListener = session.readerListener
			// With no listener, the article opens, as ReaderListener.shouldOpenArticle's default does.
			val openArticle = readerListener?.shouldOpenArticle(activity, article) ?: true
			if (openArticle) {
				val transaction = activity.supportFragmentManager.beginTransaction()
				// Slides the article up when it enters and down when the back stack pops it. No
				// animation plays for the screens underneath.
				transaction.setCustomAnimations(
					R.anim.or_bottom_to_top_enter_animation,
					0,
					0,
					R.anim.or_top_to_bottom_exit_animation
				)
				transaction.add(
					R.id.oneReaderContainer,
					ArticleFragment2.newInstance(
						readerSessionId,
						article
					),
					ArticleFragment2::class.java.name
				)
				transaction.addToBackStack(ArticleFragment2::class.java.name)
				// A plain commit throws IllegalStateException if it runs after the activity has
				// saved its state.
				transaction.commit()
			}
		}
	}
}
