// Stand-in for OpenImage's item-click listener (com.flyjingfish.openimagelib; no registry serves the
// library): a tap on the shown image, as seen by the upper-layer fragment.
package com.flyjingfish.openimagelib.listener;

import com.flyjingfish.openimagelib.BaseInnerFragment;
import com.flyjingfish.openimagelib.beans.OpenImageUrl;

public interface OnItemClickListener {
    void onItemClick(BaseInnerFragment fragment, OpenImageUrl openImageUrl, int position);
}
