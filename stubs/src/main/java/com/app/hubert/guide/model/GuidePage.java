// Stand-in for NewbieGuide's GuidePage (com.app.hubert.guide; no registry serves the library): one
// step of a guide: the highlighted areas, its own layout with the ids whose tap moves on, and
// whether a tap anywhere else moves on too.
package com.app.hubert.guide.model;

import android.graphics.RectF;

import com.app.hubert.guide.listener.OnLayoutInflatedListener;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    final List<RectF> highlights = new ArrayList<>();
    final List<HighlightOptions> options = new ArrayList<>();
    boolean everywhereCancelable;
    int layoutRes;
    int[] clickToDismissIds = new int[0];
    OnLayoutInflatedListener onLayoutInflatedListener;

    public GuidePage addHighLightWithOptions(RectF rectF, HighlightOptions highlightOptions) {
        highlights.add(rectF);
        options.add(highlightOptions);
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    public GuidePage setLayoutRes(int layoutRes, int... clickToDismissIds) {
        this.layoutRes = layoutRes;
        this.clickToDismissIds = clickToDismissIds;
        return this;
    }

    public GuidePage setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        onLayoutInflatedListener = listener;
        return this;
    }
}
