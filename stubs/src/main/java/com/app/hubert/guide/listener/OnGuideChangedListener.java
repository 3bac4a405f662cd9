// Stand-in for NewbieGuide's OnGuideChangedListener (com.app.hubert.guide; no registry serves the
// library): told when a guide comes up and when it is removed.
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
