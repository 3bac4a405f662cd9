// Stand-in for OpenImage's UpperLayerFragmentCreate (com.flyjingfish.openimagelib; no registry
// serves the library): makes the fragment laid over the viewer's pages; it gets the Bundle given
// with setUpperLayerFragmentCreate as its arguments.
package com.flyjingfish.openimagelib.listener;

import com.flyjingfish.openimagelib.BaseInnerFragment;

public interface UpperLayerFragmentCreate {
    BaseInnerFragment createLayerFragment();
}
