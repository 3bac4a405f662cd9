// Stand-in for NewbieGuide's Controller (com.app.hubert.guide; no registry serves the library): shows
// a guide's pages one after another over the activity's content and removes the guide after the
// last. A guide with a label is shown at most showCounts times: the count per label is kept in the
// prefs file "NewbieGuide", unless alwaysShow is set.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuideLayout;

public class Controller {
    private final Activity activity;
    private final Builder builder;
    private GuideLayout current;
    private int pageIndex;

    Controller(Activity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    void show() {
        if (builder.pages.isEmpty()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        int shown = prefs.getInt(builder.label, 0);
        if (!builder.alwaysShow && shown >= builder.showCounts) {
            return;
        }
        prefs.edit().putInt(builder.label, shown + 1).apply();
        pageIndex = 0;
        showPage();
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onShowed(this);
        }
    }

    private void showPage() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        current = new GuideLayout(activity, builder.pages.get(pageIndex), this, this::showNextOrRemove);
        content.addView(current, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showNextOrRemove() {
        if (pageIndex + 1 < builder.pages.size()) {
            detach();
            pageIndex++;
            showPage();
        } else {
            remove();
        }
    }

    private boolean detach() {
        if (current == null) {
            return false;
        }
        if (current.getParent() != null) {
            ((ViewGroup) current.getParent()).removeView(current);
        }
        current = null;
        return true;
    }

    public void remove() {
        if (detach() && builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }
}
