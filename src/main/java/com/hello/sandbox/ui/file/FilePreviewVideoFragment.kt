package com.hello.sandbox.ui.file

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.flyjingfish.openimagelib.listener.VideoFragmentCreate
import com.hello.miheapp.R

/**
 * The viewer page of a vault video: plays it while the page is shown.
 */
class FilePreviewVideoFragment : Fragment() {

    private lateinit var player: FilePreviewVideoPlayer

    private val videoView: VideoView
        get() = player.findViewById(R.id.file_preview_video_view)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        player = FilePreviewVideoPlayer(requireContext())
        videoView.setVideoPath(requireArguments().getString(VideoFragmentCreate.KEY_VIDEO_URL))
        player.setOnClickListener { onVideoClick(this, it) }
        return player
    }

    override fun onResume() {
        super.onResume()
        videoView.start()
    }

    override fun onPause() {
        videoView.pause()
        super.onPause()
    }

    companion object {
        /**
         * A tap pauses a playing video and plays a paused one.
         */
        @JvmStatic
        fun onVideoClick(fragment: FilePreviewVideoFragment, view: View) {
            val videoView = fragment.videoView
            if (videoView.isPlaying) {
                videoView.pause()
            } else {
                videoView.start()
            }
        }
    }
}
