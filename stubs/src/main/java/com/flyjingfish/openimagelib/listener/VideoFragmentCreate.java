// Stand-in for OpenImage's VideoFragmentCreate (com.flyjingfish.openimagelib; no registry serves the
// library): makes the page of a video item. The viewer puts the item's urls into the fragment's
// arguments under KEY_VIDEO_URL and KEY_COVER_URL.
package com.flyjingfish.openimagelib.listener;

import androidx.fragment.app.Fragment;

public interface VideoFragmentCreate {
    String KEY_VIDEO_URL = "open_image_video_url";
    String KEY_COVER_URL = "open_image_cover_url";

    Fragment createVideoFragment();
}
