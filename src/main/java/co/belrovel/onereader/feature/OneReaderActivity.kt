/*
 * Hosts the reader screen: onCreate reads a session id from the launching intent, checks the SDK
 * licence and, on a first start, puts a ReaderFragment in the container. The companion's newIntent
 * builds that intent by packing a ReaderSession together with optional shared-element data.
 * Results from activities started through resultLauncher can move the shown reader to another
 * article. Back presses go to the current fragment first. When the activity really finishes, the
 * session's listener is told and the session is closed in SessionRegistry.
 */
package co.belrovel.onereader.feature

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import app.animation.AppSingleton
import app.binding.OneReaderActivityBinding
import co.belrovel.onereader.BuildConfig
import co.belrovel.onereader.R
import co.belrovel.onereader.data.session.ReaderListener
import co.belrovel.onereader.data.session.ReaderSession
import co.belrovel.onereader.data.session.ReaderSettings
import co.belrovel.onereader.repository.ProductRepository
import container.ContainerFragment
import app.reader3.ReaderFragment
import session.SessionRegistry
import app.summary.SummaryFragment
import app.reader.util.getReaderSessionId
import app.reader.util.putReaderSession

class OneReaderActivity : AppCompatActivity() {

  lateinit var binding: OneReaderActivityBinding
  private lateinit var readerSessionId: String

  /**
   * Registered as a property initializer, so it exists before the activity starts, which
   * registerForActivityResult requires.
   */
  val resultLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      if (result.resultCode == RESULT_OK) {
        result.data?.let { intent ->
          val articleIndex = intent.getIntExtra(ARTICLE_INDEX, -1)
          if (articleIndex >= 0) {
            val fragment = supportFragmentManager.findFragmentById(R.id.oneReaderContainer)
            // Only a ReaderFragment can jump to an article; any other fragment in the container
            // ignores the result.
            if (fragment is ReaderFragment) {
              fragment.goToArticleIndex(articleIndex)
            }
          }
        }
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = OneReaderActivityBinding.inflate(layoutInflater)
    setContentView(binding.root)
    val intent = intent
    // Assigned before the licence check, so onDestroy can still close this session after a failed
    // check calls finish().
    readerSessionId = intent.getReaderSessionId()
    if (!checkLicense()) {
      return
    }

    val sharedBitmapKey = intent.extras?.getString("readerSharedBitmapKey")
    // Null only when the intent has no extras at all.
    val sharedBitmapRatio = intent.extras?.getFloat("readerSharedBitmapRatio")

    // After recreation the fragment manager restores the existing fragment, so a new reader is
    // added only on a first start.
    if (savedInstanceState == null) {
      showReader(readerSessionId, sharedBitmapKey, sharedBitmapRatio)
    }
  }

  private fun showReader(sessionId: String, sharedBitmapKey: String?, sharedBitmapRatio: Float?) {
    // The enter transition stays on hold until startPostponedEnterTransition is called; commitNow
    // adds the fragment synchronously.
    postponeEnterTransition()
    supportFragmentManager.beginTransaction()
      .replace(
        R.id.oneReaderContainer, ReaderFragment.newInstance(sessionId, sharedBitmapKey, sharedBitmapRatio), ReaderFragment::class.java.name
      )
      .commitNow()
  }

  override fun onBackPressed() {
    val fragment = supportFragmentManager.findFragmentById(R.id.oneReaderContainer)
    if (fragment is ContainerFragment) {
      fragment.handleBackPress()
    } else if (fragment is SummaryFragment) {
      // If SummaryFragment reports that it handled the press, the activity stays; in every other
      // case, ContainerFragment included, the default back handling runs.
      if (fragment.onBackPressed2()) return
    }
    super.onBackPressed()
  }

  // Validates the PDF reader SDK licence; on failure an error dialog is shown instead of the reader
  private fun checkLicense(): Boolean {
    try {
      AppSingleton.instance.setup(this)
    } catch (e: AppSingleton.AppException) {
      AlertDialog.Builder(this).setTitle("evdaRix PDFReader SDK")
        .setMessage(if (BuildConfig.DEBUG) e.message else getString(co.belrovel.onereader.R.string.licenceExpired)).setCancelable(false)
        .setNegativeButton(
          android.R.string.ok
        ) { dialogInterface: DialogInterface, _: Int ->
          dialogInterface.dismiss()
          finish()
        }.show()
      return false
    }
    return true
  }


  override fun onDestroy() {
    super.onDestroy()
    // isFinishing is false for configuration changes, so the session survives rotation and is torn
    // down only on a real exit.
    if (isFinishing) {
      // The listener is told first, while the session is still registered, and then the session is
      // closed.
      SessionRegistry.getSession(readerSessionId).readerListener?.onCloseButtonClickListener()
      SessionRegistry.close(readerSessionId)
    }
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    if (savedInstanceState.containsKey("READER_SESSION_ID_KEY")) {
      // Overwrites the id read from the intent in onCreate with the saved one.
      savedInstanceState.getString("READER_SESSION_ID_KEY", "").also { readerSessionId = it }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putString("READER_SESSION_ID_KEY", readerSessionId)
  }

  companion object {

    private val logTag: String = OneReaderActivity::class.java.simpleName

    const val SHARED_ELEMENT_TRANSITION_NAME = "oneReaderImageTransition"
    const val ARTICLE_INDEX = "articleIndex"

    @JvmStatic
    fun newIntent(
      context: Context,
      readerSettings: ReaderSettings,
      productRepository: ProductRepository,
      readerListener: ReaderListener?,
      sharedElementImageUrl: String? = null,
      sharedElementRatio: Float? = null
    ): Intent {
      return Intent(
        context, OneReaderActivity::class.java
      ).apply {
        // The whole ReaderSession is handed over through putReaderSession; the activity gets back
        // only its id via getReaderSessionId.
        putReaderSession(ReaderSession(context, productRepository, readerSettings, readerListener))
        putExtra("readerSharedBitmapKey", sharedElementImageUrl)
        putExtra("readerSharedBitmapRatio", sharedElementRatio)
      }
    }
  }
}
