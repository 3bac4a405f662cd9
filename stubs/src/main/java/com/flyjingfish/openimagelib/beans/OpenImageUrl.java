// Stand-in for OpenImage's OpenImageUrl (com.flyjingfish.openimagelib; no registry serves the
// library): one item the viewer can show: an image, or a video with its cover.
package com.flyjingfish.openimagelib.beans;

import com.flyjingfish.openimagelib.enums.MediaType;

public interface OpenImageUrl {
    String getImageUrl();

    String getVideoUrl();

    String getCoverImageUrl();

    /** NONE marks an item the viewer leaves out. */
    MediaType getType();
}
