// Part of the NewbieGuide stand-in (com.app.hubert.guide; no registry serves the library): the view
// of one guide page, laid over the activity's content. It dims everything but the highlighted
// areas, shows the page's layout and each highlight's relative guide, and moves on (next) when an id
// of clickToDismissIds is tapped or, with everywhereCancelable, a tap lands outside the highlights.
// A tap on a highlight goes to its onClickListener.
package com.app.hubert.guide.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.core.Controller;

@SuppressLint("ViewConstructor")
public final class GuideLayout extends FrameLayout {
    private final GuidePage page;
    private final Runnable next;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private boolean guidesAdded;

    public GuideLayout(Context context, GuidePage page, Controller controller, Runnable next) {
        super(context);
        this.page = page;
        this.next = next;
        setWillNotDraw(false);
        setClickable(true);
        maskPaint.setColor(0xB3000000);
        if (page.layoutRes != 0) {
            View view = LayoutInflater.from(context).inflate(page.layoutRes, this, false);
            addView(view);
            for (int id : page.clickToDismissIds) {
                View target = view.findViewById(id);
                if (target != null) {
                    target.setOnClickListener(v -> next.run());
                }
            }
            if (page.onLayoutInflatedListener != null) {
                page.onLayoutInflatedListener.onLayoutInflated(view, controller);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (guidesAdded || w == 0 || h == 0) {
            return;
        }
        guidesAdded = true;
        // Placed once the frame has a size, since a guide above a highlight is measured from the
        // bottom edge; posted because views cannot be added during layout.
        post(() -> {
            for (int i = 0; i < page.highlights.size(); i++) {
                RelativeGuide guide = page.options.get(i).relativeGuide;
                if (guide != null) {
                    guide.addTo(this, page.highlights.get(i));
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (RectF rect : page.highlights) {
            maskPath.addRect(rect, Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
        for (int i = 0; i < page.highlights.size(); i++) {
            HighlightOptions options = page.options.get(i);
            if (options.onHighlightDrewListener != null) {
                options.onHighlightDrewListener.onHighlightDrew(canvas, page.highlights.get(i));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < page.highlights.size(); i++) {
                View.OnClickListener listener = page.options.get(i).onClickListener;
                if (page.highlights.get(i).contains(event.getX(), event.getY()) && listener != null) {
                    listener.onClick(this);
                    return true;
                }
            }
            if (page.everywhereCancelable) {
                next.run();
            }
        }
        return true;
    }
}
