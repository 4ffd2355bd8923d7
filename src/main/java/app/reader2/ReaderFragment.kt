/*
 * Shows one HTML book in a WebView. onCreate reads the box from the arguments and gets a
 * ReaderViewModel. The view callbacks inflate the binding, set up the toolbar and the WebView,
 * then observe the state. A success state hides the progress bar and loads the extracted entry
 * file, and a loading state shows the bar. The binding exists only between onCreateView and
 * onDestroyView.
 */
package app.reader2

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.animation.hideGone
import app.animation.makeVisible
import app.binding.HtmlFragmentBinding
import co.belrovel.onereader.data.product.HTMLBox

class ReaderFragment : Fragment() {
    private lateinit var htmlBox: HTMLBox
    private lateinit var viewModel: ReaderViewModel
    private var binding: HtmlFragmentBinding? = null
    /**
     * Throws when no view exists, so call it only between onCreateView and onDestroyView.
     */
    private val _binding get() = binding!!

    private val decompressProvider: HtmlFileDecompressProvider by lazy { HtmlFileDecompressProvider() }

    companion object {
        private const val ARG_HTML_BOX = "HTML_BOX"

        /**
         * The box travels in the arguments, so a fragment that the system creates again, after a
         * rotation or a restore, reads it back in onCreate.
         */
        fun newInstance(htmlBox: HTMLBox) = ReaderFragment().also { it.arguments = Bundle().apply { putSerializable(ARG_HTML_BOX, htmlBox) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        htmlBox = requireArguments().getSerializable(ARG_HTML_BOX) as HTMLBox
        val factory = ReaderViewModelFactory(htmlBox, decompressProvider)
        // The factory is used only when this fragment has no stored ReaderViewModel, so a
        // recreated fragment keeps the same model and does not unpack the archive again.
        viewModel = ViewModelProvider(this, factory)[ReaderViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HtmlFragmentBinding.inflate(layoutInflater)
        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindToolbar()
        setupWebView()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared because the fragment outlives its view and must not hold on to the old view
        // tree.
        binding = null
    }

    private fun bindToolbar() {
        _binding.toolbar.appBar.makeVisible()
        _binding.toolbar.subtitle.hideGone()
        _binding.toolbar.backButton.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val _webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Null-checked because a page can finish loading after onDestroyView has already
                // cleared the binding.
                binding?.toolbar?.title?.text = view?.title
            }
        }
        _binding.webView.settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            allowContentAccess = true
            allowFileAccess = true
        }
        _binding.webView.webViewClient = _webViewClient
    }

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed, and a new view
        // receives the current state again.
        viewModel.state.observe(viewLifecycleOwner) { onViewStateChanged(it) }
    }

    private fun onViewStateChanged(state: ReaderViewModel.ViewState) {
        when (state) {
            is ReaderViewModel.ViewState.SUCCESS -> {
                _binding.progressBar.hideGone()
                _binding.webView.loadUrl("file://${state.htmlFile.absolutePath}/${htmlBox.htmlFileName}")
            }
            is ReaderViewModel.ViewState.LoadingState -> {
                _binding.progressBar.makeVisible()
            }
            else -> {}
        }
    }
}
