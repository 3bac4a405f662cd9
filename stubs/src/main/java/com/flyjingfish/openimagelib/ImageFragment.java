// Part of the OpenImage stand-in (com.flyjingfish.openimagelib; no registry serves the library): the
// viewer page of one image (or of a video's cover when no video page is given). A tap goes to the
// upper-layer fragment; dragging down shrinks the image (reported as the touch scale) and closes
// the viewer when let go below 80%.
package com.flyjingfish.openimagelib;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.flyjingfish.openimagelib.beans.OpenImageUrl;
import com.flyjingfish.openimagelib.enums.MediaType;

public class ImageFragment extends Fragment {
    private static final String POSITION = "position";
    private float downX;
    private float downY;

    static ImageFragment newInstance(int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        OpenImageActivity activity = (OpenImageActivity) requireActivity();
        int position = requireArguments().getInt(POSITION);
        OpenImageDetail detail = activity.session.details.get(position);
        OpenImageUrl url = detail.getOpenImageUrl();
        ImageView imageView = new ImageView(activity);
        Drawable placeholder = activity.session.sourceDrawable(detail);
        imageView.setScaleType(activity.session.autoSetScaleType && placeholder != null ? activity.session.srcScaleType : ImageView.ScaleType.FIT_CENTER);
        Glide.with(this)
                .load(url.getType() == MediaType.VIDEO ? url.getCoverImageUrl() : url.getImageUrl())
                .fitCenter()
                .placeholder(placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        return false;
                    }
                })
                .into(imageView);
        int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        imageView.setOnTouchListener((v, event) -> {
            float dy = event.getRawY() - downY;
            float scale = Math.max(0.5f, 1f - Math.max(0f, dy) / v.getHeight());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                    v.setTranslationY(Math.max(0f, dy));
                    activity.onTouchScale(scale);
                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(dy) < touchSlop && Math.abs(event.getRawX() - downX) < touchSlop) {
                        activity.onPageClick(position);
                    } else if (scale < 0.8f) {
                        // Letting go below 80% only finishes the activity in this stub, whereas
                        // the OpenImage library shrinks the image back onto its thumbnail in the
                        // clicked list as the viewer closes.
                        activity.finish();
                        break;
                    }
                    // fall through: back to rest
                case MotionEvent.ACTION_CANCEL:
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                    v.setTranslationY(0f);
                    activity.onTouchScale(1f);
                    break;
                default:
                    break;
            }
            return true;
        });
        return imageView;
    }
}
