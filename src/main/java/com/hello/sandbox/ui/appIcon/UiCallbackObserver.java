/*
 * Relays LiveData changes to screen code. onChanged hands the stored Function1 and the new value,
 * uncast, to a static helper on the activity that kind selects, and that helper decides what to do
 * with them.
 */
package com.hello.sandbox.ui.appIcon;

import androidx.lifecycle.Observer;

import com.hello.sandbox.ui.file.FileManagerActivity;
import com.hello.sandbox.ui.file.FileSelectActivity;
import com.hello.sandbox.ui.search.SearchListActivity;

import kotlin.jvm.functions.Function1;

/**
 * Like UiObserver, but the target is always a Function1. Kinds 0 to 2 are listed, and
 * any other value goes to the search-state callback.
 */
public final class UiCallbackObserver implements Observer {
    public final int kind;
    /**
     * Passed on unchanged to the chosen helper; this class never calls it itself.
     */
    public final Function1 target;

    public UiCallbackObserver(Function1 oneArgFunction, int kind) {
        this.kind = kind;
        this.target = oneArgFunction;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                ChangeAppIconActivity.invokeRewardCallback(this.target, value);
                return;
            case 1:
                FileManagerActivity.observeTTFeedAdLoadDone(this.target, value);
                return;
            case 2:
                FileSelectActivity.dispatchCheckSdcardResult(this.target, value);
                return;
            default:
                SearchListActivity.invokeSearchStateCallback(this.target, value);
                return;
        }
    }
}
