package com.hello.sandbox.ui.file

import androidx.fragment.app.Fragment
import com.flyjingfish.openimagelib.listener.VideoFragmentCreate

/**
 * Video items of the viewer play in the vault's own player page.
 */
class FilePreviewVideoFragmentCreateImpl : VideoFragmentCreate {

    override fun createVideoFragment(): Fragment = FilePreviewVideoFragment()
}
