/*
 * Runs the tutorial screen as a swipeable pager with a tab indicator and a skip button. A lazily
 * built list of Tutorial pages is passed to TutorialsAdapter; each page's callback fills in its
 * texts and loads rounded images through Glide. Which pages appear depends on the root activity's
 * app configuration. Leaving the tutorial uses a back press, and the sign-in page also opens
 * login.
 */
package com.evdarix.mlks.module.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.evdarix.lib.mlkc.model.Tutorial
import com.evdarix.mlks.R
import com.evdarix.mlks.databinding.FragmentTutorialsBinding
import com.evdarix.mlks.module.base.KSFragment
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class TutorialsFragment : KSFragment() {

    /**
     * Built on first access from setupViewPager, after the view exists, so requireContext and
     * rootActivity are usable. List order is page order: welcome, home and library always come
     * first, and the optional pages follow.
     */
    private val tutorials by lazy {
        val list = mutableListOf<Tutorial>()
        list += Tutorial(R.layout.item_tutorial_welcom) {
            it.findViewById<TextView>(R.id.subtitle).text =
                requireContext().getString(R.string.tutorial_screen_welcome_subtitle, kioskTitle)
        }
        list += Tutorial(R.layout.item_tutorial_home) {
            it.findViewById<TextView>(R.id.subtitle).text =
                requireContext().getString(R.string.tutorial_screen_home_subtitle, kioskTitle)
            it.findViewById<ImageView>(R.id.imageView).loadRoundedImage(R.drawable.tutorial_kiosk)
        }
        list += Tutorial(R.layout.item_tutorial_library) {
            it.findViewById<ImageView>(R.id.imageView).loadRoundedImage(R.drawable.tutorial_library)
        }

        if (!rootActivity.appConfiguration.readerTutorialEnabled()) {
            list += Tutorial(R.layout.item_tutorial_reader) {
                it.findViewById<ImageView>(R.id.imageView).loadRoundedImage(R.drawable.tutorial_reader_pdf)
            }
            list += Tutorial(R.layout.item_tutorial_articles) {
                it.findViewById<ImageView>(R.id.imageView).loadRoundedImage(R.drawable.tutorial_reader_article)
            }
        }

        // The sign-in page is added only when member authentication is enabled, and its button
        // routes to onSignInClick.
        if (rootActivity.appConfiguration.memberEnableAuthentication()) {
            list += Tutorial(R.layout.item_tutorial_sign_in) {
                it.findViewById<TextView>(R.id.signInSurtitle).text =
                    requireContext().getString(R.string.tutorial_action_subtitle_login, kioskTitle)
                it.findViewById<TextView>(R.id.signInButton).setOnClickListener(::onSignInClick)
            }
        }
        list
    }

    /**
     * Reads the corner radius in pixels from a dimension resource and passes it to the
     * transformation with a margin of 0. Glide then decodes the drawable and sets it on this
     * ImageView asynchronously.
     */
    private fun ImageView.loadRoundedImage(drawableRes: Int) {
        val radius = requireContext().resources.getDimensionPixelOffset(R.dimen.tutorial_rounded_image_corner)
        Glide.with(requireContext())
            .load(drawableRes)
            .transform(RoundedCornersTransformation(radius, 0))
            .into(this)
    }

    /**
     * Computed once and shared by the welcome, home and sign-in subtitles.
     */
    private val kioskTitle: String by lazy {
        rootActivity.appConfiguration.kioskTitle(requireContext())
    }

    private var _binding: FragmentTutorialsBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView assigns _binding.
     */
    private val binding: FragmentTutorialsBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Not attached to the container, because the fragment manager adds the returned root view.
        _binding = FragmentTutorialsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        bindSkipButton()
    }

    private fun setupViewPager() {
        // The adapter must be set before attach, because TabLayoutMediator.attach throws
        // IllegalStateException when the ViewPager2 has no adapter.
        binding.viewPager.adapter = TutorialsAdapter(tutorials)
        TabLayoutMediator(binding.intoTabLayout, binding.viewPager) { tab, position ->
            configureTab(tab, position)
        }.attach()
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
    }

    private fun onSkipClick(view: View) {
        // Closes the tutorial through the activity's normal back handling.
        requireActivity().onBackPressed()
    }

    private fun onSignInClick(view: View) {
        // Closes the tutorial first, then opens the login screen.
        rootActivity.onBackPressed()
        rootActivity.goToLogin(false)
    }

    private fun bindSkipButton() {
        binding.skipButton.setOnClickListener(::onSkipClick)
    }
}
