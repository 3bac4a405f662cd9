/*
 * Binds a pinned section-header row, showing only its pinnedData text. It sets no listeners and
 * ignores the position.
 */
package com.hello.sandbox.ui.file

import com.hello.sandbox.ui.base.adapter.BaseHolder
import top.drararen.blackboxa.databinding.ActivityFileSelectPinnedItemBinding

class FileListPinnedHolder(
    itemViewBinding: ActivityFileSelectPinnedItemBinding,
    adapter: FileListAdapter
) : BaseHolder<FileListAdapterData, ActivityFileSelectPinnedItemBinding, FileListAdapter>(
    itemViewBinding, adapter
) {

    override fun bindView(positionData: FileListAdapterData, position: Int) {
        binding.itemZfilePinnedTxt.text = positionData.pinnedData
    }
}
