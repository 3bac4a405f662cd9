/*
 * A PreferenceCategory that always reports itself as enabled and selectable, replacing the
 * category's own answers. Its four constructors only pass their arguments on to the superclass.
 */
package com.hello.sandbox.ui.setting

import android.content.Context
import android.util.AttributeSet

import androidx.preference.PreferenceCategory

class ClickEnablePreferenceCategory : PreferenceCategory {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }


    override fun isEnabled(): Boolean {
        return true;
    }

    override fun isSelectable(): Boolean {
        return true;
    }
}
