// Stand-in for NewbieGuide's OnHighlightDrewListener (com.app.hubert.guide; no registry serves the
// library): draws extra decoration over a highlight after the mask is drawn.
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
