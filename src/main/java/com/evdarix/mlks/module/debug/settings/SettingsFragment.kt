/*
 * Debug screen whose three switches (face crop, one reader and text to speech) stay in sync with
 * SettingsViewModel both ways. On view creation it hands the application's preferences manager to
 * the view model and wires each switch to its update call. It then observes three LiveData values
 * to set the switches.
 */
package com.evdarix.mlks.module.debug.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.databinding.FragmentSettingsBinding

internal class SettingsFragment : Fragment() {

    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws outside the view lifecycle, so only callbacks tied to viewLifecycleOwner may use it.
     */
    private val binding: FragmentSettingsBinding get() = _binding!!

    private val viewModel: SettingsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireActivity().application) {
            // For any other Application type the view model gets no preferences manager.
            if (this is KSApplication) {
                val dependencies = dependencies
                viewModel.updatePreferencesManager(
                    dependencies.preferencesManager
                )
            }
        }
        // Listeners are attached before observing, so an observed value that flips a switch also
        // fires its listener and calls the update method with that value; a value equal to the
        // switch's current state does not.
        setupListeners()
        observeViewModel()
    }

    private fun setupListeners() {
        binding.faceCropSwitch.setOnCheckedChangeListener { _, isChecked ->
            onFaceCropChanged(isChecked)
        }
        binding.oneReaderSwitch.setOnCheckedChangeListener { _, isChecked ->
            onOneReaderChanged(isChecked)
        }
        binding.textToSpeechSwitch.setOnCheckedChangeListener { _, isChecked ->
            onTextToSpeechChanged(isChecked)
        }
    }

    private fun observeViewModel() {
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and never
        // touch the nulled binding.
        viewModel.faceCropViewModel.observe(viewLifecycleOwner) {
            setFaceCropChecked(it)
        }
        viewModel.oneReaderViewModel.observe(viewLifecycleOwner) {
            setOneReaderChecked(it)
        }
        viewModel.textToSpeechViewModel.observe(viewLifecycleOwner) {
            setTextToSpeechChecked(it)
        }
    }

    //region private setter

    private fun setFaceCropChecked(isChecked: Boolean) {
        binding.faceCropSwitch.isChecked = isChecked
    }
    //endregion

    //region private common

    private fun onFaceCropChanged(isChecked: Boolean) {
        viewModel.updateFaceCrop(isChecked)
    }

    private fun setOneReaderChecked(isChecked: Boolean) {
        binding.oneReaderSwitch.isChecked = isChecked
    }

    private fun onOneReaderChanged(isChecked: Boolean) {
        viewModel.updateOneReader(isChecked)
    }

    private fun setTextToSpeechChecked(isChecked: Boolean) {
        binding.textToSpeechSwitch.isChecked = isChecked
    }

    private fun onTextToSpeechChanged(isChecked: Boolean) {
        viewModel.updateTextToSpeech(isChecked)
    }
    //endregion
}
