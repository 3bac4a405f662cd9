// Stand-in for OpenImage's full-library video player view (com.flyjingfish.openimagefulllib; no
// registry serves the library): a frame that inflates the player layout its subclass names.
package com.flyjingfish.openimagefulllib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class OpenImageVideoPlayer extends FrameLayout {
    public OpenImageVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    public abstract int getLayoutId();
}
