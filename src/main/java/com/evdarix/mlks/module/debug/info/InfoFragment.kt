/*
 * Shows one block of technical details about the running app. Once the view exists, it asks
 * InfoViewModel to build the text from the application's configuration and the app name. It then
 * mirrors the view model's appInfo LiveData into infoTextView. The binding lives only between
 * onCreateView and onDestroyView.
 */
package com.evdarix.mlks.module.debug.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.databinding.FragmentInfoBinding

internal class InfoFragment : Fragment() {

    private var _binding: FragmentInfoBinding? = null
    /**
     * Throws if read outside that window, so only view-lifecycle callbacks may use it.
     */
    private val binding: FragmentInfoBinding get() = _binding!!

    private val viewModel: InfoViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireActivity().application) {
            // Any other Application type leaves the text at its layout default.
            if (this is KSApplication) {
                viewModel.getInfo(
                    kc.context(),
                    appConfiguration,
                    this@InfoFragment.getString(R.string.app_name)
                )
            }
        }
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.appInfo.observe(viewLifecycleOwner) {
            setInfoText(it)
        }
    }

    //region private common

    private fun setInfoText(text: String) {
        binding.infoTextView.text = text
    }

    //endregion
}
