// Stand-in for OpenImage's BaseInnerFragment (com.flyjingfish.openimagelib; no registry serves the
// library): base of the fragment laid over the viewer's pages. It hears taps on the shown item and
// which item is shown (a listener added late is told the current item at once), follows the drag-
// to-close scale (onTouchScale), can turn the viewer to another item and can close it.
package com.flyjingfish.openimagelib;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.flyjingfish.openimagelib.beans.OpenImageUrl;
import com.flyjingfish.openimagelib.listener.OnItemClickListener;
import com.flyjingfish.openimagelib.listener.OnSelectMediaListener;

import java.util.ArrayList;
import java.util.List;

public class BaseInnerFragment extends Fragment {
    private final List<OnItemClickListener> itemClickListeners = new ArrayList<>();
    private final List<OnSelectMediaListener> selectMediaListeners = new ArrayList<>();
    private List<OpenImageDetail> shownList;
    private int shownPosition = -1;

    public void addOnItemClickListener(OnItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public void addOnSelectMediaListener(OnSelectMediaListener listener) {
        selectMediaListeners.add(listener);
        if (shownPosition >= 0) {
            listener.onSelect(shownList, shownList.get(shownPosition).getOpenImageUrl(), shownPosition);
        }
    }

    /** scale goes from 1 (at rest) down while the user drags the shown item to close the viewer. */
    public void onTouchScale(float scale) {
    }

    /** Turns the viewer to the item at position (an index into the list it shows). */
    public void setCurrentItem(int position) {
        FragmentActivity activity = getActivity();
        if (activity instanceof OpenImageActivity) {
            ((OpenImageActivity) activity).setCurrentItem(position);
        }
    }

    public void close() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    void dispatchItemClick(OpenImageUrl url, int position) {
        for (OnItemClickListener listener : itemClickListeners) {
            listener.onItemClick(this, url, position);
        }
    }

    void dispatchSelect(List<OpenImageDetail> list, int position) {
        shownList = list;
        shownPosition = position;
        for (OnSelectMediaListener listener : selectMediaListeners) {
            listener.onSelect(list, list.get(position).getOpenImageUrl(), position);
        }
    }
}
