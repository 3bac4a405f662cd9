/*
 * Draws the controls over a full-screen media viewer: a title bar with a back button, a select
 * checkbox and the current file's date, name and size, plus a horizontal strip of thumbnails.
 * onCreateView binds and sizes these views and moves both bars off screen. onViewCreated registers
 * the viewer callbacks: a tap on the media slides the bars in or out, and a change of the shown
 * item fills the text and checkbox and loads the strip once. Toggling the checkbox flips the
 * current item's selection, refreshes the strip and posts a PrivacyFileInfoChangeEvent on the
 * default EventBus.
 */
package com.hello.sandbox.ui.file;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.flyjingfish.openimagelib.BaseInnerFragment;
import com.flyjingfish.openimagelib.OpenImageDetail;
import com.hello.miheapp.R;
import com.hello.sandbox.eventbus.PrivacyFileInfoChangeEvent;
import com.hello.sandbox.ui.base.adapter.BaseAdapter;
import com.hello.sandbox.ui.base.adapter.BaseHolder;
import com.hello.sandbox.ui.file.db.PrivacyFileInfo;
import com.immomo.autotracker.android.sdk.MATInstrumented;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;

import top.drararen.blackboxa.databinding.FilePreviewUpperLayoutBinding;

import app.track.ViewClickTracker;

public class FilePreviewUpperFragment extends BaseInnerFragment {

    /**
     * Set in onCreateView. Every other method reads it without a null check, so they may only run
     * while the view exists.
     */
    private FilePreviewUpperLayoutBinding binding;
    /**
     * Built on the first startAnim call and kept across views; onDestroyView cancels it.
     */
    private AnimatorSet animSet;
    private ObjectAnimator titleBarAnim, rcvBottomListAnim;
    /**
     * True at the start because onCreateView translates both bars out of sight. The item click
     * listener flips it after each animation starts, and onTouchScale moves the bars only while it
     * is false.
     */
    private boolean isHide = true;
    /**
     * Overrides view attach so that a scroll queued by the select-media listener runs once items
     * are attached. The first holder to attach scrolls the strip to firstPosition and resets it to
     * -1, which means nothing is pending, so later attaches do nothing.
     */
    private final BottomListAdapter bottomListAdapter = new BottomListAdapter() {
        @Override
        public void onViewAttachedToWindow(@NonNull BaseHolder<OpenImageDetail, ? extends ViewBinding, ? extends BaseAdapter<OpenImageDetail>> holder) {
            super.onViewAttachedToWindow(holder);
            if (firstPosition != -1) {
                binding.rcvBottomList.smoothScrollToPosition(firstPosition);
                firstPosition = -1;
            }
        }
    };
    /**
     * default false; set from the fragment arguments.
     */
    private boolean isSelectMode = false;
    /**
     * The item the viewer shows now, set by the select-media listener. toggleSelect needs it, so
     * the checkbox only works after the first selection callback.
     */
    private FileListAdapterData fileListAdapterData;
    private PrivacyFileInfo privacyFileInfo;

    //change file select status
    @MATInstrumented
    private void toggleSelect(View view) {
        ViewClickTracker.trackClick(view);
        // Inverts the current item's flag and mirrors it on the checkbox. A null tint when
        // selected lets the icon keep its own colors, and a white tint marks it unselected.
        boolean select = !fileListAdapterData.isSelect();

        binding.itemZfileListFileCheckBox.setSelected(select);
        if (select) {
            binding.itemZfileListFileCheckBox.setImageTintList(null);
        } else {
            binding.itemZfileListFileCheckBox.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        }
        fileListAdapterData.setSelect(select);
        // Redraws every thumbnail in the strip so any that show selection state pick up the
        // change.
        bottomListAdapter.notifyDataSetChanged();

        // Posted after setSelect so receivers see the new state; the event carries the data object
        // itself.
        EventBus.getDefault().post(new PrivacyFileInfoChangeEvent(fileListAdapterData));
    }

