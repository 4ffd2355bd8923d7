/*
 * Shows a consent settings screen where the user turns analytics, ads and crash-report data
 * sharing on or off. onViewCreated loads the app name, a color and the preferences manager, asks
 * the presenter to fill its API lists, and then fills each section in turn. Each section's HTML
 * text takes that section's API list from the presenter and shows the switch state saved in
 * preferences. Ads, crash and exempt-cookie sections are skipped when their list is empty. Both
 * buttons save through the presenter and then leave with a back press.
 */
package com.evdarix.mlks.module.gdpr

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.evdarix.components.utils.setHTMLText
import com.evdarix.components.utils.visible
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.databinding.FragmentSettingGdprBinding
import com.evdarix.mlks.module.base.KSFragment

class GDPRSettingFragment : KSFragment() {
    
    /**
     * Set in onViewCreated before any section is bound, because the bind methods read saved switch
     * states from it.
     */
    lateinit var preferencesManager: PreferencesManager
    
    /**
     * Shared with ExemptedCookiesFragment when "learn more" is tapped, so both screens read the
     * same API lists.
     */
    val presenter = GdprSettingPresenter()
    
    /**
     * Non-null only between onCreateView and onDestroyView, so every binding!! call below must run
     * while the view exists.
     */
    private var binding: FragmentSettingGdprBinding? = null
    
    override fun getTitle(ctx: Context): String {
        return ctx.getString(R.string.home_menu_consent)
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentSettingGdprBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    
    lateinit var appName: String
    
    lateinit var otherAPis: String
    
    lateinit var mainColor: String
    
    @SuppressLint("ResourceType")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // These three strings are set here and are read by every bind method.
        appName = getRootActivity().appConfiguration.kioskTitle(requireContext())
        otherAPis = getString(R.string.gdpr_other_apis)
        mainColor = getString(R.color.theme_main_tint_color)
        // Drop the alpha part of a "#AARRGGBB" color string
        if (mainColor.length > 8) {
            // A 9-character value such as "#ff1a2b3c" becomes "#1a2b3c", because substring(3, 9)
            // keeps the six RGB characters after the alpha.
            mainColor = '#' + mainColor.substring(3, 9)
        }
        
        val application = requireContext().applicationContext as KSApplication
        preferencesManager = application.dependencies.preferencesManager
        
        // Runs before the bind calls because they read the presenter's analytics, ads,
        // functioning, crash and exempted API strings.
        presenter.fillOtherApisText(getRootActivity())
        
        // When the ads list is not empty, bindAdsSection later writes over this same view.
        binding!!.gdprAdsDescription.setHTMLText(
            getString(R.string.gdpr_header, mainColor, appName, mainColor, appName)
        )
        
        // Listeners are attached before the bind methods set isChecked, so a loaded state that
        // differs from the layout default updates the label at once. A switch whose state does not
        // change keeps its layout text.
        setupSwitchListeners()
        bindAnalyticsSection()
        bindAdsSection()
        bindFunctioningSection()
        bindCrashSection()
        bindExemptSection()
        setupClickListeners()
    }
    
    private fun setupSwitchListeners() {
        val listener = CompoundButton.OnCheckedChangeListener { button, checked ->
            updateSwitchText(button, checked)
        }
        binding!!.gdprCrashSwitch.setOnCheckedChangeListener(listener)
        binding!!.gdprAnalyticsSwitch.setOnCheckedChangeListener(listener)
        binding!!.gdprAdsSwitch.setOnCheckedChangeListener(listener)
        binding!!.gdprFunctioningSwitch.setOnCheckedChangeListener(listener)
    }
    
    private fun updateSwitchText(button: CompoundButton, checked: Boolean) {
        button.text =
            getString(if (checked) R.string.gdpr_authorized_text else R.string.gdpr_rejected_text)
    }
    
