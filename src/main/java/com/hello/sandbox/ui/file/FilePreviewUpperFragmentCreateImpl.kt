package com.hello.sandbox.ui.file

import com.flyjingfish.openimagelib.BaseInnerFragment
import com.flyjingfish.openimagelib.listener.UpperLayerFragmentCreate

/**
 * The viewer lays the vault's title bar and thumbnail strip over its pages.
 */
class FilePreviewUpperFragmentCreateImpl : UpperLayerFragmentCreate {

    override fun createLayerFragment(): BaseInnerFragment = FilePreviewUpperFragment()
}
