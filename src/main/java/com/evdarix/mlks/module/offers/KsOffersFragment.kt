/*
 * Shows the subscription offers screen. onViewCreated adds the GDPR view to the parent container,
 * builds the presenter with this fragment as its listener, asks it to load data and sets up the
 * legal links. fillViews then fills the screen from the presenter's kcIssue, kcTerms and
 * versionsByKCTerm: it loads the covers, sorts the terms by price, puts the first term in the main
 * block and the rest in a two-column grid, and lists the marketing offers. sortedTerms is state
 * shared between those steps, so the subscription steps must run in the order fillViews uses. The
 * binding exists only from onCreateView until onDestroyView.
 */
package com.evdarix.mlks.module.offers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCTerm
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.model.legal.ILegalConfiguration
import com.evdarix.mlks.R
import com.evdarix.mlks.config.menu.KSMenuItem
import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.databinding.FragmentOffersBinding
import com.evdarix.mlks.module.base.KSFragment
import com.evdarix.mlks.module.offers.includedtitles.OffersIncludedTitlesFragment
import com.evdarix.mlks.module.offers.recycler.MarketingOffersAdapter
import com.evdarix.mlks.module.offers.recycler.SubscriptionsAdapter
import com.evdarix.mlks.utils.GDPRUtils
import com.evdarix.mlks.utils.SingleLiveEvent
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.ColorFilterTransformation

class KsOffersFragment : KSFragment(), KsOffersViewListener {
    override fun getTitle(context: Context): String {
        return context.getString(R.string.offers_title)
    }

    /**
     * Stays null until setupSubscriptions runs with non-null terms; index 0 is the main offer and
     * the remaining terms go to the grid.
     */
    var sortedTerms: List<KCTerm>? = null
    /**
     * The grid adapter posts the clicked view with its term here, and the observer in
     * setupSubscriptions chooses the action by the view's id.
     */
    private val subscriptionClicks = SingleLiveEvent<Pair<View, KCTerm>>()

    lateinit var presenter: KSOffersPresenter

