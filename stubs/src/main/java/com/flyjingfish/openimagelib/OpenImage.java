// Stand-in for OpenImage's OpenImage builder (com.flyjingfish.openimagelib; no registry serves the
// library): show() opens OpenImageActivity over the given items (those of type NONE left out),
// starting at the clicked one, with the upper-layer fragment over the pages. The clicked list's
// image views give each page its placeholder, and the list is scrolled to the item the viewer
// closes on.
package com.flyjingfish.openimagelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyjingfish.openimagelib.beans.OpenImageUrl;
import com.flyjingfish.openimagelib.enums.MediaType;
import com.flyjingfish.openimagelib.listener.SourceImageViewIdGet;
import com.flyjingfish.openimagelib.listener.UpperLayerFragmentCreate;
import com.flyjingfish.openimagelib.listener.VideoFragmentCreate;

import java.util.ArrayList;
import java.util.List;

public class OpenImage {
    static final String EXTRA_SESSION = "open_image_session";
    static final SparseArray<OpenImage> SESSIONS = new SparseArray<>();
    private static int nextSession = 1;

    private final Context context;
    private final List<OpenImageUrl> urls = new ArrayList<>();
    private RecyclerView recyclerView;
    private SourceImageViewIdGet sourceImageViewIdGet;
    ImageView.ScaleType srcScaleType = ImageView.ScaleType.FIT_CENTER;
    boolean autoSetScaleType;
    private int clickDataPosition;
    private int clickViewPosition;
    VideoFragmentCreate videoFragmentCreate;
    UpperLayerFragmentCreate upperLayerFragmentCreate;
    Bundle upperLayerBundle;
    int styleRes;
    final List<OpenImageDetail> details = new ArrayList<>();
    int startPosition;

    private OpenImage(Context context) {
        this.context = context;
    }

    public static OpenImage with(Context context) {
        return new OpenImage(context);
    }

    public OpenImage setClickRecyclerView(RecyclerView recyclerView, SourceImageViewIdGet sourceImageViewIdGet) {
        this.recyclerView = recyclerView;
        this.sourceImageViewIdGet = sourceImageViewIdGet;
        return this;
    }

    /** While a page shows its list thumbnail it draws it with scaleType; autoSet lets the viewer switch each page to that and back to FIT_CENTER once the full image is in. */
    public OpenImage setSrcImageViewScaleType(ImageView.ScaleType scaleType, boolean autoSetScaleType) {
        srcScaleType = scaleType;
        this.autoSetScaleType = autoSetScaleType;
        return this;
    }

    public OpenImage setImageUrlList(List<? extends OpenImageUrl> list) {
        urls.clear();
        urls.addAll(list);
        return this;
    }

    /** dataPosition: index of the clicked item in the list; viewPosition: its row in the RecyclerView. */
    public OpenImage setClickPosition(int dataPosition, int viewPosition) {
        clickDataPosition = dataPosition;
        clickViewPosition = viewPosition;
        return this;
    }

    public OpenImage setVideoFragmentCreate(VideoFragmentCreate create) {
        videoFragmentCreate = create;
        return this;
    }

    public OpenImage setUpperLayerFragmentCreate(UpperLayerFragmentCreate create, Bundle bundle) {
        upperLayerFragmentCreate = create;
        upperLayerBundle = bundle;
        return this;
    }

    public OpenImage setOpenImageStyle(int styleRes) {
        this.styleRes = styleRes;
        return this;
    }

    public void show() {
        details.clear();
        for (int i = 0; i < urls.size(); i++) {
            if (urls.get(i).getType() != MediaType.NONE) {
                if (i == clickDataPosition) {
                    startPosition = details.size();
                }
                details.add(new OpenImageDetail(urls.get(i), i));
            }
        }
        if (details.isEmpty()) {
            return;
        }
        int session = nextSession++;
        SESSIONS.put(session, this);
        Intent intent = new Intent(context, OpenImageActivity.class).putExtra(EXTRA_SESSION, session);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private int rowOf(OpenImageDetail detail) {
        return detail.dataPosition + clickViewPosition - clickDataPosition;
    }

    /** The drawable of the item's image view in the clicked list, if its row is on screen. */
    Drawable sourceDrawable(OpenImageDetail detail) {
        if (recyclerView == null || sourceImageViewIdGet == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(rowOf(detail));
        if (holder == null) {
            return null;
        }
        View view = holder.itemView.findViewById(sourceImageViewIdGet.getImageViewId(detail.getOpenImageUrl(), detail.dataPosition));
        return view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
    }

    void onViewerClosed(int position) {
        if (recyclerView != null && position >= 0 && position < details.size()) {
            recyclerView.scrollToPosition(rowOf(details.get(position)));
        }
    }
}
