// Stand-in for NewbieGuide's RelativeGuide (com.app.hubert.guide; no registry serves the library): a
// layout placed beside a highlight, on the side given by gravity (Gravity.TOP, BOTTOM, LEFT or
// RIGHT). Subclasses fill the inflated view in onLayoutInflated.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class RelativeGuide {
    private final int layout;
    private final int gravity;

    public RelativeGuide(int layout, int gravity) {
        this.layout = layout;
        this.gravity = gravity;
    }

    protected void onLayoutInflated(View view) {
    }

    /** Inflates the layout and adds it to the guide's frame next to the highlight. */
    public View addTo(FrameLayout frame, RectF highlight) {
        View view = LayoutInflater.from(frame.getContext()).inflate(layout, frame, false);
        // The layout's own margins stay as gaps between the guide and the highlight.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        switch (gravity) {
            case Gravity.TOP:
                params.gravity = Gravity.BOTTOM | Gravity.START;
                params.leftMargin += (int) highlight.left;
                params.bottomMargin += (int) (frame.getHeight() - highlight.top);
                break;
            case Gravity.LEFT:
                params.gravity = Gravity.TOP | Gravity.END;
                params.topMargin += (int) highlight.top;
                params.rightMargin += (int) (frame.getWidth() - highlight.left);
                break;
            case Gravity.RIGHT:
                params.leftMargin += (int) highlight.right;
                params.topMargin += (int) highlight.top;
                break;
            default:
                params.leftMargin += (int) highlight.left;
                params.topMargin += (int) highlight.bottom;
                break;
        }
        frame.addView(view, params);
        onLayoutInflated(view);
        return view;
    }
}
