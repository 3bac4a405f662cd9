// Stand-in for NewbieGuide's HighlightOptions (com.app.hubert.guide; no registry serves the
// library): what a highlight does on a tap (onClickListener), the view placed beside it
// (relativeGuide) and extra drawing over it (onHighlightDrewListener). Read when used, so they may be
// set after the guide is shown.
package com.app.hubert.guide.model;

import android.view.View;

import com.app.hubert.guide.listener.OnHighlightDrewListener;

public class HighlightOptions {
    public View.OnClickListener onClickListener;
    public RelativeGuide relativeGuide;
    public OnHighlightDrewListener onHighlightDrewListener;
}
