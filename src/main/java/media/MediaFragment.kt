/*
 * Plays one media file, given by its arguments, in a VideoView with a MediaController attached.
 * newInstance packs the URI and a video flag into the arguments, and onViewCreated reads them back
 * and starts playback once the file is prepared. The close button pops the back stack, while back
 * presses and view teardown stop playback.
 */
package media

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import androidx.fragment.app.Fragment
import app.binding.VideoFragmentBinding
import container.ContainerFragment

/**
 * Plays a video or audio box's file over the reader; close (or back) stops it and leaves.
 */
class MediaFragment : Fragment(), ContainerFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists;
     * every use goes through a null check.
     */
    private var binding: VideoFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VideoFragmentBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        val arguments = requireArguments()
        binding.closeButton.setOnClickListener { parentFragmentManager.popBackStack() }
        val controller = MediaController(requireContext())
        binding.videoView.apply {
            setMediaController(controller)
            setVideoURI(arguments.getParcelable(URI_KEY))
            setOnPreparedListener {
                start()
                // Audio has no picture: its controls stay on screen.
                if (!arguments.getBoolean(IS_VIDEO_KEY)) controller.show(0)
            }
        }
    }

    override fun handleBackPress() {
        binding?.videoView?.stopPlayback()
    }

    override fun onDestroyView() {
        // Playback is stopped while the binding still reaches the view; once the next line runs it
        // can no longer be reached.
        binding?.videoView?.stopPlayback()
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val URI_KEY = "mediaUri"
        private const val IS_VIDEO_KEY = "isVideo"

        fun newInstance(uri: Uri, isVideo: Boolean) = MediaFragment().apply {
            arguments = Bundle().apply {
                putParcelable(URI_KEY, uri)
                putBoolean(IS_VIDEO_KEY, isVideo)
            }
        }
    }
}