    private fun bindAnalyticsSection() {
        // The format arguments repeat color and app name in pairs. The formatted result then has
        // its gdpr_other_apis text swapped for the presenter's analytics list.
        binding!!.gdprAnalyticsDescription.setHTMLText(
            getString(
                R.string.gdpr_analytics_description,
                mainColor,
                appName,
                mainColor,
                appName,
                mainColor,
                appName
            ).replace(otherAPis, presenter.analyticsAPI)
        )
        // The stored value falls back to false, so a user with no saved choice sees the switch
        // off.
        binding!!.gdprAnalyticsSwitch.isChecked =
            preferencesManager.getSync<Boolean>(PreferencesManager.KEY.ANALYTICS_ENABLED, false)
    }
    
    private fun bindAdsSection() {
        
        if (presenter.adsAPI.isEmpty()) {
            // The switch state is not loaded when the group is hidden, yet onSaveClick still reads
            // this switch.
            binding!!.gdprAdsGroup.visibility = View.GONE
        } else {
            binding!!.gdprAdsDescription.setHTMLText(
                getString(
                    R.string.gdpr_ads_description,
                    mainColor,
                    appName,
                    mainColor,
                    appName,
                    mainColor,
                    appName,
                    mainColor,
                    appName
                ).replace(otherAPis, presenter.adsAPI)
            )
            binding!!.gdprAdsSwitch.isChecked =
                preferencesManager.getSync<Boolean>(PreferencesManager.KEY.ADS_ENABLED, false)
        }
    }
    
    private fun bindFunctioningSection() {
        binding!!.gdprFunctioningDescription.setHTMLText(
            getString(
                R.string.gdpr_functioning_description,
                mainColor,
                appName
            ).replace(otherAPis, presenter.functioningAPI)
        )
    }
    
    private fun bindCrashSection() {
        if (presenter.crashReportsAPI.isEmpty()) {
            binding!!.gdprCrashGroup.visibility = View.GONE
        } else {
            // Set explicitly here, while the ads group relies on its layout default to be shown.
            binding!!.gdprCrashGroup.visibility = View.VISIBLE
            binding!!.gdprCrashDescription.setHTMLText(
                getString(
                    R.string.gdpr_crash_description,
                    mainColor,
                    appName
                ).replace(otherAPis, presenter.crashReportsAPI)
            )
            binding!!.gdprCrashSwitch.isChecked =
                preferencesManager.getSync<Boolean>(PreferencesManager.KEY.CRASH_REPORT_ENABLED, false)
        }
    }
    
    private fun bindExemptSection() {
        // With no exempted APIs, the cookie header and its link keep whatever visibility the
        // layout gives them.
        if (presenter.exemptedAPI.isEmpty()) return
        
        binding!!.gdprExemptCookie.visible()
        binding!!.gdprExemptLearnMore.visible()
        binding!!.gdprExemptLearnMore.setOnClickListener { onExemptLearnMoreClick(it) }
        binding!!.gdprExemptCookie.text = getString(R.string.exempt_cookie_header)
        // Lets links in the header text respond to taps.
        binding!!.gdprExemptCookie.movementMethod = LinkMovementMethod.getInstance()
    }
    
    private fun setupClickListeners() {
        binding!!.acceptAllButton.setOnClickListener { onAcceptAllClick(it) }
        binding!!.saveButton.setOnClickListener { onSaveClick(it) }
    }
    
    
    private fun onAcceptAllClick(view: View) {
        // Uses the overload without switch values, so the switches' current positions play no part
        // here.
        presenter.saveGDPRSetting(
            getRootActivity(),
            preferencesManager
        )
        getRootActivity().onBackPressed()
    }
    
    private fun onSaveClick(view: View) {
        // Only analytics, ads and crash states are passed, so the functioning switch is never
        // saved.
        presenter.saveGDPRSetting(
            getRootActivity(),
            preferencesManager,
            binding!!.gdprAnalyticsSwitch.isChecked,
            binding!!.gdprAdsSwitch.isChecked,
            binding!!.gdprCrashSwitch.isChecked
        )
        getRootActivity().onBackPressed()
    }
    
    private fun onExemptLearnMoreClick(view: View) {
        getRootActivity().pushFragmentToBackStack(
            ExemptedCookiesFragment(
                presenter
            )
        )
    }
}