    /**
     * Slides both bars together over 300 ms. For isHide true the strip goes from 0 down to its
     * height and the title bar from 0 up to minus its height; for false it runs the reverse. With
     * a 210 px title bar, hiding runs its translationY from 0 to -210.
     */
    private void startAnim(boolean isHide) {
        // Both animators are made once and reused. Their targets and values are set again on every
        // call from the current views and their heights, so the views must already be laid out.
        if (titleBarAnim == null) {
            titleBarAnim = ObjectAnimator.ofFloat(binding.titleBar, "translationY", 0, 0);
            titleBarAnim.setDuration(300);
        }
        if (rcvBottomListAnim == null) {
            rcvBottomListAnim = ObjectAnimator.ofFloat(binding.rcvBottomList, "translationY", 0, 0);
            rcvBottomListAnim.setDuration(300);
        }
        // A view made again gets new views, so the animators follow the current ones.
        titleBarAnim.setTarget(binding.titleBar);
        rcvBottomListAnim.setTarget(binding.rcvBottomList);
        if (isHide) {
            rcvBottomListAnim.setFloatValues(0, binding.rcvBottomList.getHeight());
            titleBarAnim.setFloatValues(0, -binding.titleBar.getHeight());
        } else {
            rcvBottomListAnim.setFloatValues(binding.rcvBottomList.getHeight(), 0);
            titleBarAnim.setFloatValues(-binding.titleBar.getHeight(), 0);
        }
        // The set is made once around the two reused animators, so the values set above reach it
        // through those objects on each start.
        if (animSet == null) {
            animSet = new AnimatorSet();
            animSet.playTogether(rcvBottomListAnim, titleBarAnim);
        }
        animSet.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.file_preview_upper_layout, null, false);
        // a missing child view fails with the id of the first one not found
        ImageView imgBack = ViewBindings.findChildViewById(view, R.id.img_back);
        ImageView checkBox = ViewBindings.findChildViewById(view, R.id.item_zfile_list_file_check_box);
        TextView dateTxt = ViewBindings.findChildViewById(view, R.id.item_zfile_list_file_dateTxt);
        TextView nameTxt = ViewBindings.findChildViewById(view, R.id.item_zfile_list_file_nameTxt);
        TextView sizeTxt = ViewBindings.findChildViewById(view, R.id.item_zfile_list_file_sizeTxt);
        RecyclerView rcvBottomList = ViewBindings.findChildViewById(view, R.id.rcv_bottom_list);
        RelativeLayout titleBar = ViewBindings.findChildViewById(view, R.id.title_bar);
        // A value of 0 means all seven views were found. The chain checks them in a fixed order
        // and keeps only the first missing id.
        int missingId = 0;
        if (imgBack == null) {
            missingId = R.id.img_back;
        } else if (checkBox == null) {
            missingId = R.id.item_zfile_list_file_check_box;
        } else if (dateTxt == null) {
            missingId = R.id.item_zfile_list_file_dateTxt;
        } else if (nameTxt == null) {
            missingId = R.id.item_zfile_list_file_nameTxt;
        } else if (sizeTxt == null) {
            missingId = R.id.item_zfile_list_file_sizeTxt;
        } else if (rcvBottomList == null) {
            missingId = R.id.rcv_bottom_list;
        } else if (titleBar == null) {
            missingId = R.id.title_bar;
        }
        if (missingId != 0) {
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        binding = FilePreviewUpperLayoutBinding.bind(view);

        int statusBarHeight = XPopupUtils.getStatusBarHeight();

        RelativeLayout topLayout = binding.titleBar;
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        // The same status-bar height is added to the height and used as top padding, so the content
        // keeps the 46dp height below that padding.
        layoutParams.height = statusBarHeight + XPopupUtils.dp2px(getContext(), 46);
        binding.titleBar.setPadding(0, XPopupUtils.getStatusBarHeight(), 0, 0);
        binding.titleBar.setLayoutParams(layoutParams);
        // Starts the title bar a full height above its place, hidden, which matches isHide being
        // true. For a 72 px status bar and 46 dp at density 3 the height is 72 + 138 = 210, so it
        // sits at -210.
        binding.titleBar.setTranslationY(-layoutParams.height);

        binding.itemZfileListFileNameTxt.findFocus();
        // A TextView marquee only scrolls while the view is selected, so this lets a long file
        // name scroll if the layout asks for marquee ellipsizing.
        binding.itemZfileListFileNameTxt.setSelected(true);

        // Both lambdas go through the static entry points at the end of the class.
        binding.imgBack.setOnClickListener(v -> onBackClick(this, v));
        binding.itemZfileListFileCheckBox.setOnClickListener(v -> onSelectClick(this, v));

        // Example: if the screen is 1080 px wide, imageWidth is about 196.36. That gives itemWidth 196,
        // imageHeight 157, a strip height of 216 and a top padding of 29.
        float imageWidth = XPopupUtils.getAppWidth(getContext()) / 5.5f;
        // Thumbnails are 4 high to 5 wide, and their width is the app width divided by 5.5, so
        // about five and a half fit across.
        bottomListAdapter.imageHeight = (int) (imageWidth / 5f * 4);
        bottomListAdapter.itemWidth = (int) imageWidth;
        ViewGroup.LayoutParams bottomListParams = binding.rcvBottomList.getLayoutParams();
        bottomListParams.height = (int) (20 + imageWidth);
        binding.rcvBottomList.setPadding(0, (int) (10 + imageWidth / 10), 0, 0);
        binding.rcvBottomList.setLayoutParams(bottomListParams);
        // Like the title bar, the strip starts pushed down by its full height, hidden.
        binding.rcvBottomList.setTranslationY(bottomListParams.height);
        binding.rcvBottomList.setAdapter(bottomListAdapter);
        CenterLinearLayoutManager centerLinearLayoutManager = new CenterLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        binding.rcvBottomList.setLayoutManager(centerLinearLayoutManager);
        // A tapped thumbnail moves the viewer to its position; the data argument is not used.
        bottomListAdapter.setItemClickListener((holder, data, position) -> choseItem(data, position));

        Bundle bundle = getArguments();
        if (bundle != null) isSelectMode = bundle.getBoolean("file_preview_upper_fragment_mode", false); //default select mode is false.
        // INVISIBLE keeps the views' space, and the show and hide animations still run on them.
        if (!isSelectMode) {
            binding.rcvBottomList.setVisibility(View.INVISIBLE);
            binding.itemZfileListFileCheckBox.setVisibility(View.INVISIBLE);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Stops a running slide before the views go away. The set is kept, and startAnim
        // re-targets its animators at the next view's bars.
        if (animSet != null) animSet.cancel();
        super.onDestroyView();
    }

    @Override
    public void onTouchScale(float scale) {
        super.onTouchScale(scale);
        // While the bars are shown, shrinking the media pushes them out by four times the lost
        // scale. At scale 0.9 a 210 px title bar moves to -84, and at 0.75 both bars sit a full
        // height out; at scale 1 they are back in place.
        if (!isHide) {
            binding.titleBar.setTranslationY(-binding.titleBar.getHeight() * (1f - scale) * 4f);
            binding.rcvBottomList.setTranslationY(binding.rcvBottomList.getHeight() * (1f - scale) * 4f);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //click, hide or show view.
        addOnItemClickListener((fragment, data, position) -> {
            // startAnim gets the new state before the field flips; the field is what onTouchScale
            // checks.
            startAnim(!isHide);
            isHide = !isHide;
        });
        //get current item data.
        addOnSelectMediaListener((list, data, firstPosition) -> {
            // The viewer's items must be FileListAdapterData, or this cast throws.
            fileListAdapterData = (FileListAdapterData) data;
            privacyFileInfo = fileListAdapterData.getPrivacyFileData();

            binding.itemZfileListFileDateTxt.setText(privacyFileInfo.date());
            binding.itemZfileListFileNameTxt.setText(privacyFileInfo.getFileName());
            binding.itemZfileListFileSizeTxt.setText(privacyFileInfo.fileSize());

            binding.itemZfileListFileCheckBox.setSelected(fileListAdapterData.isSelect());
            if (fileListAdapterData.isSelect()) {
                binding.itemZfileListFileCheckBox.setImageTintList(null);
            } else {
                binding.itemZfileListFileCheckBox.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            }

            // The strip is filled only on the first callback, from the list given then. The scroll
            // to firstPosition is left to the adapter's attach hook because the new items are not
            // attached yet, and later callbacks scroll the filled strip directly.
            if (bottomListAdapter.getData().isEmpty()) {
                bottomListAdapter.addAll(list);
                bottomListAdapter.notifyDataSetChanged();
                bottomListAdapter.firstPosition = firstPosition;
            } else {
                binding.rcvBottomList.smoothScrollToPosition(firstPosition);
            }
        });
    }

    // a tapped thumbnail is shown in the viewer, which then reports it as the selected media
    private void choseItem(OpenImageDetail data, int position) {
        setCurrentItem(position);
    }

    @MATInstrumented
    private void handleBackClick(View view) {
        // Records the click, then close() from the base class ends the viewer.
        ViewClickTracker.trackClick(view);
        close();
    }

    // entry points for the click listeners set in onCreateView
    public static void onSelectClick(FilePreviewUpperFragment fragment, View view) {
        fragment.toggleSelect(view);
    }

    public static void onBackClick(FilePreviewUpperFragment fragment, View view) {
        fragment.handleBackClick(view);
    }
}
