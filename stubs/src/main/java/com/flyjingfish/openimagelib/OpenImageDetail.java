// Stand-in for OpenImage's OpenImageDetail (com.flyjingfish.openimagelib; no registry serves the
// library): one item as the viewer shows it.
package com.flyjingfish.openimagelib;

import com.flyjingfish.openimagelib.beans.OpenImageUrl;

public class OpenImageDetail {
    private final OpenImageUrl openImageUrl;
    /** Index of the item in the list given to OpenImage. */
    final int dataPosition;

    OpenImageDetail(OpenImageUrl openImageUrl, int dataPosition) {
        this.openImageUrl = openImageUrl;
        this.dataPosition = dataPosition;
    }

    public OpenImageUrl getOpenImageUrl() {
        return openImageUrl;
    }
}
