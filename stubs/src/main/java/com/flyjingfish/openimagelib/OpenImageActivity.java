// Part of the OpenImage stand-in (com.flyjingfish.openimagelib; no registry serves the library): the
// viewer screen that OpenImage.show() opens. Its pages (a ViewPager2) show the items, images through
// Glide and videos through the VideoFragmentCreate's fragment; the upper-layer fragment lies over
// them and hears taps, the shown item and the drag-to-close scale. Declared in the app's manifest.
package com.flyjingfish.openimagelib;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.flyjingfish.openimagelib.enums.MediaType;
import com.flyjingfish.openimagelib.listener.VideoFragmentCreate;

public class OpenImageActivity extends FragmentActivity {
    private static final String UPPER_TAG = "open_image_upper";
    OpenImage session;
    private int sessionId;
    private int currentPosition = -1;
    private ViewPager2 pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sessionId = getIntent().getIntExtra(OpenImage.EXTRA_SESSION, 0);
        session = OpenImage.SESSIONS.get(sessionId);
        if (session != null && session.styleRes != 0) {
            setTheme(session.styleRes);
        }
        super.onCreate(savedInstanceState);
        if (session == null) {
            // The process was restarted since the viewer opened: its items are gone.
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager2(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout upperContainer = new FrameLayout(this);
        upperContainer.setId(View.generateViewId());
        root.addView(upperContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        if (getSupportFragmentManager().findFragmentByTag(UPPER_TAG) == null && session.upperLayerFragmentCreate != null) {
            BaseInnerFragment upper = session.upperLayerFragmentCreate.createLayerFragment();
            upper.setArguments(session.upperLayerBundle);
            getSupportFragmentManager().beginTransaction().add(upperContainer.getId(), upper, UPPER_TAG).commitNow();
        }
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                OpenImageDetail detail = session.details.get(position);
                if (detail.getOpenImageUrl().getType() == MediaType.VIDEO && session.videoFragmentCreate != null) {
                    Fragment fragment = session.videoFragmentCreate.createVideoFragment();
                    Bundle args = new Bundle();
                    args.putString(VideoFragmentCreate.KEY_VIDEO_URL, detail.getOpenImageUrl().getVideoUrl());
                    args.putString(VideoFragmentCreate.KEY_COVER_URL, detail.getOpenImageUrl().getCoverImageUrl());
                    fragment.setArguments(args);
                    return fragment;
                }
                return ImageFragment.newInstance(position);
            }

            @Override
            public int getItemCount() {
                return session.details.size();
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                BaseInnerFragment upper = upperFragment();
                if (upper != null) {
                    upper.dispatchSelect(session.details, position);
                }
            }
        });
        if (savedInstanceState == null) {
            // In this stub the viewer simply appears on the start item, whereas the OpenImage
            // library grows the clicked thumbnail into the page as the viewer opens.
            pager.setCurrentItem(session.startPosition, false);
        }
    }

    private BaseInnerFragment upperFragment() {
        return (BaseInnerFragment) getSupportFragmentManager().findFragmentByTag(UPPER_TAG);
    }

    void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }

    void onPageClick(int position) {
        BaseInnerFragment upper = upperFragment();
        if (upper != null) {
            upper.dispatchItemClick(session.details.get(position).getOpenImageUrl(), position);
        }
    }

    void onTouchScale(float scale) {
        BaseInnerFragment upper = upperFragment();
        if (upper != null) {
            upper.onTouchScale(scale);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && session != null) {
            session.onViewerClosed(currentPosition);
            OpenImage.SESSIONS.remove(sessionId);
        }
    }
}
