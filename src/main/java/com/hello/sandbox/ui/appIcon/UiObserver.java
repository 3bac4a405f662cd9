package com.hello.sandbox.ui.appIcon;

import androidx.lifecycle.Observer;

import com.flyjingfish.openimagelib.BaseInnerFragment;
import com.hello.sandbox.ui.file.FileManagerActivity;
import com.hello.sandbox.ui.file.FileSelectActivity;
import com.hello.sandbox.ui.home.MeFrag;
import com.hello.sandbox.ui.search.SearchListActivity;

import kotlin.jvm.functions.Function1;

/**
 * A LiveData observer whose kind selects the receiver. For kinds 0 to 4 the target must be a
 * Function1 and gets the value as it is.
 */
public final class UiObserver implements Observer {
    public final int kind;
    public final Object target;

    public UiObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                ChangeAppIconActivity.invokeVideoAdCallback((Function1) this.target, value);
                return;
            case 1:
                FileManagerActivity.observeDeleteFileDone((Function1) this.target, value);
                return;
            case 2:
                FileSelectActivity.dispatchAdDislike((Function1) this.target, value);
                return;
            case 3:
                MeFrag.invokeLiveDataCallback((Function1) this.target, value);
                return;
            case 4:
                SearchListActivity.invokeSearchResultCallback((Function1) this.target, value);
                return;
            default:
                // Any kind above 4 lands here. The target must then be a BaseInnerFragment; the
                // value (a String) tells the viewer to close.
                ((BaseInnerFragment) this.target).close();
                return;
        }
    }
}
