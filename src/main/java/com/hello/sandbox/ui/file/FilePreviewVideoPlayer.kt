/*
 * Video player for the preview that keeps the base player's behaviour but inflates its own layout.
 * The one-argument constructor passes null attributes.
 */
package com.hello.sandbox.ui.file

import android.content.Context
import android.util.AttributeSet
import com.flyjingfish.openimagefulllib.OpenImageVideoPlayer
import com.hello.miheapp.R

class FilePreviewVideoPlayer : OpenImageVideoPlayer {

    override fun getLayoutId(): Int {
        return R.layout.file_preview_video_player
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