    /**
     * Set to null in onDestroyView; reading mBinding while it is null throws, which is why
     * fillViews checks binding first.
     */
    private var binding: FragmentOffersBinding? = null
    private val mBinding: FragmentOffersBinding
        get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentOffersBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as? ViewGroup)?.let {
            GDPRUtils.addGDPRUtils(rootActivity, it)
        }

        // A new presenter is made each time the view is created; being lateinit, reading it before
        // this line throws.
        presenter = KSOffersPresenter(
            rootActivity.kcContext,
            this
        )
        presenter.loadData()

        setupLegalLinks()
    }

    override fun onDestroyView() {
        (requireView().parent as? ViewGroup)?.let {
            GDPRUtils.removeView(it)
        }
        super.onDestroyView()
        binding = null
    }

    private fun setupLegalLinks() {
        val legalConfiguration = mConfiguration.getLegalConfiguration()
        // With no link at all, the whole group is hidden and neither button is set up.
        if (!legalConfiguration.hasAtLeastOneLink()) {
            mBinding.offersLegalButtonGroup.visibility = View.GONE
            return
        }

        setupPrivacyButton(legalConfiguration)
        setupTermsButton(legalConfiguration)
    }

    @Suppress("DEPRECATION")
    private fun setupPrivacyButton(legalConfiguration: ILegalConfiguration) {
        val urlPrivacy = legalConfiguration.privacyPolicyUrl()
        if (urlPrivacy.isNullOrEmpty()) {
            mBinding.privacyButton.visibility = View.GONE
            return
        }

        mBinding.privacyButton.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                mRootActivity?.onDisplayMenuAsked(KSMenuTypeItem.PRIVACY_POLICY)
            }
        }
    }

    private fun setupTermsButton(legalConfiguration: ILegalConfiguration) {
        // Only one link fits the terms button, so terms of sale wins; legal notice shows only when
        // the terms-of-sale URL is null or empty, and with both empty the button is hidden.
        val buttons = listOf(
            KSMenuItem(
                KSMenuTypeItem.TERMS_OF_SALE,
                0,
                extra = legalConfiguration.termsOfSaleUrl(),
                titleResId = R.string.home_menu_terms_of_sale
            ),
            KSMenuItem(
                KSMenuTypeItem.LEGAL_NOTICE,
                0,
                extra = legalConfiguration.legalNoticeUrl(),
                titleResId = R.string.home_menu_legal_notice
            )
        ).filter { it.extra.isNullOrEmpty().not() }

        if (buttons.isEmpty()) {
            mBinding.termsButton.visibility = View.GONE
            return
        }

        val buttonToDisplay = buttons.first()
        mBinding.termsButton.apply {
            visibility = View.VISIBLE
            // Both candidate items set titleResId, so the non-null assertion holds for either one.
            setText(buttonToDisplay.titleResId!!)
            setOnClickListener {
                mRootActivity?.onDisplayMenuAsked(buttonToDisplay.type)
            }
        }
    }

    private fun setupCovers() {
        val kcIssue = presenter.kcIssue
        if (kcIssue == null) {
            mBinding.mainSubscriptionGroupIds.visibility = View.GONE
            mBinding.mainSubscriptionIncludedTitles.visibility = View.GONE
            return
        }

        val strategy = DiskCacheStrategy.ALL

        // The same cover is loaded twice: once blurred and colour-filtered as the backdrop, once
        // plain in the cover view.
        val requestOptionsBlurredBackground = RequestOptions()
            .dontAnimate()
            .diskCacheStrategy(strategy)
            .transform(BlurTransformation(35, 7), ColorFilterTransformation(0x44000000))
        Glide.with(rootActivity)
            .load(KCIssue.cover(kcIssue))
            .apply(requestOptionsBlurredBackground)
            .into(mBinding.blurredBackImageView)

        val requestOptionsCover = RequestOptions()
            .dontAnimate()
            .diskCacheStrategy(strategy)
        Glide.with(rootActivity)
            .load(KCIssue.cover(kcIssue))
            .apply(requestOptionsCover)
            .into(mBinding.imageCover)
    }

    private fun setupSubscriptions() {
        val terms = presenter.kcTerms
        if (terms != null) {
            // sortedBy puts a term whose product or price is null first, and the reversed branch
            // moves it last; for prices 5, 10 and null, ascending gives null, 5, 10, so the
            // null-price term becomes the main offer.
            sortedTerms = if (rootActivity.appConfiguration.sortOffersAsc()) {
                terms.sortedBy { KCTerm.getProduct(it)?.priceValue }
            } else {
                terms.sortedBy { KCTerm.getProduct(it)?.priceValue }.reversed()
            }

            // The grid is built only when a term remains besides the main one; with 3 sorted
            // terms, subList(1, 3) puts terms 1 and 2 in the grid.
            if (sortedTerms!!.size > 1) {
                mBinding.subscriptionRecycler.visibility = View.VISIBLE
                val adapter = SubscriptionsAdapter(subscriptionClicks, presenter.versionsByKCTerm)
                mBinding.subscriptionRecycler.layoutManager = GridLayoutManager(context, 2)
                adapter.terms = sortedTerms!!.subList(1, sortedTerms!!.size)
                mBinding.subscriptionRecycler.adapter = adapter
                // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed.
                subscriptionClicks.observeSingle(viewLifecycleOwner) { (view, term) ->
                    when (view.id) {
                        R.id.subscription_subscribe_button -> KCTerm.purchase(rootActivity.kcContext, term)
                        // A term with no entry in versionsByKCTerm opens the included-titles
                        // screen with an empty list.
                        R.id.subscription_included_titles -> {
                            rootActivity.pushFragmentToBackStack(
                                OffersIncludedTitlesFragment.newInstance(
                                    term,
                                    presenter.versionsByKCTerm[term.mid] ?: arrayListOf()
                                )
                            )
                        }
                    }
                }
            } else {
                mBinding.subscriptionRecycler.visibility = View.GONE
            }
        }
    }

    private fun setupMainSubscription() {
        // With no terms, the main subscription views are left as the layout declares them.
        if (sortedTerms.isNullOrEmpty()) {
            return
        }

        val mainTerm = sortedTerms!![0]
        // The safe cast gives null if the stored list is not an ArrayList; then, as with one
        // version or fewer, the included-titles link is not made visible.
        val versions = presenter.versionsByKCTerm[mainTerm.mid] as? ArrayList<KCVersion>

        mBinding.mainSubscriptionTitle.text = mainTerm.name
        mBinding.mainSubscriptionPrice.text = KCTerm.getProduct(mainTerm)?.localizedPrice
        mBinding.mainSubscribeButton.setOnClickListener {
            KCTerm.purchase(rootActivity.kcContext, mainTerm)
        }
        if (versions != null && versions.size > 1) {
            mBinding.mainSubscriptionIncludedTitles.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    rootActivity.pushFragmentToBackStack(OffersIncludedTitlesFragment.newInstance(mainTerm, versions))
                }
            }
        }
    }

    private fun setupMarketingOffers() {
        mBinding.marketingOfferRecycler.layoutManager = LinearLayoutManager(context)
        // The items come from the app configuration and do not depend on the presenter's data.
        mBinding.marketingOfferRecycler.adapter =
            MarketingOffersAdapter(rootActivity.appConfiguration.marketingOffersItems(context))
    }

    override fun fillViews() {
        // A fetch may end after the screen was left, its view gone.
        if (binding == null) return
        mBinding.progressLayout.visibility = View.GONE

        // setupSubscriptions must run before setupMainSubscription because it fills sortedTerms,
        // which the latter reads.
        setupCovers()
        setupSubscriptions()
        setupMainSubscription()
        setupMarketingOffers()
    }
}
