// Stand-in for OpenImage's select-media listener (com.flyjingfish.openimagelib; no registry serves
// the library): the viewer turned to another item; list is every item the viewer shows.
package com.flyjingfish.openimagelib.listener;

import com.flyjingfish.openimagelib.OpenImageDetail;
import com.flyjingfish.openimagelib.beans.OpenImageUrl;

import java.util.List;

public interface OnSelectMediaListener {
    void onSelect(List<OpenImageDetail> list, OpenImageUrl openImageUrl, int position);
}
