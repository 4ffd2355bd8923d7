/*
 * Shows a settings screen with one switch for exempted cookies and an HTML description, and saves
 * the switch state through GdprSettingPresenter. onViewCreated gathers the app name, the
 * placeholder string and the theme color, then sets up the switch, the description and the save
 * button in that order. The binding exists only between onCreateView and onDestroyView.
 */
package com.evdarix.mlks.module.gdpr

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.evdarix.components.utils.setHTMLText
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.databinding.FragmentSettingCookiesExemptBinding
import com.evdarix.mlks.module.base.KSFragment

/**
 * The presenter defaults to a new GdprSettingPresenter but can be passed in through the
 * constructor.
 */
class ExemptedCookiesFragment (var presenter: GdprSettingPresenter = GdprSettingPresenter()) : KSFragment() {

    private var _binding: FragmentSettingCookiesExemptBinding? = null

    private lateinit var mainColor: String
    private lateinit var appName: String
    private lateinit var otherAPis: String
    private lateinit var preferencesManager: PreferencesManager

    private fun onSaveButtonClick(view: View) {
        // The choice is persisted only here; toggling the switch alone changes just its label.
        presenter.saveExemptedSettings(rootActivity, preferencesManager, binding.cookiesExemptFunctioningSwitch.isChecked)
        rootActivity.onBackPressed()
    }

    private fun setDescriptionText() {
            // The "other APIs" placeholder text is swapped for the presenter's list of exempted APIs
            binding.cookiesExemptFunctioningDescription.setHTMLText(getString(
                R.string.exempt_cookie_description,
                mainColor, appName,
                mainColor, appName
            ).replace(otherAPis, presenter.exemptedAPI))
    }

    /**
     * Throws if read before onCreateView or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentSettingCookiesExemptBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be released while the fragment itself lives
        // on.
        _binding = null
    }

    override fun getTitle(ctx: Context): String {
        return ctx.getString(R.string.exempt_cookie_toolbar)
    }

    @SuppressLint("ResourceType")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appName = rootActivity.getAppConfiguration().kioskTitle(requireContext())
        otherAPis = getString(R.string.gdpr_other_apis)
        // A color read as a string such as "#FF1A2B3C" (9 chars) becomes "#1A2B3C" below; strings
        // of 8 chars or fewer are kept unchanged.
        mainColor = getString(R.color.theme_main_tint_color)
        // Strip the alpha channel (#AARRGGBB -> #RRGGBB)
        mainColor = if(mainColor.length > 8) { "#"+mainColor.substring(3,9)} else { mainColor }
        preferencesManager = (requireContext().applicationContext as KSApplication).dependencies.preferencesManager
        // Runs before setDescriptionText, which reads presenter.exemptedAPI.
        presenter.fillOtherApisText(rootActivity)
        setupCookiesSwitch()
        setDescriptionText()
        setupSaveButton()
    }

    private fun setupCookiesSwitch() {
        // With no stored preference the switch starts checked.
        binding.cookiesExemptFunctioningSwitch.isChecked = preferencesManager.getSync(PreferencesManager.KEY.EXEMPTED_COOKIES_ENABLED, true)
        binding.cookiesExemptFunctioningSwitch.setOnCheckedChangeListener { button, isChecked ->  onSwitchCheckedChanged(button, isChecked) }
        // The listener is attached after isChecked is set, so it is called once by hand to give
        // the label its initial text.
        onSwitchCheckedChanged(binding.cookiesExemptFunctioningSwitch, binding.cookiesExemptFunctioningSwitch.isChecked)
    }

    private fun onSwitchCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        button.text = if (isChecked) getString(R.string.gdpr_authorized_text) else getString(R.string.gdpr_rejected_text)
    }

    private fun setupSaveButton() {
        binding.saveButton.setOnClickListener { view -> onSaveButtonClick(view) }
    }
}
