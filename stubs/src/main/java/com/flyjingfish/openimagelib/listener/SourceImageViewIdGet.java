// Stand-in for OpenImage's SourceImageViewIdGet (com.flyjingfish.openimagelib; no registry serves
// the library): the id of the image view inside the list row of an item.
package com.flyjingfish.openimagelib.listener;

import com.flyjingfish.openimagelib.beans.OpenImageUrl;

public interface SourceImageViewIdGet {
    int getImageViewId(OpenImageUrl data, int position);
}
