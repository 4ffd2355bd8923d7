/*
 * Hosts the articles screen: onCreate reads the session id and a starting article position from
 * the intent and, on a first start, shows an ArticlesFragment opened at that position. newIntent
 * builds the intent with a ReaderSession and the position under the key "currentArticlePosition".
 * The position is also written to and read from the saved instance state under that same key. A
 * SummaryFragment in the container may take a back press first. When the activity really finishes,
 * the session's listener is notified and the session is closed.
 */
package co.belrovel.onereader.feature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import app.binding.OneReaderActivityBinding
import co.belrovel.onereader.R
import co.belrovel.onereader.data.session.ReaderListener
import co.belrovel.onereader.data.session.ReaderSession
import co.belrovel.onereader.data.session.ReaderSettings
import co.belrovel.onereader.repository.ProductRepository
import app.personalize.ArticlesFragment
import session.SessionRegistry
import app.summary.SummaryFragment
import app.reader.util.getReaderSessionId
import app.reader.util.putReaderSession

class OneReaderArticlesActivity : AppCompatActivity() {

    lateinit var binding: OneReaderActivityBinding
    private lateinit var readerSessionId: String
    /**
     * Starts at 0 and is set only from the intent or from the restored state.
     */
    private var currentArticlePosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OneReaderActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val intent = intent
        readerSessionId = intent.getReaderSessionId()
        // getInt already yields 0 for a missing key; the elvis covers an intent without any
        // extras.
        currentArticlePosition = intent.extras?.getInt("currentArticlePosition")?: 0

        // Skipped on recreation because the fragment manager restores the existing
        // ArticlesFragment.
        if (savedInstanceState == null) {
            // For example newIntent(..., currentPosition = 3) opens the fragment at article 3.
            showArticles(readerSessionId, currentArticlePosition)
        }
    }

    private fun showArticles(sessionId: String, articleIndex: Int) {
        postponeEnterTransition()
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.oneReaderContainer,
                ArticlesFragment.newInstance(sessionId, articleIndex),
                ArticlesFragment::class.java.name
            )
            .commitNow()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.oneReaderContainer)
        if (fragment is SummaryFragment) {
            // A true result means the fragment consumed the press, so the activity stays open.
            if (fragment.onBackPressed2()) return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // False during configuration changes, so only a real exit releases the session.
        if (isFinishing) {
            SessionRegistry.getSession(readerSessionId).readerListener?.onCloseButtonClickListener()
            SessionRegistry.close(readerSessionId)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey("READER_SESSION_ID_KEY")) {
            savedInstanceState.getString("READER_SESSION_ID_KEY", "").also { readerSessionId = it }
        }
        // A missing key gives 0.
        currentArticlePosition = savedInstanceState.getInt("currentArticlePosition", 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("READER_SESSION_ID_KEY", readerSessionId)
        outState.putInt("currentArticlePosition", currentArticlePosition)
    }

    companion object {
        private val logTag: String = OneReaderArticlesActivity::class.java.simpleName

        @JvmStatic
        fun newIntent(
            context: Context,
            readerSettings: ReaderSettings,
            productRepository: ProductRepository,
            readerListener: ReaderListener?,
            currentPosition: Int
          ) =
            Intent(
                context,
                OneReaderArticlesActivity::class.java
            ).apply {
                putReaderSession(
                    ReaderSession(context, productRepository, readerSettings, readerListener)
                )
                // Read back in onCreate as currentArticlePosition.
                putExtra("currentArticlePosition", currentPosition)
            }
    }
}
